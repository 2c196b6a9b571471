/*
 * Turns a catalog reply bundle into either an ActionAppResponse or a failure report for an
 * ActionCatalogCallback. With no handler, the callback runs on whichever thread calls send.
 */
package se.zalredex.operatoractionbridge.controller

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import se.zalredex.operatoractionbridge.ActionBridgeContract
import se.zalredex.operatoractionbridge.model.ActionCategory

/**
 * Reads an action app's reply to requestActions and hands it to the callback.
 */
class ActionCatalogResultReceiver(
    private val callback: ActionCatalogCallback,
    handler: Handler? = null,
) : ResultReceiver(handler) {

    @Suppress("DEPRECATION")
    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        // Set before reading so that the ActionCategory parcelables inside the bundle can be
        // unparceled.
        resultData?.classLoader = ActionCategory::class.java.classLoader
        val categories = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            resultData?.getParcelableArrayList(ActionBridgeContract.EXTRA_ACTIONS, ActionCategory::class.java)
        } else {
            resultData?.getParcelableArrayList<ActionCategory>(ActionBridgeContract.EXTRA_ACTIONS)
        }
        // Success needs all three conditions: RESULT_OK, a bundle, and a list under EXTRA_ACTIONS.
        // An empty list still counts as success, and a missing app or package name becomes an
        // empty string.
        if (resultCode == Activity.RESULT_OK && resultData != null && categories != null) {
            callback.onActionsReceived(
                ActionAppResponse(
                    categories,
                    resultData.getString(ActionBridgeContract.EXTRA_APP_NAME).orEmpty(),
                    resultData.getString(ActionBridgeContract.EXTRA_PACKAGE_NAME).orEmpty(),
                )
            )
        } else {
            // For example, resultCode -1 (RESULT_OK) with no EXTRA_ACTIONS leads here with that
            // code and the fallback text, because any one missing condition counts as failure.
            callback.onRequestFailed(
                resultCode,
                resultData?.getString(ActionBridgeContract.EXTRA_ERROR_MESSAGE) ?: "No action catalog in the reply."
            )
        }
    }
}
