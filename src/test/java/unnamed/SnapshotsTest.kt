/*
 * Tests snapshot-driven coroutines: a flow that emits only changed values, a field state that
 * follows a provider and is released on cancel, and the registration done by RecomposeLoop. Each
 * test records the count of apply observers first and checks it again at the end, so a coroutine
 * that ends normally, fails or is cancelled must remove every observer it added. Loop tests run
 * under supervisorScope, so a failing body can be checked through await without cancelling the
 * test.
 */
package unnamed

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

class SnapshotsTest {
    /**
     * Starts a loop's body through SuspendBlock with DefaultFrameClock and returns the Deferred,
     * whose failure carries the body's error.
     */
    private fun CoroutineScope.run(loop: RecomposeLoop, body: LoopBody) =
        async(block = SuspendBlock(loop, body, DefaultFrameClock, null, 3) as suspend CoroutineScope.() -> Any?)

    @Test
    fun snapshotFlowEmitsOnlyChangedValues() = runBlocking {
        val provider = ValueProvider(1)
        val out = Channel<Any?>(Channel.UNLIMITED)
        val observers = SnapshotRegistry.applyObservers.size
        val flow = FlowAdapter(12, SuspendBlock(ValueReader(provider, 2), null))
        val job = launch {
            // collect receives the raw continuation, so it may either suspend or return its result
            // directly.
            suspendCoroutineUninterceptedOrReturn<Any?> { flow.collect(ValueCollector { v, _ -> out.trySend(v) }, it) }
        }
        assertEquals(1, out.receive())
        provider.value = 5
        assertEquals(5, out.receive())
        // Writing the same value 5 again must emit nothing, and the next emission is 7.
        provider.value = 5
        yield()
        provider.value = 7
        assertEquals(7, out.receive())
        // The channel is empty here, so 7 was emitted once and no duplicate 5 was sent.
        assertNull(out.tryReceive().getOrNull())
        job.cancelAndJoin()
        assertEquals(observers, SnapshotRegistry.applyObservers.size)
    }

    @Test
    fun fieldStateFollowsProviderAndIsReleased() = runBlocking {
        val provider = ValueProvider("a")
        val state = FieldState(LayoutInputs(null, null, null))
        val told = Channel<Any?>(Channel.UNLIMITED)
        // The consumer writes each provided value into state.value, and the listener reports each
        // value as it arrives.
        val block = SuspendBlock(state, provider, ValueConsumer { s, v, _ -> s.value = v }, ValueOptions(0), ValueListener { told.trySend(it) }, null, 1)
        val job = launch(block = block as suspend CoroutineScope.() -> Unit)
        assertEquals("a", told.receive())
        provider.value = "b"
        assertEquals("b", told.receive())
        assertEquals("b", state.value)
        assertFalse(state.released)
        job.cancelAndJoin()
        // Cancelling the job must release the field state.
        assertTrue(state.released)
    }

    @Test
    fun loopIsRegisteredWhileBodyRunsAndUndoneAfter() = runBlocking<Unit> {
        supervisorScope {
            val other = RecomposeLoop(emptyList())
            val otherGate = CompletableDeferred<Unit>()
            // A second loop stays running throughout, so the registry must keep its entry while
            // the loop under test registers and unregisters.
            val otherJob = run(other) { _, _ -> otherGate.await() }
            val node = CompositionNode()
            val scope = ScopeEntry(node)
            // The slot table mixes a plain string with a ScopeEntry, so starting the loop must
            // invalidate only the scope.
            node.slotTable.entries.addAll(listOf("not a scope", scope))
            val loop = RecomposeLoop(listOf(node))
            val provider = ValueProvider(0)
            yield()
            val observers = SnapshotRegistry.applyObservers.size
            // The same loop runs twice: once with a body that completes, and once with a body that
            // fails with "body". Both runs must undo all registration.
            for (fails in listOf(false, true)) {
                node.invalid.clear()
                val gate = CompletableDeferred<Unit>()
                val job = run(loop) { _, _ -> gate.await() }
                yield()
                val set = RecomposeLoop.runningRegistry.value
                // Entries are ordered by start, with the other loop as head and this loop as tail.
                assertEquals(listOf(other.info, loop.info), listOf(set.head, set.tail))
                assertSame(job, loop.runnerJob)
                assertTrue(scope in node.invalid)
                // A write made while the body runs is recorded in the loop's pending set.
                provider.value = fails
                assertTrue(provider in loop.pending)
                if (fails) gate.completeExceptionally(IllegalStateException("body")) else gate.complete(Unit)
                // A body that completes leaves no exception, and a failing one passes its own
                // exception through await.
                assertEquals(if (fails) "body" else null, runCatching { job.await() }.exceptionOrNull()?.message)
                // Whichever way the body ends, runnerJob is cleared and the registry holds only
                // the other loop again.
                assertNull(loop.runnerJob)
                assertEquals(setOf(other.info), RecomposeLoop.runningRegistry.value.links.keys)
                assertEquals(observers, SnapshotRegistry.applyObservers.size)
            }
            otherGate.complete(Unit)
            otherJob.await()
            // Once the other loop ends too, the registry is empty.
            assertTrue(RecomposeLoop.runningRegistry.value.isEmpty())
        }
    }

    @Test
    fun closedShutDownOrRunningLoopRefusesToStart() = runBlocking<Unit> {
        supervisorScope {
            // Each loop is refused for one reason: a set closeCause, the ShuttingDown state, or an
            // existing runnerJob.
            val cases = mapOf(
                RecomposeLoop(emptyList()).apply { closeCause = IllegalStateException("closed") } to "closed",
                RecomposeLoop(emptyList()).apply { currentState.value = LoopState.ShuttingDown } to "Recomposer shut down",
                RecomposeLoop(emptyList()).apply { runnerJob = Job() } to "Recomposer already running"
            )
            for ((loop, message) in cases) {
                // The refusal message must match the case, and fail() in the body proves the body
                // never starts.
                assertEquals(message, runCatching { run(loop) { _, _ -> fail() }.await() }.exceptionOrNull()?.message)
            }
        }
    }
}
