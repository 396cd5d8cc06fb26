/*
 * Tests the coroutine that fills a StateHolder by calling its loaders. The Holder subclass
 * replaces every loader with fixed results and can make one loader throw or wait forever. It also
 * collects whatever reaches fail. The tests check the sequence of states published on stateFlow,
 * the difference between a loader failure and cancellation, and the variant that runs a task in a
 * given context element.
 */
package unnamed

import java.io.IOException
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StateSyncTest {
    /**
     * broken makes loadItems throw IOException("down"), and hang makes loadRecentItems suspend
     * until cancelled.
     */
    private class Holder(val broken: Boolean = false, val hang: Boolean = false) : StateHolder() {
        val failures = mutableListOf<Throwable>()
        override suspend fun loadItems() = if (broken) throw IOException("down") else listOf("i")
        override suspend fun loadRecentItems() = if (hang) awaitCancellation() else listOf("r")
        override suspend fun loadSummary() = "s"
        override suspend fun loadCategories() = listOf("c")
        override suspend fun loadSuggestions() = listOf("g")
        override fun fail(error: Throwable) { failures += error }
    }

    @Test
    fun loadsAllPartsInOneUpdate() = runBlocking {
        val holder = Holder()
        // UNDISPATCHED subscribes before the sync coroutine starts, so the initial SyncState() is
        // captured. take(3) ends collection after three states.
        val seen = async(start = CoroutineStart.UNDISPATCHED) { holder.stateFlow.take(3).toList() }
        launch(block = stateSyncCoroutine(holder)).join()
        val loaded = SyncState(false, listOf("i"), listOf("r"), "s", listOf("c"), listOf("g"))
        // Exactly three states: the initial one, one with isLoading set, then one with every part
        // filled and isLoading false. This shows all results are published in a single update,
        // never one part at a time.
        assertEquals(listOf(SyncState(), SyncState(isLoading = true), loaded), seen.await())
    }

    @Test
    fun failingLoaderReachesFailButCancellationDoesNot() = runBlocking {
        val holder = Holder(broken = true)
        launch(block = stateSyncCoroutine(holder)).join()
        // A throwing loader reaches fail exactly once, with the original exception.
        assertTrue(holder.failures.single().let { it is IOException && it.message == "down" })
        val waiting = Holder(hang = true)
        val job = launch(block = stateSyncCoroutine(waiting))
        yield()
        job.cancelAndJoin()
        // Cancelling while a loader waits must not count as a failure, so fail is never called.
        assertEquals(emptyList<Throwable>(), waiting.failures)
    }

    @Test
    fun variant5RunsTaskInElementContext() = runBlocking {
        val results = mutableListOf<Any?>()
        val source: StateSource = { (it as StateHolder).stateFlow.value.isLoading }
        val sink = ResultSink { results += it to currentCoroutineContext()[CoroutineName]?.name }
        // The holder never runs a sync, so the source reads isLoading as false.
        val block = SuspendBlock(null, CoroutineName("sync"), source, Holder(), sink, null, 5)
        launch(block = block as suspend CoroutineScope.() -> Unit).join()
        // The sink runs with the CoroutineName("sync") element in its context, and the source's
        // value reaches it.
        assertEquals(listOf(false to "sync"), results)
    }
}
