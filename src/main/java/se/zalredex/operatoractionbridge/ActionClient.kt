/*
 * Gives a controller app one object for finding provider apps and hearing when their actions
 * change. register attaches an internal ActionChangeReceiver to the context, and each change it
 * reports is passed to every listener added here. getControllers asks ActionDiscovery for
 * qualifying packages and wraps each one in a BroadcastActionController.
 */
package se.zalredex.operatoractionbridge

import android.content.Context
import se.zalredex.operatoractionbridge.controller.ActionChangeReceiver
import se.zalredex.operatoractionbridge.controller.ActionController
import se.zalredex.operatoractionbridge.controller.ActionDiscovery
import se.zalredex.operatoractionbridge.controller.BroadcastActionController

/**
 * Controller-side entry point for controller apps.
 */
class ActionClient(private val context: Context) {

    private val listeners = mutableListOf<ActionChangeListener>()

    private val receiver = object : ActionChangeReceiver() {
        override fun onActionsChanged(sourcePackage: String) {
            // Iterates over a copy, so a listener may add or remove listeners from inside its own
            // callback.
            listeners.toList().forEach { it.onActionsChanged(sourcePackage) }
        }
    }

    fun register() {
        receiver.register(context)
    }

    fun unregister() {
        receiver.unregister(context)
    }

    fun addActionChangeListener(listener: ActionChangeListener) {
        listeners.add(listener)
    }

    fun removeActionChangeListener(listener: ActionChangeListener) {
        listeners.remove(listener)
    }

    fun getControllers(): Map<String, ActionController> {
        return ActionDiscovery.discoverActionApps(context).associateWith { packageName ->
            BroadcastActionController(context, packageName)
        }
    }
}
