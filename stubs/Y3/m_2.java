// Stand-in for Coil's request Options (minified as Y3.m_2), which the app does not ship; the mappers in
// app/mapper only read its context (field a).
package Y3;

import android.content.Context;

public class m_2 {
    public final Context a;

    public m_2(Context a) {
        this.a = a;
    }
}
