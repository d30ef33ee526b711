package adnetwork

/** The Pangle app id of a placement. */
class AdAppId(val id: String)
