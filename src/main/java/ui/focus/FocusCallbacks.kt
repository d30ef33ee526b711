/*
 * One callable class serves four callbacks chosen by kind. Kind 0 checks that a focus event is a
 * RotaryScrollEvent, passes it to the target and returns false. Kind 1 sends Unit into an
 * EventChannel. Kind 2 reads the enter or exit spec for a visibility step and returns
 * defaultAnimationSpec. Any other kind converts its number argument to Long for a Long callback,
 * and the secondary constructor fixes kind 3 for that case.
 */
package ui.focus

import app.channel.EventChannel
import app.motion.EnterExitSpecs
import app.motion.StateTransition
import app.motion.VisibilityPhase
import app.motion.defaultAnimationSpec
import app.scope.FocusAwareEvent

/**
 * Single-argument callbacks sharing one class; [kind] selects the behaviour and [target] holds
 * what it works on.
 */
internal class FocusCallbacks(val target: Any, val kind: Int) : (Any?) -> Any? {

    constructor(callback: (Long) -> Any?) : this(callback, 3)

    override fun invoke(p1: Any?): Any? =
        when (kind) {
            0 -> {
                val event = p1 as FocusAwareEvent
                // Any other event type throws IllegalStateException before the target is called.
                if (event !is RotaryScrollEvent) {
                    throw IllegalStateException("FocusAwareEvent is dispatched to the wrong FocusAwareParent.")
                }
                (target as (FocusAwareEvent) -> Any?).invoke(event)
                false
            }
            1 -> {
                (target as EventChannel).trySend(Unit)
                Unit
            }
            2 -> {
                val step = p1 as StateTransition.Step
                val specs = target as EnterExitSpecs
                // The states are read, but every phase gets the same default spec.
                if (step.isBetween(VisibilityPhase.PreEnter, VisibilityPhase.Visible)) {
                    specs.enter.value
                } else if (step.isBetween(VisibilityPhase.Visible, VisibilityPhase.PostExit)) {
                    specs.exit.value
                }
                defaultAnimationSpec
            }
            else -> (target as (Long) -> Any?).invoke((p1 as Number).toLong())
        }
}
