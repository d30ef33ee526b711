// Stand-in for the native rectangle finder com.dj.lib.rtt.RTT (librtt).
// Plain Java: the corners of the box around the marked pixels of the detection mask.
package com.dj.lib.rtt;

import com.lib.detect.edge.MNNDetectEdgeNativeHelper;

public class RTT {
    /** x,y of top-left, top-right, bottom-left, bottom-right in mask pixels; the whole frame when nothing is marked. */
    public static float[] findRectPoint(MNNDetectEdgeNativeHelper.EdgeInfo info) {
        int w = info.width, h = info.height;
        int minX = w, minY = h, maxX = -1, maxY = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (info.mask[y * w + x] != 0) {
                    if (x < minX) minX = x;
                    if (x > maxX) maxX = x;
                    if (y < minY) minY = y;
                    if (y > maxY) maxY = y;
                }
            }
        }
        if (maxX < 0) {
            minX = 0; minY = 0; maxX = w; maxY = h;
        } else {
            maxX++; maxY++;
        }
        return new float[]{minX, minY, maxX, minY, minX, maxY, maxX, maxY};
    }
}
