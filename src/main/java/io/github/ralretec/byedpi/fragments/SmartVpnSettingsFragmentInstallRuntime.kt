/*
 * Installs the runtime, either from the bundled copy or from an archive the user picked, as
 * suspend extensions of the settings fragment. Each one raises runtimeInstallInProgress and
 * refreshes the status, runs the install on the IO dispatcher, reports success or the error in a
 * toast, then clears the flag and refreshes the status again.
 */
package io.github.ralretec.byedpi.fragments

import android.net.Uri
import android.util.Log
import android.widget.Toast
import io.github.ralretec.byedpi.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlin.coroutines.coroutineContext

internal suspend fun SmartVpnSettingsFragment.installBundledRuntime() {
    runtimeInstallInProgress = true
    updateStatus()
    runCatching {
        val context = requireContext()
        // The context is taken on the calling thread before switching to IO, so the blocking
        // install does not touch the fragment from a background thread.
        withContext(Dispatchers.IO) {
            installRuntimeBundled(context)
        }
    }.onSuccess { metadata ->
        Toast.makeText(
            requireContext(),
            getString(R.string.smart_vpn_runtime_install_success, metadata.versionTag),
            Toast.LENGTH_SHORT,
        ).show()
    }.onFailure { error ->
        // A screen left meanwhile ends the install here, cancelled, before requireContext().
        coroutineContext.ensureActive()
        Log.e("SmartVpnSettingsFragment", "Failed to install Xray runtime", error)
        Toast.makeText(
            requireContext(),
            error.message ?: getString(R.string.smart_vpn_runtime_install_failed),
            Toast.LENGTH_LONG,
        ).show()
    }
    // These lines run after both the success and the failure toast. When ensureActive throws on
    // cancellation, they are skipped.
    runtimeInstallInProgress = false
    updateStatus()
}

internal suspend fun SmartVpnSettingsFragment.installRuntimeFromFile(uri: Uri) {
    runtimeInstallInProgress = true
    updateStatus()
    runCatching {
        val context = requireContext()
        // When the uri has no last path segment, or it is blank, "zip" is used as the name.
        val displayName = uri.lastPathSegment.orEmpty().ifBlank { "zip" }
        // A null stream becomes an exception with a localized message, which the failure toast
        // then shows.
        val stream = context.contentResolver.openInputStream(uri)
            ?: throw IllegalStateException(getString(R.string.smart_vpn_runtime_file_open_failed))
        // use closes the stream once the install returns or throws.
        stream.use { withContext(Dispatchers.IO) { installRuntimeArchive(context, displayName, it) } }
    }.onSuccess { metadata ->
        Toast.makeText(
            requireContext(),
            getString(R.string.smart_vpn_runtime_install_success, metadata.versionTag),
            Toast.LENGTH_SHORT,
        ).show()
    }.onFailure { error ->
        // A screen left meanwhile ends the install here, cancelled, before requireContext().
        coroutineContext.ensureActive()
        Log.e("SmartVpnSettingsFragment", "Failed to install Xray runtime from file", error)
        Toast.makeText(
            requireContext(),
            error.message ?: getString(R.string.smart_vpn_runtime_install_failed),
            Toast.LENGTH_LONG,
        ).show()
    }
    runtimeInstallInProgress = false
    updateStatus()
}
