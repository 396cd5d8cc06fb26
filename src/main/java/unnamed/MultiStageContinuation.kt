package unnamed

import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive

// Collects the source stream into three slots.
internal suspend fun TripleSource.collectSlots() {
    val first = ValueSlot()
    val second = ValueSlot()
    val third = ValueSlot()
    val stream = source.stream()
    val collector = TripleSlotCollector(first, second, third, this, 2)
    stream.collect(collector)
}

internal suspend fun PendingWork.awaitPending() {
    PendingWorks.awaitCompletion(this, null)
}

// Springs the animation back to zero.
internal suspend fun SpringHost.settleToZero() {
    val target = animatable
    val spec = Core.spring(0f, 400f, 0.5f, 1)
    Animations.animateTo(target, 0f, spec, FrameStep(9))
}

// Moves to the given index at offset zero; pending prefetches are dropped when the position changes.
internal fun ListState.jumpTo(index: Int) {
    val scrollPosition = position
    // Prefetches are dropped when either the index or the offset differs. Requesting the current
    // index at offset zero keeps them.
    if (scrollPosition.index.get() != index || scrollPosition.offset.get() != 0) {
        val pending = prefetcher
        pending.cancelAll()
        pending.current = null
    }
    scrollPosition.request(index, 0)
    scrollPosition.anchorKey = null
    val handle = remeasure
    // Without a remeasure handle the new position is still requested, and only the invalidation is
    // skipped.
    if (handle != null) {
        handle.invalidate()
    }
}

// Waits for a signal, then keeps updating the watched job once per frame for as long as it exists.
internal suspend fun FrameWatcher.watchFrames(): Nothing {
    signals?.receive()
    while (true) {
        if (job != null) {
            Animations.frameClock(coroutineContext).awaitFrame(FrameCallbackAdapter(FrameAction(27, 0), 1))
            // job is read again after the frame because it may have become null while waiting.
            job?.let { (it as WatchedJobImpl).update() }
        }
        signals?.receive()
    }
}

internal suspend fun SignalOwner.drainSignals(): Any? =
    coroutineScope(SignalTask(signals, null, 18))

// Awaits one frame after another while the scope stays active.
internal suspend fun CoroutineScope.tickWhileActive() {
    // Activity is checked before each frame, so once the scope is inactive no further frame is
    // awaited.
    while (coroutineContext.isActive) {
        Animations.frameClock(coroutineContext).awaitFrame(FrameTick(5))
    }
}

internal suspend fun PointerNode.runPointerHandler() {
    val node = this
    with(handler) { node.invoke() }
}

internal suspend fun ScopedOwner.runScoped() {
    coroutineScope(ScopedRunner(this, null))
}

internal suspend fun runBlock(block: suspend () -> Any?) {
    block()
}
