/*
 * Serves a fixed catalog of one Lights category with three actions, and answers an execution
 * request by reporting whether the id appears in that catalog.
 */
package se.zalredex.operatoractionbridge.example

import android.content.Context
import se.zalredex.operatoractionbridge.model.ActionCategory
import se.zalredex.operatoractionbridge.model.ActionItem
import se.zalredex.operatoractionbridge.provider.ActionProvider

/**
 * The example app's own actions: one category of lights.
 */
class ExampleActionProvider : ActionProvider {

    /**
     * Built once per instance; the catalog request and the execution check both read this same
     * list.
     */
    private val catalog = listOf(
        ActionCategory(
            name = "Lights",
            id = "lights",
            actions = listOf(
                ActionItem(name = "Lights on", id = "lights_on"),
                ActionItem(name = "Lights off", id = "lights_off"),
                ActionItem(name = "Dim lights", id = "lights_dim"),
            ),
        )
    )

    override fun onRequestActions(context: Context): List<ActionCategory> = catalog

    /**
     * Returns true only when some item in some category has exactly this id. For example,
     * "lights_dim" yields true, while "no_such_action" or " " yields false. A category with null
     * actions counts as empty.
     */
    override fun onExecuteAction(context: Context, actionId: String): Boolean =
        catalog.any { category -> category.actions.orEmpty().any { it.id == actionId } }
}
