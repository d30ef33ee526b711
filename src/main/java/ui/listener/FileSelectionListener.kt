package ui.listener

/** 接口类，描述一下文件选择框体相关操作回调. */
interface FileSelectionListener {
    /**
     * 文件夹全选反选回调，isChecked 表示当前是否全部选中
     *
     * @param isChecked 是否全部选中
     * @param isSelfEvent 是否自身选中
     */
    fun onToggleChanged(isChecked: Boolean, isSelfEvent: Boolean)

    /**
     * 内部操作后，发生文件夹范围的变化，需要刷新列表.
     *
     * @param start 开始位置
     * @param count 数量
     */
    fun onRangeChanged(start: Int, count: Int)

    /**
     * 列表状态刷新.
     */
    fun onRefresh()

    /**
     * 列表移除某些项目.
     *
     * @param position 位置
     */
    fun onItemRemoved(position: Int)

    /**
     * 重置列表
     */
    fun onReset()

    /**
     * 关闭对话框.
     */
    fun onDismiss()

    /**
     * 选中属性被改变.
     *
     * @param pathList 路径集合
     * @param nameList 界面展示的名称
     * @param isEncrypt 是否加密
     */
    fun onPathsSelected(
        pathList: ArrayList<String>,
        nameList: ArrayList<String>,
        isEncrypt: Boolean
    ) {
    }

    /**
     * 右边子列表移动某些项目的操作.
     *
     * @param from 开始位置
     * @param self 自身位置
     */
    fun onItemMoved(from: Int, self: Int)

    /** 取消 */
    fun onCancel()

    /**
     * 左边文件夹选中回调
     *
     * @param position 文件的文件夹位置
     */
    fun onItemClicked(position: Int)
}
