/*
 * Bridges hand-written continuations to kotlinx.coroutines. CoroutineImpl drives a state machine
 * through invokeSuspend and passes failures in as FailedResult values, which
 * ResultChecks.rethrowFailure turns back into exceptions. Launcher and Coroutines start ScopeTask
 * lambdas with launch, coroutineScope or withContext. The last two return either the result at
 * once or COROUTINE_SUSPENDED.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** A task run in a scope, as `launch`, `coroutineScope` and `withContext` take it. */
typealias ScopeTask = suspend (CoroutineScope) -> Any?

class NothingValueException : RuntimeException()

object CoroutineErrors {
    fun illegalState(message: String): Nothing = throw IllegalStateException(message)
}

/** A failed resume as [CoroutineImpl.invokeSuspend] receives it. */
class FailedResult(@JvmField val exception: Throwable)

object ResultChecks {
    /**
     * A FailedResult throws its exception; any other value, null included, passes through.
     */
    fun rethrowFailure(result: Any?) {
        if (result is FailedResult) throw result.exception
    }
}

/** The base of hand-made suspend lambdas: each resume runs [invokeSuspend] until it stops suspending. */
abstract class CoroutineImpl(@JvmField val arity: Int, private val completion: Continuation<Any?>?) : Continuation<Any?> {
    /**
     * Without a completion the context is empty, so no dispatcher or job applies.
     */
    override val context: CoroutineContext
        get() = completion?.context ?: EmptyCoroutineContext

    override fun resumeWith(result: Result<Any?>) {
        val outcome = try {
            // Failures are wrapped rather than thrown, so invokeSuspend receives them as an
            // ordinary argument.
            val value = invokeSuspend(result.fold({ it }, { FailedResult(it) }))
            // A suspended step forwards nothing; a later resume continues the machine.
            if (value === COROUTINE_SUSPENDED) return
            Result.success(value)
        } catch (e: Throwable) {
            Result.failure(e)
        }
        // Exceptions thrown by invokeSuspend reach the completion as a failure; with a null
        // completion the outcome is dropped.
        completion?.resumeWith(outcome)
    }

    abstract fun invokeSuspend(result: Any?): Any?

    open fun create(continuation: Continuation<Any?>?, value: Any?): Continuation<Any?> =
        throw UnsupportedOperationException("create(Continuation, Any?) has not been overridden")
}

object Launcher {
    /**
     * start indexes CoroutineStart.entries in declaration order, so 0 is DEFAULT and 1 is LAZY; an
     * index outside the enum throws.
     */
    fun launch(scope: CoroutineScope, context: CoroutineContext?, block: ScopeTask, start: Int): Job =
        scope.launch(context ?: EmptyCoroutineContext, CoroutineStart.entries[start]) { block(this) }
}

object Coroutines {
    /**
     * Runs the task uninterceptedly on the caller's continuation. It returns the value directly
     * when nothing suspends, otherwise COROUTINE_SUSPENDED.
     */
    fun scoped(task: ScopeTask, continuation: Continuation<Any?>): Any? =
        suspend { coroutineScope(task) }.startCoroutineUninterceptedOrReturn(continuation)

    fun withContextOf(element: CoroutineContext, task: ScopeTask, continuation: Continuation<Any?>): Any? =
        suspend { withContext(element, task) }.startCoroutineUninterceptedOrReturn(continuation)
}

object Core
