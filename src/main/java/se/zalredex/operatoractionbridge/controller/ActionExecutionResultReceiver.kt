/*
 * Maps an execution reply to exactly one callback call. The action id comes from the constructor,
 * not from the reply.
 */
package se.zalredex.operatoractionbridge.controller

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import se.zalredex.operatoractionbridge.ActionBridgeContract

/**
 * Reads an action app's reply to executeAction for one action id and hands it to the callback.
 */
class ActionExecutionResultReceiver(
    private val actionId: String,
    private val callback: ActionExecutionCallback,
    handler: Handler? = null,
) : ResultReceiver(handler) {

    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        // A missing bundle, a missing flag or a false flag all lead to rejection, even with
        // RESULT_OK.
        if (resultCode == Activity.RESULT_OK && resultData?.getBoolean(ActionBridgeContract.EXTRA_ACTION_STARTED) == true) {
            callback.onActionStarted(actionId)
        } else {
            callback.onActionRejected(
                actionId,
                resultCode,
                resultData?.getString(ActionBridgeContract.EXTRA_ERROR_MESSAGE) ?: "Action not started."
            )
        }
    }
}
