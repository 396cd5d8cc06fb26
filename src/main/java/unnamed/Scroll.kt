/*
 * Models drag scrolling. ScrollDelta events queue in a ScrollAnimator's unbounded channel and can
 * be merged pairwise. ScrollAxis or ScrollConfig reduce them to one axis before a ScrollTarget
 * consumes them. Offsets travel as PackedValue Longs throughout.
 */
package unnamed

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel

// A ref cell for the delta being applied.
class MutableHolder(@JvmField var element: Any?)

// A drag delta; offset is a PackedValue of x and y.
class ScrollDelta(val offset: Long, val uptime: Long, val isFinal: Boolean) {
    fun merge(other: ScrollDelta): ScrollDelta {
        val (a, b) = PackedValue(offset) to PackedValue(other.offset)
        // Components add, the later uptime wins, and the result is final if either part was: (1,
        // 2) merged with (3, -1) gives (4, 1).
        return ScrollDelta(PackedValue.of(a.x + b.x, a.y + b.y).packed, other.uptime, isFinal || other.isFinal)
    }
}

// The axis a target scrolls along; a reversed axis flips deltas both ways.
class ScrollAxis(val vertical: Boolean, val reversed: Boolean = false) {
    fun toAxisValue(packed: Long) = PackedValue(packed).let { if (vertical) it.y else it.x }
    fun orient(f: Float) = if (reversed) -f else f
    /**
     * Negation undoes itself, so the same flip maps a value back.
     */
    fun reorient(f: Float) = orient(f)
    /**
     * The value goes on the scroll axis and the other component is zero.
     */
    fun toVector(f: Float) = (if (vertical) PackedValue.of(0f, f) else PackedValue.of(f, 0f)).packed
}

// Records its points (no velocity is read anywhere).
class AxisVelocityTracker {
    val points = mutableListOf<Pair<Long, Float>>()
    fun addPoint(time: Long, value: Float) { points += time to value }
}

class ScrollVelocity {
    val primary = AxisVelocityTracker()
    val secondary = AxisVelocityTracker()
}

// The drag deltas of one scroll, with its axis and the velocity trackers they feed.
class ScrollAnimator(val axisConfig: ScrollAxis) {
    /**
     * An UNLIMITED channel never suspends or drops on send.
     */
    val events = Channel<ScrollDelta>(Channel.UNLIMITED)
    val velocity = ScrollVelocity()

    companion object {
        // Takes at most one queued delta without suspending; returns null when none is waiting or
        // the channel is closed.
        fun drainEvents(events: ReceiveChannel<ScrollDelta>) = events.tryReceive().getOrNull()
    }
}

// Picks the axis part of a delta and does not scale it.
class ScrollConfig(private val axis: ScrollAxis) {
    fun toAxisValue(packed: Long) = axis.toAxisValue(packed)
    fun scaleDelta(f: Float) = f
}

// What gets scrolled: takes a packed delta and returns the part it consumed.
fun interface ScrollTarget {
    fun scrollBy(source: Int, packed: Long): Long
}
