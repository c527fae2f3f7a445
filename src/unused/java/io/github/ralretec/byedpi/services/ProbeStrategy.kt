/*
 * Probes one strategy against the configured proxy after a pause, folding each site's result into
 * that strategy and publishing the whole list as results arrive.
 */
package io.github.ralretec.byedpi.services

import io.github.ralretec.byedpi.data.Configuration
import io.github.ralretec.byedpi.data.StrategyResult
import io.github.ralretec.byedpi.data.TestSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import ru.ralretec.SiteProber
import ru.ralretec.runProbes

private suspend fun TestService.probeStrategy(
    settings: TestSettings,
    configuration: Configuration,
    strategy: StrategyResult,
    strategies: List<StrategyResult>
): Boolean = run {
    // Waits half a second per delay unit, e.g. delay 3 waits 1500 ms.
    delay(settings.delay * 500L)
    SiteProber(
        // Wildcard listen addresses are reached through the matching loopback address
        host = when (configuration.host) {
            "::" -> "::1"
            "[::]" -> "::1"
            "0.0.0.0" -> "127.0.0.1"
            else -> configuration.host
        },
        port = configuration.port
    ).runProbes(
        sites = settings.sites,
        concurrency = settings.concurrency,
        timeout = settings.timeout,
        maxConnections = settings.maxConnections
    ) { result ->
        withContext(Dispatchers.Main.immediate) {
            // Updates run on the main dispatcher, so counts, site list and publish happen one
            // callback at a time.
            strategy.successes += result.successes
            strategy.points += result.points
            strategy.siteResults.add(result)
            publish(strategies)
        }
    }
    // The result is always true; probe outcomes live only in strategy.
    true
}
