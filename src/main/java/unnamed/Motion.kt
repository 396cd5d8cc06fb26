/*
 * Drives float animations frame by frame and holds small state types for lists, pointers and timed
 * events. SpringSpec.run is the core: it takes a FrameClock from the coroutine context, integrates
 * a damped spring in 1 ms steps on each frame and calls onFrame after every frame.
 * Animations.animateTo runs it on one float, and AnimatedValue.animateTo runs it on the two floats
 * packed in a PackedValue. TripleSlotCollector fills three ValueSlots from a flow in rotation.
 */
package unnamed

import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlin.math.abs
import kotlin.math.sqrt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

fun interface StreamSource {
    fun stream(): Flow<Any?>
}

class TripleSource(val source: StreamSource) {
    var slots: List<ValueSlot> = emptyList()
}

class ValueSlot {
    var value: Any? = null
}

// Puts the values into the three slots in turn and hands the slots to the owner.
class TripleSlotCollector(first: ValueSlot, second: ValueSlot, third: ValueSlot, owner: TripleSource, val variant: Int) : FlowCollector<Any?> {
    /**
     * The owner gets the very list the collector writes into, so it sees each emit.
     */
    private val slots = listOf(first, second, third).also { owner.slots = it }
    private var next = 0

    override suspend fun emit(value: Any?) {
        // Slots fill in rotation, so a fourth value overwrites the first.
        slots[next++ % 3].value = value
    }
}

typealias PendingWork = Job

object PendingWorks {
    // The second argument is unused; the wait is a join.
    suspend fun awaitCompletion(work: PendingWork, unused: Any?) = work.join()
}

interface FrameClock : CoroutineContext.Element {
    suspend fun awaitFrame(callback: (Long) -> Any?): Any?
    override val key: CoroutineContext.Key<*> get() = Key

    companion object Key : CoroutineContext.Key<FrameClock>
}

// Waits about one frame, then calls back with the frame time in nanoseconds.
object DefaultFrameClock : FrameClock {
    /**
     * Used when the context holds no FrameClock; the callback's return value becomes the frame's
     * result.
     */
    override suspend fun awaitFrame(callback: (Long) -> Any?): Any? {
        delay(16)
        return callback(System.nanoTime())
    }
}

// A damped spring run frame by frame on any number of float components.
class SpringSpec(val dampingRatio: Float, val stiffness: Float, val threshold: Float) {
    internal suspend fun run(x: FloatArray, to: FloatArray, onFrame: () -> Unit) {
        // Velocities start at zero for every component, so each run starts from rest.
        val v = FloatArray(x.size)
        val clock = Animations.frameClock(coroutineContext)
        var last = -1L
        // The spring keeps running until every component is within threshold of its target and its
        // velocity is within threshold too.
        while (x.indices.any { abs(to[it] - x[it]) > threshold || abs(v[it]) > threshold }) {
            clock.awaitFrame { now ->
                if (last < 0) last = now
                val ms = (now - last) / 1_000_000
                // last advances by whole milliseconds, so the fraction carries over: frames 16.4
                // ms apart give 16 steps, and the leftover 0.4 ms joins the next frame.
                last += ms * 1_000_000
                repeat(ms.toInt()) { // 1 ms steps
                    for (i in x.indices) {
                        // Semi-implicit Euler with a 1 ms step. Velocity gains (k(to - x) -
                        // 2ζ√k·v) / 1000, then position moves by the new velocity. A dampingRatio
                        // of 1 makes the spring critically damped.
                        v[i] += (stiffness * (to[i] - x[i]) - 2 * dampingRatio * sqrt(stiffness) * v[i]) / 1000
                        x[i] += v[i] / 1000
                    }
                }
            }
            onFrame()
        }
        // Once settled, the values snap exactly to the target and onFrame runs once more, so
        // observers see the final value.
        to.copyInto(x)
        onFrame()
    }
}

// Bit 1 of defaults gives the damping ratio its default, 1f.
fun Core.spring(dampingRatio: Float, stiffness: Float, visibilityThreshold: Float, defaults: Int) =
    SpringSpec(if (defaults and 1 != 0) 1f else dampingRatio, stiffness, visibilityThreshold)

class FloatAnimatable(var value: Float)

class SpringHost(val animatable: FloatAnimatable)

object Animations {
    // Falls back to DefaultFrameClock when the context holds no clock.
    fun frameClock(context: CoroutineContext): FrameClock = context[FrameClock] ?: DefaultFrameClock

    suspend fun animateTo(animatable: FloatAnimatable, target: Float, spec: SpringSpec, block: (FloatAnimatable) -> Unit) {
        val x = floatArrayOf(animatable.value)
        // x is a one-element array that the spring mutates; each frame copies it into the
        // animatable before the block runs.
        spec.run(x, floatArrayOf(target)) { animatable.value = x[0]; block(animatable) }
    }
}

// The frame callbacks of these call sites do nothing with what they get.
class FrameTick(vararg val variant: Int) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {}
}
typealias FrameStep = FrameTick
typealias FrameAction = FrameTick

// Hands the action the frame time in milliseconds.
class FrameCallbackAdapter(val action: (Long) -> Any?, val variant: Int) : (Long) -> Any? {
    /**
     * Integer division truncates: 16_999_999 ns becomes 16 ms.
     */
    override fun invoke(nanos: Long) = action(nanos / 1_000_000)
}

class ListPosition(index: Int, offset: Int) {
    val index = AtomicInteger(index)
    val offset = AtomicInteger(offset)
    var anchorKey: Any? = null

    fun request(index: Int, offset: Int) {
        this.index.set(index)
        this.offset.set(offset)
    }
}

class Prefetcher {
    val requests = mutableListOf<Any?>()
    var current: Any? = null
    /**
     * Only empties the request list; current is left unchanged.
     */
    fun cancelAll() = requests.clear()
}

fun interface Remeasure {
    fun invalidate()
}

class ListState(index: Int, offset: Int, val remeasure: Remeasure?) {
    val position = ListPosition(index, offset)
    val prefetcher = Prefetcher()
}

class WatchedJobImpl(private val work: () -> Unit) {
    fun update() = work()
}

class FrameWatcher(val signals: ReceiveChannel<Any?>?, var job: WatchedJobImpl?)

class SignalOwner(val signals: ReceiveChannel<Any?>)

interface PointerHandler {
    suspend fun PointerNode.invoke()
}

class PointerNode(val handler: PointerHandler)

class ScopedOwner(val work: suspend CoroutineScope.() -> Unit)

// Runs the owner's work in the scope it is given.
class ScopedRunner(val owner: ScopedOwner, continuation: Continuation<Any?>?) : ScopeTask {
    override suspend fun invoke(p1: CoroutineScope): Any? = owner.work(p1)
}

// Two floats packed in one Long: x in the high and y in the low 32 bits.
@JvmInline
value class PackedValue(val packed: Long) {
    /**
     * Reading undoes of: the high word holds x's bits and the truncated low word holds y's.
     */
    val x get() = Float.fromBits((packed shr 32).toInt())
    val y get() = Float.fromBits(packed.toInt())

    companion object {
        // y is masked to its low 32 bits so that the sign extension of a negative bit pattern
        // cannot overwrite x.
        fun of(x: Float, y: Float) = PackedValue((x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL))
    }
}

class AnimatedValue(var value: Long) {
    companion object {
        suspend fun animateTo(value: AnimatedValue, target: PackedValue, spec: SpringSpec) {
            val x = PackedValue(value.value).let { floatArrayOf(it.x, it.y) }
            // Each frame repacks both components into value.value.
            spec.run(x, floatArrayOf(target.x, target.y)) { value.value = PackedValue.of(x[0], x[1]).packed }
        }
    }
}

object MotionSpecs {
    /**
     * Critically damped (ratio 1), with stiffness 1500 and a settle threshold of 0.5.
     */
    val standard = SpringSpec(1f, 1500f, 0.5f)
}

data class ElapsedEvent(val millis: Long)

data class EventMessage(val event: Any?)

fun interface EventSink {
    fun post(message: EventMessage)
}

class TimedSession(val events: EventSink?)
