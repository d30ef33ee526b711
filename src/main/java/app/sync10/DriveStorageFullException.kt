/*
 * An unchecked exception whose message always says that Drive storage is full.
 */
package app.sync10

class DriveStorageFullException :
    RuntimeException("Drive storage is full")
