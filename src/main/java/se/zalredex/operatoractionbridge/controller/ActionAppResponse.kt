/*
 * Carries one provider app's action categories together with its display name and package.
 */
package se.zalredex.operatoractionbridge.controller

import se.zalredex.operatoractionbridge.model.ActionCategory

data class ActionAppResponse(
    val categories: List<ActionCategory>,
    val appName: String,
    val packageName: String,
)
