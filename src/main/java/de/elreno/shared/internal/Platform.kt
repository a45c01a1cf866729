/*
 * Holds the Application for file access and maps the default locale to a language code from
 * Constants.
 */
package de.elreno.shared.internal

import android.app.Application
import de.elreno.shared.log
import java.io.File
import java.io.IOException
import java.util.Locale

internal object Platform {
	var application: Application? = null

	fun initialize(application: Application) {
		this.application = application
	}

	fun platform() {
		log("platform()")
	}

	@Throws(IOException::class)
	fun readRouting(): String? {
		// Returns null when no external files directory is available; a missing routing.xml throws
		// instead.
		return application!!.applicationContext.getExternalFilesDir(null)?.let { File(it, "routing.xml") }?.readText(Charsets.UTF_8)
	}

	fun getLanguage(): Int {
		// Languages not listed fall back to English, so a locale language of fr gives 1.
		return when (Locale.getDefault().language) {
			"en" -> Constants.LANGUAGE_ENGLISH
			"de" -> Constants.LANGUAGE_GERMAN
			"es" -> Constants.LANGUAGE_SPANISH
			else -> Constants.LANGUAGE_ENGLISH
		}
	}
}
