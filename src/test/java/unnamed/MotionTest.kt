/*
 * Unit tests for the small coroutine helpers used by animation, list and input code; each test
 * drives one helper and checks its visible result. Frame-driven helpers run under CountingClock,
 * which forwards to DefaultFrameClock and samples a value after each frame, so a test can tell an
 * animation apart from a jump. The tests on suspension timing use runTest, whose virtual time and
 * runCurrent make waits and delays deterministic. The two animation tests use runBlocking, so
 * their frames come from the real default clock.
 */
package unnamed

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

// The default clock, recording what `seen` gives after each frame.
private class CountingClock(val seen: () -> Any? = {}) : FrameClock {
    val values = mutableListOf<Any?>()
    // Forwards each frame request to DefaultFrameClock and appends what seen returns after it, so
    // values gains exactly one entry per awaited frame; with the default seen that entry is Unit.
    override suspend fun awaitFrame(callback: (Long) -> Any?) = DefaultFrameClock.awaitFrame(callback).also { values += seen() }
}

@OptIn(ExperimentalCoroutinesApi::class)
class MotionTest {
    @Test fun collectSlots() = runTest {
        val source = TripleSource { flowOf(1, 2, 3) }
        source.collectSlots()
        // collectSlots must keep every emitted value, in emission order, as one slot each.
        assertEquals(listOf(1, 2, 3), source.slots.map { it.value })
    }

    @Test fun awaitPending() = runTest {
        val work = Job()
        // awaitPending must stay suspended while the job is active and resume only once the job
        // completes.
        val waiter = launch { work.awaitPending() }
        runCurrent()
        assertTrue(waiter.isActive)
        work.complete()
        runCurrent()
        assertTrue(waiter.isCompleted)
    }

    @Test fun settleToZero() = runBlocking {
        val value = FloatAnimatable(10f)
        val clock = CountingClock { value.value }
        withContext(clock) { SpringHost(value).settleToZero() }
        assertEquals(0f, value.value)
        // At least one sample strictly between 10 and 0 shows that the value moved over several
        // frames rather than being set to zero at once.
        assertTrue(clock.values.any { it != 0f && it != 10f })
    }

    @Test fun jumpTo() {
        var invalidations = 0
        val state = ListState(3, 0) { invalidations++ }
        state.prefetcher.requests += "p"
        // Index 3 equals the starting index, so the pending prefetch request "p" must survive this
        // jump.
        state.jumpTo(3)
        assertEquals(listOf("p"), state.prefetcher.requests)
        state.jumpTo(5)
        assertEquals(5, state.position.index.get())
        assertTrue(state.prefetcher.requests.isEmpty())
        // Both jumps invalidate, so the count is 2, but only the move to a new index clears the
        // prefetcher and updates position.
        assertEquals(2, invalidations)
    }

    @Test fun watchFrames() = runTest {
        val signals = Channel<Any?>()
        var updates = 0
        val job = launch { FrameWatcher(signals, WatchedJobImpl { updates++ }).watchFrames() }
        signals.send(1)
        signals.send(2) // taken once the first frame's update is done
        // The channel has no buffer, so send(2) returns only when the watcher takes it, which
        // happens after the first frame's update has run.
        assertEquals(1, updates)
        signals.send(3)
        assertEquals(2, updates)
        job.cancel()
    }

    @Test fun drainSignals() = runTest {
        val signals = Channel<Any?>(1)
        signals.send("s")
        assertEquals("s", SignalOwner(signals).drainSignals())
    }

    @Test fun tickWhileActive() = runTest {
        val clock = CountingClock()
        val ticking = launch(clock) { tickWhileActive() }
        delay(100)
        ticking.cancel()
        delay(100)
        // The count is checked after a further 100 ms with the job cancelled, so six frames in
        // total also shows that no frame is taken after cancel.
        assertEquals(6, clock.values.size)
    }

    @Test fun runPointerHandler() = runTest {
        var ranOn: PointerNode? = null
        val node = PointerNode(object : PointerHandler {
            override suspend fun PointerNode.invoke() { ranOn = this }
        })
        // The handler runs as an extension of the node it belongs to, so this inside it must be
        // that same node.
        node.runPointerHandler()
        assertSame(node, ranOn)
    }

    @Test fun runScoped() = runTest {
        var done = false
        // done is already true when runScoped returns, so runScoped must wait for the child
        // coroutines launched in its scope.
        ScopedOwner { launch { delay(10); done = true } }.runScoped()
        assertTrue(done)
    }

    @Test fun animateToPacked() = runBlocking {
        val value = AnimatedValue(0L)
        val target = PackedValue.of(3f, 4f).packed
        val clock = CountingClock { value.value }
        withContext(clock) { value.animateToPacked(target) }
        assertEquals(target, value.value)
        // As with the spring, an intermediate packed value must be seen on some frame before the
        // final target is reached.
        assertTrue(clock.values.any { it != 0L && it != target })
    }

    @Test fun postElapsedAfter() = runTest {
        val posted = mutableListOf<EventMessage>()
        TimedSession { posted += it }.postElapsedAfter(100)
        // postElapsedAfter(100) advances virtual time by exactly 100 and then posts one
        // ElapsedEvent carrying that same 100.
        assertEquals(100L, testScheduler.currentTime)
        assertEquals(listOf(EventMessage(ElapsedEvent(100))), posted)
        TimedSession(null).postElapsedAfter(100)
        // With a null sink nothing is posted, so the list still holds only the first event.
        assertEquals(1, posted.size)
    }
}
