/*
 * Lets a controller ask one provider for its actions or run one, through ResultReceiver callbacks
 * or suspending calls.
 */
package se.zalredex.operatoractionbridge.controller

/**
 * Interface for controlling actions.
 */
interface ActionController {
    fun requestActions(replyReceiver: android.os.ResultReceiver)
    fun executeAction(actionId: String, replyReceiver: android.os.ResultReceiver)

    suspend fun requestActionsSuspend(): ActionAppResponse

    suspend fun executeActionSuspend(actionId: String): Boolean
}
