package adrequest

/** The ad requests a native ad tries in order, and the listener that hears the outcome. */
class AdRequestList(var listener: Any?) : ArrayList<Any>()
