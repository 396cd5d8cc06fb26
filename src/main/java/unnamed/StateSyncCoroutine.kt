package unnamed

import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.update

// Marks the state as loading, loads all parts in parallel and publishes them together.
// Any failure while loading is handed to the holder.
fun stateSyncCoroutine(holder: StateHolder): suspend CoroutineScope.() -> Unit = {
    val stateFlow = holder.stateFlow
    stateFlow.update { it.copy(isLoading = true) }
    runCatching { coroutineScope {
        // Every load starts before the first await, so all five run concurrently; an exception
        // from any of them cancels the others, leaves this inner scope and reaches fail.
        val items = async { holder.loadItems() }
        val recentItems = async { holder.loadRecentItems() }
        val summary = async { holder.loadSummary() }
        val categories = async { holder.loadCategories() }
        val suggestions = async { holder.loadSuggestions() }
        // All results land in a single update, so collectors never see a partial set, and
        // isLoading clears together with them.
        stateFlow.update {
            it.copy(
                isLoading = false,
                items = items.await(),
                recentItems = recentItems.await(),
                summary = summary.await(),
                categories = categories.await(),
                suggestions = suggestions.await()
            )
        }
    } }.onFailure { if (it is CancellationException) throw it else holder.fail(it) }
}
