/*
 * Finds installed provider apps by querying broadcast receivers that match the request action and
 * the action-app category. A package is kept only if its receiver is guarded by the controller
 * permission and its manifest requests the provider permission. The result is a de-duplicated list
 * of package names.
 */
package se.zalredex.operatoractionbridge.controller

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import se.zalredex.operatoractionbridge.ActionBridgeContract

object ActionDiscovery {

    @Suppress("DEPRECATION")
    fun discoverActionApps(context: Context): List<String> {
        val packages = mutableListOf<String>()
        val intent = Intent(ActionBridgeContract.ACTION_REQUEST_ACTIONS).apply {
            addCategory(ActionBridgeContract.CATEGORY_ACTION_APP)
        }

        val resolveInfos = context.packageManager.queryBroadcastReceivers(intent, PackageManager.GET_SIGNATURES)

        resolveInfos.forEach { info ->
            val packageName = info.activityInfo?.packageName
            // A receiver without activity info cannot be tied to a package, so it is skipped.
            if (packageName == null) return@forEach
            if (!receiverRequiresControllerPermission(info)) return@forEach
            if (!packageRequestsProviderPermission(context, packageName)) return@forEach
            packages.add(packageName)
        }

        // A package that declares two matching receivers is added twice, so duplicates are removed
        // while first-seen order is kept.
        return packages.distinct()
    }

    private fun receiverRequiresControllerPermission(resolveInfo: android.content.pm.ResolveInfo): Boolean {
        return resolveInfo.activityInfo?.permission == ActionBridgeContract.PERMISSION_CONTROLLER
    }

    @Suppress("DEPRECATION")
    private fun packageRequestsProviderPermission(context: Context, packageName: String): Boolean {
        return try {
            val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getPackageInfo(
                    packageName,
                    PackageManager.PackageInfoFlags.of(PackageManager.GET_PERMISSIONS.toLong()),
                )
            } else {
                context.packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS)
            }
            // A null requestedPermissions array, as for an app that requests no permissions,
            // counts as not requesting the provider permission.
            packageInfo.requestedPermissions?.contains(ActionBridgeContract.PERMISSION_PROVIDER) == true
        } catch (ignored: Exception) {
            false
        }
    }
}
