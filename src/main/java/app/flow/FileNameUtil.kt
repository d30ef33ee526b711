package app.flow

import kotlin.coroutines.CoroutineContext

/** A flow collector together with the context it collects in; [FlowCheckFunction] kind 0 checks emissions against it. */
class FileNameUtil(val elements: CoroutineContext)
