/*
 * Tab indicator that slides between tabs while stretching: each horizontal edge moves from its
 * start-tab position to its end-tab position on its own easing curve, and top and bottom are left
 * as they are.
 */
package ui.tabs.indicator;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.material.tabs.TabIndicatorInterpolator;
import com.google.android.material.tabs.TabLayout;

import animation.LerpUtils;

public final class SlideTabIndicatorInterpolator extends TabIndicatorInterpolator {
    @Override
    public final void updateIndicatorForOffset(TabLayout tabLayout, View startView, View endView, float offset, Drawable drawable) {
        RectF startRect = calculateIndicatorWidthForTab(tabLayout, startView);
        RectF endRect = calculateIndicatorWidthForTab(tabLayout, endView);

        float left, right;

        // The leading edge moves along a sine curve, the trailing edge along a cosine curve
        if (startRect.left < endRect.left) {
            left = (float) (1 - Math.cos(offset * Math.PI / 2));
            right = (float) Math.sin(offset * Math.PI / 2);
        } else {
            // Moving left, or with equal left edges, the curves swap so the left edge leads.
            left = (float) Math.sin(offset * Math.PI / 2);
            right = (float) (1 - Math.cos(offset * Math.PI / 2));
        }

        // Top and bottom come from the current bounds, so only the horizontal extent changes here.
        drawable.setBounds(
                LerpUtils.lerp(left, (int) startRect.left, (int) endRect.left),
                drawable.getBounds().top,
                LerpUtils.lerp(right, (int) startRect.right, (int) endRect.right),
                drawable.getBounds().bottom
        );
    }
}
