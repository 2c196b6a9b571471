package se.zalredex.operatoractionbridge.controller

/**
 * Outcome of one executeAction request, identified by its action id.
 */
interface ActionExecutionCallback {
    /** Called when the action app confirms it started the action. */
    fun onActionStarted(actionId: String)
    /** Called when the action app rejected the action. */
    fun onActionRejected(actionId: String, resultCode: Int, message: String)
}
