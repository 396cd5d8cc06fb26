@file:JvmName("SchedulerUtils")

package unnamed

val defaultHandler = DefaultHandler()
val unitScale = Scale(1)
val defaultConfig = DefaultConfig()

fun createSource(
    scheduler: Scheduler,
    queue: Queue,
    enabled: Boolean,
    reversed: Boolean,
    observer: SourceObserver
): Source {
    return SourceImpl(scheduler, queue, enabled, reversed, observer)
}

// Runs a step block with default priority and converts the amount it consumed.
suspend fun awaitTimestamp(timer: Timer, offset: Long): Timestamp {
    var consumed = 0f
    timer.schedule(MutationPriority.Default) {
        // advance receives the running total, and its result is added to it, so consumed sums
        // every run of the block.
        consumed += advance(timer, offset, consumed)
    }
    return Timestamp(timer.toTimestamp(consumed))
}
