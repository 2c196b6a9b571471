/*
 * Holds the strings that controllers and provider apps must agree on: intent actions, the
 * permissions guarding each direction, the discovery category and the extra keys used in payloads.
 */
package se.zalredex.operatoractionbridge

/**
 * Shared contract between controller apps and installed action provider apps.
 */
object ActionBridgeContract {
    const val ACTION_REQUEST_ACTIONS = "se.zalredex.operatoractionbridge.REQUEST_ACTIONS"
    const val ACTION_EXECUTE_ACTION = "se.zalredex.operatoractionbridge.EXECUTE_ACTION"
    const val ACTION_ACTIONS_CHANGED = "se.zalredex.operatoractionbridge.ACTIONS_CHANGED"

    /**
     * ActionChangeReceiver requires senders of change broadcasts to hold this, and ActionDiscovery
     * requires each provider receiver to declare it.
     */
    const val PERMISSION_CONTROLLER = "se.zalredex.permission.OPERATOR_ACTION_BRIDGE_CONTROLLER"
    /**
     * Discovery keeps only packages whose manifest requests this permission.
     */
    const val PERMISSION_PROVIDER = "se.zalredex.permission.OPERATOR_ACTION_BRIDGE_PROVIDER"
    const val CATEGORY_ACTION_APP = "se.zalredex.operatoractionbridge.ACTION_APP"

    const val EXTRA_REPLY_RECEIVER = "extra_reply_receiver"
    const val EXTRA_ACTIONS = "extra_actions"
    const val EXTRA_REQUEST_ID = "extra_request_id"
    const val EXTRA_SOURCE_PACKAGE = "extra_source_package"
    const val EXTRA_ACTION_ID = "action_id"
    const val EXTRA_ACTION_STARTED = "action_started"
    const val EXTRA_APP_NAME = "app_name"
    const val EXTRA_PACKAGE_NAME = "package_name"
    const val EXTRA_ERROR_MESSAGE = "error_message"
}
