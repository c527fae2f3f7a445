/*
 * Tells whether a test state reports that no test is running.
 */
package io.github.ralretec.byedpi.services

import io.github.ralretec.byedpi.data.TestState

internal fun awaitStoppedPredicate(state: TestState) = !state.running
