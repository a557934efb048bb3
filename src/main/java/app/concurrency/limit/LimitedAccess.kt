/*
 * Runs a block only while holding a semaphore permit, limiting how many performers run at once.
 * perform first takes a permit by decrementing the shared counter. If none was free, it suspends
 * in the semaphore's queue until resumed with a permit. It then runs the block through withContext
 * and releases the permit in a finally, so every acquired permit is given back once.
 */
package app.concurrency.limit

import coroutine.CancellableContinuationImpl
import coroutine.InterruptibleBlock
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import node.IndexedLambda
import options.Options
import scope.Builders
import sync.Semaphore
import sync.SemaphoreBase
import sync.SemaphoreImpl
import types.ContinuationSupport

class LimitedAccess(
    @JvmField val source: AccessSource,
    @JvmField val options: Options,
    semaphore: SemaphoreImpl,
    @JvmField val config: AccessConfig,
) : Access {
    @JvmField
    val semaphore: Semaphore = semaphore

    override suspend fun perform(): AccessResult {
        val lock = semaphore as SemaphoreBase
        // Takes a permit; suspends in the queue when none is free.
        var available: Int
        var permits: Int
        do {
            // getAndDecrement returns the value before the decrement. While that value exceeds the
            // permit count, the loop decrements again, pulling a counter that was released past
            // its limit back into range.
            available = SemaphoreBase.availablePermitsUpdater.getAndDecrement(lock)
            permits = lock.permits
        } while (available > permits)
        // A previous value of 0 or less means no permit was free, so this caller must wait.
        if (available <= 0) {
            suspendCoroutineUninterceptedOrReturn<Unit> { continuation ->
                val cancellable: CancellableContinuationImpl =
                    ContinuationSupport.reusableCancellable(continuation.intercepted())
                try {
                    // If enqueuing fails, the loop decrements again. A previous value above 0
                    // means a permit was freed meanwhile, so the caller resumes at once. Otherwise
                    // it tries to enqueue again.
                    if (!lock.enqueue(cancellable)) {
                        while (true) {
                            val previous = SemaphoreBase.availablePermitsUpdater.getAndDecrement(lock)
                            if (previous <= permits) {
                                if (previous > 0) {
                                    cancellable.resume(Unit, lock.onCancellationRelease)
                                    break
                                }
                                if (lock.enqueue(cancellable)) {
                                    break
                                }
                            }
                        }
                    }
                } catch (e: Throwable) {
                    // A failure while registering releases the claimed continuation before
                    // rethrowing, so it is not left held.
                    cancellable.releaseClaimed()
                    throw e
                }
                // Under suspendCoroutineUninterceptedOrReturn, this result decides whether perform
                // suspends or continues immediately.
                cancellable.getResult()
            }
        }
        // The permit is given back however the work ends.
        try {
            return Builders.withContext(
                EmptyCoroutineContext,
                InterruptibleBlock(IndexedLambda(10, this), null),
            ) as AccessResult
        } finally {
            // Runs on normal return, on an exception and on cancellation alike.
            lock.release()
        }
    }
}
