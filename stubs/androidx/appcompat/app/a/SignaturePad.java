// Stand-in for the signature pad widget (com.github.gcacace:signature-pad, renamed here), which is not served:
// a view that records finger strokes with undo (v) and redo (w) stacks and renders them to a bitmap.
package androidx.appcompat.app.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import java.util.ArrayList;
import java.util.List;

public class SignaturePad extends View {
    /** Listener: b() when a stroke starts, a() when it ends, c() when the pad is cleared. */
    public interface c_2 {
        void a();
        void b();
        void c();
    }

    /** One stroke: its colour and its points. */
    public static final class Stroke {
        public final int color;
        public final List<PointF> points = new ArrayList<>();
        Stroke(int color) { this.color = color; }
    }

    /** Strokes drawn (undo stack). */
    public final ArrayList<Stroke> v = new ArrayList<>();
    /** Strokes undone (redo stack). */
    public final ArrayList<Stroke> w = new ArrayList<>();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int penColor = Color.BLACK;
    private float strokeWidth = 8f;
    private c_2 listener;
    private Stroke current;

    public SignaturePad(Context context) { this(context, null); }

    public SignaturePad(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnSignedListener(c_2 l) { listener = l; }
    public int getPenColor() { return penColor; }
    public void setPenColor(int color) { penColor = color; }
    public void setStrokeWidth(float width) { strokeWidth = width; }

    public boolean isEmpty() { return v.isEmpty(); }

    /** All points of the drawn strokes. */
    public List<PointF> getPoints() {
        List<PointF> all = new ArrayList<>();
        for (Stroke s : v) all.addAll(s.points);
        return all;
    }

    public void clear() {
        v.clear();
        w.clear();
        invalidate();
        if (listener != null) listener.c();
    }

    /** Removes the last stroke (undo). */
    public void undo() {
        if (v.isEmpty()) return;
        w.add(v.remove(v.size() - 1));
        invalidate();
        if (listener != null) listener.a();
    }

    /** Puts back the last undone stroke (redo). */
    public void restore() {
        if (w.isEmpty()) return;
        v.add(w.remove(w.size() - 1));
        invalidate();
        if (listener != null) listener.a();
    }

    /** Adds a stroke as if drawn by a finger (used by touch handling). */
    public void addStroke(List<PointF> points) {
        Stroke s = new Stroke(penColor);
        s.points.addAll(points);
        v.add(s);
        w.clear();
        invalidate();
        if (listener != null) { listener.b(); listener.a(); }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Stroke(penColor);
                current.points.add(new PointF(event.getX(), event.getY()));
                v.add(current);
                w.clear();
                if (listener != null) listener.b();
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) current.points.add(new PointF(event.getX(), event.getY()));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (current != null) current.points.add(new PointF(event.getX(), event.getY()));
                current = null;
                if (listener != null) listener.a();
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawStrokes(canvas, 0f, 0f);
    }

    private void drawStrokes(Canvas canvas, float dx, float dy) {
        paint.setStrokeWidth(strokeWidth);
        for (Stroke s : v) {
            if (s.points.isEmpty()) continue;
            paint.setColor(s.color);
            Path path = new Path();
            PointF first = s.points.get(0);
            path.moveTo(first.x - dx, first.y - dy);
            if (s.points.size() == 1) path.lineTo(first.x - dx + 0.1f, first.y - dy);
            for (int i = 1; i < s.points.size(); i++) path.lineTo(s.points.get(i).x - dx, s.points.get(i).y - dy);
            canvas.drawPath(path, paint);
        }
    }

    /** The strokes on a transparent bitmap of the pad's size. */
    public Bitmap getTransparentSignatureBitmap() {
        int width = Math.max(1, getWidth());
        int height = Math.max(1, getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawStrokes(new Canvas(bitmap), 0f, 0f);
        return bitmap;
    }

    /** With trimBlankSpace, the bitmap is cut to the strokes' bounds plus half a pen width. */
    public Bitmap getTransparentSignatureBitmap(boolean trimBlankSpace) {
        if (!trimBlankSpace) return getTransparentSignatureBitmap();
        List<PointF> points = getPoints();
        if (points.isEmpty()) return getTransparentSignatureBitmap();
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (PointF p : points) {
            minX = Math.min(minX, p.x); minY = Math.min(minY, p.y);
            maxX = Math.max(maxX, p.x); maxY = Math.max(maxY, p.y);
        }
        float pad = strokeWidth / 2f + 1f;
        minX -= pad; minY -= pad; maxX += pad; maxY += pad;
        int width = Math.max(1, (int) Math.ceil(maxX - minX));
        int height = Math.max(1, (int) Math.ceil(maxY - minY));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawStrokes(new Canvas(bitmap), minX, minY);
        return bitmap;
    }
}
