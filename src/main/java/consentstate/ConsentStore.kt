package consentstate

/**
 * The last consent status read from UMP and when it was read. lastUpdateTime -1 means it was never
 * stored, which makes PDFApplication start a [consentsync.ConsentSync].
 */
class ConsentStore private constructor() {

    class Info(val status: Int, val lastUpdateTime: Long)

    @Volatile
    private var info = Info(0, -1L)

    fun getInfo(): Info = info

    fun update(status: Int, time: Long) {
        info = Info(status, time)
    }

    companion object {
        private val instance = ConsentStore()

        @JvmStatic
        fun getInstance(): ConsentStore = instance
    }
}
