package holder

/** Base of the small value holders (CountHolder keeps the shutter sound id and its pool). */
open class BaseHolder
