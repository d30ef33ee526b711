/*
 * Combines FileDataRepo, built from the two permit counts, with the IoPermit type and adds no
 * members of its own.
 */
package app.sync.semaphore

class FairSemaphore(permits: Int, acquiredPermits: Int) : FileDataRepo(permits, acquiredPermits),
    IoPermit
