/*
 * Suspends until the native engine's awaitExit call returns.
 */
package io.github.ralretec.byedpi.services

private suspend fun NativeEngine.awaitEngineExit() = awaitExit()
