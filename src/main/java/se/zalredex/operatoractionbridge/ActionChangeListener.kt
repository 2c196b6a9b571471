package se.zalredex.operatoractionbridge

/**
 * Listener for installed actions-app changes.
 */
fun interface ActionChangeListener {
    /**
     * sourcePackage is the announcing app, or the controller's own package after a locale change.
     */
    fun onActionsChanged(sourcePackage: String)
}
