package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

// Runs the block under the guard's lock with this scope's job registered as the current owner.
internal suspend fun <R> CoroutineScope.runExclusive(
    priority: MutationPriority,
    guard: MutationGuard,
    block: suspend MutationReceiver.() -> R,
    receiver: MutationReceiver,
): R {
    val job = coroutineContext.get(Job)!!
    val owner = MutationOwner(priority, job)
    guard.claim(owner)
    val lock = guard.lock
    lock.lock()
    try {
        try {
            return block(receiver)
        } finally {
            // Clear the owner only if it is still the registered one.
            val current = guard.current
            // Retries only while owner is still stored. A different owner that replaced it is left
            // in place.
            while (!current.compareAndSet(owner, null) && current.get() === owner) {
            }
        }
    } finally {
        // The outer finally releases the lock even if clearing the owner throws.
        lock.unlock(null)
    }
}
