package io.github.ralretec.byedpi.fragments

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.gson.Gson
import io.github.ralretec.byedpi.R
import io.github.ralretec.byedpi.data.SmartVpnRuntimeMetadata
import ru.ralretec.SmartVpnRuntime
import java.io.InputStream
import java.util.zip.ZipInputStream

/**
 * Installs the archive that the app's assets hold for the device's ABI.
 */
internal fun installRuntimeBundled(context: Context): SmartVpnRuntimeMetadata {
    val abi = SmartVpnRuntime.runtimeAbiSupport()
        ?: throw IllegalStateException(context.getString(R.string.smart_vpn_runtime_status_unsupported))
    val name = "Xray-${SmartVpnRuntime.BUNDLED_VERSION}-$abi.zip"
    return context.assets.open("xray/$name").use { installRuntimeArchive(context, name, it) }
}

/**
 * Writes the zip's xray entry to the runtime file, makes it executable and stores the metadata.
 * The version tag is the first vN.N… in the archive's name, or the name without its extension.
 * A zip without that entry throws before anything is written.
 */
internal fun installRuntimeArchive(context: Context, name: String, stream: InputStream): SmartVpnRuntimeMetadata {
    val zip = ZipInputStream(stream)
    generateSequence { zip.nextEntry }.firstOrNull { it.name == "xray" }
        ?: throw IllegalArgumentException(context.getString(R.string.smart_vpn_runtime_archive_invalid, name))
    val runtime = SmartVpnRuntime.runtimeFile(context)
    runtime.outputStream().use { zip.copyTo(it) }
    runtime.setExecutable(true)
    val versionTag = Regex("""v\d+(\.\d+)+""").find(name)?.value ?: name.substringBeforeLast('.')
    val metadata = SmartVpnRuntimeMetadata(versionTag, name)
    SmartVpnRuntime.metadataFile(context).writeText(Gson().toJson(metadata))
    return metadata
}

internal fun SmartVpnSettingsFragment.openReleasePage() {
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(SmartVpnRuntime.RELEASES_URL)))
}

internal fun SmartVpnSettingsFragment.removeInstalledRuntime() {
    SmartVpnRuntime.runtimeFile(requireContext()).delete()
    SmartVpnRuntime.metadataFile(requireContext()).delete()
    updateStatus()
}
