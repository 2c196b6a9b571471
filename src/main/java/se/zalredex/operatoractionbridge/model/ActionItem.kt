/*
 * A Parcelable value holding an optional name, icon, id and action id, which it parcels by packing
 * all four into one Bundle tagged with a version number. Reading reverses this: createFromParcel
 * reads the Bundle, fromBundle picks a parser from the stored version, and parseKnownBundle
 * rebuilds the item field by field. A field whose read throws comes back as null instead of
 * failing the whole item.
 */
package se.zalredex.operatoractionbridge.model

import android.graphics.drawable.Icon
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

data class ActionItem(
    val name: String? = null,
    val icon: Icon? = null,
    val id: String? = null,
    val actionId: String? = null
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The parcel holds a single keyed Bundle, so fields are found by key rather than by their
        // position in the stream.
        parcel.writeBundle(toBundle())
    }

    companion object CREATOR : Parcelable.Creator<ActionItem> {
        private const val KEY_VERSION = "version"

        private const val KEY_NAME = "name"
        private const val KEY_ICON = "icon"
        private const val KEY_ID = "id"
        private const val KEY_ACTION_ID = "actionId"

        private const val CURRENT_VERSION = 1

        override fun createFromParcel(parcel: Parcel): ActionItem {
            // A null bundle becomes an empty one, so the caller gets an ActionItem with all four
            // fields null instead of an exception.
            val bundle = parcel.readBundle(ActionItem::class.java.classLoader) ?: Bundle()
            bundle.classLoader = ActionItem::class.java.classLoader
            return fromBundle(bundle)
        }

        override fun newArray(size: Int): Array<ActionItem?> = arrayOfNulls(size)

        internal fun fromBundle(bundle: Bundle): ActionItem {
            // The class loader is set before any getParcelable call so that parcelled values such
            // as the icon can be resolved.
            bundle.classLoader = ActionItem::class.java.classLoader
            // A bundle with no version key counts as CURRENT_VERSION; for example, the empty
            // bundle from createFromParcel parses as version 1.
            val version = bundle.getInt(KEY_VERSION, CURRENT_VERSION)
            return parseBundleForVersion(bundle, version)
        }

        // Every known version currently shares the same bundle layout.
        private fun parseBundleForVersion(bundle: Bundle, version: Int): ActionItem {
            return when {
                version <= 0 -> parseKnownBundle(bundle)
                version == CURRENT_VERSION -> parseKnownBundle(bundle)
                else -> parseKnownBundle(bundle)
            }
        }

        private fun parseKnownBundle(bundle: Bundle): ActionItem {
            // Each field is read on its own, so one unreadable value nulls only that field.
            return ActionItem(
                name = readString(bundle, KEY_NAME),
                icon = readIcon(bundle),
                id = readString(bundle, KEY_ID),
                actionId = readString(bundle, KEY_ACTION_ID)
            )
        }

        private fun readString(bundle: Bundle, key: String): String? {
            return try {
                bundle.getString(key)
            } catch (_: Throwable) {
                null
            }
        }

        @Suppress("DEPRECATION")
        private fun readIcon(bundle: Bundle): Icon? {
            return try {
                // API 33 and later use the typed overload, and older releases fall back to the
                // untyped one, which is why the deprecation warning is suppressed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    bundle.getParcelable(KEY_ICON, Icon::class.java)
                } else {
                    bundle.getParcelable(KEY_ICON)
                }
            } catch (_: Throwable) {
                null
            }
        }
    }

    internal fun toBundle(): Bundle {
        return Bundle().apply {
            // The written version is always CURRENT_VERSION, and fromBundle reads it back to
            // choose a parser.
            putInt(KEY_VERSION, CURRENT_VERSION)
            putString(KEY_NAME, name)
            putParcelable(KEY_ICON, icon)
            putString(KEY_ID, id)
            putString(KEY_ACTION_ID, actionId)
        }
    }
}
