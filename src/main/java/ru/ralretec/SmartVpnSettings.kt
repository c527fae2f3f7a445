package ru.ralretec

import android.content.Context
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import io.github.ralretec.byedpi.R
import io.github.ralretec.byedpi.data.DomainList
import io.github.ralretec.byedpi.data.DomainRoute
import io.github.ralretec.byedpi.data.SmartVpnProfile

/**
 * The smart VPN's stored settings: the profile fields of R.xml.smart_vpn_settings and the domain
 * lists, kept as JSON in the same default preferences.
 */
object SmartVpnSettings {
    private const val DOMAIN_LISTS_KEY = "smart_vpn_domain_lists"

    /**
     * Stores the XML's default for each setting that has no value yet, and the shipped domain
     * lists when none are stored. Stored values stay as they are.
     */
    fun ensureDefaults(context: Context) {
        PreferenceManager.setDefaultValues(context, R.xml.smart_vpn_settings, true)
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        if (!preferences.contains(DOMAIN_LISTS_KEY)) {
            val lists = context.assets.open("smart_vpn_domain_lists.json").reader().use { it.readText() }
            preferences.edit { putString(DOMAIN_LISTS_KEY, lists) }
        }
    }

    fun loadDomainLists(context: Context): List<DomainList> {
        val json = PreferenceManager.getDefaultSharedPreferences(context).getString(DOMAIN_LISTS_KEY, null)
        return Gson().fromJson(json ?: "[]", Array<DomainList>::class.java).toList()
    }

    fun saveDomainLists(context: Context, lists: List<DomainList>) {
        PreferenceManager.getDefaultSharedPreferences(context).edit {
            putString(DOMAIN_LISTS_KEY, Gson().toJson(lists))
        }
    }

    fun routeOf(list: DomainList): DomainRoute = DomainRoute.Companion.fromValue(list.route)
}

/**
 * The status line: off, on with an incomplete profile, or on with the server it routes through.
 */
fun routeStatusText(context: Context): String {
    val preferences = PreferenceManager.getDefaultSharedPreferences(context)
    if (!preferences.getBoolean("smart_vpn_enable", false)) {
        return context.getString(R.string.smart_vpn_status_off)
    }
    val text = { key: String -> preferences.getString(key, null).orEmpty() }
    val profile = SmartVpnProfile(
        text("smart_vpn_server_host"),
        text("smart_vpn_server_port").toIntOrNull() ?: 0,
        text("smart_vpn_server_name"),
        text("smart_vpn_uuid"),
        text("smart_vpn_public_key"),
        text("smart_vpn_short_id"),
        text("smart_vpn_fingerprint"),
        text("smart_vpn_flow"),
        text("smart_vpn_encryption"),
    )
    return if (profile.isValid) {
        context.getString(R.string.smart_vpn_status_on, profile.host, profile.port)
    } else {
        context.getString(R.string.smart_vpn_status_incomplete)
    }
}
