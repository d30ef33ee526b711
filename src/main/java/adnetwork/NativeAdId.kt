package adnetwork

/** The Pangle placement id of a placement. */
class NativeAdId(val id: String)
