/*
 * Checks DomainRoute.fromValue: remote and direct give their own routes, and proxy gives ByeDpi.
 */
package io.github.ralretec.byedpi.data

import org.junit.Assert.assertEquals
import org.junit.Test

class DomainRouteTest {
    @Test
    fun fromValueFindsTheRouteOrFallsBackToByeDpi() {
        assertEquals(DomainRoute.Remote, DomainRoute.Companion.fromValue("remote"))
        assertEquals(DomainRoute.Direct, DomainRoute.Companion.fromValue("direct"))
        assertEquals(DomainRoute.ByeDpi, DomainRoute.Companion.fromValue("proxy"))
    }
}
