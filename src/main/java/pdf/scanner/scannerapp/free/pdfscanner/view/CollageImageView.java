/*
 * Image view that, while selected, outlines itself with a stroked rectangle inset by padding. It
 * also draws a handle bitmap at its bottom-right corner and undoes the view's scale, so the handle
 * keeps its pixel size. setScaleX and setSelected both invalidate the view, so the outline follows
 * those changes.
 */
package pdf.scanner.scannerapp.free.pdfscanner.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CollageImageView extends AppCompatImageView {
   /**
    * Static, so each constructor overwrites the inset used by every instance.
    */
   public static int padding = 8;
   public final Paint paint = new Paint();
   public final Bitmap handleBitmap;

   public CollageImageView(Context context, AttributeSet attrs) {
      super(context, attrs, 0);
      this.paint.setAntiAlias(true);
      this.paint.setStyle(Paint.Style.STROKE);
      this.paint.setColor(-16776961);
      this.paint.setStrokeWidth(8.0f);
      this.handleBitmap = BitmapFactory.decodeResource(getResources(), 2131231175);
      // Adding 0.5 before the int cast rounds to the nearest pixel, so a product of 6.75 becomes
      // 7.
      int i = (int) ((context.getResources().getDimension(2131165435) * context.getResources().getDisplayMetrics().density) + 0.5f);
      padding = i;
      setPadding(i, i, i, i);
   }

   @Override
   @SuppressLint({"DrawAllocation"})
   public final void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      if (this.isSelected()) {
         canvas.drawRect(padding, padding, this.getWidth() - padding, this.getHeight() - padding, this.paint);
         canvas.save();
         // keep the handle at its natural size regardless of the view's scale
         canvas.scale(1.0f / this.getScaleX(), 1.0f / this.getScaleY(), this.getWidth(), this.getHeight());
         canvas.drawBitmap(this.handleBitmap, this.getWidth() - this.handleBitmap.getWidth(), this.getHeight() - this.handleBitmap.getHeight(), this.paint);
         canvas.restore();
      }

   }

   @Override
   public void setScaleX(float scaleX) {
      super.setScaleX(scaleX);
      this.invalidate();
   }

   @Override
   public void setSelected(boolean selected) {
      super.setSelected(selected);
      this.invalidate();
   }
}
