/*
 * Records which observed values are read and signals channels when they change. A write to
 * ValueProvider adds the value to the shared changed set and calls advanceGlobal. advanceGlobal
 * swaps that set out under the lock and hands it to every apply observer. DefaultReadManager
 * registers one such observer. Its observeRead gathers a block's reads in a thread-local set and
 * stores them per SignalChannel, and its observer signals each channel whose set meets the
 * changes. StateCollector routes collected values into a FieldState.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.channels.Channel

/**
 * Written under SnapshotRegistry.lock and replaced wholesale by advanceGlobal.
 */
private var changed = HashSet<Any?>()
/**
 * Null outside observeRead, so reads made there are not recorded.
 */
private val currentReads = ThreadLocal<MutableSet<Any?>?>()

// The one observed-state mechanism: advanceGlobal runs the handler, then hands the changed states to every observer.
object SnapshotRegistry {
    val lock = Any()
    var applyObservers: List<(Any?) -> Any?> = emptyList()
    val globalHandler: () -> Any? = {}

    fun advanceGlobal(handler: () -> Any?) {
        handler()
        // The set is swapped rather than cleared, so observers get a stable set while new writes
        // fill a fresh one. Observers run outside the lock, on the list taken here.
        val (states, observers) = synchronized(lock) { changed.also { changed = HashSet() } to applyObservers }
        // When nothing changed since the last advance, no observer is called.
        if (states.isNotEmpty()) observers.forEach { it(states) }
    }
}

class Registration(val observer: (Any?) -> Any?) {
    /**
     * Reassigns the list without the observer; a notification already in progress keeps the list
     * it took.
     */
    fun dispose() = synchronized(SnapshotRegistry.lock) { SnapshotRegistry.applyObservers -= observer }
}

// An observed value: reads are recorded by the observing read manager, writes advance at once.
class ValueProvider(initial: Any?) {
    var value: Any? = initial
        get() = field.also { currentReads.get()?.add(this) }
        set(v) {
            field = v
            // Every write notifies synchronously on the writing thread, with one advance per
            // write.
            synchronized(SnapshotRegistry.lock) { changed.add(this) }
            SnapshotRegistry.advanceGlobal(SnapshotRegistry.globalHandler)
        }
}

typealias ReadManager = DefaultReadManager

// Signals each subscribed channel when a state it read changes.
class DefaultReadManager {
    private val reads = HashMap<SignalChannel, Set<Any?>>()
    private val registration = Registration { states ->
        synchronized(reads) { reads.filterValues { r -> r.any { it in states as Set<*> } }.keys.toList() }
            .forEach { it.trySend(Unit) }
    }

    init {
        synchronized(SnapshotRegistry.lock) {
            SnapshotRegistry.applyObservers += registration.observer
        }
    }

    fun observeRead(channel: SignalChannel, block: () -> Any?): Any? {
        val read = HashSet<Any?>()
        // The outer set is saved so that nested calls restore it; reads inside the inner block are
        // not added to the outer set.
        val outer = currentReads.get()
        currentReads.set(read)
        try {
            return block()
        } finally {
            currentReads.set(outer)
            // The new set replaces the channel's previous one, so only the last block's reads
            // signal it. The set is stored even if the block throws.
            synchronized(reads) { reads[channel] = read }
        }
    }

    fun unsubscribe(channel: SignalChannel) {
        synchronized(reads) { reads.remove(channel) }
    }

    fun dispose() = registration.dispose()
}

// Index 12: a flow running its block on collect; index 15: reads under the read manager in slot.
class FlowAdapter(val index: Int, private val block: SuspendBlock?) {
    var slot: ReadManager? = null

    constructor(tag: Char, index: Int) : this(index, null)

    /**
     * Requires the block, which the tag constructor never supplies.
     */
    fun collect(collector: ValueCollector, continuation: Continuation<Any?>): Any? = block!!.invoke(collector, continuation)

    /**
     * Requires slot to be set before the call.
     */
    fun observeRead(channel: SignalChannel, block: () -> Any?): Any? = slot!!.observeRead(channel, block)
}

class SignalChannel(capacity: Int) : Channel<Any?> by Channel(capacity)

fun SignalChannel.receive(continuation: Continuation<Any?>): Any? =
    suspend { receive() }.startCoroutineUninterceptedOrReturn(continuation)

object Channels {
    // flags is the compiled default mask: 6 leaves overflow and onUndelivered at their defaults.
    fun create(capacity: Int, flags: Int, onUndelivered: Any?) = SignalChannel(capacity)
}

fun interface ValueCollector {
    fun emit(value: Any?, continuation: Continuation<Any?>): Any?
}

class ValueReader(val provider: ValueProvider, val index: Int) : () -> Any? {
    override fun invoke(): Any? = provider.value
}

class FieldState(val layoutInputs: LayoutInputs) {
    var value: Any? = null
    var released = false
}

fun interface ValueConsumer {
    fun apply(state: FieldState, value: Any?, options: ValueOptions)
}

class ValueOptions(val flags: Int)

fun interface ValueListener {
    fun changed(value: Any?)
}

class StateCollector(
    val state: FieldState,
    val consumer: ValueConsumer,
    val options: ValueOptions,
    val listener: ValueListener,
    val index: Int
) : ValueCollector {
    override fun emit(value: Any?, continuation: Continuation<Any?>): Any? {
        // The consumer applies the value before the listener hears of it; returning Unit means the
        // emit never suspends.
        consumer.apply(state, value, options)
        listener.changed(value)
        return Unit
    }
}

object StateCleanup {
    // Releasing marks the state released.
    fun release(state: FieldState) {
        state.released = true
    }
}
