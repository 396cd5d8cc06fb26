package unnamed

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharingCommand

// Starts sharing while there are subscribers; otherwise stops and only resets the replay cache after the second wait.
internal suspend fun SharingPolicy.commandsFor(commands: FlowCollector<SharingCommand>, subscriptionCount: Int) {
    if (subscriptionCount > 0) {
        commands.emit(SharingCommand.START)
        return
    }
    delay(0L)
    commands.emit(SharingCommand.STOP)
    // With Long.MAX_VALUE this wait practically never ends, so the reset normally does not follow.
    delay(Long.MAX_VALUE)
    commands.emit(SharingCommand.STOP_AND_RESET_REPLAY_CACHE)
}
