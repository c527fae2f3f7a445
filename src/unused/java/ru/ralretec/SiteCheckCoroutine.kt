/*
 * Limits concurrent site probes: run waits for a semaphore permit, then runs ProbeTask on the IO
 * dispatcher through Sleeper.launch. It reports the result and frees the permit in finally,
 * however the probe ends.
 */
package ru.ralretec

import io.github.ralretec.byedpi.data.SiteResult
import javax.net.ssl.SSLSocketFactory

/**
 * Checks one site on the IO dispatcher while holding a permit of [semaphore],
 * then passes the result to [onResult].
 */
internal class SiteCheckCoroutine(
    private val semaphore: ConnectionSemaphore,
    private val prober: SiteProber,
    private val hostName: String,
    private val portNumber: Int,
    private val timeoutMs: Long,
    private val factory: SSLSocketFactory?,
    private val onResult: (suspend (SiteResult) -> Unit)?,
) {
    suspend fun run(scope: CoroutineScope): SiteResult {
        semaphore.acquire()
        try {
            // factory must be non-null here, since the !! throws otherwise; finally still releases
            // the permit.
            val result: SiteResult = Sleeper.launch(
                IoDispatcher.io,
                ProbeTask(
                    hostName,
                    portNumber,
                    prober,
                    factory!!,
                    timeoutMs,
                    null
                )
            )
            // Runs after the probe returns, so a cancelled scope is seen before onResult is
            // called.
            ResultUtils.ensureActive(scope.coroutineContext)
            onResult?.invoke(result)
            return result
        } finally {
            semaphore.release()
        }
    }
}
