/*
 * Carries a screen's loaded data as one SyncState in a StateFlow. StateHolder declares the loaders
 * and the failure handler. ContextTask runs inside a scope: it calls the source with the holder,
 * waits for the sink to accept the result and returns that same result.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The defaults describe an idle, empty state: not loading, empty lists and no summary.
 */
data class SyncState(
    val isLoading: Boolean = false,
    val items: List<Any?> = emptyList(),
    val recentItems: List<Any?> = emptyList(),
    val summary: Any? = null,
    val categories: List<Any?> = emptyList(),
    val suggestions: List<Any?> = emptyList()
)

// A state with its loaders and its failure handler, all the caller's.
abstract class StateHolder {
    val stateFlow = MutableStateFlow(SyncState())
    abstract suspend fun loadItems(): List<Any?>
    abstract suspend fun loadRecentItems(): List<Any?>
    abstract suspend fun loadSummary(): Any?
    abstract suspend fun loadCategories(): List<Any?>
    abstract suspend fun loadSuggestions(): List<Any?>
    abstract fun fail(error: Throwable)
}

typealias ContextElement = CoroutineContext.Element

// SuspendBlock passes it as its one-argument callback.
typealias StateSource = (Any?) -> Any?

fun interface ResultSink {
    suspend fun accept(result: Any?)
}

// Loads from the source for the holder and hands the result to the sink.
class ContextTask(
    scope: CoroutineScope,
    private val source: StateSource,
    private val holder: StateHolder,
    private val sink: ResultSink,
    continuation: Continuation<Any?>?
) : ScopeTask {
    /**
     * invoke returns only after the sink has finished. An exception from source or sink
     * propagates, and if source throws the sink is never called.
     */
    override suspend fun invoke(p1: CoroutineScope): Any? = source(holder).also { sink.accept(it) }
}
