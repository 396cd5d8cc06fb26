/*
 * Connects an Android view to the soft keyboard. InputViewHost.startInput shows the input method
 * for a session's view, then suspends until cancelled, so the session lasts as long as the calling
 * job. SuspendTask restarts input for the holder's current session or, when built with a channel,
 * receives one element. SessionListener lets a Consumer of sessions act as a plain function.
 */
package unnamed

import android.view.View
import android.view.inputmethod.InputMethodManager
import java.util.function.Consumer
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.channels.ReceiveChannel

// The view text input runs on.
class InputViewHost(val view: View) {
    // Shows the soft input for the session's view, then holds the session until cancelled.
    fun startInput(session: InputSession, continuation: Continuation<Any?>): Any? = suspend {
        session.manager.manager.showSoftInput(session.view, 0)
        // awaitCancellation never returns normally, so the continuation resumes only with a
        // CancellationException.
        awaitCancellation()
    }.startCoroutineUninterceptedOrReturn(continuation)
}

// The view's input method manager.
class SharedHolder(view: View) {
    /**
     * getSystemService returns null when the service is unavailable, and then the !! throws.
     */
    val manager: InputMethodManager = view.context.getSystemService(InputMethodManager::class.java)!!
}

class InputSession(val view: View, val callback: SessionCallback, val manager: SharedHolder)

class SessionCallback(val observer: SessionObserver)

// The caller's observer of a session.
interface SessionObserver

// Told of each new session; also a one-argument function, as SuspendBlock's constructor takes it.
interface SessionListener : Consumer<InputSession>, (Any?) -> Any? {
    /**
     * An argument that is not an InputSession makes the cast throw.
     */
    override fun invoke(p1: Any?): Any? = accept(p1 as InputSession)
}

class SessionHolder {
    var current: InputSession? = null
}

object RuntimeFlags {
    var isEnabled = false
}

// Merged tasks: index 2 works on an input session, index 18 receives from a channel.
class SuspendTask(
    private val holder: SessionHolder?,
    private val manager: SharedHolder?,
    continuation: Continuation<Any?>?,
    private val index: Int
) : ScopeTask {
    private var channel: ReceiveChannel<*>? = null

    /**
     * The primary constructor runs first with a null holder and manager, so this form works only
     * with index 18.
     */
    constructor(channel: ReceiveChannel<*>?, continuation: Continuation<Any?>?, index: Int) : this(null, null, continuation, index) {
        this.channel = channel
    }

    override suspend fun invoke(p1: CoroutineScope): Any? {
        // Suspends until one element arrives and returns it.
        if (index == 18) return channel!!.receive()
        // Restarts input for the holder's current session, if any, through the manager.
        holder!!.current?.let { manager!!.manager.restartInput(it.view) }
        return Unit
    }
}

typealias SignalTask = SuspendTask
