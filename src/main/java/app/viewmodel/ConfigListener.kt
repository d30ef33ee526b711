package app.viewmodel

import core.FileDataRepo

/**
 * Callback that receives a resolver once configuration values are available.
 */
interface ConfigListener : FileDataRepo.LegacyResultError {
    /**
     * Receives the resolver through which provided values are read.
     */
    fun onConfigLoaded(resolver: Resolver)
}
