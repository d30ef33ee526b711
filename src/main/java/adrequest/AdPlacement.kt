package adrequest

/** The name a placement is logged under, such as "I_Splash". */
class AdPlacement(val name: String)
