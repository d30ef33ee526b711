// Stand-in for the zoomable image view (com.github.chrisbanes:PhotoView, renamed here), which is not served:
// an image view that shows the whole picture fitted; pinch zoom is not part of it.
package androidx.appcompat.widget.a;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
    public PhotoView(Context context) { this(context, null); }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
