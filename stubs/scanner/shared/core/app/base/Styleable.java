// Stand-in for the styleable table of the maker's shared core library (scanner.shared.core.app.base).
// RadarView's attributes are declared in the app's res/values/attrs_capture.xml; this names their array.
package scanner.shared.core.app.base;

import pdf.scanner.scannerapp.free.pdfscanner.R;

public final class Styleable {
    /** 0 the centre size (dimension), 1 the ring colour, 2 start on its own, 3 ring count, 4 the step per frame. */
    public static final int[] radar_view = R.styleable.radar_view;

    private Styleable() {
    }
}
