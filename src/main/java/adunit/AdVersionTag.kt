package adunit

/** The version tag a placement is reported under. */
class AdVersionTag(val tag: String)
