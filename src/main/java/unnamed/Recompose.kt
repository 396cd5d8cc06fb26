/*
 * Holds the state of a recompose loop and a shared registry of running loops. ApplyCallback adds
 * applied state changes to the loop's pending set under stateLock, while compositions record their
 * own invalid scopes. runningRegistry is a lock-free, doubly linked ordered set kept as a
 * persistent map inside a MutableStateFlow. LoopRegistry.remove unlinks an entry with a
 * compare-and-set retry loop.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.persistentMapOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow

typealias AtomicStateFlow = MutableStateFlow<OrderedSet>
typealias LoopClock = FrameClock

enum class LoopState { ShutDown, ShuttingDown, Inactive, Idle, PendingWork }

// A recompose loop: its compositions, its runner, and the states changed while it runs.
class RecomposeLoop(private val compositions: List<CompositionNode>) {
    val stateLock = Any()
    var closeCause: Throwable? = null
    /**
     * Starts Inactive; the enum lists states from ShutDown up to PendingWork.
     */
    val currentState = MutableStateFlow(LoopState.Inactive)
    var runnerJob: Job? = null
    val info = Any()
    val pending = HashSet<Any?>()

    // This loop keeps no awaiters.
    fun nextAwaiter(): Any? = null

    fun knownCompositions(): List<CompositionNode> = compositions

    companion object {
        /**
         * An empty registry has head and tail both set to the END marker and no links.
         */
        val runningRegistry: AtomicStateFlow = MutableStateFlow(OrderedSet(Markers.END, Markers.END, persistentMapOf()))
    }
}

class OrderedSet(val head: Any?, val tail: Any?, val links: PersistentMap<Any?, Link>) {
    fun isEmpty() = links.isEmpty()
}

class Link(val previous: Any?, val next: Any?)

object Markers {
    val END = Any()
}

object LoopRegistry {
    fun remove(info: Any?) {
        val registry = RecomposeLoop.runningRegistry
        // Each attempt rebuilds from a fresh snapshot. If another thread changed the registry
        // meanwhile, compareAndSet fails and the removal is redone.
        do {
            val current = registry.value
            // An info that is not registered leaves the registry unchanged.
            val link = current.links[info] ?: return
            var links = current.links.remove(info)
            // The neighbours are relinked around the removed entry. END has no map entry, so a
            // neighbour that is END is skipped.
            links[link.previous]?.let { links = links.put(link.previous, Link(it.previous, link.next)) }
            links[link.next]?.let { links = links.put(link.next, Link(link.previous, it.next)) }
            val end = Markers.END
            // Example: in A, B, C, removing B gives A next C and C previous A, and head and tail
            // stay. Removing A, whose previous is END, makes B the head. Removing a sole entry
            // leaves both head and tail as END.
            val updated = OrderedSet(
                if (link.previous === end) link.next else current.head,
                if (link.next === end) link.previous else current.tail,
                links
            )
        } while (!registry.compareAndSet(current, updated))
    }
}

// A composition: its slot table and the scopes it has recorded as invalid.
class CompositionNode {
    val slotTable = SlotTable()
    val invalid = HashSet<ScopeEntry>()

    /**
     * Returns true only when the scope was not already recorded.
     */
    fun invalidate(scope: ScopeEntry, instance: Any?) = synchronized(invalid) { invalid.add(scope) }
}

class SlotTable {
    val entries = ArrayList<Any?>()
}

class ScopeEntry(val composition: CompositionNode?)

// The apply observer: changed states become the loop's pending work.
class ApplyCallback(val index: Int, val loop: RecomposeLoop) : (Any?) -> Any? {
    /**
     * states must be a Set, or the cast throws; states already pending merge without duplicates.
     */
    override fun invoke(states: Any?): Any? = synchronized(loop.stateLock) { loop.pending.addAll(states as Set<*>) }
}

// The caller's loop body, run in a scope with the frame clock.
fun interface LoopBody {
    suspend fun run(scope: CoroutineScope, clock: LoopClock): Any?
}

class SuspendAction(val body: LoopBody, val clock: LoopClock, continuation: Continuation<Any?>?, val index: Int) : ScopeTask {
    override suspend fun invoke(p1: CoroutineScope): Any? = body.run(p1, clock)
}

object Diagnostics {
    fun report(message: String) = System.err.println(message)
}
