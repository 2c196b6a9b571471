/*
 * Carries a category of operator actions (name, icon, list of ActionItem, id) across process
 * boundaries as a Parcelable. Writing packs every field into one Bundle tagged with a version
 * number, and reading unpacks that Bundle through fromBundle. Each field is read on its own, and
 * any exception while reading it gives null for that field only, so a partly unreadable bundle
 * still yields a category. The key constants are shared by toBundle and fromBundle, so both must
 * change together.
 */
package se.zalredex.operatoractionbridge.model

import android.graphics.drawable.Icon
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

data class ActionCategory(
    val name: String? = null,
    val icon: Icon? = null,
    val actions: List<ActionItem>? = null,
    val id: String? = null
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<ActionCategory> {
        private const val KEY_VERSION = "version"
        private const val KEY_NAME = "name"
        private const val KEY_ICON = "icon"
        private const val KEY_ACTIONS = "actions"
        private const val KEY_ID = "id"

        private const val CURRENT_VERSION = 1

        override fun createFromParcel(parcel: Parcel): ActionCategory {
            // A null bundle from the parcel becomes an empty Bundle, which yields a category with
            // every field null. The class loader is needed so Icon and ActionItem entries can be
            // unparceled.
            val bundle = parcel.readBundle(ActionCategory::class.java.classLoader) ?: Bundle()
            return fromBundle(bundle.apply { classLoader = ActionCategory::class.java.classLoader })
        }

        override fun newArray(size: Int): Array<ActionCategory?> = arrayOfNulls(size)

        internal fun fromBundle(bundle: Bundle): ActionCategory {
            bundle.classLoader = ActionCategory::class.java.classLoader
            // A bundle without a version key is read as CURRENT_VERSION, so version 1 is assumed.
            val version = bundle.getInt(KEY_VERSION, CURRENT_VERSION)
            return parseBundleForVersion(bundle, version)
        }

        /**
         * Every version, including zero, negative or one above CURRENT_VERSION such as 2, is
         * currently read with the same key layout.
         */
        private fun parseBundleForVersion(bundle: Bundle, version: Int): ActionCategory {
            return when {
                version <= 0 -> parseKnownBundle(bundle)
                version == CURRENT_VERSION -> parseKnownBundle(bundle)
                else -> {
                    parseKnownBundle(bundle)
                }
            }
        }

        private fun parseKnownBundle(bundle: Bundle): ActionCategory {
            return ActionCategory(
                name = readString(bundle, KEY_NAME),
                icon = readIcon(bundle, KEY_ICON),
                actions = readActions(bundle, KEY_ACTIONS),
                id = readString(bundle, KEY_ID)
            )
        }

        /**
         * A wrong-typed or unreadable value is caught here and returned as null.
         */
        private fun readString(bundle: Bundle, key: String): String? {
            return try {
                bundle.getString(key)
            } catch (_: Throwable) {
                null
            }
        }

        private fun readIcon(bundle: Bundle, key: String): Icon? {
            return try {
                // On API 33 and above the typed lookup returns null when the stored value is not
                // an Icon.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    bundle.getParcelable(key, Icon::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    bundle.getParcelable(key)
                }
            } catch (_: Throwable) {
                null
            }
        }

        private fun readActions(bundle: Bundle, key: String): List<ActionItem>? {
            return try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    bundle.getParcelableArrayList(key, ActionItem::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    bundle.getParcelableArrayList<ActionItem>(key)
                }
            } catch (_: Throwable) {
                null
            }
        }
    }

    internal fun toBundle(): Bundle {
        return Bundle().apply {
            putInt(KEY_VERSION, CURRENT_VERSION)
            putString(KEY_NAME, name)
            putParcelable(KEY_ICON, icon)
            // putParcelableArrayList takes an ArrayList, so the list is copied; a null list stores
            // null.
            putParcelableArrayList(KEY_ACTIONS, actions?.let { ArrayList(it) })
            putString(KEY_ID, id)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The whole object travels as one Bundle, matching the single readBundle in
        // createFromParcel.
        parcel.writeBundle(toBundle())
    }

    override fun describeContents(): Int {
        return 0
    }
}
