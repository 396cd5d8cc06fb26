/*
 * Tests how a scroll block applies drag deltas. The helper run queues some deltas on the animator
 * before the block starts and then runs the block against a recording ScrollTarget. It may send
 * one more delta while the block is waiting, and it returns every y offset scrolled together with
 * the animator, so the test can check the velocity tracker's samples.
 */
package unnamed

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class ScrollTest {
    private fun run(axis: ScrollAxis, first: ScrollDelta, later: ScrollDelta?, vararg sent: ScrollDelta): Pair<List<Float>, ScrollAnimator> {
        val animator = ScrollAnimator(axis)
        // The deltas are queued before the block runs, so they are already pending together when
        // the block first reads events.
        sent.forEach { animator.events.trySend(it) }
        val scrolled = mutableListOf<Float>()
        // The target records each step's y, asserts the x part is zero, and returns the delta
        // unchanged as fully consumed.
        val target = ScrollTarget { _, packed -> scrolled += PackedValue(packed).y; assertEquals(0f, PackedValue(packed).x); packed }
        val block = SuspendBlock(animator, ScrollConfig(axis), MutableHolder(first), null, 6)
        runBlocking {
            // UNDISPATCHED runs the block at once up to its first suspension, so later is sent
            // only once the block is waiting for events.
            val job = launch(start = CoroutineStart.UNDISPATCHED) { (block as suspend ScrollTarget.() -> Unit).invoke(target) }
            later?.let { animator.events.send(it) } // reaches the block waiting for it
            job.join()
        }
        return scrolled to animator
    }

    private fun delta(x: Float, y: Float, t: Long, final: Boolean = false) = ScrollDelta(PackedValue.of(x, y).packed, t, final)

    @Test(timeout = 10_000)
    fun scrollsByDragDeltasUntilFinal() {
        // the second and third deltas are pending together, so they merge into one step
        val (scrolled, animator) = run(ScrollAxis(vertical = true), delta(5f, 1f, 0),
            delta(1f, 4f, 3, final = true), delta(7f, 2f, 1), delta(9f, 3f, 2))
        // Trace: the first delta scrolls y 1, the pending deltas with y 2 and 3 merge into 5, and
        // the final delta scrolls 4.
        assertEquals(listOf(1f, 5f, 4f), scrolled)
        // The tracker samples every delta after the first: the x parts 7, 9, 1 go to primary and
        // the y parts 2, 3, 4 go to secondary, keyed by their times 1 to 3.
        assertEquals(listOf(1L to 7f, 2L to 9f, 3L to 1f), animator.velocity.primary.points)
        assertEquals(listOf(1L to 2f, 2L to 3f, 3L to 4f), animator.velocity.secondary.points)

        // The axis is reversed, so the y of 2 is scrolled as -2. That first delta is final, so the
        // queued delta is never applied.
        val (once, _) = run(ScrollAxis(vertical = true, reversed = true), delta(5f, 2f, 0, final = true), null, delta(0f, 3f, 1))
        assertEquals(listOf(-2f), once)
    }
}
