/*
 * Checks under Robolectric that FlagEditorFragment shows entries from two preference files as
 * key/value rows. Once its loading is done, the progress bar must be hidden and the search view
 * shown.
 */
package io.github.ralretec.byedpi

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.content.edit
import androidx.recyclerview.widget.RecyclerView
import io.github.ralretec.byedpi.fragments.FlagEditorFragment
import io.github.ralretec.byedpi.fragments.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ru.ralretec.PreferenceNames

@RunWith(RobolectricTestRunner::class)
class FlagEditorFragmentTest {
    @Test
    fun listsTheStoredFlags() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Clearing the default file first leaves delay as its only entry, so the expected rows are
        // just the two written here.
        activity.getSharedPreferences(PreferenceNames.defaultName(activity), Context.MODE_PRIVATE).edit().clear().putInt("delay", 3).commit()
        // The second file, named settings, must show up as the row after delay.
        activity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit { putString("mode", "proxy") }
        activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, FlagEditorFragment()).commitNow()
        val view = activity.supportFragmentManager.fragments.single().requireView()
        val list = view.findViewById<RecyclerView>(R.id.recyclerView)
        // The adapter may only be set after work off the main looper finishes, so the test polls
        // instead of idling once.
        idleUntil { list.adapter != null }
        // Measuring and laying the list out in a 1000-pixel box makes it create child rows, which
        // childCount then counts.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)

        val rows = (0 until list.childCount).map { index ->
            val row = list.getChildAt(index)
            row.findViewById<TextView>(android.R.id.text1).text.toString() to row.findViewById<TextView>(android.R.id.text2).text.toString()
        }
        assertEquals(listOf("delay" to "3", "mode" to "proxy"), rows)
        assertEquals(View.GONE, view.findViewById<View>(R.id.progressBar).visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.searchView).visibility)
    }
}
