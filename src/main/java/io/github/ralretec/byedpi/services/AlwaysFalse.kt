/*
 * Ignores its Unit argument and always answers false.
 */
package io.github.ralretec.byedpi.services

internal fun alwaysFalse(unit: Unit) = false
