/*
 * Base screen that gives each subclass a main-thread coroutine scope, a locale-wrapped context and
 * a fixed setup order: onCreate sets the layout from getLayoutId, then runs initViews, then
 * initData. The scope lives until onDestroy cancels it. The resumed flag is true between onResume
 * and onPause, so subclasses can check whether the screen is in the foreground.
 */
package app.ui2

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import app.language.LocaleManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

abstract class BaseActivity : AppCompatActivity(), CoroutineScope {
    private val scope = MainScope()

    /**
     * Because this delegates to MainScope, coroutines launched from subclasses run on the main
     * dispatcher and are all cancelled together in onDestroy.
     */
    final override val coroutineContext: CoroutineContext get() = scope.coroutineContext

    final override fun attachBaseContext(newBase: Context) {
        // The activity's base context becomes whatever LocaleManager.wrapContext returns, so this
        // activity's resources are resolved through that context.
        super.attachBaseContext(LocaleManager.wrapContext(newBase))
        LocaleManager.wrapContext(this)
    }

    abstract fun getLayoutId(): Int

    var resumed = false
        private set

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        // AddSignatureActivity keeps its own orientation; every other screen is locked to
        // portrait. (Matched by class name so that this base class does not depend on that screen.)
        if (javaClass.name != "pdf.scanner.scannerapp.free.pdfscanner.process.sign.AddSignatureActivity") {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        initViews()
        initData()
    }

    abstract fun initViews()

    abstract fun initData()

    open fun setStatusBarColor2(color: Int, lightStatus: Boolean) {
        window?.statusBarColor = color
        if (!lightStatus) {
            // Xóa cờ SYSTEM_UI_FLAG_LIGHT_STATUS_BAR (icon tối -> đổi thành icon sáng)
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }

    @CallSuper
    override fun onDestroy() {
        super.onDestroy()
        cancel()
    }

    @CallSuper
    override fun onPause() {
        resumed = false
        super.onPause()
    }

    @CallSuper
    override fun onResume() {
        resumed = true
        super.onResume()
    }
}
