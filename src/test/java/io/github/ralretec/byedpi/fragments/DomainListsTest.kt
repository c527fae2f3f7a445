/*
 * Follows a user from the Smart VPN screen into DomainListsActivity, edits two lists there, and
 * checks that the route summary counts the change once the first screen resumes. The test relies
 * on the shipped lists being remote, ByeDPI and direct, in that order, with the first holding
 * example.org and example.net.
 */
package io.github.ralretec.byedpi.fragments

import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceFragmentCompat
import io.github.ralretec.byedpi.DomainListsActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.ralretec.preference

@RunWith(RobolectricTestRunner::class)
class DomainListsTest {
    @Test
    fun editedListsChangeTheRouteSummary() {
        val screen = SmartVpnScreen()
        assertEquals("Enabled lists: 1 remote, 1 ByeDPI, 1 direct", screen.summary("smart_vpn_route_summary"))

        screen.click("smart_vpn_domain_lists")
        val opened = shadowOf(screen.activity).nextStartedActivity
        assertEquals(DomainListsActivity::class.java.name, opened.component!!.className)
        // Pausing now and resuming later works like leaving the screen and coming back to it.
        screen.controller.pause()
        val lists = Robolectric.buildActivity(DomainListsActivity::class.java, opened).setup().get()
            .supportFragmentManager.fragments.single() as PreferenceFragmentCompat
        assertEquals("example.org, example.net", lists.preference<androidx.preference.Preference>("domain_list_0_enabled").summary)
        // The remote list goes off, and the direct list moves to ByeDPI.
        lists.preference<androidx.preference.Preference>("domain_list_0_enabled").performClick()
        lists.preference<androidx.preference.Preference>("domain_list_2_route").performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        idle()

        screen.controller.resume()
        assertEquals("Enabled lists: 0 remote, 2 ByeDPI, 0 direct", screen.summary("smart_vpn_route_summary"))
    }
}
