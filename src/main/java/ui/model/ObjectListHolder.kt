package ui.model

/**
 * 列表Holder.
 */
class ObjectListHolder {
    /** 对象列表 */
    val items: ArrayList<Any> = ArrayList()
}
