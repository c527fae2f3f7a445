/*
 * Bridges a suspending caller to lifecycle callbacks: run registers an observer inside a
 * cancellable suspension and hands it the continuation and the job holder. The finally block then
 * undoes both on any exit, whether the wait completes normally, throws or is cancelled.
 */
package ru.ralretec

import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Suspends while a [LifecycleObserver] added to [lifecycle] runs [block] in [scope], starting on
 * [LifecycleEvent.ON_START] and stopping on the event that leaves [LifecycleState.STARTED].
 * When the wait ends, the launched job is cancelled and the observer is removed.
 */
internal class LifecycleWaitCoroutine(
    private val lifecycle: Lifecycle,
    private val scope: CoroutineScope,
    private val block: suspend CoroutineScope.() -> Unit,
) {
    suspend fun run() {
        // Returns without suspending when the lifecycle is already DESTROYED. The cast requires
        // the lifecycle to be a LifecycleRegistry.
        if ((lifecycle as LifecycleRegistry).state == LifecycleState.DESTROYED) return
        // Holds the job the observer launches, null until the observer writes it
        val currentJob = ObjectHolder(null)
        // Declared outside the suspension so that the finally block can still reach the observer
        // and remove it if cancellation arrives after it was added.
        val observer = ObjectHolder(null)
        try {
            suspendCancellableCoroutine<Unit> { cont ->
                val startEvent = LifecycleEvent.ON_START
                val stopEvent = LifecycleEventMapper.downFrom(LifecycleState.STARTED)
                val end = CompletableSignal()
                val o = LifecycleObserver(
                    startEvent,
                    currentJob,
                    scope,
                    stopEvent,
                    cont,
                    end,
                    block
                )
                observer.value = o
                lifecycle.addObserver(o)
            }
        } finally {
            (currentJob.value as Job?)?.cancel(null)
            (observer.value as LifecycleEventObserver?)?.let { lifecycle.removeObserver(it) }
        }
    }
}
