/*
 * Answers two broadcast actions for the host app by delegating to an ActionProvider whose class
 * name comes from manifest meta-data. For an execute request, it passes a non-blank action id to
 * the provider and reports back whether the action started. For a list request, it returns the
 * provider's categories together with the app's label and package name. A reply is sent only when
 * the broadcast carries a ResultReceiver extra.
 */
package se.zalredex.operatoractionbridge.provider

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.ResultReceiver

import androidx.core.content.IntentCompat
import se.zalredex.operatoractionbridge.ActionBridgeContract

class ActionBridgeReceiver : BroadcastReceiver() {

    /**
     * Each broadcast builds a fresh instance through the public no-argument constructor. A missing
     * meta-data entry, a missing class or constructor, or a class that is not an ActionProvider
     * all yield null.
     */
    private fun getProvider(context: Context): ActionProvider? {
        return try {
            val app = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            val className = app.metaData?.getString("se.zalredex.operatoractionbridge.ACTION_PROVIDER")
            if (className != null) {
                val clazz = Class.forName(className)
                clazz.getDeclaredConstructor().newInstance() as ActionProvider
            } else null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // With no provider, neither action is answered, so a caller waiting on its ResultReceiver
        // receives nothing.
        val provider = getProvider(context) ?: return

        if (ActionBridgeContract.ACTION_EXECUTE_ACTION == intent.action) {
            val actionId = intent.getStringExtra(ActionBridgeContract.EXTRA_ACTION_ID)
            var actionStarted = false

            // Blank ids such as "  " never reach the provider and count as not started.
            if (actionId != null && actionId.trim().isNotEmpty()) {
                actionStarted = provider.onExecuteAction(context, actionId)
            }

            val replyReceiver = IntentCompat.getParcelableExtra(intent, ActionBridgeContract.EXTRA_REPLY_RECEIVER, ResultReceiver::class.java)
            if (replyReceiver != null) {
                val resultData = Bundle()
                resultData.putBoolean(ActionBridgeContract.EXTRA_ACTION_STARTED, actionStarted)
                // The same message covers both a missing or blank id and a provider that returned
                // false.
                if (!actionStarted) {
                    resultData.putString(ActionBridgeContract.EXTRA_ERROR_MESSAGE, "Action id missing or invalid, or execution rejected.")
                }

                replyReceiver.send(
                    if (actionStarted) Activity.RESULT_OK else Activity.RESULT_CANCELED,
                    resultData
                )
            }
            return
        }

        if (ActionBridgeContract.ACTION_REQUEST_ACTIONS == intent.action) {
            // The list is copied into an ArrayList because putParcelableArrayList accepts only
            // that type.
            val categories = ArrayList(provider.onRequestActions(context))

            val replyReceiver = IntentCompat.getParcelableExtra(intent, ActionBridgeContract.EXTRA_REPLY_RECEIVER, ResultReceiver::class.java)
            if (replyReceiver != null) {
                val resultData = Bundle()
                resultData.putParcelableArrayList(ActionBridgeContract.EXTRA_ACTIONS, categories)

                val appName = context.applicationInfo.loadLabel(context.packageManager).toString()
                resultData.putString(ActionBridgeContract.EXTRA_APP_NAME, appName)
                resultData.putString(ActionBridgeContract.EXTRA_PACKAGE_NAME, context.packageName)

                // The result code is RESULT_OK even when the provider returns no categories.
                replyReceiver.send(Activity.RESULT_OK, resultData)
            }
        }
    }
}
