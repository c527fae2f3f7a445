package io.github.ralretec.byedpi.fragments

import android.content.Intent
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.google.gson.Gson
import io.github.ralretec.byedpi.DomainListsActivity
import io.github.ralretec.byedpi.R
import io.github.ralretec.byedpi.data.SmartVpnServerPreset

// Each validator gives the message to show for a refused value, or null for one to store.

internal fun SmartVpnSettingsFragment.hostValidator(): (String) -> String? = { host ->
    if (host.isEmpty() || host.any { it.isWhitespace() }) getString(R.string.smart_vpn_invalid_host) else null
}

internal fun SmartVpnSettingsFragment.portValidator(min: Int, max: Int): (String) -> String? = { port ->
    if (port.toIntOrNull() in min..max) null else getString(R.string.smart_vpn_invalid_port, min, max)
}

internal fun SmartVpnSettingsFragment.nameValidator(): (String) -> String? = { name ->
    if (name.isBlank()) getString(R.string.smart_vpn_invalid_name) else null
}

internal fun SmartVpnSettingsFragment.openImportLinkDialog() {
    val input = EditText(requireContext()).apply { setHint(R.string.smart_vpn_import_link_hint) }
    AlertDialog.Builder(requireContext())
        .setTitle(R.string.smart_vpn_import_link)
        .setView(input)
        .setPositiveButton(android.R.string.ok) { _, _ -> importSmartVpnLink(input.text.toString()) }
        .setNegativeButton(android.R.string.cancel, null)
        .show()
}

/**
 * Asks a barcode scanner app for a QR code; its result carries the text as SCAN_RESULT.
 */
internal fun qrScannerIntent() =
    Intent("com.google.zxing.client.android.SCAN").putExtra("SCAN_MODE", "QR_CODE_MODE")

/**
 * Lists the presets shipped in assets/smart_vpn_servers.json; the picked one replaces the profile
 * and the location.
 */
internal fun SmartVpnSettingsFragment.openServerPresetDialog() {
    val presets = requireContext().assets.open("smart_vpn_servers.json").reader().use {
        Gson().fromJson(it, Array<SmartVpnServerPreset>::class.java)
    }
    AlertDialog.Builder(requireContext())
        .setTitle(R.string.smart_vpn_server_preset)
        .setItems(presets.map { "${it.name} (${it.location})" }.toTypedArray()) { _, which ->
            saveProfile(presets[which].toProfile(), presets[which].location)
        }
        .show()
}

internal fun SmartVpnSettingsFragment.domainListsIntent() =
    Intent(requireContext(), DomainListsActivity::class.java)
