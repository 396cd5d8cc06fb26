/*
 * Runs one of seven suspend bodies chosen by a variant index: an input session, state-collecting,
 * cursor-rect and recompose loops, a change-signalled reader, a context switch and a scroll drag.
 * Each body is a state machine keyed by label. invoke builds a fresh instance through create,
 * which copies the captured first to fifth fields and places the receiver, then calls
 * invokeSuspend. Across a suspension the body saves live locals back into first to fourth, sets
 * label and returns COROUTINE_SUSPENDED. On resume it reloads them and continues from the step
 * that label names.
 */
package unnamed

import android.view.View
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.job

/**
 * Several suspend lambda bodies merged into one class: [variant] picks the body
 * that runs and [label] records where a suspended body resumes.
 */
class SuspendBlock : CoroutineImpl, (Any?, Any?) -> Any? {
   /**
    * Resume point of the state machine: 0 means not started, and each body sets it just before a
    * call that may suspend. Variant 4 uses 1 to 3. Every other body uses only 1, and any other
    * value reaches the illegal-state report.
    */
   @JvmField
   var label: Int = 0

   /**
    * Chooses the body in invoke, create and invokeSuspend. The first three constructors take it
    * from index, and the block constructor always uses 4. Values above 5 all take the else
    * branches.
    */
   @JvmField
   val variant: Int

   /**
    * Holds the receiver passed to create for variants 0, 3, 5 and 6. Later it holds state saved
    * across a suspension: the job in variant 3, the last emitted value in variant 4 and the scroll
    * target in variant 6.
    */
   @JvmField
   var first: Any? = null

   /**
    * Captured input for most variants. Variant 3 reuses it for the snapshot registration, variant
    * 4 for the flow adapter and variant 6 for the delta holder while suspended.
    */
   @JvmField
   var second: Any? = null

   @JvmField
   var third: Any? = null

   @JvmField
   var fourth: Any? = null

   /**
    * The only field fixed after construction. It is the last captured value of every variant, and
    * for variant 4 it is the block that observeRead runs.
    */
   @JvmField
   val fifth: Any?

   constructor(
      firstValue: Any?,
      secondValue: Any?,
      thirdValue: Any?,
      fourthValue: Any?,
      fifthValue: Any?,
      continuation: Continuation<Any?>?,
      index: Int
   ) : super(2, continuation) {
      // Sets all five slots. create uses this form for variants 1 and 2, which do not read the
      // receiver.
      variant = index
      first = firstValue
      second = secondValue
      third = thirdValue
      fourth = fourthValue
      fifth = fifthValue
   }

   constructor(
      secondValue: Any?,
      callback: ((Any?) -> Any?)?,
      fourthValue: Any?,
      fifthValue: Any?,
      continuation: Continuation<Any?>?,
      index: Int
   ) : super(2, continuation) {
      // Leaves first null. create puts the receiver into first afterwards, so the body can read it
      // as its scope.
      variant = index
      second = secondValue
      third = callback
      fourth = fourthValue
      fifth = fifthValue
   }

   constructor(
      thirdValue: Any?,
      fourthValue: Any?,
      fifthValue: Any?,
      continuation: Continuation<Any?>?,
      index: Int
   ) : super(2, continuation) {
      // Leaves first and second null. Variants 3 and 6 put the receiver into first and use second
      // only for state saved across a suspension.
      variant = index
      third = thirdValue
      fourth = fourthValue
      fifth = fifthValue
   }

   constructor(block: (() -> Any?)?, continuation: Continuation<Any?>?) : super(2, continuation) {
      // Only the block is captured. Variant 4 receives its collector into fourth through create.
      variant = 4
      fifth = block
   }

   /**
    * Makes a new instance for each call, so concurrent runs never share label or saved fields, and
    * runs it once with Unit. Variants 0 and 4 ignore what invokeSuspend returns and always report
    * suspension to the caller. Their bodies end only by suspending or by throwing.
    */
   override fun invoke(p1: Any?, p2: Any?): Any? {
      val index = variant
      val suspended = COROUTINE_SUSPENDED
      when (index) {
         0 -> {
            val scope = p1 as CoroutineScope?
            (create(p2 as Continuation<Any?>?, scope) as SuspendBlock).invokeSuspend(Unit)
            return suspended
         }
         1 -> {
            val scope = p1 as CoroutineScope?
            return (create(p2 as Continuation<Any?>?, scope) as SuspendBlock).invokeSuspend(Unit)
         }
         2 -> {
            val scope = p1 as CoroutineScope?
            return (create(p2 as Continuation<Any?>?, scope) as SuspendBlock).invokeSuspend(Unit)
         }
         3 -> {
            val scope = p1 as CoroutineScope?
            return (create(p2 as Continuation<Any?>?, scope) as SuspendBlock).invokeSuspend(Unit)
         }
         4 -> {
            val collector = p1 as ValueCollector?
            (create(p2 as Continuation<Any?>?, collector) as SuspendBlock).invokeSuspend(Unit)
            return suspended
         }
         5 -> {
            val scope = p1 as CoroutineScope?
            return (create(p2 as Continuation<Any?>?, scope) as SuspendBlock).invokeSuspend(Unit)
         }
         else -> {
            val target = p1 as ScrollTarget?
            return (create(p2 as Continuation<Any?>?, target) as SuspendBlock).invokeSuspend(Unit)
         }
      }
   }

   /**
    * Copies this instance's captured fields into a new one that has label 0, so it starts from the
    * beginning. value is the lambda receiver. It is cast to the matching type in invoke, and a
    * wrong variant for the receiver fails at that cast.
    */
   override fun create(continuation: Continuation<Any?>?, value: Any?): Continuation<Any?> {
      val index = variant
      val captured = fifth
      when (index) {
         0 -> {
            val block = SuspendBlock(
               second as InputViewHost?,
               third as SessionListener?,
               fourth as SessionHolder?,
               captured as SessionObserver?,
               continuation,
               0
            )
            // The new block reads the receiver back from first as its CoroutineScope in
            // invokeSuspend.
            block.first = value
            return block
         }
         // value is dropped here, because variants 1 and 2 take everything they need from the
         // captured fields.
         1 -> return SuspendBlock(
            first as FieldState?,
            second as ValueProvider?,
            third as ValueConsumer?,
            fourth as ValueOptions?,
            captured as ValueListener?,
            continuation,
            1
         )
         2 -> return SuspendBlock(
            first as RectRequester?,
            second as SelectionValue?,
            third as FieldState?,
            fourth as LayoutResultHolder?,
            captured as OffsetMapper?,
            continuation,
            2
         )
         3 -> {
            val block = SuspendBlock(third as RecomposeLoop?, fourth as LoopBody?, captured as LoopClock?, continuation, 3)
            block.first = value
            return block
         }
         4 -> {
            val block = SuspendBlock(captured as (() -> Any?)?, continuation)
            // The collector goes into fourth because first to third hold the loop state of this
            // body.
            block.fourth = value
            return block
         }
         5 -> {
            val block = SuspendBlock(
               second as ContextElement?,
               third as StateSource?,
               fourth as StateHolder?,
               captured as ResultSink?,
               continuation,
               5
            )
            block.first = value
            return block
         }
         else -> {
            val block = SuspendBlock(third as ScrollAnimator?, fourth as ScrollConfig?, captured as MutableHolder?, continuation, 6)
            block.first = value
            return block
         }
      }
   }

   override fun invokeSuspend(result: Any?): Any? {
      val index = variant
      when (index) {
         0 -> {
            val holder = fourth as SessionHolder
            val host = second as InputViewHost
            val suspended = COROUTINE_SUSPENDED
            val currentLabel = label
            // On resume with label 1 this body can never return normally. It rethrows a failed
            // result, or it throws NothingValueException, which the catch turns into the error
            // thrown below.
            val error: Throwable = if (currentLabel != 0) {
               if (currentLabel != 1) {
                  CoroutineErrors.illegalState("call to 'resume' before 'invoke' with coroutine")
                  return null
               }
               try {
                  ResultChecks.rethrowFailure(result)
                  throw NothingValueException()
               } catch (e1: Throwable) {
                  e1
               }
            } else {
               ResultChecks.rethrowFailure(result)
               val scope = first as CoroutineScope
               val view: View = host.view
               val manager = SharedHolder(view)
               val session = InputSession(host.view, SessionCallback(fifth as SessionObserver), manager)
               if (RuntimeFlags.isEnabled) {
                  // The extra task is launched only when the runtime flag is set. It shares the
                  // holder and manager with the session.
                  Launcher.launch(scope, null, SuspendTask(holder, manager, null, 2), 3)
               }
               val listener = third as SessionListener?
               if (listener != null) {
                  listener.accept(session)
               }
               // The session is published before startInput, so it is visible while that call is
               // suspended. The cleanup below clears it when the body ends.
               holder.current = session
               try {
                  label = 1
                  // label is set before the call, so the resume it triggers is routed to the label
                  // 1 branch. A throw from startInput is caught and takes the same cleanup path.
                  host.startInput(session, this)
                  return suspended
               } catch (e1: Throwable) {
                  e1
               }
            }
            // Reached on every exit that does not suspend, so holder.current never outlives the
            // session.
            holder.current = null
            throw error
         }
         1 -> {
            val state = first as FieldState
            val suspended = COROUTINE_SUSPENDED
            val currentLabel = label
            // error stays null when the collection finished, and holds the failure otherwise. Both
            // outcomes pass through StateCleanup.release before returning or throwing.
            val error: Throwable? = if (currentLabel != 0) {
               if (currentLabel != 1) {
                  CoroutineErrors.illegalState("call to 'resume' before 'invoke' with coroutine")
                  return null
               }
               try {
                  ResultChecks.rethrowFailure(result)
                  null
               } catch (e1: Throwable) {
                  e1
               }
            } else {
               ResultChecks.rethrowFailure(result)
               try {
                  val provider = second as ValueProvider
                  // The reader is wrapped in a block-only SuspendBlock, which is variant 4. The
                  // adapter collects that block as a flow and feeds each value to the
                  // StateCollector.
                  val reader = ValueReader(provider, 2)
                  val readBlock = SuspendBlock(reader, null)
                  // label is 1 from here on. If collect finishes without suspending, error stays
                  // null and the cleanup below still runs.
                  val flow = FlowAdapter(12, readBlock)
                  val collector = StateCollector(state, third as ValueConsumer, fourth as ValueOptions, fifth as ValueListener, 1)
                  label = 1
                  if (flow.collect(collector, this) == suspended) {
                     return suspended
                  }
                  null
               } catch (e1: Throwable) {
                  e1
               }
            }
            StateCleanup.release(state)
            if (error != null) {
               throw error
            }
            return Unit
         }
         2 -> {
            val suspended = COROUTINE_SUSPENDED
            val currentLabel = label
            if (currentLabel != 0) {
               if (currentLabel != 1) {
                  CoroutineErrors.illegalState("call to 'resume' before 'invoke' with coroutine")
                  return null
               }
               ResultChecks.rethrowFailure(result)
            } else {
               ResultChecks.rethrowFailure(result)
               val requester = first as RectRequester
               val selectionValue = second as SelectionValue
               val inputs = (third as FieldState).layoutInputs
               val output = (fourth as LayoutResultHolder).result
               val mapper = fifth as OffsetMapper
               label = 1
               // Maps the selection end into transformed text. An offset inside the text is used
               // as is. An offset at or past the end steps back one, so with text length 5 an
               // offset of 5 reads the cursor rect at 4. Empty text with offset 0 falls to the
               // default-size rect.
               var offset = mapper.toTransformed(TextRanges.endOf(selectionValue.selection))
               val rect: RectArea
               if (offset < output.input.text.content.length) {
                  rect = output.cursorRect(offset)
               } else if (offset != 0) {
                  offset--
                  rect = output.cursorRect(offset)
               } else {
                  // With no text there is no laid-out cursor. A rect one unit wide at the origin,
                  // as tall as the default line for the style, density and font resolver, stands
                  // in for it.
                  val size = TextMetrics.defaultSize(
                     inputs.style as StyleSpec,
                     inputs.density as DensitySpec,
                     inputs.fontResolver as FontResolver
                  )
                  // the low 32 bits of the packed size hold the height
                  rect = RectArea(0.0f, 0.0f, 1.0f, (size and 0xffffffffL).toInt().toFloat())
               }
               // label was set to 1 before this point, so a suspended request resumes into the
               // branch that only checks the result.
               val outcome = requester.request(rect, this)
               if (outcome == suspended) {
                  return suspended
               }
            }
            return Unit
         }
         3 -> {
            val suspended = COROUTINE_SUSPENDED
            val currentLabel = label
            val job: Job
            val registration: Registration
            val error: Throwable?
            if (currentLabel == 0) {
               ResultChecks.rethrowFailure(result)
               job = (first as CoroutineScope).coroutineContext.job
               val loop = third as RecomposeLoop
               // Under the loop's lock, startup is refused if the loop closed with a cause, is at
               // or below ShuttingDown, or already has a runner job. Otherwise this job becomes
               // the runner. The cleanup below clears runnerJob only when it is still this job.
               synchronized(loop.stateLock) {
                  val cause = loop.closeCause
                  if (cause != null) {
                     throw cause
                  }
                  if (loop.currentState.value.compareTo(LoopState.ShuttingDown) <= 0) {
                     throw IllegalStateException("Recomposer shut down")
                  }
                  if (loop.runnerJob != null) {
                     throw IllegalStateException("Recomposer already running")
                  }
                  loop.runnerJob = job
                  if (loop.nextAwaiter() != null) {
                     Diagnostics.report("called outside of runRecomposeAndApplyChanges")
                  }
               }
               // The apply observer is added to the global list under the registry lock. The
               // Registration wraps it so that dispose can remove it on every exit after this
               // point.
               val observer = ApplyCallback(17, loop)
               SnapshotRegistry.advanceGlobal(SnapshotRegistry.globalHandler)
               synchronized(SnapshotRegistry.lock) {
                  SnapshotRegistry.applyObservers += observer
               }
               registration = Registration(observer)
               val info = loop.info
               var registry: AtomicStateFlow
               var current: OrderedSet
               var updated: OrderedSet
               // add this loop to the shared ordered set, retrying until the swap succeeds
               do {
                  registry = RecomposeLoop.runningRegistry
                  current = registry.value as OrderedSet
                  val end = Markers.END
                  val links = current.links
                  // Adds info as the new tail of a linked ordered set. For an empty set, info
                  // becomes head and tail with END links on both sides. Otherwise, for a tail T,
                  // T's link keeps its previous and points next to info, and info links back to T.
                  // If info is already present, updated is current and the loop exits without a
                  // swap.
                  if (links.containsKey(info)) {
                     updated = current
                  } else if (current.isEmpty()) {
                     val added = links.put(info, Link(end, end))
                     updated = OrderedSet(info, info, added)
                  } else {
                     val tail = current.tail
                     val tailLink = links.get(tail) as Link
                     val added = links.put(tail, Link(tailLink.previous, info)).put(info, Link(tail, end))
                     updated = OrderedSet(current.head, info, added)
                  }
               } while (current !== updated && !registry.compareAndSet(current, updated))
               error = try {
                  // Takes a snapshot of the known compositions under the lock, then invalidates
                  // every scope entry whose composition is set. Entries of other types, or with no
                  // owner, are skipped.
                  val list = synchronized(loop.stateLock) {
                     loop.knownCompositions()
                  }
                  val size = list.size
                  for (i in 0 until size) {
                     for (entry in list[i].slotTable.entries) {
                        val scopeEntry = entry as? ScopeEntry
                        if (scopeEntry != null) {
                           val owner = scopeEntry.composition
                           if (owner != null) {
                              owner.invalidate(scopeEntry, null)
                           }
                        }
                     }
                  }
                  // job and registration are saved into first and second before label 1. The
                  // resume branch reloads them from there for the shared cleanup.
                  val action = SuspendAction(fourth as LoopBody, fifth as LoopClock, null, 8)
                  first = job
                  second = registration
                  label = 1
                  val outcome = Coroutines.scoped(action, this)
                  if (outcome == suspended) {
                     return suspended
                  }
                  null
               } catch (e1: Throwable) {
                  e1
               }
            } else {
               if (currentLabel != 1) {
                  CoroutineErrors.illegalState("call to 'resume' before 'invoke' with coroutine")
                  return null
               }
               // Resume path: a failed result becomes error instead of being thrown, so the
               // cleanup below still runs before it propagates.
               registration = second as Registration
               job = first as Job
               error = try {
                  ResultChecks.rethrowFailure(result)
                  null
               } catch (e1: Throwable) {
                  e1
               }
            }
            // Shared exit for a normal finish and a failure after registration. It removes the
            // observer, releases runnerJob if this run owns it, and drops info from LoopRegistry.
            // Throws raised inside the first locked block happen before any of this is set up.
            registration.dispose()
            val loop = third as RecomposeLoop
            synchronized(loop.stateLock) {
               if (loop.runnerJob === job) {
                  loop.runnerJob = null
               }
               if (loop.nextAwaiter() != null) {
                  Diagnostics.report("called outside of runRecomposeAndApplyChanges")
               }
            }
            LoopRegistry.remove(loop.info)
            if (error != null) {
               throw error
            }
            return Unit
         }
         4 -> {
            val block = fifth as () -> Any?
            val suspended = COROUTINE_SUSPENDED
            val currentLabel = label
            val adapter: FlowAdapter
            val channel: SignalChannel
            val collector: ValueCollector
            var previous: Any?
            if (currentLabel == 0) {
               ResultChecks.rethrowFailure(result)
               collector = fourth as ValueCollector
               adapter = FlowAdapter('\u0000', 15)
               adapter.slot = DefaultReadManager()
               // One adapter, its read manager and one signal channel are set up on the first
               // entry only. Later entries reload them from second and third.
               channel = Channels.create(1, 6, null)
               previous = null
            } else {
               // Labels: 1 means the first value is emitted, 2 means waiting on the channel, 3
               // means a changed value is emitted.
               if (currentLabel != 1 && currentLabel != 2 && currentLabel != 3) {
                  CoroutineErrors.illegalState("call to 'resume' before 'invoke' with coroutine")
                  return null
               }
               // first always holds the last value handed to emit, so after label 3 resumes,
               // previous already equals the value just emitted.
               previous = first
               channel = third as SignalChannel
               adapter = second as FlowAdapter
               collector = fourth as ValueCollector
            }
            val error: Throwable = try {
               if (currentLabel == 0) {
                  // Runs the block while the adapter tracks its reads against channel. The value
                  // returned is emitted unconditionally, even when it is null.
                  previous = adapter.observeRead(channel, block)
                  fourth = collector
                  second = adapter
                  third = channel
                  first = previous
                  label = 1
                  if (collector.emit(previous, this) == suspended) {
                     return suspended
                  }
               } else {
                  ResultChecks.rethrowFailure(result)
               }
               // After resuming from label 2 the receive has already completed, so the body skips
               // straight to re-reading. Labels 1 and 3 still wait for the next signal first.
               if (currentLabel != 2) {
                  fourth = collector
                  second = adapter
                  third = channel
                  first = previous
                  label = 2
                  if (channel.receive(this) == suspended) {
                     return suspended
                  }
               }
               // re-read after every change signal and emit only values that differ
               do {
                  val next = adapter.observeRead(channel, block)
                  // Compared with equals, so a new but equal value is not emitted again. Example:
                  // block returns 3, then 3, then 4, and emit is called for the first 3 and for 4
                  // only.
                  if (next != previous) {
                     fourth = collector
                     second = adapter
                     third = channel
                     first = next
                     label = 3
                     if (collector.emit(next, this) == suspended) {
                        return suspended
                     }
                     previous = next
                  }
                  fourth = collector
                  second = adapter
                  third = channel
                  first = previous
                  label = 2
               } while (channel.receive(this) != suspended)
               // Reached only when receive suspends. The loop has no normal exit, so the body ends
               // only through a throw, which the catch turns into error.
               return suspended
            } catch (e1: Throwable) {
               e1
            }
            // Teardown on failure or cancellation. The channel is unsubscribed, then the manager
            // is disposed and the slot cleared, and then error is rethrown.
            val manager = adapter.slot
            if (manager != null) {
               manager.unsubscribe(channel)
            }
            val currentManager = adapter.slot
            if (currentManager == null) {
               throw IllegalStateException("Called dispose on a manager that has been disposed of")
            }
            currentManager.dispose()
            adapter.slot = null
            throw error
         }
         5 -> {
            val suspended = COROUTINE_SUSPENDED
            val currentLabel = label
            if (currentLabel != 0) {
               if (currentLabel != 1) {
                  CoroutineErrors.illegalState("call to 'resume' before 'invoke' with coroutine")
                  return null
               }
               ResultChecks.rethrowFailure(result)
            } else {
               ResultChecks.rethrowFailure(result)
               val scope = first as CoroutineScope
               val element = second as ContextElement
               // All captured values and the receiver scope go into the task. label 1 is set
               // first, so the resume only checks the result.
               val task = ContextTask(scope, third as StateSource, fourth as StateHolder, fifth as ResultSink, null)
               label = 1
               if (Coroutines.withContextOf(element, task, this) == suspended) {
                  return suspended
               }
            }
            return Unit
         }
         else -> {
            val config = fourth as ScrollConfig
            val holder = fifth as MutableHolder
            val animator = third as ScrollAnimator
            val suspended = COROUTINE_SUSPENDED
            val currentLabel = label
            var received: Any?
            var ref: MutableHolder
            val target: ScrollTarget
            if (currentLabel != 0) {
               if (currentLabel != 1) {
                  CoroutineErrors.illegalState("call to 'resume' before 'invoke' with coroutine")
                  return null
               }
               ref = second as MutableHolder
               target = first as ScrollTarget
               ResultChecks.rethrowFailure(result)
               received = result
            } else {
               ResultChecks.rethrowFailure(result)
               target = first as ScrollTarget
               // The first delta in holder is scaled, oriented and applied through scrollBy with 1
               // before any waiting. If it is already final, the drag ends without suspending.
               val delta = config.scaleDelta(config.toAxisValue((holder.element as ScrollDelta).offset))
               val axis = animator.axisConfig
               axis.reorient(axis.toAxisValue(target.scrollBy(1, axis.toVector(axis.orient(delta)))))
               if ((holder.element as ScrollDelta).isFinal) {
                  return Unit
               }
               val events = animator.events
               first = target
               second = holder
               label = 1
               // Waits for the next event from animator.events. target and holder are saved first,
               // because the resume path reads them back from first and second.
               received = Coroutines.scoped(SuspendTask(events, null, 18), this)
               if (received == suspended) {
                  return suspended
               }
               ref = holder
            }
            while (true) {
               // received is the event from the resumed or immediate wait. It replaces the
               // holder's delta before the velocity samples are taken.
               ref.element = received
               val delta = holder.element as ScrollDelta
               val tracker = animator.velocity
               val time = delta.uptime
               val offset = delta.offset
               // the packed offset keeps x in the high and y in the low 32 bits
               (tracker.primary as AxisVelocityTracker).addPoint(time, Float.fromBits((offset shr 32).toInt()))
               (tracker.secondary as AxisVelocityTracker).addPoint(time, Float.fromBits((offset and 0xffffffffL).toInt()))
               // A pending event, if any, is tracked for velocity too and merged into the current
               // delta. Both are then applied in one scrollBy. For example, an offset of
               // 0x3F80000040000000 adds x 1.0 and y 2.0.
               val pending = ScrollAnimator.drainEvents(animator.events)
               if (pending != null) {
                  val pendingTracker = animator.velocity
                  val pendingTime = pending.uptime
                  val pendingOffset = pending.offset
                  (pendingTracker.primary as AxisVelocityTracker).addPoint(pendingTime, Float.fromBits((pendingOffset shr 32).toInt()))
                  (pendingTracker.secondary as AxisVelocityTracker).addPoint(pendingTime, Float.fromBits((pendingOffset and 0xffffffffL).toInt()))
                  holder.element = (holder.element as ScrollDelta).merge(pending)
               }
               val nextDelta = config.scaleDelta(config.toAxisValue((holder.element as ScrollDelta).offset))
               val axis = animator.axisConfig
               axis.reorient(axis.toAxisValue(target.scrollBy(1, axis.toVector(axis.orient(nextDelta)))))
               // A final delta ends the loop with Unit. Otherwise the body waits again for an
               // event.
               if ((holder.element as ScrollDelta).isFinal) {
                  return Unit
               }
               val events = animator.events
               first = target
               second = holder
               label = 1
               received = Coroutines.scoped(SuspendTask(events, null, 18), this)
               if (received == suspended) {
                  // A suspended wait leaves the loop so the marker is returned. A value returned
                  // at once is treated as the next event on the following pass.
                  break
               }
               ref = holder
            }
            return suspended
         }
      }
   }
}
