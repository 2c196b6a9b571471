/*
 * Callbacks an app implements so the receiver can list its action categories and run actions.
 */
package se.zalredex.operatoractionbridge.provider

import android.content.Context

import se.zalredex.operatoractionbridge.model.ActionCategory

interface ActionProvider {
    fun onRequestActions(context: Context): List<ActionCategory>
    fun onExecuteAction(context: Context, actionId: String): Boolean
}
