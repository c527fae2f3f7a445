/*
 * Replaces the shared test state with loaded, then records that no test is running.
 */
package io.github.ralretec.byedpi.services

import android.content.Context
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import io.github.ralretec.byedpi.data.TestState

internal fun clearTestRunningFlag(
    previous: TestState,
    loaded: TestState,
    app: Context
) {
    // If the state no longer equals previous, nothing changes, preferences included.
    if (TestService.mutableState.compareAndSet(previous, loaded)) {
        PreferenceManager.getDefaultSharedPreferences(app).edit { putBoolean("is_test_running", false) }
    }
}
