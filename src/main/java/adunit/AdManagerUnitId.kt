package adunit

/** A Google Ad Manager ad unit path ("/network/app/unit"). */
class AdManagerUnitId(val id: String)
