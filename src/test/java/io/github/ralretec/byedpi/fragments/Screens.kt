package io.github.ralretec.byedpi.fragments

import android.os.Looper
import androidx.preference.Preference
import io.github.ralretec.byedpi.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ru.ralretec.preference

/** The launcher's activity and its Smart VPN screen, as a user sees them. */
class SmartVpnScreen {
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    val activity: MainActivity get() = controller.get()
    val fragment get() = activity.supportFragmentManager.fragments.single() as SmartVpnSettingsFragment
    val preferences get() = fragment.preferenceManager.sharedPreferences!!

    fun item(key: String) = fragment.preference<Preference>(key)

    fun summary(key: String) = item(key).summary.toString()

    fun click(key: String) {
        item(key).performClick()
        idle()
    }
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until [done] holds, while work on other threads finishes. */
fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
        idle()
    }
}
