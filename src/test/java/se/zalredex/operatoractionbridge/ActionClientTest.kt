/*
 * Checks ActionClient's discovery and change-listener wiring against Robolectric's package manager
 * and broadcast delivery. install adds a package with its requested permissions and one or more
 * receivers for ACTION_REQUEST_ACTIONS in the action-app category, each optionally guarded by a
 * permission. Discovery must keep only packages whose receiver requires the controller permission
 * and that also request the provider permission, each once, plus the test app itself. The listener
 * test sends broadcasts around register, removal and unregister, then checks who heard what.
 */
package se.zalredex.operatoractionbridge

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import se.zalredex.operatoractionbridge.controller.ActionDiscovery

@RunWith(RobolectricTestRunner::class)
class ActionClientTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun getControllersKeepsEachPackageThatFollowsBothRulesOnce() {
        val provider = ActionBridgeContract.PERMISSION_PROVIDER
        val controller = ActionBridgeContract.PERMISSION_CONTROLLER
        // Requests the provider permission but leaves its receiver unguarded, so it must be
        // dropped.
        install("com.example.open", null, provider)
        // Guards its receiver but requests no permission, so it must also be dropped.
        install("com.example.unrequested", controller)
        // Meets both rules and has two matching receivers, yet must appear only once.
        install("com.example.twice", controller, provider, receivers = 2)

        // Sorting makes the check independent of discovery order, and the controller map's keys
        // must form the same set.
        val expected = listOf("com.example.twice", context.packageName)
        assertEquals(expected, ActionDiscovery.discoverActionApps(context).sorted())
        assertEquals(expected.toSet(), ActionClient(context).getControllers().keys)
    }

    @Test
    fun listenersHearChangesBetweenRegisterAndUnregister() {
        val client = ActionClient(context)
        // Unregistering before any register is expected to pass without error.
        client.unregister()
        val heard = mutableListOf<String>()
        val kept = mutableListOf<String>()
        val removed = ActionChangeListener { heard.add(it) }
        client.addActionChangeListener(removed)
        client.addActionChangeListener { kept.add(it) }
        client.register()
        // Exactly one registered receiver may filter the change action. It must be exported so
        // that other apps' broadcasts reach it.
        val changeReceiver = shadowOf(context).registeredReceivers.single { it.intentFilter.hasAction(ActionBridgeContract.ACTION_ACTIONS_CHANGED) }
        assertEquals(Context.RECEIVER_EXPORTED, changeReceiver.flags and Context.RECEIVER_EXPORTED)

        send(changed().putExtra(ActionBridgeContract.EXTRA_SOURCE_PACKAGE, "com.example.provider"))
        // With no source extra, listeners receive the client's own package name. The locale
        // broadcast that follows must be ignored.
        send(changed())
        send(Intent(Intent.ACTION_LOCALE_CHANGED))
        assertEquals(listOf("com.example.provider", context.packageName), heard)

        // Once removed, this listener misses "other", while the remaining one still hears it.
        client.removeActionChangeListener(removed)
        send(changed().putExtra(ActionBridgeContract.EXTRA_SOURCE_PACKAGE, "com.example.other"))
        client.unregister()
        // Sent after unregister, so no listener may hear "late".
        send(changed().putExtra(ActionBridgeContract.EXTRA_SOURCE_PACKAGE, "com.example.late"))
        assertEquals(listOf("com.example.provider", context.packageName), heard)
        assertEquals(listOf("com.example.provider", context.packageName, "com.example.other"), kept)
    }

    private fun changed() = Intent(ActionBridgeContract.ACTION_ACTIONS_CHANGED)

    private fun send(intent: Intent) {
        context.sendBroadcast(intent)
        // Idling right after each send delivers the broadcast before the next step or assertion.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * One receiver is added per count, named Receiver0, Receiver1 and so on, all sharing the same
     * guard permission.
     */
    private fun install(packageName: String, receiverPermission: String?, vararg requested: String, receivers: Int = 1) {
        val packageManager = shadowOf(context.packageManager)
        packageManager.installPackage(PackageInfo().apply {
            this.packageName = packageName
            applicationInfo = ApplicationInfo().apply { this.packageName = packageName }
            requestedPermissions = arrayOf(*requested)
        })
        repeat(receivers) { index ->
            val component = ComponentName(packageName, "$packageName.Receiver$index")
            packageManager.addOrUpdateReceiver(ActivityInfo().apply {
                this.packageName = packageName
                name = component.className
                permission = receiverPermission
            })
            // This filter matches what discovery looks for; without it, the package would not
            // count as an action app.
            packageManager.addIntentFilterForReceiver(component, IntentFilter(ActionBridgeContract.ACTION_REQUEST_ACTIONS).apply {
                addCategory(ActionBridgeContract.CATEGORY_ACTION_APP)
            })
        }
    }
}
