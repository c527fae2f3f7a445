/*
 * Returns the given Boolean exactly as received, with no other effect.
 */
package io.github.ralretec.byedpi.services

internal fun passThroughBoolean(value: Boolean) = value
