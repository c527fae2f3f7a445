/*
 * Checks that the package's launch intent names MainActivity. Starting the activity must put a
 * SmartVpnSettingsFragment into android.R.id.content and set the title Smart VPN.
 */
package io.github.ralretec.byedpi

import io.github.ralretec.byedpi.fragments.SmartVpnSettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun launcherStartsTheSmartVpnScreen() {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        // The activity is started with the launch intent itself, as the launcher would start it.
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        val screen = activity.supportFragmentManager.findFragmentById(android.R.id.content)
        assertTrue(screen is SmartVpnSettingsFragment)
        assertEquals("Smart VPN", activity.title)
    }
}
