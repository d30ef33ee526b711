/*
 * Keeps the four crop corners in the drawable's own pixels and maps them through the image matrix
 * plus padding to draw them and to hit-test touches; moves are mapped back through the inverse
 * matrix. Percent corners given before a bitmap exists are held and applied when setImageBitmap
 * runs; with none held, a new bitmap gets the whole-page frame. A press grabs the nearest corner
 * within three handle radii. Each move clamps that corner to the drawable's bounds, and the
 * listener gets the percent corners only when the finger lifts or the gesture is cancelled.
 */
package androidx.appcompat.widget.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The crop page: shows the page fitted into the view and a four-corner frame with a handle on each
 * corner that the user drags. Corners are kept in drawable pixels, clockwise from top-left
 * (top-left, top-right, bottom-right, bottom-left); the percent form is the pages' CropData order
 * (x,y of top-left, top-right, bottom-left, bottom-right).
 */
public class CropImageView extends AppCompatImageView {

    public interface OnCropPointChangeListener {
        void onCropPointChanged(List<Float> percentPoints);
    }

    /** The corners in drawable pixels, clockwise from top-left; null until a bitmap is set. */
    public Point[] z;
    /**
     * The last list passed to setCropPointsOnPercent; it is returned while no pixel corners exist.
     */
    private List<Float> pendingPercent;
    private OnCropPointChangeListener listener;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix drawMatrix = new Matrix();
    private final Matrix inverse = new Matrix();
    /**
     * Index into z of the corner being dragged, or -1 when no drag is in progress.
     */
    private int dragging = -1;
    /**
     * The drawn handle size; a touch grabs a corner within three times this distance.
     */
    private final float handleRadius;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // updateMatrix reads getImageMatrix, which under FIT_CENTER scales the drawable evenly and
        // centres it.
        setScaleType(ScaleType.FIT_CENTER);
        float density = context.getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        linePaint.setColor(Color.rgb(0x2f, 0x80, 0xed));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        handlePaint.setColor(Color.WHITE);
        handlePaint.setStyle(Paint.Style.FILL);
    }

    public Bitmap getBitmap() {
        Drawable d = getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    public void setOnCropPointChangeListener(OnCropPointChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Corners are built only when none exist, so a later bitmap keeps the corners already set.
        if (bm != null && (z == null || z.length != 4)) {
            setCropPointsOnPercent(pendingPercent != null ? pendingPercent : wholePage());
        }
    }

    private static List<Float> wholePage() {
        List<Float> l = new ArrayList<>();
        float[] v = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
        for (float f : v) l.add(f);
        return l;
    }

    /** Sets the corners from 8 fractions of the drawable (top-left, top-right, bottom-left, bottom-right). */
    public void setCropPointsOnPercent(List<Float> percent) {
        // Stored before the checks, so a call made before any drawable is set is applied later by
        // setImageBitmap.
        pendingPercent = percent;
        Drawable d = getDrawable();
        if (d == null || percent == null || percent.size() != 8) {
            invalidate();
            return;
        }
        // Fractions are scaled and truncated: 0.5 on a width of 1001 gives x = 500.
        int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
        Point tl = new Point((int) (percent.get(0) * w), (int) (percent.get(1) * h));
        Point tr = new Point((int) (percent.get(2) * w), (int) (percent.get(3) * h));
        Point bl = new Point((int) (percent.get(4) * w), (int) (percent.get(5) * h));
        Point br = new Point((int) (percent.get(6) * w), (int) (percent.get(7) * h));
        // The list order (tl, tr, bl, br) is swapped here to clockwise order, so that drawing the
        // path goes round the frame.
        z = new Point[]{tl, tr, br, bl};
        invalidate();
    }

    /** The corners as 8 fractions of the drawable, in CropData order; null without a drawable. */
    public List<Float> getCropPointsOnPercent() {
        Drawable d = getDrawable();
        // Before corners exist this returns whatever percent list was stored, which may be null.
        if (d == null || z == null || z.length != 4) return pendingPercent;
        float w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
        // Undoes the clockwise order: the result is tl, tr, bl, br, as setCropPointsOnPercent
        // expects.
        Point[] order = {z[0], z[1], z[3], z[2]};
        List<Float> out = new ArrayList<>();
        for (Point p : order) {
            // Each value is clamped to 0..1; for example x = 1200 on a width of 1000 gives 1.0.
            out.add(Math.max(0f, Math.min(1f, p.x / w)));
            out.add(Math.max(0f, Math.min(1f, p.y / h)));
        }
        return out;
    }

    private void updateMatrix() {
        drawMatrix.set(getImageMatrix());
        // The image matrix leaves out padding, but the content is drawn offset by it, so view
        // coordinates need this shift.
        drawMatrix.postTranslate(getPaddingLeft(), getPaddingTop());
        // The inverse turns touch positions back into drawable pixels during a drag.
        drawMatrix.invert(inverse);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (z == null || z.length != 4 || getDrawable() == null) return;
        updateMatrix();
        float[] pts = new float[8];
        for (int i = 0; i < 4; i++) {
            pts[i * 2] = z[i].x;
            pts[i * 2 + 1] = z[i].y;
        }
        drawMatrix.mapPoints(pts);
        Path path = new Path();
        path.moveTo(pts[0], pts[1]);
        for (int i = 1; i < 4; i++) path.lineTo(pts[i * 2], pts[i * 2 + 1]);
        path.close();
        canvas.drawPath(path, linePaint);
        // Each handle is filled white and then outlined with the line paint.
        for (int i = 0; i < 4; i++) {
            canvas.drawCircle(pts[i * 2], pts[i * 2 + 1], handleRadius, handlePaint);
            canvas.drawCircle(pts[i * 2], pts[i * 2 + 1], handleRadius, linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without corners, touches get the image view's default handling.
        if (z == null || z.length != 4 || getDrawable() == null) return super.onTouchEvent(event);
        updateMatrix();
        float[] p = {event.getX(), event.getY()};
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float best = Float.MAX_VALUE;
                dragging = -1;
                for (int i = 0; i < 4; i++) {
                    float[] c = {z[i].x, z[i].y};
                    drawMatrix.mapPoints(c);
                    float dist = (float) Math.hypot(c[0] - p[0], c[1] - p[1]);
                    // With a density of 2 the radius is 24 px, so a press within 72 px grabs a
                    // corner; the nearest one wins.
                    if (dist < handleRadius * 3 && dist < best) {
                        best = dist;
                        dragging = i;
                    }
                }
                // Stops a scrolling parent from taking over the gesture while a corner is held.
                if (dragging >= 0 && getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false for a press that misses every corner means this view gets no
                // further events for that gesture.
                return dragging >= 0;
            }
            case MotionEvent.ACTION_MOVE:
                if (dragging < 0) return false;
                inverse.mapPoints(p);
                Drawable d = getDrawable();
                // Clamped to 0..intrinsic width (and height below), so a corner cannot leave the
                // page.
                z[dragging].x = (int) Math.max(0, Math.min(d.getIntrinsicWidth(), p[0]));
                z[dragging].y = (int) Math.max(0, Math.min(d.getIntrinsicHeight(), p[1]));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging < 0) return false;
                dragging = -1;
                // The listener hears nothing during moves, only one report when the drag ends.
                if (listener != null) listener.onCropPointChanged(getCropPointsOnPercent());
                return true;
            default:
                // While a drag is active, other actions such as extra pointers are consumed.
                return dragging >= 0;
        }
    }
}
