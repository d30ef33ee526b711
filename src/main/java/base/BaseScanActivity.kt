package base

import share.BaseShareActivity

/**
 * Base of the home screen: the BaseShareActivity steps (status bar, share and save sheet) under
 * the names the home screen uses (layout, view binding, then initialisation).
 */
abstract class BaseScanActivity : BaseShareActivity() {

    abstract fun getLayoutResId(): Int

    abstract fun bindViews()

    abstract fun onInitialize()

    /** Which menu the screen shows; read by subclasses. */
    abstract fun getMenuType(): Int

    abstract fun onFinishRequested()

    final override fun getLayoutId(): Int = getLayoutResId()

    final override fun initViews() = bindViews()

    final override fun initData() = onInitialize()

    fun setStatusBarColor(color: Int, lightIcons: Boolean) = setStatusBarColor2(color, lightIcons)
}
