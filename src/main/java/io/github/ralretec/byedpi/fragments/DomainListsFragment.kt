/*
 * Builds its preference screen in code from the domain lists that SmartVpnSettings stores, with
 * one category per list holding an on/off switch and a route chooser. Both controls are
 * non-persistent, so their own keys are never written to shared preferences. Instead, each change
 * listener copies the list entry with the new field, puts it into the shared mutable copy and
 * saves all lists as JSON again.
 */
package io.github.ralretec.byedpi.fragments

import android.os.Bundle
import androidx.preference.ListPreference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import io.github.ralretec.byedpi.R
import io.github.ralretec.byedpi.data.DomainList
import io.github.ralretec.byedpi.data.DomainRoute
import ru.ralretec.SmartVpnSettings

/**
 * One group a domain list: its name, its domains under an on/off switch, and its route. Each
 * change is stored at once.
 */
class DomainListsFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val context = preferenceManager.context
        // This mutable copy is shared by every listener on the screen, so each save writes every
        // list with all changes made here so far.
        val lists = SmartVpnSettings.loadDomainLists(context).toMutableList()
        preferenceScreen = preferenceManager.createPreferenceScreen(context)
        lists.forEachIndexed { index, list ->
            // Stores the changed list with the others; true lets the preference show the change.
            val store = { changed: DomainList ->
                lists[index] = changed
                SmartVpnSettings.saveDomainLists(context, lists)
                true
            }
            val group = PreferenceCategory(context).apply { title = list.name }
            preferenceScreen.addPreference(group)
            group.addPreference(SwitchPreferenceCompat(context).apply {
                // The index makes keys such as domain_list_0_enabled unique per list, so
                // findPreference can tell the lists apart.
                key = "domain_list_${index}_enabled"
                isPersistent = false
                setTitle(R.string.domain_list_enabled)
                summary = list.domains.joinToString(", ")
                isChecked = list.enabled
                // Copies lists[index] at change time rather than the captured list, so a route
                // chosen earlier for the same list is kept.
                setOnPreferenceChangeListener { _, enabled -> store(lists[index].copy(enabled = enabled as Boolean)) }
            })
            group.addPreference(ListPreference(context).apply {
                key = "domain_list_${index}_route"
                isPersistent = false
                setTitle(R.string.domain_list_route)
                setDialogTitle(R.string.domain_list_route)
                // Labels and values both follow the order of values(), so the label at position i
                // belongs to the value at position i.
                entries = DomainRoute.values().map { getString(it.labelResId) }.toTypedArray()
                entryValues = DomainRoute.values().map { it.value }.toTypedArray()
                // routeOf goes through DomainRoute.fromValue and returns a DomainRoute, so the
                // value set here is always one of entryValues.
                value = SmartVpnSettings.routeOf(list).value
                summaryProvider = ListPreference.SimpleSummaryProvider.getInstance()
                setOnPreferenceChangeListener { _, route -> store(lists[index].copy(route = route as String)) }
            })
        }
    }
}
