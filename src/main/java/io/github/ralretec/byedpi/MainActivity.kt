package io.github.ralretec.byedpi

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import io.github.ralretec.byedpi.fragments.DomainListsFragment
import io.github.ralretec.byedpi.fragments.SmartVpnSettingsFragment

/**
 * The launcher activity: shows the Smart VPN settings screen.
 */
open class MainActivity : AppCompatActivity() {
    protected open fun createScreen(): Fragment = SmartVpnSettingsFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, createScreen()).commit()
        }
    }
}

/**
 * Opened from the Smart VPN screen's "domain lists" item.
 */
class DomainListsActivity : MainActivity() {
    override fun createScreen(): Fragment = DomainListsFragment()
}
