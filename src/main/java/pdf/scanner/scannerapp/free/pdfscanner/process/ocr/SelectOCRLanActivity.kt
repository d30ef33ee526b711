/*
 * Lists OCR languages through an OcrLanguageAdapter and, in flow 1, saves the chosen languages to
 * AppSettings when the screen closes. The flow type comes from the "ei_ft" extra and picks the
 * starting list: flow 2 uses the codes passed in "esl_olc", and every other flow uses the
 * languages already saved. The back press goes through finish, so it takes the same saving path.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.ocr

import app.ads2.BaseStatusBarActivity
import app.ui.callbacks.ActionClickListener
import app.click.ViewActionHandler
import app.ocr.OcrLanguageAdapter
import app.ocr2.OcrLanguage
import app.ocr2.toLanCode
import app.ocr2.toOCRLanType
import app.data.AppSettings
import analytics.EventLogger
import app.util4.setThrottledClickListener
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pdf.scanner.scannerapp.free.pdfscanner.R

class SelectOCRLanActivity : BaseStatusBarActivity() {
    lateinit var adapter: OcrLanguageAdapter

    var flowType = 1
    lateinit var ocrAgainView: View

    override fun getLayoutId(): Int {
        return R.layout.activity_select_ocr_lan
    }

    /**
     * Every close that goes through finish, including back via onBackPressed, lands here, so flow
     * 1 stores the adapter's current selection. Other flows store nothing.
     */
    override fun finish() {
        if (flowType == 1) {
            val list = adapter.getSelectedLanguages()

            val codes = ArrayList<String>(list.size)
            for (language in list) {
                codes.add(language.toLanCode())
            }

            AppSettings
                .getInstance(this)
                .setOcrLanguages(list)
        }

        super.finish()
    }

    override fun initViews() {
        flowType = intent.getIntExtra("ei_ft", 1)

        // Codes that toOCRLanType maps to null are dropped, so a missing list, or one with no
        // known codes, starts empty.
        adapter = if (flowType == 2) {
            val ocrResultCodeList: ArrayList<String>? = intent.getStringArrayListExtra("esl_olc")
            val ocrResultLanguages = arrayListOf<OcrLanguage>()

            if (ocrResultCodeList != null) {
                for (code in ocrResultCodeList) {
                    val langType = code.toOCRLanType()

                    if (langType != null) {
                        ocrResultLanguages.add(langType)
                    }
                }
            }

            OcrLanguageAdapter(this, ocrResultLanguages, this)
        } else {
            val languages = AppSettings
                .getInstance(this)
                .getOcrLanguages()

            OcrLanguageAdapter(this, languages, this)
        }

        if (flowType == 2) {
            EventLogger.log("ocr_result", "ocrresult_langugage_show")
        }
    }

    override fun initData() {
        ocrAgainView = findViewById(R.id.ocrAgainView)

        val backButton = findViewById<View>(R.id.backButton)
        backButton.setOnClickListener(ActionClickListener(this, 3))

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        val againHandler = ViewActionHandler(this, 4)
        // Taps go to the handler through the throttled listener, with 600L as its interval.
        ocrAgainView.setThrottledClickListener(600L) { againHandler(it) }
    }

    /**
     * finish is called directly so that back also runs the save in finish.
     */
    override fun onBackPressed() {
        finish()
    }

    companion object {
        const val NO_FLAG = 0
    }
}
