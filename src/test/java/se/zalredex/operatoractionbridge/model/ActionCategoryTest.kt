/*
 * Checks ActionCategory and ActionItem parceling. A full category written and read back must
 * compare equal. A bundle with mistyped or unknown values must yield an object that keeps only the
 * correctly typed fields.
 */
package se.zalredex.operatoractionbridge.model

import android.os.Bundle
import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActionCategoryTest {

    @Test
    fun categoryWithActionsSurvivesParcelRoundTrip() {
        val category = ActionCategory(
            name = "Lights",
            actions = listOf(ActionItem(name = "On", id = "on", actionId = "lights.on"), ActionItem(name = "Off", id = "off")),
            id = "lights",
        )
        val parcel = Parcel.obtain()
        category.writeToParcel(parcel, 0)
        // The parcel must be rewound to the start before it is read back.
        parcel.setDataPosition(0)

        assertEquals(category, ActionCategory.createFromParcel(parcel))
    }

    @Test
    fun bundlesWithoutVersionOrWithWrongTypesKeepTheReadableFields() {
        // name as an Int and icon as a String are both dropped, leaving only the id.
        val category = read(ActionCategory, Bundle().apply {
            putInt("name", 7)
            putString("icon", "not an icon")
            putString("id", "lights")
        })
        assertEquals(ActionCategory(id = "lights"), category)

        // id as an Int is dropped, while name and actionId survive.
        val item = read(ActionItem, Bundle().apply {
            putString("name", "On")
            putInt("id", 3)
            putString("actionId", "lights.on")
        })
        assertEquals(ActionItem(name = "On", actionId = "lights.on"), item)
    }

    private fun <T> read(creator: android.os.Parcelable.Creator<T>, bundle: Bundle): T {
        val parcel = Parcel.obtain()
        // The creators are expected to read a bundle-shaped parcel, so the raw bundle is written
        // here rather than the object itself.
        parcel.writeBundle(bundle)
        parcel.setDataPosition(0)
        return creator.createFromParcel(parcel)
    }
}
