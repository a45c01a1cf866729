/*
 * Runs a subclass's suspending initialize() on the Default dispatcher, then on the Main dispatcher
 * marks the service ready and runs its queued callbacks. onReady queues a callback until then and
 * runs it at once afterwards.
 */
package de.elreno.shared.service

import de.elreno.shared.log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class Service {
    private val handlers = mutableListOf<() -> Unit>()
    var isReady = false
        protected set

    abstract suspend fun initialize()

    internal fun startup(handler: (() -> Unit)? = null) {
        // Reset first, so a handler passed here, or added while initialize() runs, is queued
        // instead of run at once.
        isReady = false
        handler?.let {
            onReady(it)
        }
        val serviceName = this::class.simpleName

        CoroutineScope(Dispatchers.Default).launch {
            log("$serviceName: started")
            initialize()
            log("$serviceName: done")

            CoroutineScope(Dispatchers.Main).launch {
                callHandlers()
            }
        }
    }

    internal fun callHandlers() {
        isReady = true
        handlers.forEach { it() }
        // Clearing makes each queued handler run once, and later onReady calls run directly.
        handlers.clear()
    }

    fun onReady(handler: () -> Unit) {
        if (isReady) {
            handler()
        } else {
            handlers.add(handler)
        }
    }
}
