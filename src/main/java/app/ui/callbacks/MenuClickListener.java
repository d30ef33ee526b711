/*
 * Handles a click with one of four behaviours picked by the constructor's action code. Code 0
 * takes the d_2 dialog from an i_2 target, rebuilds h0's parameters with renderer type 3 and all
 * overrides cleared, and dismisses k. It does nothing if h0 is null. Code 1 steps up one folder in
 * MoveMelbeNoActivity, or finishes the activity at the root. Code 2 sets search tag 4 and reruns
 * the search. Any other code forwards the crop-guide debug type.
 */
package app.ui.callbacks;

import android.view.View;

import java.util.Stack;

import ai.file.model.MelbeNo;
import analytics.EventLogger;
import app.format.TrackSelector;
import app.player.TrackSelectionParameters;
import app.util4.AnalyticsLogger;

import pdf.scanner.scannerapp.free.pdfscanner.process.function.move.MoveMelbeNoActivity;
import pdf.scanner.scannerapp.free.pdfscanner.process.function.search.FileSearchActivity;
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.AdManagerBanner;

/**
 * Each action code requires its own target type, cast on click. Codes outside 0 to 2 fall to the
 * AdManagerBanner guide branch.
 */
public final class MenuClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;

    public MenuClickListener(Object obj, int type) {
        this.action = type;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                com.google.android.exoplayer2.ui.d_2 dialog = ((com.google.android.exoplayer2.ui.d_2.i_2) target).this$0$;
                TrackSelector trackSelector = dialog.h0;
                // With no selector the dialog stays open; it is dismissed only after the new
                // parameters are set.
                if (trackSelector != null) {
                    TrackSelectionParameters newParams =
                            trackSelector.getParameters().buildUpon()
                                    .setRendererType(3).clearOverrides().build();
                    dialog.h0.setParameters(newParams);
                    dialog.k.dismiss();
                    break;
                }
                break;
            }
            case 1: {
                final int DEFAULT_FLAG = MoveMelbeNoActivity.DEFAULT_FLAG;
                MoveMelbeNoActivity activity = (MoveMelbeNoActivity) target;
                Stack<MelbeNo> stack = activity.getFolderStack();
                // Example: the stack [root, A, B] pops B and redraws showing A; a stack of size 1
                // or 0 finishes the activity, so the last entry is not popped.
                if (stack.size() > 1) {
                    stack.pop();
                    activity.updateViews();
                    break;
                }
                activity.finish();
                break;
            }
            case 2: {
                // Tag 4 is stored before the view update and the search, so the search runs after
                // the tag changes.
                Integer targetTag = 4;
                FileSearchActivity activity = (FileSearchActivity) target;
                activity.setSearchTag(targetTag);
                activity.updateSearchTag();
                activity.performSearch();
                AnalyticsLogger.INSTANCE.getInstance().getClass();
                EventLogger.logEvent("home", "home_search_notes_click");
                break;
            }
            default: {
                AdManagerBanner.DebugTypeListener controller = ((AdManagerBanner) target).getListener();
                if (controller != null) {
                    controller.onDebugTypeSelected(AdManagerBanner.DebugType.SHOW_CROP_GUIDE);
                }
                break;
            }
        }
    }
}
