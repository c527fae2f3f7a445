/*
 * Holds the settings screen for a smart VPN server profile. It checks edited fields, imports a
 * profile from a pasted link or a QR scan result into shared preferences, and manages a runtime
 * that can be bundled, installed, picked from a file or removed. updateStatus rebuilds every
 * summary and action state from stored settings and runtime files. It runs at creation, after
 * imports and installs, on resume, and after any preference change while resumed. Installs run as
 * coroutines in the companion extension file, which raise runtimeInstallInProgress for their
 * duration.
 */
package io.github.ralretec.byedpi.fragments

import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.edit
import androidx.lifecycle.lifecycleScope
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import io.github.ralretec.byedpi.R
import io.github.ralretec.byedpi.data.DomainRoute
import io.github.ralretec.byedpi.data.SmartVpnProfile
import kotlinx.coroutines.launch
import ru.ralretec.SmartVpnRuntime
import ru.ralretec.SmartVpnSettings
import ru.ralretec.bindValidator
import ru.ralretec.isBundledRuntimePresent
import ru.ralretec.parseSmartVpnLink
import ru.ralretec.preference
import ru.ralretec.routeStatusText

class SmartVpnSettingsFragment : PreferenceFragmentCompat() {
    /**
     * The install extensions set this to true for the whole install, and updateStatus reads it to
     * disable the install buttons and the remove button, so a second install cannot be started
     * from this screen meanwhile.
     */
    internal var runtimeInstallInProgress = false

    /**
     * Both launchers are created as property initializers, so they are registered when the
     * fragment is constructed, which the Activity Result API requires to happen before the
     * fragment is started.
     */
    private val qrScannerLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> handleQrResult(result) }

    /**
     * A cancelled picker delivers a null uri, and then nothing is launched and the status is left
     * as it was.
     */
    private val runtimeFileLauncher = registerForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri: Uri? ->
        if (uri != null) {
            lifecycleScope.launch { installRuntimeFromFile(uri) }
        }
    }

    /**
     * The changed key is ignored: any preference change refreshes the whole status, so one
     * saveProfile call can trigger several refreshes.
     */
    private val preferenceChangeListener =
        SharedPreferences.OnSharedPreferenceChangeListener { _, _ ->
            updateStatus()
        }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.smart_vpn_settings, rootKey)
        // This is called before any validator is bound and before the first updateStatus reads the
        // settings.
        SmartVpnSettings.ensureDefaults(requireContext())

        bindValidator("smart_vpn_server_host", hostValidator())
        bindValidator("smart_vpn_server_port", portValidator(1, 65535))
        bindValidator("smart_vpn_server_name", nameValidator())
        // Returning true accepts any value without checks and lets the preference store it.
        preference<EditTextPreference>("smart_vpn_server_location").setOnPreferenceChangeListener { _, _ -> true }
        // One listener is shared by the three credential fields.
        val credentialChangeListener = Preference.OnPreferenceChangeListener { _, _ -> true }
        preference<EditTextPreference>("smart_vpn_uuid").setOnPreferenceChangeListener(credentialChangeListener)
        preference<EditTextPreference>("smart_vpn_public_key").setOnPreferenceChangeListener(credentialChangeListener)
        preference<EditTextPreference>("smart_vpn_short_id").setOnPreferenceChangeListener(credentialChangeListener)

        preference<Preference>("smart_vpn_import_link").setOnPreferenceClickListener {
            openImportLinkDialog()
            true
        }
        preference<Preference>("smart_vpn_import_qr").setOnPreferenceClickListener {
            openQrImport()
            true
        }
        preference<Preference>("smart_vpn_server_preset").setOnPreferenceClickListener {
            openServerPresetDialog()
            true
        }
        preference<Preference>("smart_vpn_domain_lists").setOnPreferenceClickListener {
            startActivity(domainListsIntent())
            true
        }
        preference<Preference>("smart_vpn_runtime_install").setOnPreferenceClickListener {
            lifecycleScope.launch { installBundledRuntime() }
            true
        }
        preference<Preference>("smart_vpn_runtime_install_from_file").setOnPreferenceClickListener {
            // Every MIME type is offered, so the picker does no filtering by file type.
            runtimeFileLauncher.launch(arrayOf("*/*"))
            true
        }
        preference<Preference>("smart_vpn_runtime_open_release").setOnPreferenceClickListener {
            openReleasePage()
            true
        }
        preference<Preference>("smart_vpn_runtime_remove").setOnPreferenceClickListener {
            removeInstalledRuntime()
            true
        }

        updateStatus()
    }

    private fun openQrImport() {
        qrScannerLauncher.launch(qrScannerIntent())
    }

    /**
     * A cancelled scan or a result without the SCAN_RESULT extra gives null, and then nothing is
     * imported and no toast is shown.
     */
    private fun handleQrResult(result: androidx.activity.result.ActivityResult) {
        val contents = result.data?.getStringExtra("SCAN_RESULT")
        if (contents != null) importSmartVpnLink(contents)
    }

    /**
     * Parsing and saving share one runCatching, so an error from either shows its own message, or
     * the generic failure text when the message is null; the status is refreshed on both paths.
     */
    internal fun importSmartVpnLink(link: String) {
        runCatching {
            saveProfile(parseSmartVpnLink(link), null)
        }.onSuccess {
            Toast.makeText(requireContext(), getString(R.string.smart_vpn_import_link_success), Toast.LENGTH_SHORT).show()
        }.onFailure { error ->
            val message = error.message ?: getString(R.string.smart_vpn_import_link_failed)
            Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
        }
        updateStatus()
    }

    /**
     * commit = true writes synchronously, so the values are on disk before this returns. Importing
     * also switches the smart VPN on. A null or blank location leaves the stored location
     * untouched.
     */
    internal fun saveProfile(profile: SmartVpnProfile, location: String?) {
        preferenceManager.sharedPreferences?.edit(commit = true) {
            putBoolean("smart_vpn_enable", true)
            putString("smart_vpn_server_host", profile.host)
            // The port is stored as a string because the matching EditTextPreference reads and
            // writes strings.
            putString("smart_vpn_server_port", profile.port.toString())
            putString("smart_vpn_server_name", profile.serverName)
            putString("smart_vpn_uuid", profile.uuid)
            putString("smart_vpn_public_key", profile.publicKey)
            putString("smart_vpn_short_id", profile.shortId)
            putString("smart_vpn_fingerprint", profile.fingerprint)
            putString("smart_vpn_flow", profile.flow)
            putString("smart_vpn_encryption", profile.encryption)
            if (!location.isNullOrBlank()) putString("smart_vpn_server_location", location)
        }
    }

    internal fun updateStatus() {
        preference<Preference>("smart_vpn_status").summary = routeStatusText(requireContext())
        preference<Preference>("smart_vpn_route_summary").summary = run {
            // Only enabled lists are counted. For example, enabled lists routed Remote, Remote and
            // Direct fill the summary with 2, 0 and 1.
            val enabled = SmartVpnSettings.loadDomainLists(requireContext()).filter { it.enabled }
            getString(
                R.string.smart_vpn_routes_summary,
                enabled.count { SmartVpnSettings.routeOf(it) == DomainRoute.Remote },
                enabled.count { SmartVpnSettings.routeOf(it) == DomainRoute.ByeDpi },
                enabled.count { SmartVpnSettings.routeOf(it) == DomainRoute.Direct },
            )
        }
        val runtimeStatus = preference<Preference>("smart_vpn_runtime_status")
        val runtimeInstall = preference<Preference>("smart_vpn_runtime_install")
        val runtimeInstallFromFile = preference<Preference>("smart_vpn_runtime_install_from_file")
        val runtimeOpenRelease = preference<Preference>("smart_vpn_runtime_open_release")
        val runtimeRemove = preference<Preference>("smart_vpn_runtime_remove")
        val bundledRuntimePresent = isBundledRuntimePresent(requireContext())
        // This is true only when a bundled runtime exists and no runtime has been installed; an
        // installed runtime takes precedence.
        val usesBundledRuntime =
            bundledRuntimePresent &&
                SmartVpnRuntime.installedRuntime(requireContext()) == null
        val installed = SmartVpnRuntime.installedRuntime(requireContext())
        val runtimeAbi = SmartVpnRuntime.runtimeAbiSupport()
        // The branch order matters. A bundled runtime without an install shows "bundled". Any
        // installed runtime shows its version tag. The unsupported-ABI text appears only when
        // neither runtime exists.
        runtimeStatus.summary = when {
            isBundledRuntimePresent(requireContext()) && installed == null ->
                getString(R.string.smart_vpn_runtime_status_installed, "bundled")
            installed != null -> getString(
                R.string.smart_vpn_runtime_status_installed,
                installed.versionTag,
            )
            runtimeAbi == null -> getString(R.string.smart_vpn_runtime_status_unsupported)
            else -> getString(R.string.smart_vpn_runtime_status_missing, runtimeAbi)
        }
        // Runtime actions are hidden while only the bundled runtime is in use.
        val actionsVisible = !usesBundledRuntime
        runtimeInstall.isVisible = actionsVisible
        runtimeInstallFromFile.isVisible = actionsVisible
        runtimeOpenRelease.isVisible = actionsVisible
        runtimeRemove.isVisible = actionsVisible
        runtimeInstall.isEnabled = !runtimeInstallInProgress
        runtimeInstallFromFile.isEnabled = !runtimeInstallInProgress
        // Remove also requires the runtime file to exist on disk, so there is nothing to remove
        // right after a fresh start with no install.
        runtimeRemove.isEnabled = !runtimeInstallInProgress && SmartVpnRuntime.runtimeFile(requireContext()).exists()
    }

    override fun onResume() {
        super.onResume()
        requireActivity().title = getString(R.string.smart_vpn_title)
        // Keeping the listener in a field matters, because SharedPreferences holds registered
        // listeners only weakly.
        preferenceManager.sharedPreferences?.registerOnSharedPreferenceChangeListener(
            preferenceChangeListener
        )
        // This catches changes made while the screen was paused, such as edits in the domain lists
        // activity.
        updateStatus()
    }

    override fun onPause() {
        super.onPause()
        preferenceManager.sharedPreferences?.unregisterOnSharedPreferenceChangeListener(
            preferenceChangeListener
        )
    }

}
