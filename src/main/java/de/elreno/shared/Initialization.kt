/*
 * Passes the Android application to Platform and then the main-activity interface to Common, so
 * both are initialized in that order.
 */
package de.elreno.shared

import android.app.Application
import de.elreno.shared.backend.mainactivity.BackendMainActivityInterface_new
import de.elreno.shared.internal.Common
import de.elreno.shared.internal.Platform

fun initializeAndroid(backendmainactivityinterface: BackendMainActivityInterface_new, application: Application) {

    Platform.initialize(application)
    Common.initialize(backendmainactivityinterface)
}
