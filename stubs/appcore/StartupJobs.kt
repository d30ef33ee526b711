// Stand-in for the start-up coroutines of the maker's common library (appcore, not served and not in
// the tree). PDFApplication launches them in the process scope; the stand-ins have no work to do and
// return at once.
package appcore

object StartupJobs {
    suspend fun observeFiles() {}

    suspend fun writeTempFiles() {}

    suspend fun runScheduledJob() {}

    suspend fun readStreams() {}
}
