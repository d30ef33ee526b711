// Stand-in for the native rectangle finder com.dj.lib.rtt.RTT (librtt).
// Plain Java: the four corners of the quadrilateral the detection mask marks, each the marked pixel
// farthest out along its diagonal (so a tilted or foreshortened sheet gives its own corners).
package com.dj.lib.rtt;

import com.lib.detect.edge.MNNDetectEdgeNativeHelper;

public class RTT {
    /** x,y of top-left, top-right, bottom-left, bottom-right in mask pixels; the whole frame when nothing is marked. */
    public static float[] findRectPoint(MNNDetectEdgeNativeHelper.EdgeInfo info) {
        int w = info.width, h = info.height;
        // top-left has the least x+y, bottom-right the most; top-right the most x-y, bottom-left the least
        int minSum = Integer.MAX_VALUE, maxSum = Integer.MIN_VALUE, maxDiff = Integer.MIN_VALUE, minDiff = Integer.MAX_VALUE;
        int tlX = 0, tlY = 0, brX = w - 1, brY = h - 1, trX = w - 1, trY = 0, blX = 0, blY = h - 1;
        boolean found = false;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (info.mask[y * w + x] == 0) continue;
                found = true;
                int sum = x + y, diff = x - y;
                if (sum < minSum) { minSum = sum; tlX = x; tlY = y; }
                if (sum > maxSum) { maxSum = sum; brX = x; brY = y; }
                if (diff > maxDiff) { maxDiff = diff; trX = x; trY = y; }
                if (diff < minDiff) { minDiff = diff; blX = x; blY = y; }
            }
        }
        if (!found) {
            return new float[]{0, 0, w, 0, 0, h, w, h};
        }
        // a pixel covers [x, x+1): the right and bottom corners take the far side of their pixel
        return new float[]{tlX, tlY, trX + 1, trY, blX, blY + 1, brX + 1, brY + 1};
    }
}
