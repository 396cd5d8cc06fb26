/*
 * Provides priority-based mutual exclusion for a Timer, plus a SharingStarted policy and small
 * holder types. Timer.schedule opens a coroutineScope and passes the block with its MutationGuard
 * to runExclusive. The guard's claim swaps in the new MutationOwner atomically and cancels the job
 * of the owner it replaces.
 */
package unnamed

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.sync.Mutex

// Used by bitIterationCoroutine.
class LinkTable(val links: LongArray, val head: Int, val values: List<Any?>)
class Holder(val table: LinkTable)
class Sink(var current: Int = -1)

// Runs commandsFor anew for each subscription count.
object SharingPolicy : SharingStarted {
    @OptIn(ExperimentalCoroutinesApi::class)
    override fun command(subscriptionCount: StateFlow<Int>): Flow<SharingCommand> =
        subscriptionCount.transformLatest { commandsFor(this, it) }
}

// Used by runExclusive.
enum class MutationPriority { Default, UserInput, PreventUserInput }

class MutationOwner(val priority: MutationPriority, val job: Job)

interface MutationReceiver

class MutationGuard {
    val current = AtomicReference<MutationOwner?>(null)
    val lock = Mutex()

    // Takes over from an owner of no higher priority and cancels its job.
    fun claim(owner: MutationOwner) {
        while (true) {
            val old = current.get()
            // Priorities compare by declaration order, with Default lowest. A UserInput claim
            // replaces a Default owner, and an equal priority also wins, but a UserInput claim
            // against PreventUserInput throws.
            if (old != null && owner.priority < old.priority) throw CancellationException("Current mutation had a higher priority")
            // If another claim landed after get, compareAndSet fails and the check repeats against
            // the new owner.
            if (current.compareAndSet(old, owner)) return old?.job?.cancel() ?: Unit
        }
    }
}

// Used by SchedulerUtils.
class DefaultHandler
class Scale(val factor: Int)
class DefaultConfig
interface Scheduler
interface Queue
interface SourceObserver
interface Source
class SourceImpl(
    val scheduler: Scheduler, val queue: Queue, val enabled: Boolean, val reversed: Boolean, val observer: SourceObserver
) : Source

// A position moved by scheduled blocks, run exclusively per priority through its guard.
class Timer : MutationReceiver {
    val guard = MutationGuard()
    var position = 0f

    suspend fun schedule(priority: MutationPriority, block: suspend MutationReceiver.() -> Unit) =
        coroutineScope { runExclusive(priority, guard, block, this@Timer) }

    // The consumed amount in whole units.
    fun toTimestamp(consumed: Float): Long = consumed.toLong()
}

// Moves the timer by what is left of the offset and returns that step.
fun advance(timer: Timer, offset: Long, consumed: Float): Float = (offset - consumed).also { timer.position += it }

data class Timestamp(val value: Long)
