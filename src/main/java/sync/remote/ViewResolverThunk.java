/*
 * Deferred lookup whose kind chooses how target becomes a value: a description of a SyncItem, a
 * binding of a BindingSource under its own key, a delegated call, or a view found in a
 * SignatureActivity.
 */
package sync.remote;

import com.inmobi.media.Md_2;
import com.inmobi.media.yd_2;

import app.binding.BindingSource;
import app.buffer.BufferBindings;
import app.sync8.SyncItem;
import app.ui.callbacks2.NoArgFunction;
import pdf.scanner.scannerapp.free.pdfscanner.process.sign.SignatureActivity;

public final class ViewResolverThunk implements NoArgFunction {
    public final int kind;
    public final Object target;

    public ViewResolverThunk(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        Object target = this.target;
        switch (this.kind) {
            case 0:
                return RemoteItemDescriptionKt.describeRemoteItem((SyncItem) target);
            case 1:
                BindingSource source = (BindingSource) target;
                // The source supplies both arguments, so the binding is always made under
                // source.key.
                return BufferBindings.bind(source, source.key);
            case 2:
                return yd_2.a((Md_2) target);
            default:
                int i = SignatureActivity.NO_VALUE;
                // findViewById returns null when the activity's layout has no view with this id,
                // and that null is returned as is.
                return ((SignatureActivity) target).findViewById(2131362601);
        }
    }
}
