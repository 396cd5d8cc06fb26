package unnamed

import kotlinx.coroutines.delay

// Animates towards the packed target value with the shared motion spec.
internal suspend fun AnimatedValue.animateToPacked(packedTarget: Long) {
    AnimatedValue.animateTo(this, PackedValue(packedTarget), MotionSpecs.standard)
}

// Waits out the given time in two steps, then posts an elapsed event if events are attached.
internal suspend fun TimedSession.postElapsedAfter(delayMillis: Long) {
    // Together the two pauses add up to delayMillis. For 100 that is 92 then 8.
    delay(delayMillis - 8L)
    delay(8L)
    val sink = events
    if (sink != null) {
        sink.post(EventMessage(ElapsedEvent(delayMillis)))
    }
}
