/*
 * Keeps the host activity interface, starts the backend services, and sends URL loads through that
 * interface with success or failure logging.
 */
package de.elreno.shared.internal

import de.elreno.shared.backend.mainactivity.BackendMainActivityInterface_new
import de.elreno.shared.log

internal object Common {
	var backendMainActivityInterface: BackendMainActivityInterface_new? = null

	fun initialize(backendMainActivityInterface: BackendMainActivityInterface_new) {
		this.backendMainActivityInterface = backendMainActivityInterface

		log("initializing backend services...")
		// The input mapper is started from the lambda passed to navigation startup, not directly.
		Backend.navigation.startup {
			Backend.inputMapper.startup()
		}
		Backend.canteen.startup()
		Backend.pevz.startup()
	}

	/**
	 * A null result is logged as FAILURE, and then the trailing !! throws NullPointerException;
	 * calling this before initialize also throws.
	 */
	fun loadFromUrl(url: String): String = backendMainActivityInterface!!.loadFromUrl(url).also {
		if (it == null) {
			log("FAILURE: $url")
		} else {
			log("SUCCESS: $url")
		}
	}!!
}
