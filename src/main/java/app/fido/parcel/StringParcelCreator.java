/*
 * Recreates a zzat from a Parcel that holds a single string. The string is read and passed to
 * zzat.a, and a zzas thrown there is rethrown unchecked because createFromParcel cannot throw
 * checked exceptions.
 */
package app.fido.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.fido.fido2.api.common.zzas;
import com.google.android.gms.fido.fido2.api.common.zzat;

public final class StringParcelCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        String readString = parcel.readString();
        try {
            return zzat.a(readString);
        } catch (zzas e) {
            throw new RuntimeException(e);
        }
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int i) {
        // Typed as zzat[] so that it matches the objects created above.
        return new zzat[i];
    }
}
