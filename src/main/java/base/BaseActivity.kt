package base

import app.ads2.BaseStatusBarActivity

/**
 * Base of the debug screens written with getLayout / initView / initData: the BaseStatusBarActivity
 * steps under those names.
 */
abstract class BaseActivity : BaseStatusBarActivity() {

    abstract fun getLayout(): Int

    abstract fun initView()

    final override fun getLayoutId(): Int = getLayout()

    final override fun initViews() = initView()
}
