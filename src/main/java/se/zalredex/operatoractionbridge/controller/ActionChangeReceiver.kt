/*
 * Turns two kinds of broadcast into one abstract callback. ACTIONS_CHANGED from a provider is
 * reported with the package named in its extra, and the system locale change is reported with the
 * host app's own package name. Nothing is delivered until register attaches both receivers to the
 * given context, and unregister detaches both.
 */
package se.zalredex.operatoractionbridge.controller

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import se.zalredex.operatoractionbridge.ActionBridgeContract

/**
 * Listens for changes in the available actions from action apps.
 */
abstract class ActionChangeReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (ActionBridgeContract.ACTION_ACTIONS_CHANGED == intent.action) {
            // A broadcast without the source-package extra is dropped without any callback.
            intent.getStringExtra(ActionBridgeContract.EXTRA_SOURCE_PACKAGE)?.let {
                onActionsChanged(it)
            }
        }
    }

    fun register(context: Context) {
        val filter = IntentFilter(ActionBridgeContract.ACTION_ACTIONS_CHANGED)
        // Only senders holding the controller permission can deliver ACTIONS_CHANGED here; they are other apps, so
        // the receiver is exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(
                this,
                filter,
                ActionBridgeContract.PERMISSION_CONTROLLER,
                null,
                Context.RECEIVER_EXPORTED,
            )
        } else {
            context.registerReceiver(
                this,
                filter,
                ActionBridgeContract.PERMISSION_CONTROLLER,
                null,
            )
        }
        
        // Also listen for system locale changes
        val localeFilter = IntentFilter(Intent.ACTION_LOCALE_CHANGED)
        context.registerReceiver(localeChangeReceiver, localeFilter)
    }

    private val localeChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (Intent.ACTION_LOCALE_CHANGED == intent.action) {
                // No provider sent this, so the host's own package is passed as the source, and
                // listeners receive it like any other change.
                onActionsChanged(context.packageName)
            }
        }
    }

    fun unregister(context: Context) {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so calling unregister before register, or twice, does not throw. Each
        // receiver is tried separately, so a failure on one still detaches the other.
        try {
            context.unregisterReceiver(this)
        } catch (ignored: IllegalArgumentException) {
        }
        try {
            context.unregisterReceiver(localeChangeReceiver)
        } catch (ignored: IllegalArgumentException) {
        }
    }

    abstract fun onActionsChanged(sourcePackage: String)
}
