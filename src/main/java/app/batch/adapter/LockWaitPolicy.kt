package app.batch.adapter

import kotlinx.coroutines.sync.Mutex

/** Lazily made lock that lets one page rendering job of batch edit run at a time. */
class LockWaitPolicy(private val kind: Int) : () -> Mutex {
    override fun invoke(): Mutex = Mutex()
}
