/*
 * Sends catalog and execution requests as broadcasts limited to one package and tagged with the
 * action-app category. Each request carries a ResultReceiver for the reply. The callback methods
 * return as soon as the broadcast is sent. The suspend variants build that receiver themselves and
 * resume the coroutine from its callback.
 */
package se.zalredex.operatoractionbridge.controller

import android.content.Context
import android.content.Intent
import android.os.ResultReceiver
import kotlinx.coroutines.suspendCancellableCoroutine
import se.zalredex.operatoractionbridge.ActionBridgeContract
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Talks to one action app by sending broadcasts addressed to its package.
 */
class BroadcastActionController(
    private val context: Context,
    private val packageName: String,
) : ActionController {

    override fun requestActions(replyReceiver: ResultReceiver) {
        context.sendBroadcast(request(ActionBridgeContract.ACTION_REQUEST_ACTIONS, replyReceiver))
    }

    override fun executeAction(actionId: String, replyReceiver: ResultReceiver) {
        context.sendBroadcast(
            request(ActionBridgeContract.ACTION_EXECUTE_ACTION, replyReceiver)
                .putExtra(ActionBridgeContract.EXTRA_ACTION_ID, actionId)
        )
    }

    /**
     * On failure, resumes with an IllegalStateException whose message joins code and text. For
     * example, RESULT_CANCELED with "busy" gives "0: busy".
     */
    override suspend fun requestActionsSuspend(): ActionAppResponse =
        suspendCancellableCoroutine { continuation ->
            requestActions(ActionCatalogResultReceiver(object : ActionCatalogCallback {
                override fun onActionsReceived(response: ActionAppResponse) {
                    continuation.resume(response)
                }

                override fun onRequestFailed(resultCode: Int, message: String) {
                    continuation.resumeWithException(IllegalStateException("$resultCode: $message"))
                }
            }))
        }

    /**
     * A rejection resumes with false, and its code and message are discarded.
     */
    override suspend fun executeActionSuspend(actionId: String): Boolean =
        suspendCancellableCoroutine { continuation ->
            executeAction(actionId, ActionExecutionResultReceiver(actionId, object : ActionExecutionCallback {
                override fun onActionStarted(actionId: String) {
                    continuation.resume(true)
                }

                override fun onActionRejected(actionId: String, resultCode: Int, message: String) {
                    continuation.resume(false)
                }
            }))
        }

    /**
     * setPackage confines delivery to that one package. The reply receiver travels as a parcelable
     * extra for the action app to answer through.
     */
    private fun request(action: String, replyReceiver: ResultReceiver): Intent {
        return Intent(action)
            .setPackage(packageName)
            .addCategory(ActionBridgeContract.CATEGORY_ACTION_APP)
            .putExtra(ActionBridgeContract.EXTRA_REPLY_RECEIVER, replyReceiver)
    }
}
