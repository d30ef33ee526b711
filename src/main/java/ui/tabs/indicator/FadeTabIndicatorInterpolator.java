/*
 * Tab indicator that cross-fades instead of sliding: its bounds snap to whichever tab is nearer to
 * the offset, and alpha drops to its low point at the halfway mark, so the snap happens while the
 * indicator is faded out.
 */
package ui.tabs.indicator;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.material.tabs.TabIndicatorInterpolator;
import com.google.android.material.tabs.TabLayout;

import animation.LerpUtils;

public final class FadeTabIndicatorInterpolator extends TabIndicatorInterpolator {
    @Override
    public final void updateIndicatorForOffset(TabLayout tabLayout, View startView, View endView, float offset, Drawable drawable) {
        // Below 0.5 the start tab's rect is used, from 0.5 on the end tab's; the switch lines up
        // with the fade's low point.
        RectF rect = calculateIndicatorWidthForTab(tabLayout, offset < 0.5f ? startView : endView);
        float alpha;
        // Fade out over the first half, fade in over the second half
        if (offset < 0.5f) {
            alpha = LerpUtils.lerpInRange(1.0f, 0.0f, 0.0f, 0.5f, offset);
        } else {
            alpha = LerpUtils.lerpInRange(0.0f, 1.0f, 0.5f, 1.0f, offset);
        }
        drawable.setBounds((int) rect.left, drawable.getBounds().top, (int) rect.right, drawable.getBounds().bottom);
        // Alpha in 0..1 is scaled to the Drawable's 0..255 range and truncated, so 0.5 gives 127.
        drawable.setAlpha((int) (alpha * 255));
    }
}
