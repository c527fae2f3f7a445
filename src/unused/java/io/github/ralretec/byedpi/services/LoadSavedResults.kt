/*
 * Builds a copy of previous with results from the saved file and the persisted running flag.
 */
package io.github.ralretec.byedpi.services

import android.content.Context
import android.util.AtomicFile
import androidx.preference.PreferenceManager
import io.github.ralretec.byedpi.data.TestState
import java.io.File

internal fun loadSavedResults(previous: TestState, app: Context): TestState =
    previous.copy(
        results = try {
            // Reads under TestService.resultsLock, waiting for any other holder.
            synchronized(TestService.resultsLock) {
                TestService.readResults(
                    AtomicFile(File(app.filesDir, "proxy_test_results.json"))
                )
            }
        } catch (e: Exception) {
            // Any exception while reading yields an empty list instead.
            emptyList()
        },
        running = PreferenceManager.getDefaultSharedPreferences(app).getBoolean("is_test_running", false)
    )
