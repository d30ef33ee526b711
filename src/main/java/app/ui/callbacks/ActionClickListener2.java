/*
 * Dispatches a view click to one of four behaviours, chosen by the integer action code given at
 * construction, and casts target to the type that code expects. Code 0 handles a row click in a
 * d_2 dialog by adapter position. Code 1 records a crop-history entry in CropActivity. Code 2
 * switches FileSearchActivity to search tag 3 and reruns the search. Any other code forwards a
 * long-press-reorder debug type to an AdManagerBanner listener. A target of the wrong type fails
 * with ClassCastException on click, not at construction.
 */
package app.ui.callbacks;

import android.view.View;

import java.util.ArrayList;

import ai.file.model.AiFile;
import analytics.EventLogger;
import app.crop.detect.AdjustData;
import app.editdata.CropData;
import app.util4.AnalyticsLogger;

import pdf.scanner.scannerapp.free.pdfscanner.process.crop.CropActivity;
import pdf.scanner.scannerapp.free.pdfscanner.process.function.search.FileSearchActivity;
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.AdManagerBanner;

public final class ActionClickListener2 implements View.OnClickListener {
    public final int action;
    public final Object target;

    /**
     * The argument order is (target, code), the reverse of the field order above.
     */
    public ActionClickListener2(Object obj, int type) {
        this.action = type;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                com.google.android.exoplayer2.ui.d_2.f_2 holder = (com.google.android.exoplayer2.ui.d_2.f_2) target;
                int position = holder.getAdapterPosition();
                com.google.android.exoplayer2.ui.d_2 dialog = holder.this$0;
                View anchor = dialog.z;
                // Position 0 calls d with g and position 1 calls d with i, both passing the
                // dialog's z view; any other position, negative ones included, dismisses k.
                if (position == 0) {
                    // getClass() throws NullPointerException if z is null, so d is not reached
                    // with a null anchor.
                    anchor.getClass();
                    dialog.d(dialog.g, anchor);
                } else if (position == 1) {
                    anchor.getClass();
                    dialog.d(dialog.i, anchor);
                } else {
                    dialog.k.dismiss();
                }
                break;
            }
            case 1: {
                CropActivity activity = (CropActivity) target;
                activity.initHistory();
                activity.setCurrentChecked(true);
                AiFile page = activity.getCurrentPage();
                // The history gets an entry only when a current page exists; the analytics event
                // below is logged either way.
                if (page != null) {
                    ArrayList<Float> defaultPoints = CropData.defaultPoints;
                    ArrayList list = CropData.CropDataUtils.INSTANCE.getCropPoints(page);
                    activity.pushHistory(true, new AdjustData(list, null));
                }
                AnalyticsLogger.instance.getClass();
                EventLogger.logEvent("crop", "crop_right_click");
                break;
            }
            case 2: {
                // Tag 3 is stored before the view update and performSearch run.
                Integer targetTag = 3;
                FileSearchActivity activity = (FileSearchActivity) target;
                activity.setSearchTag(targetTag);
                activity.updateSearchTag();
                activity.performSearch();
                AnalyticsLogger.instance.getClass();
                EventLogger.logEvent("home", "home_search_ocr_click");
                break;
            }
            // Every action code other than 0 to 2 expects an AdManagerBanner. When there is no guide
            // controller the click does nothing.
            default: {
                AdManagerBanner.DebugTypeListener controller = ((AdManagerBanner) target).getListener();
                if (controller != null) {
                    controller.onDebugTypeSelected(AdManagerBanner.DebugType.SHOW_LONG_PRESS_TO_REORDER);
                }
                break;
            }
        }
    }
}
