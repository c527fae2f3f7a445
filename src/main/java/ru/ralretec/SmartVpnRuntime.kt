package ru.ralretec

import android.content.Context
import android.os.Build
import com.google.gson.Gson
import io.github.ralretec.byedpi.data.SmartVpnRuntimeMetadata
import java.io.File

/**
 * Where the installed Xray runtime and its metadata lie, and which device ABIs have an Xray build.
 */
object SmartVpnRuntime {
    const val RELEASES_URL = "https://github.com/XTLS/Xray-core/releases"

    /**
     * The tag of the runtime archives in the app's assets, xray/Xray-TAG-ABI.zip.
     */
    const val BUNDLED_VERSION = "v0.0.0"

    private val supportedAbis = setOf("arm64-v8a", "x86_64")

    /**
     * The device's preferred ABI among those with an Xray build, or null when it has none.
     */
    fun runtimeAbiSupport(): String? = Build.SUPPORTED_ABIS.firstOrNull { it in supportedAbis }

    fun runtimeFile(context: Context) = File(context.filesDir, "xray")

    fun metadataFile(context: Context) = File(context.filesDir, "xray.json")

    fun installedRuntime(context: Context): SmartVpnRuntimeMetadata? =
        metadataFile(context).takeIf { it.exists() }?.let {
            Gson().fromJson(it.readText(), SmartVpnRuntimeMetadata::class.java)
        }
}

/**
 * True when the app ships the runtime as its own native library.
 */
fun isBundledRuntimePresent(context: Context) =
    File(context.applicationInfo.nativeLibraryDir, "libxray.so").exists()
