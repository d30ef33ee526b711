/*
 * Shows a non-cancelable crash alert that asks the user to reinstall from Google Play, using
 * hard-coded text picked by the current language rather than string resources. initViews fills the
 * four text fields, and initData then builds the dialog from them, so those fields must be filled
 * before initData runs. Button clicks and key presses are handled by separate listener classes,
 * each given this activity. If building the themed dialog throws, an unthemed dialog is tried. If
 * that also throws, only the message is shown, as a Toast.
 */
package pdf.scanner.scannerapp.free.pdfscanner.guide

import android.app.AlertDialog
import android.widget.Toast
import app.ads2.BaseStatusBarActivity
import app.language.LocaleManager
import pdf.scanner.scannerapp.free.pdfscanner.R
import splash.CrashKeyListener
import splash.CrashNegativeListener
import splash.CrashPositiveListener

/**
 * 入口层崩溃处理页面
 */
class EntranceCrashHandleActivity : BaseStatusBarActivity() {
    /**
     * Dialog texts shared by both methods: initViews writes all four, and showDialog and the Toast
     * fallback read them.
     */
    private var title = ""
    private var message = ""
    private var positiveButton = ""
    private var negativeButton = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_entrance_crash
    }

    /**
     * Matches the ordinal of the language enum from LocaleManager against fixed cases, and each
     * branch assigns all four fields together. For example, ordinal 16 sets the title "提示" with
     * buttons "安装" and "反馈". Reordering or inserting enum entries shifts which text each language
     * gets, because the match is by position and not by name.
     */
    override fun initViews() {
        // 按语言枚举序号选择提示文案
        when (LocaleManager.getLanguage(this).ordinal) {
            0 -> {
                title = "Tip"
                message = "Program corrupted, please reinstall the app from Google Play."
                positiveButton = "Install"
                negativeButton = "Feedback"
            }
            1 -> {
                title = "Astuce"
                message = "Programme corrompu, s'il vous plaît réinstaller l'application à partir de Google Play."
                positiveButton = "L'installer"
                negativeButton = "Avis"
            }
            2 -> {
                title = "Consejo"
                message = "Programa dañado, vuelva a instalar la aplicación desde Google Play."
                positiveButton = "Instalar"
                negativeButton = "Sugerir"
            }
            3 -> {
                title = "Consejos"
                message = "El programa está corrupto. Reinstale la aplicación desde Google Play."
                positiveButton = "Instalar"
                negativeButton = "Comentarios"
            }
            4 -> {
                title = "نصيحه"
                message = "البرنامج تالف، يرجى إعادة تثبيت التطبيق من Google Play."
                positiveButton = "تثبيت"
                negativeButton = "الملاحظات"
            }
            5 -> {
                title = "Советы"
                message = "Программа испорчена, пожалуйста, переустановите приложение из Google Play."
                positiveButton = "Установить"
                negativeButton = "Обратная связь"
            }
            6 -> {
                title = "Dica"
                message = "Programa corrompido, reinstale o aplicativo do Google Play."
                positiveButton = "Instalar"
                negativeButton = "Opinião"
            }
            7 -> {
                title = "युक्ति"
                message = "प्रोग्राम करप्ट है, गूगल प्ले से अनुप्रयोग को पुन: स्थापित करें."
                positiveButton = "इंस्\u200dटॉल करेंं"
                negativeButton = "फीडबैक"
            }
            8 -> {
                title = "Tipp"
                message = "Programm beschädigt, bitte installieren Sie die Anwendung von Google Play neu."
                positiveButton = "Installieren"
                negativeButton = "Feedback"
            }
            9 -> {
                title = "Consiglio"
                message = "Programma corrotto, reinstallare l'app da Google Play."
                positiveButton = "Installa"
                negativeButton = "Feedback"
            }
            10 -> {
                title = "İpucu"
                message = "Program bozuk, lütfen Google Play'den uygulamayı tekrar yükleyin."
                positiveButton = "Yükle"
                negativeButton = "Geri bildirim"
            }
            11 -> {
                title = "Saran"
                message = "Program rusak, silahkan menginstal ulang aplikasi dari Google Play."
                positiveButton = "Pasang"
                negativeButton = "Masukan"
            }
            12 -> {
                title = "ヒント"
                message = "プログラムが破損しています、Google Playからアプリケーションを再インストールしてください。"
                positiveButton = "インストール"
                negativeButton = "フィードバック"
            }
            13 -> {
                title = "도움말"
                message = "프로그램 손상됨, 구글 플레이에서 응용 프로그램을 다시 설치하십시오."
                positiveButton = "설치"
                negativeButton = "의견"
            }
            14 -> {
                title = "Porada"
                message = "Program uszkodzony, należy ponownie zainstalować aplikację z Google Play."
                positiveButton = "Instaluj"
                negativeButton = "Opinię"
            }
            // Ordinals 15 and 16 share the same title but differ in the message and button
            // characters, so they must stay separate cases.
            15 -> {
                title = "提示"
                message = "程式已損毀，請從 Google Play 重新安裝應用程序。"
                positiveButton = "安裝"
                negativeButton = "反饋"
            }
            16 -> {
                title = "提示"
                message = "程序损坏，请从Google Play重新安装应用程序。"
                positiveButton = "安装"
                negativeButton = "反馈"
            }
            17 -> {
                title = "Tip"
                message = "Program rosak, sila memasang semula aplikasi dari Google Play."
                positiveButton = "Pasang"
                negativeButton = "Maklum balas"
            }
            18 -> {
                title = "Recomandări"
                message = "Acest program este corupt, vă rugăm să reinstalați App de la Google Play."
                positiveButton = "Instalați"
                negativeButton = "Feedback"
            }
            19 -> {
                title = "טיפים"
                message = "התוכנית פגומה, אנא התקן מחדש את האפליקציה מ-Google Play."
                positiveButton = "התקן"
                negativeButton = "משוב"
            }
            20 -> {
                title = "Gợi ý"
                message = "Chương trình này bị hỏng, xin vui lòng cài đặt lại các ứng dụng từ Google Play."
                positiveButton = "Cài đặt"
                negativeButton = "Phản hồi"
            }
            21 -> {
                title = "Πληροφορία"
                message = "Το πρόγραμμα είναι κατεστραμμένο, παρακαλούμε εγκαταστήστε ξανά το εφαρμογών από το Google Play."
                positiveButton = "Εγκατάσταση"
                negativeButton = "Αχόλιά"
            }
            22 -> {
                title = "Порада"
                message = "Ця програма пошкоджена, будь ласка, перевстановіть додаток з Google Play."
                positiveButton = "Встановіть"
                negativeButton = "Відгук"
            }
            // This branch is written as Unicode escapes; edit it as escapes so the exact code
            // points are kept.
            23 -> {
                title = "\u09aa\u09b0\u09be\u09ae\u09b0\u09cd\u09b6"
                message = "\u09aa\u09cd\u09b0\u09cb\u0997\u09cd\u09b0\u09be\u09ae\u099f\u09bf \u09a8\u09b7\u09cd\u099f \u09b9\u09af\u09bc\u09c7 \u0997\u09c7\u099b\u09c7, \u0985\u09a8\u09c1\u0997\u09cd\u09b0\u09b9 \u0995\u09b0\u09c7 Google Play \u09a5\u09c7\u0995\u09c7 \u0985\u09cd\u09af\u09be\u09aa\u099f\u09bf \u09aa\u09c1\u09a8\u09b0\u09be\u09af\u09bc \u0987\u09a8\u09b8\u09cd\u099f\u09b2 \u0995\u09b0\u09c1\u09a8\u0964"
                positiveButton = "\u0987\u09a8\u09b8\u09cd\u099f\u09b2 \u0995\u09b0"
                negativeButton = "\u09ae\u09a4\u09be\u09ae\u09a4"
            }
            24 -> {
                title = "டிப்ஸ்"
                message = "நிரல் சிதைந்துள்ளது, Google Play இல் இருந்து பயன்பாட்டை மீண்டும் நிறுவவும்."
                positiveButton = "நிறுவு"
                negativeButton = "கருத்து"
            }
            25 -> {
                title = "Tip"
                message = "Program je poškozen, prosím přeinstalujte aplikaci z Google Play."
                positiveButton = "Instalovat"
                negativeButton = "Zpětnou vazbu"
            }
            // The negative button here is an escape sequence while the other strings are literal;
            // both forms compile to ordinary String values.
            26 -> {
                title = "توجه"
                message = "برنامه خراب است، لطفا نصب مجدد برنامه از Google Play."
                positiveButton = "نصب"
                negativeButton = "\u0628\u0627\u0632\u062e\u0648\u0631\u062f\u06cc"
            }
            27 -> {
                title = "แนะนำ"
                message = "โปรแกรมเสียหาย โปรดติดตั้งโปรแกรมจาก Google Play"
                positiveButton = "ติดตั้ง"
                negativeButton = "คำติชม"
            }
            else -> {
                title = "Tip"
                message = "Program corrupted, please reinstall the app from Google Play."
                positiveButton = "Install"
                negativeButton = "Feedback"
            }
        }
    }

    /**
     * Tries up to three ways of telling the user, each only if the previous one threw: first the
     * themed dialog, then the default-themed dialog, then a Toast.
     */
    override fun initData() {
        try {
            showDialog(true)
        } catch (e: Throwable) {
            // 带主题的弹框失败后，进行兜底操作
            try {
                // If this second attempt also throws, the user sees only the message text as a
                // long Toast, with no buttons and no listeners attached.
                showDialog(false)
            } catch (e: Throwable) {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * 展示崩溃提示的自定义弹框
     *
     * @param isTheme AlertDialog是否需要主题
     */
    fun showDialog(isTheme: Boolean) {
        // The themed builder passes R.style.Theme_CustomAlertDialog as the theme resource, while
        // the other builder uses the activity's default dialog theme. A failure in the first path
        // is what sends initData to the unthemed retry.
        val alertDialogBuilder =
            if (isTheme) AlertDialog.Builder(this, R.style.Theme_CustomAlertDialog) else AlertDialog.Builder(this)
        alertDialogBuilder.setTitle(title)
        alertDialogBuilder.setMessage(message)
        // Cancel is turned off so that back presses and touches outside the dialog do not dismiss
        // it. Key events still reach CrashKeyListener, which is set below.
        alertDialogBuilder.setCancelable(false)
        // What each button does is defined in CrashPositiveListener and CrashNegativeListener;
        // this method only wires them to the dialog with the current activity.
        alertDialogBuilder.setPositiveButton(positiveButton, CrashPositiveListener(this))
        alertDialogBuilder.setNegativeButton(negativeButton, CrashNegativeListener(this))
        alertDialogBuilder.setOnKeyListener(CrashKeyListener(this))
        alertDialogBuilder.create()
        alertDialogBuilder.show()
    }
}
