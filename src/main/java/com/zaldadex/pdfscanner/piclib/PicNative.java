/*
 * Straightens a four-cornered region of a bitmap into an upright rectangle. The corner points set
 * the output size, and Android's Matrix maps those corners onto the rectangle. The inverted
 * matrix, the source and a new ARGB_8888 bitmap then go to a native routine from the "pic"
 * library, which fills the result.
 */
package com.zaldadex.pdfscanner.piclib;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;

import java.util.List;

public class PicNative {
    static {
        System.loadLibrary("pic");
    }

    public static Bitmap rectifyQuad(Bitmap bitmap, List<Point> polygon) {
        // Fewer than four points, or a zero-sized result, returns the input bitmap itself rather
        // than a copy.
        if (polygon.size() < 4) {
            return bitmap;
        }
        Point lt = polygon.get(0), rt = polygon.get(1), lb = polygon.get(2), rb = polygon.get(3);
        // Width averages the top and bottom edges; for example, edges of 100 and 120 give 110.
        int dstW = (int) ((distance(lt, rt) + distance(lb, rb)) / 2);
        int dstH = (int) ((distance(lt, lb) + distance(rt, rb)) / 2);

        if (dstW <= 0 || dstH <= 0) {
            return bitmap;
        }
        // The input order is left-top, right-top, left-bottom, right-bottom, and it is reordered
        // clockwise so that it pairs with dstPoints.
        float[] srcPoints = new float[]{
                (float) lt.x, (float) lt.y,
                (float) rt.x, (float) rt.y,
                (float) rb.x, (float) rb.y,
                (float) lb.x, (float) lb.y,
        };
        float[] dstPoints = new float[]{
                0, 0,
                dstW, 0,
                dstW, dstH,
                0, dstH,
        };

        Matrix matrix = new Matrix();
        // The point count is 8 floats shifted right by 1, which gives 4 pairs.
        matrix.setPolyToPoly(srcPoints, 0, dstPoints, 0, srcPoints.length >> 1);
        //反向映射
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] matrixFloats = new float[9];
        inverse.getValues(matrixFloats);

        Bitmap result = Bitmap.createBitmap(dstW, dstH, Bitmap.Config.ARGB_8888);
        perspectiveTransformation(bitmap, matrixFloats, result);
        return result;
    }

    public static double distance(Point p1, Point p2) {
        return Math.sqrt(Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2));
    }

    public static native void perspectiveTransformation(Bitmap bitmap, float[] matrix, Bitmap result);
}
