/*
 * Receives either a provider's action catalog or a failure code with a message.
 */
package se.zalredex.operatoractionbridge.controller

interface ActionCatalogCallback {
    fun onActionsReceived(response: ActionAppResponse)
    fun onRequestFailed(resultCode: Int, message: String)
}
