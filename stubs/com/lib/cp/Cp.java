// Stand-in for the native perspective crop com.lib.cp.Cp (libcp).
// Plain Java: maps the quad, given clockwise (left-top, right-top, right-bottom, left-bottom), onto a
// rectangle with Matrix.setPolyToPoly.
package com.lib.cp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

public class Cp {
    public static Bitmap a(Bitmap bitmap, Point[] quad) {
        Point lt = quad[0], rt = quad[1], rb = quad[2], lb = quad[3];
        int w = (int) ((dist(lt, rt) + dist(lb, rb)) / 2);
        int h = (int) ((dist(lt, lb) + dist(rt, rb)) / 2);
        if (w <= 0 || h <= 0) throw new IllegalArgumentException("empty crop");
        float[] src = {lt.x, lt.y, rt.x, rt.y, rb.x, rb.y, lb.x, lb.y};
        float[] dst = {0, 0, w, 0, w, h, 0, h};
        Matrix m = new Matrix();
        if (!m.setPolyToPoly(src, 0, dst, 0, 4)) throw new IllegalArgumentException("bad quad");
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(bitmap, m, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    private static double dist(Point a, Point b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }
}
