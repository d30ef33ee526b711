/*
 * Draws filled circles centered in the view that grow outward and fade as they near the edge,
 * driven by a task posted to the view's message queue while attached. onMeasure fixes the center,
 * the edge radius and the wrap gap, so it must run before onDraw can give sensible sizes. Each
 * onDraw advances the shared radius by speed, and setColor refreshes the paint and cached alpha
 * that onDraw reads.
 */
package pdf.scanner.scannerapp.free.pdfscanner.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import scanner.shared.core.app.base.widget.RadarRefreshTask;

public final class RadarView extends View {
    public final int refreshDelay;
    public final Runnable refreshTask;
    public int radius;
    public float minRadius;
    public int maxRadius;
    public int ringGap;
    public int ringCount;
    public int centerX;
    public int centerY;
    public int measuredWidth;
    public int measuredHeight;

    public int alpha;
    public int color;
    public int speed;
    public Paint paint;
    public boolean attached;

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        ringCount = 1;
        refreshDelay = 40;
        refreshTask = new RadarRefreshTask(this);

        TypedArray a = context.obtainStyledAttributes(attrs, scanner.shared.core.app.base.Styleable.radar_view, 0, 0);

        this.color = a.getColor(1, -2130771713);
        this.speed = a.getInteger(4, 10);

        a.getBoolean(2, true);

        // The attribute dimension is divided by six, so the default of 60 gives a starting radius
        // of 10.
        this.minRadius = a.getDimension(0, 60f) / 6;
        this.radius = (int) minRadius;

        a.recycle();

        paint = new Paint();

        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        // The mask keeps only the top byte, undoing the sign extension of the arithmetic shift.
        alpha = this.color >> 24 & 0xff;
    }

    @Override
    public void
    onAttachedToWindow() {
        super.onAttachedToWindow();

        // Removing first keeps repeated attaches from queuing the task twice.
        removeCallbacks(refreshTask);
        attached = true;
        postDelayed(refreshTask, refreshDelay);
    }

    @Override
    public void
    onDetachedFromWindow() {
        attached = false;
        removeCallbacks(refreshTask);
        super.onDetachedFromWindow();
    }

    public final int
    measureDimension(int measureSpec) {
        int result = 0;
        int mode = View.MeasureSpec.getMode(measureSpec);
        int size = View.MeasureSpec.getSize(measureSpec);

        // With no parent limit the view asks for 200 px; otherwise it takes the offered size.
        switch (mode) {
            case View.MeasureSpec.UNSPECIFIED:
                result = 200;
                break;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.EXACTLY:
                result = size;
                break;
        }

        return result;
    }

    @Override
    public void
    onDraw(Canvas canvas) {
        // Once the ring passes the edge, step it back by one gap so it repeats
        if (radius > maxRadius) {
            // With a 200 px square, maxRadius is 100 and ringGap is 90, so a radius of 110 falls
            // to 20 and then grows to 30.
            radius -= ringGap;
        }

        radius += speed;

        float r = minRadius;
        for (int ri = 0; ri < ringCount; ri++) {
            int rad = radius - (ringGap * ri);
            if (rad > r) {
                int a = alpha;
                if (rad < maxRadius) {
                    // Since a never exceeds alpha, subtracting a<<24 only lowers the top byte:
                    // with alpha 128 and rad 50 of 100, the ring is drawn at alpha 64.
                    a = alpha * rad / maxRadius;
                }
                int c = (a << 24);
                paint.setColor(color - c);
                canvas.drawCircle(centerX, centerY, (float) rad, paint);
            }
        }
    }

    @Override
    public void
    onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measuredWidth = measureDimension(widthMeasureSpec);
        measuredHeight = measureDimension(heightMeasureSpec);
        maxRadius = Math.max(measuredWidth, measuredHeight) / 2;

        setMeasuredDimension(measuredWidth, measuredHeight);

        ringCount = 1;

        // This gap is what onDraw subtracts to wrap the radius back near minRadius.
        ringGap = (int) (maxRadius - minRadius);
        centerX = measuredWidth / 2;
        centerY = measuredHeight / 2;
    }

    public final void
    setColor(int color) {
        this.color = color;

        paint.setColor(this.color);
        alpha = this.color >> 24 & 0xff;
    }
}
