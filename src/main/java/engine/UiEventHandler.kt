/*
 * Provides function objects that serve as callbacks, each implementing a Kotlin function type and
 * doing its work in invoke. Most act on the activity or dialog they capture, keeping flags both in
 * an in-memory cache and in PreferenceStore, logging analytics events and moving slow work onto
 * coroutines. They share no state with one another.
 */
package engine

import app.util4.AnalyticsLogger
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import client.Client
import android.app.Dialog as CommonDialog
import ai.file.model.AiDocument as ScanDocument
import ai.file.model.AiFile
import app.crop.detect.ClickRouter
import app.sync.network.NetworkGate
import app.sync.network.DriveStatus
import events.ClientEvents
import app.actions.FeatureFlags
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.ocr.OcrResultCallback as OcrOptionsAction
import org.json.JSONObject
import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncRestoreActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.mark.EditWatermarkActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.ocr.OCRActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.result.ResultActivity
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugSubscribeActivity
import app.language.AppPreferences as PreferenceStore
import app.data.AccountCache
import app.data.AppSettings
import app.ai.document.AiDocumentComparator as TieBreakComparator
import app.ai.document.AiDocumentKeyComparator as TimeComparator
import app.sync.SyncManager
import app.sync.SyncRunPolicy
import utils.EventTracker

/**
 * As a completion callback it raises completedWithError only for a non-null throwable, so a normal
 * completion raises nothing.
 */
class UiEventHandler(private val client: Client) : (Throwable?) -> Unit {
	override fun invoke(throwable: Throwable?) {
		if (throwable != null) {
			client.monitor.raise(ClientEvents.completedWithError);
		}
	}
}

class UiEventHandler1(private val activity: SyncRestoreActivity) : (Boolean) -> Unit {
	override fun invoke(enable: Boolean) {
		// An unchanged value returns early, so a repeated toggle does not persist, log or start
		// and stop the restore again.
		if (enable == activity.autoRestoreEnabled) return;
		activity.autoRestoreEnabled = enable;
		val accountCache = AccountCache.getInstance(activity);
		// The in-memory cache and the preference stored under "b_diar" are updated together so
		// that both hold the same value.
		accountCache.autoRestoreCache = enable;
		PreferenceStore.get(accountCache.context).putBoolean("b_diar", enable);
		// For example, enable=true logs "restore_auto_click_open" and false logs
		// "restore_auto_click_close".
		val eventName = "restore_auto_click_" + (if (enable) "open" else "close");
		AnalyticsLogger.logSync(eventName);
		val adapter = activity.restorableFragment?.fileAdapter;
		if (adapter != null) {
			val items = adapter.items;
			if (!items.isEmpty()) {
				// The "payload_progress" payload asks bound rows for a partial rebind, starting at
				// position 1 and covering items.size rows.
				adapter.notifyItemRangeChanged(1, items.size, "payload_progress");
			}
		}
		if (enable) {
			// The message only informs the user; the restore is still launched below when the
			// network is not allowed.
			if (!NetworkGate.isActiveNetworkAllowed(activity, DriveStatus.RESTORE_UI)) {
				FeatureFlags.showMessage(activity.getString(2131952080));
			}
			// Both start and stop run on Dispatchers.IO inside the activity's lifecycle scope, so
			// that scope's cancellation also stops them.
			activity.lifecycleScope.launch(Dispatchers.IO) { activity.startAutoRestore() };
		} else {
			activity.lifecycleScope.launch(Dispatchers.IO) { activity.stopAutoRestore() };
		}
	}
}

class UiEventHandler2(private val context: Context) : (SyncRunPolicy) -> Unit {
	override fun invoke(policy: SyncRunPolicy) {
		// The run is launched on SyncManager.scope rather than a lifecycle scope, so it is not
		// tied to any screen.
		SyncManager.scope.launch { SyncManager.runWithOptions(context, policy) };
	}
}

class UiEventHandler3(private val activity: EditWatermarkActivity) : (ImageView) -> Unit {
	override fun invoke(imageView: ImageView) {
		AnalyticsLogger.logToolsUse();
		val appPrefs = AppSettings.get(activity);
		appPrefs.watermarkFlagCache = false;
		PreferenceStore.get(appPrefs.context).putBoolean("if_ac", false);
		// Each field that differs between the original and the edited watermark logs its own
		// event, and the save event below is logged in every case.
		if (activity.originalWatermarkData.text != activity.watermarkData.text) {
			AnalyticsLogger.logWatermark("wtmk_edit_text");
		}
		if (activity.originalWatermarkData.size != activity.watermarkData.size) {
			AnalyticsLogger.logWatermark("wtmk_edit_size");
		}
		if (activity.originalWatermarkData.color != activity.watermarkData.color) {
			AnalyticsLogger.logWatermark("wtmk_edit_color");
		}
		if (activity.originalWatermarkData.transparency() != activity.watermarkData.transparency()) {
			AnalyticsLogger.logWatermark("wtmk_edit_transparency");
		}
		AnalyticsLogger.logWatermark("wtmk_edit_save");
		val savedSettings = AppSettings.get(activity);
		val watermark = activity.watermarkData;
		// The watermark is cached in memory and also persisted under "ps_wd" as JSON holding text,
		// size and color.
		savedSettings.watermarkCache = watermark;
		val preferenceStore = PreferenceStore.get(savedSettings.context);
		val json = JSONObject();
		json.put("js_t", watermark.text);
		json.put("ji_s", watermark.size);
		json.put("ji_c", watermark.color);
		preferenceStore.putString("ps_wd", json.toString());
		activity.setResult(299);
		activity.finish();
	}
}

class UiEventHandler4(private val activity: OCRActivity) : (View) -> Unit {
	override fun invoke(view: View) {
		val currentActionData = activity.ocrItem;
		val ocrResult = currentActionData?.ocrResult;
		// Manual text wins over detected text, and an empty string is the fallback; result is null
		// only when there is no OCR item. For example, manualText null with detectText "abc" gives
		// "abc".
		val result = if (currentActionData != null) {
			ocrResult?.manualText ?: ocrResult?.detectText ?: ""
		} else null;
		// Blank text opens nothing, and the sheet is invoked only when sourceItem and ocrItem are
		// both non-null.
		if (result != null && !result.isBlank()) {
			val bitmap = activity.sourceItem;
			val actionData = activity.ocrItem;
			val optionsSheet = OcrOptionsAction(activity, result);
			if (bitmap != null && actionData != null) {
				optionsSheet.invoke(bitmap, actionData);
			}
		}
	}
}

class UiEventHandler5(private val pagesByDocument: LinkedHashMap<Any?, Any?>) : (ScanDocument) -> ScanDocument {
	override fun invoke(doc: ScanDocument): ScanDocument {
		@Suppress("UNCHECKED_CAST")
		val pageScans = (pagesByDocument[doc.id] as List<AiFile>?) ?: emptyList();
		// sortedWith returns a new list, so the pages stored in the map keep their order and only
		// the copied document holds the sorted ArrayList.
		return doc.copy(aiFileList = ArrayList(pageScans.sortedWith(TieBreakComparator(TimeComparator()))));
	}
}

class UiEventHandler6(private val activity: ResultActivity) : (View) -> Unit {
	override fun invoke(view: View) {
		// The click goes through ClickRouter first, and the done-click event is logged afterwards.
		ClickRouter(activity, 6).invoke(view);
		EventTracker.log("result", "result_done_click");
	}
}

class UiEventHandler7(private val dialog: CommonDialog) : (View) -> Unit {
	override fun invoke(it: View) {
		dialog.dismiss();
	}
}

class UiEventHandler8(private val activity: DebugSubscribeActivity) : (View) -> Unit {
	override fun invoke(view: View) {
		val errorStr = activity.getString(2131951878);
		val toast = Toast(activity);
		// The custom layout is inflated without a parent and used as the toast's own view, with
		// the string resource placed into its text field.
		val view_1 = LayoutInflater.from(activity).inflate(2131558892, null, false);
		view_1.findViewById<AppCompatTextView>(2131363440).setText(errorStr);
		toast.setView(view_1);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(80, 0, activity.getResources().getDimension(2131165480).toInt());
		toast.show();
	}
}
