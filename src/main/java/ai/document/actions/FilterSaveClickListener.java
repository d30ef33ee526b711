/*
 * Handles two kinds of click. Kind 0 tells a folder menu's listener to create a folder and then
 * closes the popup. Any other kind saves what was typed into a TextInputFragment. A non-empty
 * entry is stored in preferences, wrapped in a ThumbnailEntry and put into the FilterActivity's
 * idCardResults map, keyed by relative path, for every page or only the current one, and then the
 * pager adapter redraws. The fragment is dismissed in every case, and unless its checkbox is
 * hidden, the checkbox state is saved too.
 */
package ai.document.actions;

import android.graphics.Color;
import android.text.Editable;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.CompoundButton;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;

import ai.file.model.AiFile;

import app.data.AppSettings;
import app.filter.ui.FilterActivityHolder;
import app.filter.ui.TextInputFragment;
import app.language.AppPreferences;
import app.text.StringUtils;
import app.thumbnail.ThumbnailEntry;

import pdf.scanner.scannerapp.free.pdfscanner.process.file.FolderMoreMenu;
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity;

public final class FilterSaveClickListener implements View.OnClickListener {
    public final int kind;
    /**
     * Kind 0 expects a FolderMoreMenu here. Other kinds expect a TextInputFragment.
     */
    public final Object first;
    /**
     * Kind 0 expects the PopupWindow to dismiss. Other kinds expect the FragmentActivity used to
     * look up AppSettings.
     */
    public final Object second;

    public FilterSaveClickListener(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(View view) {
        Object second = this.second;
        Object first = this.first;
        switch (kind) {
            case 0:
                ((FolderMoreMenu) first).listener.onCreateFolder();
                ((PopupWindow) second).dismiss();
                return;
            default:
                {
                    TextInputFragment fragment = (TextInputFragment) first;
                    AppCompatEditText inputField = fragment.inputField;
                    Editable text;
                    String rawText;
                    String inputText;
                    // If any link in the chain is missing (no field, no Editable, or a null
                    // string), the value falls back to an empty string, so the length check below
                    // treats it as no input.
                    if (inputField == null || (text = inputField.getText()) == null || (rawText = text.toString()) == null
                            || (inputText = StringUtils.trim(rawText).toString()) == null) {
                        inputText = "";
                    }
                    int length = inputText.length();
                    AppPreferences.InstanceProvider prefsFactory = AppPreferences.factory;
                    AppSettings.Factory settingsFactory = AppSettings.FACTORY;
                    boolean checkedValue = false;
                    // Empty input stores nothing and changes no page, but the fragment is still
                    // dismissed and the checkbox state still saved below.
                    if (length > 0) {
                        FilterActivityHolder holder = fragment.listener;
                        // Without a listener there is no activity to update, so the text is not
                        // stored either.
                        if (holder != null) {
                            CompoundButton checkBox = fragment.checkBox;
                            // A missing checkbox counts as unchecked, so the entry goes to the
                            // current page only.
                            boolean checked = checkBox != null ? checkBox.isChecked() : false;
                            FilterActivity activity = holder.activity;
                            // The text is stored before any page changes, so it is kept even when
                            // there is no current file.
                            AppPreferences.putString2(prefsFactory.getInstance(settingsFactory.getInstance(activity).getAppContext()), "ps_licwt", inputText);
                            // One ThumbnailEntry instance is shared by every page it is put on.
                            // The size factor and the colour are fixed, and parseColor reads the
                            // hex string as alpha, red, green, blue.
                            ThumbnailEntry entry = new ThumbnailEntry(inputText, 0.038F, Color.parseColor("#3389929D"));
                            if (checked) {
                                // Apply the entry to every page
                                int size = activity.pageFiles.size();
                                // Keys are relative paths, so a put replaces any entry already
                                // held for that page, and pages with equal paths share one slot.
                                for (int i = 0; i < size; i++) {
                                    String key = activity.pageFiles.get(i).getRelativePath();
                                    activity.idCardResults.put(key, entry);
                                }
                                RecyclerView.Adapter adapter = activity.pagerAdapter;
                                if (adapter != null) {
                                    // The whole list redraws because any page may have changed.
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                PathInterpolator interpolator = FilterActivity.easeInOutInterpolator;
                                AiFile currentFile = activity.getCurrentFile();
                                // With no current file or a null path, the map is left unchanged,
                                // but the current item is still redrawn below.
                                if (currentFile != null) {
                                    String key = currentFile.getRelativePath();
                                    if (key != null) {
                                        activity.idCardResults.put(key, entry);
                                    }
                                }
                                RecyclerView.Adapter adapter = activity.pagerAdapter;
                                if (adapter != null) {
                                    // Only the current pager position redraws, since only its
                                    // entry could have changed.
                                    adapter.notifyItemChanged(activity.currentPage);
                                }
                            }
                            PathInterpolator interpolator = FilterActivity.easeInOutInterpolator;
                            // Runs after the map update in both branches.
                            activity.updateRemoveText();
                        }
                    }
                    fragment.dismissAllowingStateLoss();
                    if (!fragment.checkBoxHidden) {
                        // Here second must be a FragmentActivity. The value saved is the checkbox
                        // state, or false when the checkbox is null.
                        AppSettings settings = settingsFactory.getInstance((androidx.fragment.app.FragmentActivity) second);
                        CompoundButton checkBox = fragment.checkBox;
                        if (checkBox != null) {
                            checkedValue = checkBox.isChecked();
                        }
                        // The in-memory flag and the stored preference get the same value, so the
                        // two agree after each save.
                        settings.flagI = checkedValue;
                        AppPreferences.putBoolean2(prefsFactory.getInstance(settings.getAppContext()), "pb_is_aw_aa", checkedValue);
                    }
                    return;
                }
        }
    }
}
