// Stand-in for the native perspective crop com.lib.cp.Cp (libcp).
// Plain Java: maps the quad, given clockwise (left-top, right-top, right-bottom, left-bottom), onto a
// rectangle, sampling each output pixel through the square-to-quad projective transform.
package com.lib.cp;

import android.graphics.Bitmap;
import android.graphics.Point;

public class Cp {
    public static Bitmap a(Bitmap bitmap, Point[] quad) {
        Point lt = quad[0], rt = quad[1], rb = quad[2], lb = quad[3];
        int w = (int) ((dist(lt, rt) + dist(lb, rb)) / 2);
        int h = (int) ((dist(lt, lb) + dist(rt, rb)) / 2);
        if (w <= 0 || h <= 0) throw new IllegalArgumentException("empty crop");
        double[] t = squareToQuad(lt, rt, rb, lb);
        int sw = bitmap.getWidth(), sh = bitmap.getHeight();
        int[] src = new int[sw * sh];
        bitmap.getPixels(src, 0, sw, 0, 0, sw, sh);
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            double v = (y + 0.5) / h;
            for (int x = 0; x < w; x++) {
                double u = (x + 0.5) / w;
                double z = t[6] * u + t[7] * v + 1;
                int sx = (int) ((t[0] * u + t[1] * v + t[2]) / z);
                int sy = (int) ((t[3] * u + t[4] * v + t[5]) / z);
                sx = Math.max(0, Math.min(sw - 1, sx));
                sy = Math.max(0, Math.min(sh - 1, sy));
                out[y * w + x] = src[sy * sw + sx];
            }
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
    }

    /** Coefficients a..h of (u, v) in the unit square -> the quad p0 (0,0), p1 (1,0), p2 (1,1), p3 (0,1). */
    private static double[] squareToQuad(Point p0, Point p1, Point p2, Point p3) {
        double dx1 = p1.x - p2.x, dx2 = p3.x - p2.x, dx3 = p0.x - p1.x + p2.x - p3.x;
        double dy1 = p1.y - p2.y, dy2 = p3.y - p2.y, dy3 = p0.y - p1.y + p2.y - p3.y;
        double g = 0, hh = 0;
        if (dx3 != 0 || dy3 != 0) {
            double det = dx1 * dy2 - dx2 * dy1;
            if (det == 0) throw new IllegalArgumentException("bad quad");
            g = (dx3 * dy2 - dx2 * dy3) / det;
            hh = (dx1 * dy3 - dx3 * dy1) / det;
        }
        return new double[] {
            p1.x - p0.x + g * p1.x, p3.x - p0.x + hh * p3.x, p0.x,
            p1.y - p0.y + g * p1.y, p3.y - p0.y + hh * p3.y, p0.y,
            g, hh
        };
    }

    private static double dist(Point a, Point b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }
}
