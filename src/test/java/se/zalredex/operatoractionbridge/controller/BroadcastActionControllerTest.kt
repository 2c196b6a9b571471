/*
 * Runs BroadcastActionController against the test app's own package through both the suspend and
 * the callback APIs. deliver starts the suspend call on the Unconfined dispatcher, so the
 * broadcast is sent at once. It then idles the main looper so the request and its reply are
 * processed, and reads the finished result.
 */
package se.zalredex.operatoractionbridge.controller

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import se.zalredex.operatoractionbridge.ActionBridgeContract
import se.zalredex.operatoractionbridge.ActionClient

@RunWith(RobolectricTestRunner::class)
class BroadcastActionControllerTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Taken from discovery. getValue throws if the test app's own package is not found.
     */
    private val controller = ActionClient(context).getControllers().getValue(context.packageName)

    @Test
    fun catalogReachesSuspendCallersAndCallbacks() {
        val response = deliver { controller.requestActionsSuspend() }
        assertEquals("Example Actions", response.appName)
        assertEquals(context.packageName, response.packageName)
        // single() fails unless the catalog holds exactly one category.
        val category = response.categories.single()
        assertEquals("Lights", category.name)
        assertEquals(
            listOf("Lights on" to "lights_on", "Lights off" to "lights_off", "Dim lights" to "lights_dim"),
            category.actions.orEmpty().map { it.name to it.id },
        )

        val outcomes = mutableListOf<Any>()
        val receiver = ActionCatalogResultReceiver(object : ActionCatalogCallback {
            override fun onActionsReceived(response: ActionAppResponse) {
                outcomes.add(response)
            }

            override fun onRequestFailed(resultCode: Int, message: String) {
                outcomes.add("$resultCode $message")
            }
        })
        // The first outcome must come from the real reply and equal the suspend call's response.
        controller.requestActions(receiver)
        idle()
        // Sending directly with RESULT_CANCELED simulates a failed reply. The callback receives
        // code 0 and the supplied text "busy".
        receiver.send(Activity.RESULT_CANCELED, Bundle().apply { putString(ActionBridgeContract.EXTRA_ERROR_MESSAGE, "busy") })
        assertEquals(listOf(response, "${Activity.RESULT_CANCELED} busy"), outcomes)
    }

    @Test
    fun onlyCatalogActionsStart() {
        assertTrue(deliver { controller.executeActionSuspend("lights_on") })
        assertFalse(deliver { controller.executeActionSuspend("no_such_action") })
        // A blank id must also be refused.
        assertFalse(deliver { controller.executeActionSuspend(" ") })

        val outcomes = mutableListOf<String>()
        val callback = object : ActionExecutionCallback {
            override fun onActionStarted(actionId: String) {
                outcomes.add("started $actionId")
            }

            override fun onActionRejected(actionId: String, resultCode: Int, message: String) {
                outcomes.add("rejected $actionId $resultCode $message")
            }
        }
        // Outcomes are expected in send order: the known id starts and the unknown one is
        // rejected.
        listOf("lights_off", "no_such_action").forEach {
            controller.executeAction(it, ActionExecutionResultReceiver(it, callback))
        }
        idle()
        // The rejection text and RESULT_CANCELED come from the provider side's reply, not from the
        // receiver's fallback.
        assertEquals(
            listOf(
                "started lights_off",
                "rejected no_such_action ${Activity.RESULT_CANCELED} Action id missing or invalid, or execution rejected.",
            ),
            outcomes,
        )
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @OptIn(ExperimentalCoroutinesApi::class)
    private fun <T> deliver(call: suspend () -> T): T {
        // Unconfined runs call() on this thread up to its first suspension, so the broadcast is
        // already queued before idle().
        val result = CoroutineScope(Dispatchers.Unconfined).async { call() }
        idle()
        // getCompleted throws if the reply never arrived, and rethrows the call's exception if it
        // failed.
        return result.getCompleted()
    }
}
