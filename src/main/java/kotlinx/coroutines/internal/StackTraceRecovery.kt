package kotlinx.coroutines.internal

import app.coroutine.recovery.RecoveryFrame
import coroutines.jvm.internal.ContinuationBase

@JvmField
val BASE_DEPTH = 0

// Artificial frame that marks the coroutine boundary in stack traces
private val ARTIFICIAL_FRAME: StackTraceElement = run {
    // File and line come from a fresh exception's top frame, which is this initializer.
    val exception = Exception()
    val simpleName = RecoveryFrame::class.java.simpleName
    val element = exception.stackTrace[0]
    // The "_COROUTINE." prefix makes the boundary frame stand out in traces.
    StackTraceElement("_COROUTINE.$simpleName", "_", element.fileName, element.lineNumber)
}

// Class names fall back to their unshrunk names when the lookup fails
private val baseContinuationImplClassName: String? = runCatching {
    ContinuationBase::class.java.canonicalName
}.getOrElse { "kotlin.coroutines.jvm.internal.BaseContinuationImpl" }

private val stackTraceRecoveryClassName: String? = runCatching {
    // Looked up reflectively by name; on failure the same literal is used.
    Class.forName("kotlinx.coroutines.internal.StackTraceRecoveryKt").canonicalName
}.getOrElse { "kotlinx.coroutines.internal.StackTraceRecoveryKt" }
