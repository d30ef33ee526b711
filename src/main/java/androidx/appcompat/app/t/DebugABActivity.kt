/*
 * Builds a debug screen that lists the A/B test config entries in a vertical RecyclerView, with a
 * switch showing whether the config is open. The same adapter goes to both the list and the switch
 * listener.
 */
package androidx.appcompat.app.t

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.widget.SwitchCompat
import base.BaseActivity
import listener.AbTestSwitchListener
import abtest.AbTestProvider
import adapter.AbTestAdapter
import pdf.scanner.scannerapp.free.pdfscanner.R

class DebugABActivity : BaseActivity() {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun getLayout() = R.layout.activity_debug_a_b

    override fun initView() {
        val rcvList = findViewById<RecyclerView>(R.id.rcv_list)

        val provider = AbTestProvider.provider
        val abTestConfig = provider.getConfig(this)
        val list = abTestConfig.list
        // This one instance backs the list and is also given to the switch listener at the end of
        // initView.
        val abTestAdapter = AbTestAdapter(this, list)

        rcvList.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        rcvList.adapter = abTestAdapter

        val switchCompat = findViewById<SwitchCompat>(R.id.sc_is_open_ab_test_debug)
        // The checked state is set before the listener is attached, so showing the current value
        // does not fire the listener.
        switchCompat.isChecked = provider.getConfig(this).isOpen()
        switchCompat.setOnCheckedChangeListener(AbTestSwitchListener(this, abTestAdapter))
    }

    override fun initData() {

    }

}
