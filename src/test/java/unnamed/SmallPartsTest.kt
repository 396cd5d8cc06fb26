/*
 * Tests small helpers: link-ordered iteration over a table, a sharing policy for shareIn,
 * priority-based exclusive mutation, and a timestamp await. Each test builds the smallest input it
 * needs and checks the order of events or the resulting values.
 */
package unnamed

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SmallPartsTest {
    @Test
    fun iteratesInLinkOrder() {
        val links = longArrayOf(Int.MAX_VALUE.toLong() shl 31, 0L, 1L shl 31)
        val sink = Sink()
        // Starting from entry 2, the iteration must yield c, b, then a. After each element,
        // sink.current holds that element's index, so each string pairs the name with its index.
        val seen = sequence(bitIterationCoroutine(Holder(LinkTable(links, 2, listOf("a", "b", "c"))), sink))
            .map { "$it${sink.current}" }.toList()
        assertEquals(listOf("c2", "b1", "a0"), seen)
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    @Test
    fun sharesOnlyWhileSubscribed() = runTest {
        var active = false
        val shared = flow { active = true; try { emit(1); awaitCancellation() } finally { active = false } }
            .shareIn(backgroundScope, SharingPolicy)
        runCurrent(); assertFalse(active)
        val sub = launch { shared.collect {} }
        runCurrent(); assertTrue(active)
        sub.cancel(); runCurrent(); assertFalse(active)
    }

    @Test
    fun runsExclusivelyByPriority() = runBlocking {
        val guard = MutationGuard()
        val r = object : MutationReceiver {}
        val log = mutableListOf<String>()
        // The first mutation holds the guard and stays suspended, so any later mutation meets a
        // running one.
        launch { runExclusive(MutationPriority.UserInput, guard, { log += "a"; try { awaitCancellation() } finally { log += "a-end" } }, r) }
        yield()
        // A lower-priority mutation meeting a UserInput one is cancelled itself, and its body
        // never runs.
        val low = runCatching { coroutineScope { runExclusive(MutationPriority.Default, guard, { log += "low" }, r) } }
        assertTrue(low.exceptionOrNull() is CancellationException)
        // An equal-priority mutation cancels the running one and waits for it to finish, so a-end
        // is logged before b.
        coroutineScope { runExclusive(MutationPriority.UserInput, guard, { log += "b" }, r) }
        assertEquals(listOf("a", "a-end", "b"), log)
    }

    @Test
    fun awaitTimestampConvertsConsumed() = runBlocking {
        val timer = Timer()
        // awaitTimestamp must return a Timestamp of the given time and leave the timer's position
        // at that same value.
        assertEquals(Timestamp(100), awaitTimestamp(timer, 100))
        assertEquals(100f, timer.position, 0f)
    }
}
