package aderror

/** Why an ad did not load: a message and a code (1 low memory, 3 no fill). */
class AdError(val message: String, val code: Int) {
    override fun toString(): String = "AdError($code, $message)"
}
