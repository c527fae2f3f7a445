/*
 * Tests the Xray runtime section of the Smart VPN screen: bundled and file installs, removal, the
 * release page link, and the status line for unsupported ABIs and native-library runtimes.
 * Installs end with a toast after work off the main looper, so the tests wait for it with
 * idleUntil. One test closes the screen during each kind of install and checks that no uncaught
 * exception reaches the test thread.
 */
package io.github.ralretec.byedpi.fragments

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowToast
import ru.ralretec.SmartVpnRuntime
import java.io.File
import java.io.FilterInputStream
import java.util.concurrent.CountDownLatch
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class SmartVpnRuntimeTest {
    /**
     * Writes a zip with one entry to the cache directory and returns a file URI for it; only the
     * entry's name matters to installRuntimeArchive.
     */
    private fun zip(name: String, entry: String): Uri {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
        ZipOutputStream(file.outputStream()).use { it.putNextEntry(ZipEntry(entry)); it.write("#!/bin/sh\n".toByteArray()) }
        return Uri.fromFile(file)
    }

    @Test
    fun statusInstallAndRemove() {
        // With x86_64 forced, runtimeAbiSupport picks it, so the install reads
        // xray/Xray-v0.0.0-x86_64.zip from the assets.
        ShadowBuild.setSupportedAbis(arrayOf("x86_64"))
        val screen = SmartVpnScreen()
        assertEquals("Not installed (device ABI x86_64)", screen.summary("smart_vpn_runtime_status"))
        // Remove stays disabled while nothing is installed.
        assertFalse(screen.item("smart_vpn_runtime_remove").isEnabled)

        screen.click("smart_vpn_runtime_install")
        // The install finishes off the main looper, so idling only once could check the toast
        // before it exists.
        idleUntil { ShadowToast.getLatestToast() != null }
        assertEquals("Xray runtime v0.0.0 installed", ShadowToast.getTextOfLatestToast())
        assertEquals("Installed: v0.0.0", screen.summary("smart_vpn_runtime_status"))
        // installRuntimeArchive marks the copied runtime file executable.
        assertTrue(SmartVpnRuntime.runtimeFile(screen.activity).canExecute())
        assertTrue(screen.item("smart_vpn_runtime_remove").isEnabled)

        // Removal deletes the runtime file and its metadata and refreshes the status within the
        // click, so no waiting is needed.
        screen.click("smart_vpn_runtime_remove")
        assertEquals("Not installed (device ABI x86_64)", screen.summary("smart_vpn_runtime_status"))
        assertFalse(screen.item("smart_vpn_runtime_remove").isEnabled)
        assertFalse(SmartVpnRuntime.runtimeFile(screen.activity).exists())
    }

    @Test
    fun installFromFileKeepsTheRuntimeWhenTheZipHasNoXray() {
        val screen = SmartVpnScreen()
        // A valid zip installs first; the second zip has no xray entry, so it must fail without
        // touching the installed runtime.
        for ((name, entry) in listOf("Xray-v1.8.4-linux-64.zip" to "xray", "notes.zip" to "README.md")) {
            screen.click("smart_vpn_runtime_install_from_file")
            val request = shadowOf(screen.activity).nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.action)
            ShadowToast.reset()
            // The toast is reset before the result is delivered, so the wait below stops at this
            // install's own toast.
            shadowOf(screen.activity).receiveResult(request, Activity.RESULT_OK, Intent().setData(zip(name, entry)))
            idleUntil { ShadowToast.getLatestToast() != null }
        }
        assertEquals("notes.zip holds no xray file", ShadowToast.getTextOfLatestToast())
        // v1.8.4 is the tag the vN.N pattern finds in Xray-v1.8.4-linux-64.zip, and the failed
        // second install leaves it in place.
        assertEquals("Installed: v1.8.4", screen.summary("smart_vpn_runtime_status"))
    }

    @Test
    fun leavingTheScreenDuringAnInstallDoesNotCrash() {
        ShadowBuild.setSupportedAbis(arrayOf("x86_64"))
        val errors = mutableListOf<Throwable>()
        val thread = Thread.currentThread()
        // The test thread's handler is replaced so that an exception thrown after the fragment is
        // gone gets recorded instead of ending the test; the finally block restores the old
        // handler.
        val handler = thread.uncaughtExceptionHandler
        thread.setUncaughtExceptionHandler { _, error -> errors += error }
        // A file install reads its zip only once the screen is gone.
        var gate = CountDownLatch(1)
        // Builds a start step that serves the zip through a content URI whose reads block on gate,
        // so a file install cannot get past reading until the test lets it.
        val fromFile = { name: String, entry: String -> { screen: SmartVpnScreen ->
            val uri = Uri.parse("content://files/$name")
            shadowOf(screen.activity.contentResolver).registerInputStream(uri, object : FilterInputStream(File(zip(name, entry).path!!).inputStream()) {
                override fun read(b: ByteArray, off: Int, len: Int): Int {
                    // gate is a var that is replaced for each run and looked up on every read, so
                    // each install waits on its own latch.
                    gate.await()
                    return super.read(b, off, len)
                }
            })
            screen.item("smart_vpn_runtime_install_from_file").performClick()
            // Handed on directly: receiveResult runs the looper.
            val request = shadowOf(screen.activity).nextStartedActivityForResult
            // dispatchResult hands the URI to the fragment's result callback without running the
            // looper, so the install cannot end before the removal below.
            screen.activity.activityResultRegistry.dispatchResult(request.requestCode, Activity.RESULT_OK, Intent().setData(uri))
        } }
        try {
            // A bundled and a file install that succeed, then one that fails, each while the screen closes.
            for (start in listOf(
                { screen: SmartVpnScreen -> screen.item("smart_vpn_runtime_install").performClick() },
                fromFile("Xray-v1.8.4.zip", "xray"),
                fromFile("notes.zip", "README.md"),
            )) {
                val screen = SmartVpnScreen()
                // The job of the fragment's lifecycleScope is taken before the removal; it
                // completes only after every coroutine launched in it has finished.
                val scope = screen.fragment.lifecycleScope.coroutineContext.job
                gate = CountDownLatch(1)
                start(screen)
                // Gone at once, as on a rotation, while the looper has not yet run the install's end.
                screen.activity.supportFragmentManager.beginTransaction().remove(screen.fragment).commitNow()
                // Reads go on only after the removal, so each install ends against a fragment that
                // is no longer added.
                gate.countDown()
                idleUntil { scope.isCompleted }
            }
        } finally {
            thread.uncaughtExceptionHandler = handler
        }
        // Any exception the replaced handler recorded would show up in this assertion's message.
        assertEquals(emptyList<Throwable>(), errors)
    }

    @Test
    fun releasePageOpensInABrowser() {
        val screen = SmartVpnScreen()
        // The item starts an ACTION_VIEW intent on RELEASES_URL, which the shadow records instead
        // of opening a browser.
        screen.click("smart_vpn_runtime_open_release")
        val intent = shadowOf(screen.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(SmartVpnRuntime.RELEASES_URL, intent.dataString)
    }

    @Test
    fun statusNamesABundledOrUnsupportedRuntime() {
        // armeabi-v7a is not among the supported ABIs, so runtimeAbiSupport returns null.
        ShadowBuild.setSupportedAbis(arrayOf("armeabi-v7a"))
        assertEquals("No Xray build for this device's ABI", SmartVpnScreen().summary("smart_vpn_runtime_status"))

        val app = RuntimeEnvironment.getApplication()
        // Pointing nativeLibraryDir at the cache and creating libxray.so there makes
        // isBundledRuntimePresent true for the next screen.
        app.applicationInfo.nativeLibraryDir = app.cacheDir.path
        File(app.cacheDir, "libxray.so").createNewFile()
        val screen = SmartVpnScreen()
        assertEquals("Installed: bundled", screen.summary("smart_vpn_runtime_status"))
        // While a bundled runtime is present, the install item is hidden.
        assertFalse(screen.item("smart_vpn_runtime_install").isVisible)
    }
}
