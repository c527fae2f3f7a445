/*
 * Lookups and validation shared by the preference screens.
 */
package ru.ralretec

import android.widget.Toast
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat

/**
 * The preference stored under [key]; the screen's XML declares every key that is asked for.
 */
fun <T : Preference> PreferenceFragmentCompat.preference(key: String): T = findPreference(key)!!

/**
 * Stores a new value of [key] only when [validator] gives no error message; otherwise a toast
 * shows the message.
 */
fun PreferenceFragmentCompat.bindValidator(key: String, validator: (String) -> String?) {
    preference<Preference>(key).setOnPreferenceChangeListener { _, newValue ->
        val error = validator(newValue.toString())
        if (error != null) Toast.makeText(requireContext(), error, Toast.LENGTH_LONG).show()
        error == null
    }
}
