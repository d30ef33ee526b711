package app.file

/** A pending page insert; finished is set once its file has been written. */
class InsertFileCall {
    @JvmField var finished: Boolean = false
}
