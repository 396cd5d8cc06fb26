package unnamed

import kotlinx.coroutines.delay

// Starts sharing while there are subscribers; otherwise stops and only resets the replay cache after the second wait.
internal suspend fun SharingPolicy.commandsFor(commands: CommandSink, subscriptionCount: Int) {
    if (subscriptionCount > 0) {
        commands.emit(ShareCommand.START)
        return
    }
    delay(0L)
    commands.emit(ShareCommand.STOP)
    // With Long.MAX_VALUE this wait practically never ends, so the reset normally does not follow.
    delay(Long.MAX_VALUE)
    commands.emit(ShareCommand.STOP_AND_RESET_REPLAY_CACHE)
}
