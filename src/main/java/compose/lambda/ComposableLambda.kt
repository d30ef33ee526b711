package compose.lambda

import androidx.compose.runtime.Composer
import androidx.compose.runtime.RecomposeScope
import M.E0_2

// Three bits per slot, wrapping every ten slots.
fun Int.computeShift(objectIndex: Int) = this shl ((objectIndex % 10) * 3 + 1)

// Reuses the instance stored in the composer's group for [key], or stores a new one, then sets its block.
fun rememberComposableLambda(composer: Composer, key: Int, block: Function<*>): ComposableLambdaImpl {
    composer.startReplaceableGroup(key)
    val slot = composer.rememberedValue()
    // Composer.Empty means this group's slot was never written, so the first composition creates
    // and stores the instance.
    val value = if (slot === Composer.Empty) {
        ComposableLambdaImpl(key, true).also { composer.updateRememberedValue(it) }
    } else {
        // Throws ClassCastException if the group's slot holds a value of another type.
        slot as ComposableLambdaImpl
    }
    // The block is set on every call, so a reused instance runs the latest lambda.
    value.h(block)
    composer.endReplaceableGroup()
    return value
}

// Creates a new instance for [key] and sets its block, without remembering it.
fun composableLambda(key: Int, flag: Boolean, block: Function<*>): ComposableLambdaImpl = ComposableLambdaImpl(key, flag).apply {
    h(block)
}

// A missing scope can always be replaced; otherwise both must be scope implementations,
// and this one must be inactive, equal to [other], or share its `c`.
fun RecomposeScope?.c3equals(other: RecomposeScope): Boolean = if (this == null) {
    true

} else {
    if (this is E0_2 && other is E0_2) {
        // Counts as inactive when b is null, c is null, or c.a() returns false.
        !((this.b != null && (this.c?.a() ?: false))) || (this == other || this.c == other.c)

    } else {
        false
    }
}
