/*
 * Drives the Smart VPN settings screen as a user would, through its edit dialogs, link import, a
 * QR scanner result and the server preset list. After each step it checks the stored preferences
 * and the status summary. Every test gets a fresh SmartVpnScreen from the field initializer. At
 * the start the port is stored as 443 and the host has no value.
 */
package io.github.ralretec.byedpi.fragments

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.content.edit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SmartVpnProfileTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own activity and screen.
     */
    private val screen = SmartVpnScreen()
    /**
     * A complete link that parseSmartVpnLink accepts: it has a host, port 8443, an sni, a UUID and
     * a pbk, and its label #Home is not stored.
     */
    private val link = "vless://1f2e3d4c-0000-4000-8000-000000000001@vpn.example.org:8443" +
        "?security=reality&sni=www.example.com&pbk=PUBKEY&sid=ab12&fp=firefox&flow=xtls-rprx-vision&encryption=none#Home"

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** Types [text] into the item's dialog and presses OK, as a user edits a field. */
    private fun type(key: String, text: String) {
        screen.click(key)
        // An EditTextPreference dialog holds its field under android.R.id.edit. The import-link
        // dialog instead has its EditText set as the custom view, so the fallback takes the first
        // child of the custom frame.
        val field = dialog().findViewById<EditText>(android.R.id.edit)
            ?: dialog().findViewById<ViewGroup>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as EditText
        field.setText(text)
        // Pressing OK passes the text to the preference's change listener, so a validator that
        // refuses it leaves the stored value as it was.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun stored(key: String) = screen.preferences.getString(key, null)

    @Test
    fun statusFollowsTheSwitchAndTheProfile() {
        assertEquals("443", stored("smart_vpn_server_port"))
        assertEquals("Smart VPN is off", screen.summary("smart_vpn_status"))
        // The edits go straight to shared preferences, so the status summary must follow the
        // stored values without any click on the screen.
        screen.preferences.edit { putBoolean("smart_vpn_enable", true) }
        assertEquals("Smart VPN is on, but the profile is incomplete", screen.summary("smart_vpn_status"))
        // These four values plus the stored port 443 are enough for isValid; short id,
        // fingerprint, flow and encryption stay empty.
        screen.preferences.edit {
            putString("smart_vpn_server_host", "vpn.example.org")
            putString("smart_vpn_server_name", "www.example.com")
            putString("smart_vpn_uuid", "uuid")
            putString("smart_vpn_public_key", "key")
        }
        assertEquals("Smart VPN routes through vpn.example.org:443", screen.summary("smart_vpn_status"))
    }

    @Test
    fun serverFieldsRefuseBadValues() {
        // Each bad value hits one validator case: whitespace in a host, an empty host, ports 0 and
        // 65536 outside the range, a port that is not a number, and a blank server name.
        for ((key, bad) in listOf(
            "smart_vpn_server_host" to "vpn example.org", "smart_vpn_server_host" to "",
            "smart_vpn_server_port" to "0", "smart_vpn_server_port" to "65536", "smart_vpn_server_port" to "abc",
            "smart_vpn_server_name" to " ",
        )) {
            ShadowToast.reset()
            type(key, bad)
            // A refused value keeps the port at 443 and leaves the host and server name with no
            // stored value at all.
            assertEquals(bad, if (key.endsWith("port")) "443" else null, stored(key))
            // bindValidator shows the error in a toast; the reset before each case makes sure this
            // toast belongs to the current value.
            assertFalse(bad, ShadowToast.getTextOfLatestToast().isNullOrEmpty())
        }
        type("smart_vpn_server_host", "vpn.example.org")
        type("smart_vpn_server_port", "8443")
        type("smart_vpn_server_name", "www.example.com")
        assertEquals(listOf("vpn.example.org", "8443", "www.example.com"),
            listOf(stored("smart_vpn_server_host"), stored("smart_vpn_server_port"), stored("smart_vpn_server_name")))
    }

    @Test
    fun linkImportFillsTheProfile() {
        // The import-link item takes the link through its dialog, and the parsed fields are then
        // stored under nine smart_vpn_ keys.
        type("smart_vpn_import_link", link)
        assertEquals("Profile imported", ShadowToast.getTextOfLatestToast())
        assertEquals(
            listOf("vpn.example.org", "8443", "www.example.com", "1f2e3d4c-0000-4000-8000-000000000001",
                "PUBKEY", "ab12", "firefox", "xtls-rprx-vision", "none"),
            listOf("server_host", "server_port", "server_name", "uuid", "public_key", "short_id",
                "fingerprint", "flow", "encryption").map { stored("smart_vpn_$it") },
        )
        assertEquals("Smart VPN routes through vpn.example.org:8443", screen.summary("smart_vpn_status"))

        // Each bad link must give the exact message parseSmartVpnLink throws: an empty link,
        // another scheme, or a profile that isValid rejects because pbk is empty.
        for ((bad, message) in listOf(
            "" to "The link is empty",
            "trojan://secret@vpn.example.net:443" to "Not a vless:// link",
            link.replace("pbk=PUBKEY", "pbk=").replace("vpn.example.org", "other.example.org") to
                "The link lacks a host, port, server name (sni), UUID or public key (pbk)",
        )) {
            type("smart_vpn_import_link", bad)
            assertEquals(message, ShadowToast.getTextOfLatestToast())
        }
        // The last bad link named another host, so the host staying unchanged shows that a refused
        // link stores nothing.
        assertEquals("vpn.example.org", stored("smart_vpn_server_host"))
    }

    @Test
    fun qrScanResultIsImported() {
        // The cancelled scan runs first, so the host is still unset when it is checked; the OK
        // scan then imports the link from SCAN_RESULT.
        for (result in listOf(Activity.RESULT_CANCELED, Activity.RESULT_OK)) {
            screen.click("smart_vpn_import_qr")
            // The scanner is started for a result with the intent that qrScannerIntent builds.
            val request = shadowOf(screen.activity).nextStartedActivityForResult.intent
            assertEquals("com.google.zxing.client.android.SCAN", request.action)
            assertEquals("QR_CODE_MODE", request.getStringExtra("SCAN_MODE"))
            val data = if (result == Activity.RESULT_OK) Intent().putExtra("SCAN_RESULT", link) else null
            // receiveResult delivers the result as the scanner app would; a cancelled scan carries
            // no data.
            shadowOf(screen.activity).receiveResult(request, result, data)
            idle()
            if (result == Activity.RESULT_CANCELED) assertNull(stored("smart_vpn_server_host"))
        }
        assertEquals("vpn.example.org", stored("smart_vpn_server_host"))
    }

    @Test
    fun pickedPresetBecomesTheProfile() {
        // The presets are read from assets/smart_vpn_servers.json, so this test depends on that
        // file's second entry.
        screen.click("smart_vpn_server_preset")
        val items = dialog().listView
        assertEquals("Placeholder server B (Example city B)", items.adapter.getItem(1))
        // Tapping an item saves that preset's profile and location at once, with no OK step.
        items.performItemClick(null, 1, 1)
        idle()
        assertEquals("Example city B", stored("smart_vpn_server_location"))
        assertEquals("Smart VPN routes through b.vpn.example.org:8443", screen.summary("smart_vpn_status"))
    }
}
