package unnamed

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel

// A ref cell for the delta being applied.
class MutableHolder(@JvmField var element: Any?)

// A drag delta; offset packs the float bits of x (high 32) and y (low 32).
class ScrollDelta(val offset: Long, val uptime: Long, val isFinal: Boolean) {
    fun merge(other: ScrollDelta) =
        ScrollDelta(pack(x(offset) + x(other.offset), y(offset) + y(other.offset)), other.uptime, isFinal || other.isFinal)

    companion object {
        fun pack(x: Float, y: Float) = (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL)
        fun x(packed: Long) = Float.fromBits((packed shr 32).toInt())
        fun y(packed: Long) = Float.fromBits(packed.toInt())
    }
}

// The axis a target scrolls along; a reversed axis flips deltas both ways.
class ScrollAxis(val vertical: Boolean, val reversed: Boolean = false) {
    fun toAxisValue(packed: Long) = if (vertical) ScrollDelta.y(packed) else ScrollDelta.x(packed)
    fun orient(f: Float) = if (reversed) -f else f
    fun reorient(f: Float) = orient(f)
    fun toVector(f: Float) = if (vertical) ScrollDelta.pack(0f, f) else ScrollDelta.pack(f, 0f)
}

// Plainest: records its points (no velocity is read anywhere).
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
    val events = Channel<ScrollDelta>(Channel.UNLIMITED)
    val velocity = ScrollVelocity()

    companion object {
        fun drainEvents(events: ReceiveChannel<ScrollDelta>) = events.tryReceive().getOrNull()
    }
}

// Plainest: picks the axis part of a delta and does not scale it.
class ScrollConfig(private val axis: ScrollAxis) {
    fun toAxisValue(packed: Long) = axis.toAxisValue(packed)
    fun scaleDelta(f: Float) = f
}

// What gets scrolled: takes a packed delta and returns the part it consumed.
fun interface ScrollTarget {
    fun scrollBy(source: Int, packed: Long): Long
}
