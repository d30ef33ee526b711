/*
 * A no-argument callback that switches on a kind fixed at construction and casts the stored target
 * to the type its branch expects. Kind 0 continues a restore list fragment, kind 1 trims an empty
 * first and last string from a list, kind 2 finds the watermark text field, and any other kind
 * delegates to a static helper.
 */
package restore;

import android.widget.EditText;

import com.inmobi.media.vf_2;

import java.util.ArrayList;

import pdf.scanner.scannerapp.free.pdfscanner.R;
import pdf.scanner.scannerapp.free.pdfscanner.process.mark.EditWatermarkActivity;

import kotlin.Unit;

import collections.CollectionUtils;
import collections.CollectionUtils2;
import collections.EmptyList;

import app.ui.callbacks2.NoArgFunction;

public final class TextLambda implements NoArgFunction {

    public final int kind;
    public final Object target;

    public TextLambda(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        Object obj = this.target;
        switch (kind) {
            case 0:
                ((RestoreListFragment) obj).proceed();
                return Unit.INSTANCE;
            case 1:
                ArrayList arrayList = (ArrayList) obj;
                if (arrayList.isEmpty()) {
                    return EmptyList.INSTANCE;
                }
                // Drop a leading and a trailing empty entry
                boolean dropFirst = false;
                boolean firstEmpty = ((CharSequence) CollectionUtils2.first(arrayList)).length() == 0;
                // The first entry is dropped only when another follows, so [""] gives an empty
                // result through the end index, while ["", "a", ""] gives ["a"].
                if (firstEmpty && arrayList.size() > 1) {
                    dropFirst = true;
                }
                int i = dropFirst ? 1 : 0;
                // The end is the last index when the last entry is empty, otherwise the size. The
                // result is a subList view over the same list, not a copy.
                int size = ((CharSequence) CollectionUtils2.last(arrayList)).length() == 0 ? CollectionUtils.lastIndex(arrayList) : 1 + CollectionUtils.lastIndex(arrayList);
                return arrayList.subList(i, size);
            case 2:
                int i2 = EditWatermarkActivity.classInitMarker;
                return (EditText) ((EditWatermarkActivity) obj).findViewById(R.id.text_edt__add_water_mark);
            default:
                return vf_2.b((vf_2) obj);

        }
    }

}
