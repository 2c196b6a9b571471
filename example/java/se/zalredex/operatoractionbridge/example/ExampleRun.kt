/*
 * Drives the controller side end to end under Robolectric. It registers a client with a change
 * listener, discovers one controller per package and asks each for its catalog. Then it runs every
 * listed action plus one unknown id, broadcasts a change notice and unregisters. Broadcasts and
 * the replies they trigger are only processed when the main looper is idled, so every phase ends
 * with idle() before its results are read.
 */
package se.zalredex.operatoractionbridge.example

import android.content.Intent
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import se.zalredex.operatoractionbridge.ActionBridgeContract
import se.zalredex.operatoractionbridge.ActionChangeListener
import se.zalredex.operatoractionbridge.ActionClient
import se.zalredex.operatoractionbridge.controller.ActionAppResponse
import se.zalredex.operatoractionbridge.controller.ActionCatalogCallback
import se.zalredex.operatoractionbridge.controller.ActionCatalogResultReceiver
import se.zalredex.operatoractionbridge.controller.ActionExecutionCallback
import se.zalredex.operatoractionbridge.controller.ActionExecutionResultReceiver

/**
 * The example app as a controller: discovers, fetches, executes and hears a change.
 * Run it with `mvn -B -ntp test -Dtest=ExampleRun`.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {

    @Test
    fun run() {
        val context = RuntimeEnvironment.getApplication()
        val client = ActionClient(context)
        // Change broadcasts reach listeners only between register and unregister, so registering
        // comes first.
        client.register()
        client.addActionChangeListener(ActionChangeListener { println("Actions changed in $it") })

        // The map is keyed by package name, and each reply's packageName is later looked up in it.
        val controllers = client.getControllers()
        println("Provider apps: ${controllers.keys}")
        val responses = mutableListOf<ActionAppResponse>()
        controllers.values.forEach {
            // Each controller gets its own receiver. Successful replies are collected, and
            // failures are only printed.
            it.requestActions(ActionCatalogResultReceiver(object : ActionCatalogCallback {
                override fun onActionsReceived(response: ActionAppResponse) {
                    responses.add(response)
                }

                override fun onRequestFailed(resultCode: Int, message: String) {
                    println("Catalog request failed: $resultCode $message")
                }
            }))
        }
        // Without this, the catalog broadcasts would not yet be delivered and responses would
        // still be empty below.
        idle()

        val outcome = object : ActionExecutionCallback {
            override fun onActionStarted(actionId: String) {
                println("  $actionId: started")
            }

            override fun onActionRejected(actionId: String, resultCode: Int, message: String) {
                println("  $actionId: rejected ($resultCode) $message")
            }
        }
        responses.forEach { response ->
            println("${response.appName} (${response.packageName})")
            response.categories.forEach { category ->
                println("  ${category.name}: " + category.actions.orEmpty().joinToString { "${it.name} [${it.id}]" })
            }
            // getValue throws if a reply names a package that discovery did not return.
            val controller = controllers.getValue(response.packageName)
            // mapNotNull drops items whose id is null, so they are never executed.
            val actionIds = response.categories.flatMap { it.actions.orEmpty() }.mapNotNull { it.id }
            (actionIds + "no_such_action").forEach { controller.executeAction(it, ActionExecutionResultReceiver(it, outcome)) }
            // Idling inside the loop prints each app's outcomes right after its catalog, before
            // the next app is handled.
            idle()
        }

        // Names this app as the source, so the listener prints its own package name.
        context.sendBroadcast(
            Intent(ActionBridgeContract.ACTION_ACTIONS_CHANGED)
                .putExtra(ActionBridgeContract.EXTRA_SOURCE_PACKAGE, context.packageName)
        )
        idle()
        // After this, further change broadcasts no longer reach the listener.
        client.unregister()
    }

    /**
     * Runs every task queued on the main looper, including pending broadcast deliveries.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
