package se.zalredex.operatoractionbridge.provider

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.ResultReceiver

import androidx.core.content.IntentCompat

class ActionBridgeReceiver : BroadcastReceiver() {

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
        val provider = getProvider(context) ?: return

        if ("se.zalredex.operatoractionbridge.EXECUTE_ACTION" == intent.action) {
            val actionId = intent.getStringExtra("action_id")
            var actionStarted = false

            if (actionId != null && actionId.trim().isNotEmpty()) {
                actionStarted = provider.onExecuteAction(context, actionId)
            }

            val replyReceiver = IntentCompat.getParcelableExtra(intent, "extra_reply_receiver", ResultReceiver::class.java)
            if (replyReceiver != null) {
                val resultData = Bundle()
                resultData.putBoolean("action_started", actionStarted)
                if (!actionStarted) {
                    resultData.putString("error_message", "Action id missing or invalid, or execution rejected.")
                }

                replyReceiver.send(
                    if (actionStarted) Activity.RESULT_OK else Activity.RESULT_CANCELED,
                    resultData
                )
            }
            return
        }

        if ("se.zalredex.operatoractionbridge.REQUEST_ACTIONS" == intent.action) {
            val categories = ArrayList(provider.onRequestActions(context))

            val replyReceiver = IntentCompat.getParcelableExtra(intent, "extra_reply_receiver", ResultReceiver::class.java)
            if (replyReceiver != null) {
                val resultData = Bundle()
                resultData.putParcelableArrayList("extra_actions", categories)

                val appName = context.applicationInfo.loadLabel(context.packageManager).toString()
                resultData.putString("app_name", appName)
                resultData.putString("package_name", context.packageName)

                replyReceiver.send(Activity.RESULT_OK, resultData)
            }
        }
    }
}
