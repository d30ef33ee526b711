/*
 * Lays out a banner ad one way for wide space and another for tall space. When wide, title, body
 * and icon are hidden and content sits above media at the bottom; when tall, media is at the top
 * with the icon over it and title, body, rating and footer are built upward from the bottom edge.
 * The preferLandscape flag picks a horizontal or vertical content mode that only matters in the
 * tall case. onMeasure sizes the children and onLayout places them from those measured sizes.
 */
package ads.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public final class BannerLandscapeLayout extends AdBaseView {
    /**
     * Fixed at construction; only the tall branches read it, in both measure and layout.
     */
    private final int orientation;

    public BannerLandscapeLayout(boolean preferLandscape, AdContent adContent, ClickHandler clickHandler,
                                 AdResources resources, FrameLayout container,
                                 MediaListener mediaListener, Context context) {
        super(adContent, clickHandler, resources, container, mediaListener, context);
        if (preferLandscape) {
            orientation = LinearLayout.HORIZONTAL;
        } else {
            orientation = LinearLayout.VERTICAL;
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        int paddingSize = margin;

        // Landscape orientation
        if (w >= h) {
            // A square size counts as landscape here, matching onLayout, which treats only W < H
            // as portrait.
            bodyTextView.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            iconView.setVisibility(View.GONE);
            mediaView.setVisibility(View.VISIBLE);
            overlayView.setVisibility(View.VISIBLE);
            // VVV Media block
            ViewUtils.measure(mediaView, w, h, MeasureSpec.AT_MOST);
            // The overlay takes exactly the media's measured size; the content then gets an exact
            // height of h minus the media height and two margins, e.g. h 400, media 300, margin 16
            // gives 68.
            ViewUtils.measure(overlayView, mediaView.getMeasuredWidth(), mediaView.getMeasuredHeight(),
                    MeasureSpec.EXACTLY);
            // ^^^
            // VVV Content block
            // remaining space goes to content
            ViewUtils.measure(contentLayout, w, h - mediaView.getMeasuredHeight() - paddingSize * 2,
                    MeasureSpec.EXACTLY);
        }
        // Portrait orientation
        else {
            if (!TextUtils.isEmpty(bodyTextView.getText())) {
                bodyTextView.setVisibility(View.VISIBLE);
            } else {
                bodyTextView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(titleView.getText())) {
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
            }
            iconView.setVisibility(View.VISIBLE);
            mediaView.setVisibility(View.VISIBLE);
            // VVV Media block
            ViewUtils.measure(mediaView, w - iconSize, h, MeasureSpec.AT_MOST);
            // The media leaves room for an icon-wide strip; the icon is then measured to the full
            // width and exactly the media's height.
            ViewUtils.measure(iconView, w, mediaView.getMeasuredHeight(), MeasureSpec.EXACTLY);
            // ^^^
            if (orientation == LinearLayout.VERTICAL) {
                // Vertical mode hides the overlay and caps the content at the height left under
                // the icon minus two margins.
                overlayView.setVisibility(View.GONE);
                // VVV Content block
                // remaining space goes to content
                ViewUtils.measure(contentLayout, w, h - iconView.getMeasuredHeight() - paddingSize * 2,
                        MeasureSpec.AT_MOST);
            } else if (orientation == LinearLayout.HORIZONTAL) {
                overlayView.setVisibility(View.VISIBLE);
                ViewUtils.measure(overlayView, w, h, MeasureSpec.EXACTLY);
                // content block
                int buttonWidth = w - paddingSize * 4 - (iconSize + innerPadding * 2) - footerView.getMeasuredWidth();
                // The rating's width cap is w minus four margins, one skip/CTA panel and the
                // footer's last measured width, since footerView is not measured here; e.g. w 400,
                // margin 16, iconSize 40, innerPadding 8, footer 60 gives 400-64-56-60 = 220.
                ratingView.measure(MeasureSpec.makeMeasureSpec(buttonWidth, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(buttonHeight, MeasureSpec.EXACTLY));
                int contentWidth = w - paddingSize * 2;
                ViewUtils.measure(bodyTextView, contentWidth,
                        h - paddingSize * 2, MeasureSpec.AT_MOST);
                ViewUtils.measure(titleView, contentWidth,
                        h - paddingSize * 2, MeasureSpec.AT_MOST);
                // remaining space goes to content
                ViewUtils.measure(contentLayout, w, h - mediaView.getMeasuredHeight() -
                                bodyTextView.getMeasuredHeight() -
                                ratingView.getMeasuredHeight() -
                                titleView.getMeasuredHeight() -
                                paddingSize * 8,
                        MeasureSpec.AT_MOST);
                // ^^^
            }
        }

        // VVV Skip & Play&Stop & C2A block measurements
        ViewUtils.measure(adImageView, iconSize, iconSize, MeasureSpec.EXACTLY);
        // Skip and CTA share a square panel of the icon plus innerPadding on each side, e.g. 40 +
        // 2*8 = 56.
        int panelSize = iconSize + innerPadding * 2;
        ViewUtils.measure(skipView, panelSize, panelSize, MeasureSpec.EXACTLY);
        ViewUtils.measure(ctaView, panelSize, panelSize, MeasureSpec.EXACTLY);
        // ^^^

        setMeasuredDimension(w, h);
    }

    @Override
    public final void onLayout(boolean b, int left, int top, int right, int bottom) {
        int W = right - left;
        int H = bottom - top;

        int paddingSize = margin;

        // Portrait orientation
        if (W < H) {
            // When the skip panel shows it takes the corner slot instead of the ad image, inset by
            // margin minus innerPadding to offset the panel's extra padding.
            if (skipView.getVisibility() == View.VISIBLE) {
                int skipInset = paddingSize - innerPadding;
                ViewUtils.layoutSide(top + skipInset, W - skipInset, skipView);
            } else {
                ViewUtils.layoutSide(top + paddingSize, W - paddingSize, adImageView);
            }
            ViewUtils.layoutAnchor(top, left, mediaView);
            // Portrait placement works upward from the bottom: footer, then the rating one margin
            // above the footer, the title one margin above the rating, and the body above the
            // title.
            int footerBottom = bottom - footerView.getMeasuredHeight() - paddingSize;
            int ratingTop = footerBottom - ratingView.getMeasuredHeight();
            ViewUtils.layoutRect(ratingView, 0, ratingTop, right, footerBottom);
            if (orientation == LinearLayout.VERTICAL) {
                ViewUtils.layoutRect(contentLayout, left, mediaView.getBottom(), right, bottom);
            }
            int titleBottom = ratingView.getTop() - paddingSize;
            int titleTop = titleBottom - titleView.getMeasuredHeight();
            ViewUtils.layoutRect(titleView, 0, titleTop, right, titleBottom);
            int bodyBottom;
            if (titleView.getVisibility() == View.VISIBLE) {
                bodyBottom = titleView.getTop() - paddingSize;
            } else {
                bodyBottom = titleBottom;
            }
            int bodyTop = bodyBottom - bodyTextView.getMeasuredHeight();
            ViewUtils.layoutRect(bodyTextView, 0, bodyTop, right, bodyBottom);
            // In horizontal mode the content fills from the media's bottom to the title's top and
            // the overlay starts where the content ends; otherwise the overlay starts at the
            // bottom edge.
            int overlayTop = bottom;
            if (orientation == LinearLayout.HORIZONTAL) {
                ViewUtils.layoutRect(contentLayout, left, mediaView.getBottom(),
                        right, titleView.getTop());
                overlayTop = (contentLayout != null) ? contentLayout.getBottom() : bottom;
            }

            ViewUtils.layoutAnchor(mediaView.getTop(), mediaView.getLeft(), iconView);
            ViewUtils.layoutAnchor(overlayTop, left, overlayView);
            ViewUtils.layoutCorner(bottom - paddingSize, right - paddingSize, ctaView);
            ViewUtils.layoutBottom(bottom - gap, gap, footerView);
        }
        // Landscape orientation
        else {
            if (skipView.getVisibility() == View.VISIBLE) {
                int skipInset = gap - innerPadding;
                ViewUtils.layoutSide(top + skipInset, W - skipInset, skipView);
            } else {
                ViewUtils.layoutSide(top + gap, W - gap, adImageView);
            }
            // Media sits at the bottom, content directly above it, and the icon is collapsed to an
            // empty rectangle since it is hidden in this mode.
            ViewUtils.layoutBottom(bottom, left, mediaView);
            ViewUtils.layoutBottom(mediaView.getTop(), 0, contentLayout);

            iconView.layout(0, 0, 0, 0);

            // top is reused to hold the content's bottom edge, where the overlay starts.
            top = (contentLayout != null) ? contentLayout.getBottom() : bottom;
            ViewUtils.layoutAnchor(top, 0, overlayView);
            // The CTA panel is placed one margin above the media's top and gap from the right
            // edge.
            ViewUtils.layoutCorner(mediaView.getTop() - paddingSize,
                    right - gap, ctaView);
        }
    }

    /**
     * After the base class applies the ad, media autoplay is switched on and the content block is
     * made visible.
     */
    @Override
    public void setBanner(Banner ad) {
        super.setBanner(ad);
        mediaController.setAutoPlay(true);
        if (contentLayout != null) {
            contentLayout.setVisibility(VISIBLE);
        }
    }

}
