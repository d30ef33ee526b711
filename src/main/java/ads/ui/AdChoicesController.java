/*
 * Turns an ad's AdChoices options into a dialog menu and reacts to what the user picks. show
 * builds an ActionMenu and an AdChoicesView from the option list, adds a chevron close button,
 * fills a list adapter with an optional title row and action rows, and opens an AdChoicesDialog.
 * The view reports clicks back through onAction, which finds the matching option, posts a tracking
 * event, then copies text, opens a URL or notifies the host, and calls dismiss. The menu field is
 * the only showing state: show sets it and dismiss clears it.
 */
package ads.ui;

import adchoices.ActionListener;
import adchoices.AdChoicesAction;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageButton;

import config.AdConfig;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import listeners.DispatchingClickListener;
import app.join.AdLog;

/**
 * Receives action clicks from the view through a weak reference set in show, so the view does not
 * keep the controller alive.
 */
public final class AdChoicesController implements ActionListener {
    public final AdChoicesOptions options;
    /**
     * Held weakly and set only by show; until show runs, onAction has no context and only logs.
     */
    public WeakReference<Context> contextRef;
    public ActionMenu menu;
    /**
     * Optional host callback; onAction calls its onClose only for options flagged closesMenu.
     */
    public AdChoicesHost.MenuCallback menuListener;

    public AdChoicesController(AdChoicesOptions options, AdConfig adConfig) {
        this.options = options;
    }

    /**
     * Paths that find a matching option end in dismiss; an empty action list or an unmatched
     * action returns with the dialog still open.
     */
    @Override
    public final void onAction(AdChoicesAction action) {
        // type 1 is the close action
        if (action.type == 1) {
            dismiss();
            return;
        }

        if (contextRef != null) {
            Context context = contextRef.get();
            if (context != null) {
                // The action list is built from optionList once and cached on options, so show and
                // onAction share the same list.
                List<AdChoicesAction> actions = options.actions;
                if (actions == null) {
                    actions = AdChoicesOptions.collectActions(options.optionList);
                    options.actions = actions;
                }
                if (actions.isEmpty()) {
                    AdLog.debug(null, "AdChoicesOptionsController: there are no menuActions, can't process action click");
                    return;
                }
                AdChoicesOptions.AdChoicesOption adChoicesOption = null;
                // Matches by reference, so the clicked action must be the very object held by the
                // option, not an equal copy.
                for (AdChoicesOptions.AdChoicesOption option : options.optionList) {
                    if (option.action == action) {
                        adChoicesOption = option;
                        break;
                    }
                }
                if (adChoicesOption == null) {
                    AdLog.debug(null, "AdChoicesOptionsController: can't obtain option by menu action.");
                    return;
                }
                String eventName = adChoicesOption.eventName;
                if (!TextUtils.isEmpty(eventName)) {
                    // Tracking runs on the session's worker handler with the click time captured
                    // here; with no session instance the click is not tracked.
                    EventTracker.Session session = EventTracker.instance;
                    if (session != null && !TextUtils.isEmpty(eventName)) {
                        long currentTimeMillis = System.currentTimeMillis();
                        TrackEventTask task = new TrackEventTask(session, eventName, currentTimeMillis);
                        Handler handler = session.worker.handler;
                        handler.post(task);
                    }
                }

                // A copy option with no copyText still dismisses the menu, and it skips URL
                // navigation and the onClose callback.
                if (adChoicesOption.action.key.equals("copy")) {
                    if (adChoicesOption.copyText != null) {
                        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("copied id", adChoicesOption.copyText);
                        clipboardManager.setPrimaryClip(clip);
                    }
                    dismiss();
                    return;
                }
                if (!TextUtils.isEmpty(adChoicesOption.url)) {
                    AdNavigator.navigate(adChoicesOption.url, null, null, null, context);
                }
                // Runs after navigation, so a host reacting to onClose does so after the URL was
                // handed off.
                if (adChoicesOption.closesMenu && menuListener != null) {
                    menuListener.onClose();
                }
                dismiss();
                return;
            }
        }
        AdLog.debug(null, "AdChoicesOptionsController: there is no context, can't process action click");
    }

    /**
     * Needs a non-empty action list; with none it returns before touching menu or contextRef, so
     * isShowing stays as it was.
     */
    public final void show(Context context) {
        List<AdChoicesAction> actions = options.actions;
        if (actions == null) {
            actions = AdChoicesOptions.collectActions(options.optionList);
            options.actions = actions;
        }
        if (actions.isEmpty()) {
            return;
        }
        // menu is set before the checks below, and only dismiss clears it.
        ActionMenu actionMenu = new ActionMenu();
        this.menu = actionMenu;
        this.contextRef = new WeakReference<>(context);
        String title = options.title;
        if (title != null) {
            try {
                actionMenu.title = title;
            } catch (Throwable e) {
                if (!(e instanceof AbstractMethodError)
                        || e.getStackTrace().length != new Exception().getStackTrace().length) {
                    AdLog.error(null, "Unexpected exception: " + e.getMessage());
                }
            }
        }
        for (AdChoicesAction action : actions) {
            actionMenu.actions.add(action);
        }
        actionMenu.listenerRef = new WeakReference<>(this);

        ArrayList<AdChoicesAction> menuActions = actionMenu.actions;
        if (menuActions.isEmpty()) {
            AdLog.debug(null, "AdChoicesOptionMenu: there are no actions, can't present.");
            return;
        }
        if (actionMenu.listenerRef == null) {
            AdLog.debug(null, "AdChoicesOptionMenu: there is no listener, can't present");
            return;
        }
        AdChoicesView view = new AdChoicesView(context, menuActions, actionMenu.title, actionMenu.listenerRef);
        actionMenu.viewRef = new WeakReference<>(view);
        ArrayList<AdChoicesAction> viewActions = view.actions;
        // a single close action alone gives nothing to show
        if (!viewActions.isEmpty() && (viewActions.size() != 1 || viewActions.get(0).type != 1)) {
            // the first action of a non-zero type becomes the close button
            for (AdChoicesAction action : viewActions) {
                if (action.type == 0) {
                    continue;
                }
                // Example: with actions of types 0, 2 and 1 in that order, the type-2 action
                // becomes closeAction and leaves the row list, so only the type-0 and type-1
                // actions become rows.
                view.closeAction = action;
                DispatchingClickListener clickListener = new DispatchingClickListener(1, view, action);
                Context viewContext = view.getContext();
                ImageButton button = new ImageButton(viewContext);
                Bitmap.Config config = Bitmap.Config.ARGB_8888;
                // The icon is a 20dp square drawn with a 2dp stroke; if dpToPx returns 3, the
                // bitmap is 60 by 60 pixels and the chevron runs from (3,21) through (30,42) to
                // (57,21).
                int dp = ViewUtils.dpToPx(1, viewContext);
                int iconSize = dp * 20;
                Bitmap bitmap = Bitmap.createBitmap(iconSize, iconSize, config);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                paint.setStrokeWidth(dp * 2);
                paint.setAntiAlias(true);
                paint.setColor(-5131855);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStyle(Paint.Style.STROKE);
                // downward chevron
                Path path = new Path();
                path.setFillType(Path.FillType.EVEN_ODD);
                float arrowY = dp * 7;
                path.moveTo(dp, arrowY);
                path.lineTo(dp * 10, dp * 14);
                path.lineTo(dp * 19, arrowY);
                canvas.drawPath(path, paint);
                button.setImageBitmap(bitmap);
                ViewUtils.setPressedColors(-1, -3158065, button);
                button.setOnClickListener(clickListener);
                view.closeButton = button;
                view.addView(button);
                // Clicks on the view itself dispatch the same close action as the button.
                view.setOnClickListener(clickListener);
                break;
            }
            AdChoicesAction closeAction = view.closeAction;
            if (closeAction != null) {
                viewActions.remove(closeAction);
            }
            // The title row, when present, is the first row, ahead of the action rows in their
            // list order.
            ArrayList items = new ArrayList<>();
            String viewTitle = view.title;
            if (viewTitle != null) {
                items.add(new AdChoicesView.TitleItem(viewTitle));
            }
            for (AdChoicesAction action : viewActions) {
                items.add(new AdChoicesView.ActionItem(action));
            }
            AdChoicesView.ItemsAdapter adapter = new AdChoicesView.ItemsAdapter(items, view.listener);
            view.listView.setAdapter(adapter);
            // If the dialog can't be created or shown, the error is logged and the view is
            // dismissed instead of the exception propagating.
            try {
                Context viewContext = view.getContext();
                AdChoicesDialog dialog = new AdChoicesDialog(view, viewContext);
                view.dialogRef = new WeakReference<>(dialog);
                dialog.show();
                return;
            } catch (Throwable e) {
                e.printStackTrace();
                AdLog.error(null, "AdChoicesOptionsController: Unable to start adchoices dialog");
                view.dismiss();
                return;
            }
        }
        AdLog.debug(null, "AdChoicesOptionsView: there are no actions. Can't open dialog");
    }

    /**
     * Closes the dialog when it is still reachable through the weak references, and clears menu
     * whenever there was one, even if the view or dialog is already gone.
     */
    public final void dismiss() {
        ActionMenu actionMenu = menu;
        if (actionMenu == null) {
            return;
        }
        WeakReference<AdChoicesView> viewRef = actionMenu.viewRef;
        if (viewRef == null) {
            AdLog.debug(null, "AdChoicesOptionMenu: can't dismiss not existing view");
        } else {
            AdChoicesView view = viewRef.get();
            if (view == null) {
                AdLog.debug(null, "AdChoicesOptionMenu: can't dismiss not existing or garbage-collected view");
            } else {
                WeakReference<AdChoicesDialog> dialogRef = view.dialogRef;
                if (dialogRef != null) {
                    AdChoicesDialog dialog = dialogRef.get();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }
        }
        this.menu = null;
    }

    /**
     * Reflects only whether menu is set, not whether the dialog is actually on screen.
     */
    public final boolean isShowing() {
        return menu != null;
    }
}
