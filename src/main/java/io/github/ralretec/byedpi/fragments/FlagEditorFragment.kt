/*
 * Lists the stored entries of a fixed set of this app's preference files. On view creation it
 * looks up its views, hides the search field and starts a coroutine. The coroutine reads the
 * entries on a background thread, then on the main thread hands them to a FlagAdapter, hides the
 * progress bar and shows the search field.
 */
package io.github.ralretec.byedpi.fragments

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.github.ralretec.byedpi.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.ralretec.PreferenceNames

class FlagEditorFragment : Fragment() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var searchView: SearchView
    private lateinit var progressBar: ProgressBar
    private lateinit var adapter: FlagAdapter
    private lateinit var preferences: SharedPreferences

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inside apply, findViewById searches the newly inflated view, so the fields are set
        // before the view is returned.
        return inflater.inflate(R.layout.app_selection_layout, container, false).apply {
            preferences = requireContext().getSharedPreferences(
                PreferenceNames.defaultName(requireContext()),
                Context.MODE_PRIVATE
            )

            recyclerView = findViewById(R.id.recyclerView)
            searchView = findViewById(R.id.searchView)
            // Hidden until loading finishes; the coroutine makes it visible again.
            searchView.visibility = View.GONE
            progressBar = findViewById(R.id.progressBar)

            recyclerView.layoutManager = LinearLayoutManager(requireContext())

            // Every view field is assigned above, so the coroutine can touch them once it resumes.
            loadFlags()
        }
    }

    private fun loadFlags() {
        lifecycleScope.launch {
            // Preference files are read on the IO pool; the result comes back to the main thread,
            // where the views are changed.
            val flags = withContext(Dispatchers.IO) {
                loadEntries(this@FlagEditorFragment)
            }

            adapter = FlagAdapter(flags)
            recyclerView.adapter = adapter

            progressBar.visibility = View.GONE
            searchView.visibility = View.VISIBLE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the adapter when the view is torn down; the adapter field still holds it.
        recyclerView.adapter = null
    }

    companion object {
        // Collects the entries of the default preferences file and of other known preference files.
        suspend fun loadEntries(fragment: FlagEditorFragment): List<Map.Entry<String, *>> = buildList {
            val context = fragment.requireContext()

            // The default file is read first, so its entries lead the list.
            val sharedPrefsNames = arrayOf(
                PreferenceNames.defaultName(context),
                "settings",
                "byedpi",
                "preferences",
                "config",
                "filters",
                "apps",
                "com.google.android.gms.measurement.prefs"
            )

            sharedPrefsNames.forEach { name ->
                val preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)
                // Entries are appended, not merged, so one key found in two files appears twice; a
                // file with no entries adds nothing.
                preferences.all?.let { addAll(it.entries) }
            }
        }
    }
}
