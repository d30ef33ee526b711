/*
 * Bubble-level dial that draws a background bitmap and, once a tilt has been given, a bubble
 * bitmap at bubblePosition. onMeasure takes the bitmap size unless the size is exact, sets radius
 * to half the width and the bubble radius to an eighth of that, and rescales both bitmaps to
 * match. onTilt turns roll and pitch into an offset from centerPoint, clamps it to the dial and
 * requests a redraw.
 */
package pdf.scanner.scannerapp.free.pdfscanner.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

public class LevelView extends View {
   /**
    * Top-left corner of the bubble bitmap; it stays null until the first onTilt, so until then
    * only the dial is drawn.
    */
   public PointF bubblePosition;
   public float radius = 0.0f;
   public final Paint paint = new Paint();
   /**
    * Top-left position that centres the bubble, which is radius minus bubbleRadius on both axes.
    */
   public final PointF centerPoint = new PointF();
   public Bitmap backgroundBitmap;
   public Bitmap bubbleBitmap;
   public float bubbleRadius;

   public LevelView(Context context, AttributeSet attrs) {
      super(context, attrs, 0);
      this.backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), 2131230893);
      this.bubbleBitmap = BitmapFactory.decodeResource(context.getResources(), 2131230892);
      // Integer division happens before widening, so a 201-pixel bitmap gives radius 100.
      this.radius = this.backgroundBitmap.getWidth() / 2;
      this.bubbleRadius = this.bubbleBitmap.getWidth() / 2;
      this.centerPoint.set(this.radius - this.bubbleRadius, this.radius - this.bubbleRadius);
   }

   @Override
   public final void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      canvas.drawBitmap(this.backgroundBitmap, 0.0F, 0.0F, this.paint);
      if (this.bubblePosition != null) {
         canvas.save();
         canvas.translate(this.bubblePosition.x, this.bubblePosition.y);
         canvas.drawBitmap(this.bubbleBitmap, 0.0F, 0.0F, this.paint);
         canvas.restore();
      }

   }

   @Override
   @SuppressLint({"DrawAllocation"})
   public final void onMeasure(int widthSpec, int heightSpec) {
      super.onMeasure(widthSpec, heightSpec);
      int widthMode = MeasureSpec.getMode(widthSpec);
      int widthSize = MeasureSpec.getSize(widthSpec);
      int heightMode = MeasureSpec.getMode(heightSpec);
      int heightSize = MeasureSpec.getSize(heightSpec);
      // 1073741824 is MeasureSpec.EXACTLY; any other mode, including an upper limit, takes the
      // bitmap size plus padding.
      if (widthMode != 1073741824) {
         widthSize = this.getPaddingLeft() + this.backgroundBitmap.getWidth() + this.getPaddingRight();
      }

      if (heightMode != 1073741824) {
         heightSize = this.getPaddingBottom() + this.backgroundBitmap.getHeight() + this.getPaddingTop();
      }

      this.setMeasuredDimension(widthSize, heightSize);
      // Each measure pass rescales the bitmaps it scaled before. Width 400 gives radius 200,
      // bubbleRadius 25, centerPoint (175, 175), a 400-pixel dial and a 50-pixel bubble; height
      // plays no part.
      if (widthSize > 0) {
         this.radius = widthSize / 2;
         this.bubbleRadius = this.radius / 8.0F;
         this.centerPoint.set(this.radius - this.bubbleRadius, this.radius - this.bubbleRadius);
         // rescale both bitmaps to the measured size
         float widthSpecScale = (float)((int)this.radius * 2) / this.backgroundBitmap.getWidth();
         Matrix baseMatrix = new Matrix();
         baseMatrix.postScale(widthSpecScale, widthSpecScale);
         this.backgroundBitmap = Bitmap.createBitmap(this.backgroundBitmap, 0, 0, this.backgroundBitmap.getWidth(), this.backgroundBitmap.getHeight(), baseMatrix, true);
         widthSpecScale = (float)((int)this.bubbleRadius * 2) / this.bubbleBitmap.getWidth();
         baseMatrix = new Matrix();
         baseMatrix.postScale(widthSpecScale, widthSpecScale);
         this.bubbleBitmap = Bitmap.createBitmap(this.bubbleBitmap, 0, 0, this.bubbleBitmap.getWidth(), this.bubbleBitmap.getHeight(), baseMatrix, true);
      }

   }

   /**
    * Moves the bubble by the device's tilt in radians (roll sideways, pitch forward), as far as
    * the sine of each angle times the free radius, and keeps it inside the dial.
    */
   public final void onTilt(float roll, float pitch) {
      float max = this.radius - this.bubbleRadius;
      float dx = (float) Math.sin(roll) * max;
      float dy = (float) Math.sin(pitch) * max;
      float len = (float) Math.hypot(dx, dy);
      // Clamps the offset to the circle of radius max, and the len check avoids dividing by zero.
      // With max 175 and both angles at π/2, dx and dy are 175 and len is about 247.5, so each
      // becomes about 123.7.
      if (len > max && len > 0.0F) {
         dx = dx * max / len;
         dy = dy * max / len;
      }
      this.bubblePosition = new PointF(this.centerPoint.x + dx, this.centerPoint.y + dy);
      this.invalidate();
   }
}
