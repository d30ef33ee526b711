package adunit

/** An AdMob ad unit id ("ca-app-pub-.../..."). */
class AdUnitId(val id: String)
