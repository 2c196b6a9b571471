// Stand-in for androidx.core's IntentCompat, which is served only from Google's repository:
// it holds the one member that ActionBridgeReceiver calls.
package androidx.core.content

import android.content.Intent
import android.os.Build
import android.os.Parcelable

object IntentCompat {
    @JvmStatic
    @Suppress("DEPRECATION")
    fun <T> getParcelableExtra(intent: Intent, name: String?, clazz: Class<T>): T? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return intent.getParcelableExtra(name, clazz)
        }
        val extra = intent.getParcelableExtra<Parcelable>(name)
        return if (clazz.isInstance(extra)) clazz.cast(extra) else null
    }
}
