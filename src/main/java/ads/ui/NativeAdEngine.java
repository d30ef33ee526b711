/*
 * Binds one native ad to a view tree supplied by the host, and routes the ad's clicks,
 * impressions, video state and user close. The constructor builds an impression tracker, a view
 * registry and a NativeViewController. The controller's EngineCallbacks point back to this engine
 * and its slot. registerView first unbinds any earlier view and then fills the layout in one mode:
 * a promo card slider or card layout for carousels, HTML content, video, a collage of up to ten
 * cells, or a single image. It also fills the icon and label and starts the trackers. Clicks flow
 * through handleClick to the click handler and the slot's listener. closeByUser stops tracking,
 * and later registrations then hide the view.
 */
package ads.ui;

import ads.html.HtmlView;
import ads.image.ImageData;
import ads.media.CollageView;
import ads.media.IconAdView;
import ads.media.MediaAdView;
import ads.promo.PromoCardLayout;
import ads.promo.PromoCardSlider;
import ads.ui.tracking.BaseImpressionTracker;
import ads.ui.tracking.ImpressionTracker;
import ads.ui.util.AppLog;
import ads.video.VideoPlayer;
import ads.view.NativeAdSlot;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.filter.ui.ClickHandler;
import app.format.FormatBinding;
import app.format.FormatBinding2;
import app.crop.detect.OpenDocsClickListener;
import app.filter.ui.ActionClickListener2;
import app.ui.callbacks.MultiActionRunnable;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Every public field is final except trackingEnabled, so the ad, slot, trackers and controller
 * stay fixed for the engine's lifetime.
 */
public final class NativeAdEngine implements AdEngine {
    public final NativeAd ad;
    public final NativeViewController viewController;
    public final ViewRegistry viewRegistry;
    /**
     * Items already reported by trackImpressions; membership limits each item to one show event
     * per engine.
     */
    public final ArrayList shownItems = new ArrayList();
    /**
     * The slot this engine serves; handleClick reads its click listener from here.
     */
    public final NativeAdSlot adConfig;
    public final ArrayList pendingItems = new ArrayList();
    /**
     * trackImpressions does nothing while this is false, which is its initial value.
     */
    public boolean trackingEnabled;
    public final ImpressionTracker impressionTracker;
    /**
     * Built from the slot's options; handleClick opens click targets through it.
     */
    public final EngineClickHandler clickHandler;

    public NativeAdEngine(NativeAdSlot nativeAdSlot, NativeAd nativeAd, Context applicationContextVal) {
        this.adConfig = nativeAdSlot;
        this.ad = nativeAd;
        this.impressionTracker = new ImpressionTracker(nativeAd);
        // The registry type is 3 when the ad carries media info and 2 without it, so a video ad
        // with mediaInfo set is registered as type 3.
        int type_value = nativeAd.mediaInfo != null ? 3 : 2;
        this.viewRegistry = ViewRegistry.create(nativeAd, type_value, nativeAd.mediaInfo, applicationContextVal);
        ViewSettings settingsVal = new ViewSettings(this.viewRegistry, applicationContextVal);
        // The slot's listener is attached to the settings before they reach the controller.
        settingsVal.listener = nativeAdSlot.listener;
        boolean autoPlay = nativeAdSlot.settings.options.autoPlay;
        // EngineCallbacks gets this engine and the slot. Events raised by the slider, video
        // controller and HTML load handler that receive it as listener therefore reach back here.
        // Autoplay is read from the slot's options.
        this.viewController = new NativeViewController(nativeAd, new EngineCallbacks(this, nativeAdSlot), settingsVal, autoPlay);
        this.clickHandler = new EngineClickHandler(nativeAdSlot.settings.options);
    }

    @Override
    public final void onResume() {
        this.viewController.getClass();
    }

    @Override
    public final void onPause() {
        this.viewController.getClass();
    }

    @Override
    public final void onStart() {
        this.viewController.getClass();
    }

    @Override
    public final void onStop() {
        this.viewController.getClass();
    }

    @Override
    public final void onDestroy() {
        this.viewController.getClass();
    }

    /**
     * Stores the timeout on the controller, where registerView copies it into any load handler it
     * creates later. The timeout is also pushed into an existing handler and its HTML view. For
     * example, calling this with 3000 after an HTML ad was bound updates the live view at once;
     * calling it before binding only takes effect when the handler is made.
     */
    @Override
    public final void setLoadingTimeout(long timeoutMillis) {
        NativeViewController controller = this.viewController;
        controller.loadingTimeout = timeoutMillis;
        AdLoadHandler adLoadHandler = controller.loadHandler;
        if (adLoadHandler != null) {
            adLoadHandler.timeout = timeoutMillis;
            Reference webViewRef = adLoadHandler.webViewRef;
            // The HTML view is held weakly and may already be collected; then only the handler's
            // stored value changes.
            HtmlView htmlView = webViewRef != null ? (HtmlView) webViewRef.get() : null;
            if (htmlView != null) {
                htmlView.setLoadingTimeoutMillis(timeoutMillis);
            }
        }
    }

    /**
     * Binds the ad to a host layout. The root must be a ViewGroup, and the ad must not have been
     * closed by the user. Otherwise the method records a metric, logs a warning and returns with
     * nothing bound. The clickable views and media view go into the callback, and touchAreaDp goes
     * to the click binder.
     */
    @Override
    public final void registerView(View view, ArrayList clickableViews, int touchAreaDp, MediaAdView mediaView) {
        // Releasing any previous binding first lets the same engine move to a new layout without
        // leaving old trackers and listeners attached.
        unregisterView();
        ViewRegistry registry = this.viewRegistry;
        if (registry != null) {
            registry.track(view);
        }
        NativeViewController controller = this.viewController;
        AdConfig baseAd = controller.ad;
        // Metric 5000 is opened before validation, so the rejections below (5001 and 5003) are
        // reported against it.
        baseAd.metrics.begin(5000);
        boolean isViewGroup = view instanceof ViewGroup;
        AdMetrics metrics = baseAd.metrics;
        if (!isViewGroup) {
            metrics.error(1, 5001, "rootView is not ViewGroup");
            AppLog.warn(null,
                    "NativeAdViewController: Unable to register view for displaying NativeAd " + view
                    + ", should be instance of ViewGroup");
            return;
        }
        if (controller.closedByUser) {
            metrics.record(1, 1, 5003, null, null);
            AppLog.warn(null, "NativeAdViewController: Registering ad was disabled by user");
            // The root keeps its layout space but shows nothing, the same as closeByUser does to a
            // view that is already bound.
            view.setVisibility(4);
            return;
        }
        // Shows the root again in case it was hidden.
        view.setVisibility(0);
        ViewGroup rootGroup = (ViewGroup) view;
        // Builds a callback in mode 1 with the host's root, clickable views and media view. It is
        // stored on the controller inside the argument of applyClickSettings, so that call and
        // every step after it see the new callback.
        NativeAdCallback.Builder builder = new NativeAdCallback.Builder();
        builder.mode = 1;
        builder.rootView = rootGroup;
        builder.clickableViews = clickableViews;
        builder.mediaView = mediaView;
        NativeViewController.applyClickSettings(controller.callback = builder.build(), controller.clickArea, controller.clickAreaMode);
        NativeAdCallback callback = controller.callback;
        controller.getClass();
        // A null view from the callback only logs a warning; nothing else is bound and no tracker
        // starts.
        ViewGroup adView = callback.getView();
        if (adView == null) {
            AppLog.warn(null, "NativeAdViewController: something wrong, adview is null");
        } else {
            Reference sliderRef = callback.cardSliderRef;
            PromoCardSlider slider;
            if (sliderRef != null) {
                slider = (PromoCardSlider) sliderRef.get();
            } else {
                slider = null;
            }
            // The ad counts as clickable when the host listed no clickable views or the callback's
            // clickAll flag is set. This later decides whether the card layout and image get click
            // listeners.
            controller.clickable = callback.clickableViews == null || callback.clickAll;
            NativeAd nativeAd = controller.ad;
            LabelAction labelAction = nativeAd.labelAction;
            EngineCallbacks callbacks = controller.callbacks;
            // A label click listener is created only when the ad has a label action. Its presence
            // later decides whether a label view is drawn and which listener the media view gets.
            if (labelAction != null) {
                controller.labelClickListener = new NativeViewController.LabelClickListener(labelAction, callbacks);
            }
            IconAdView iconView = callback.getIconView();
            // A missing icon view is logged and counted as a metric warning, but registration
            // continues.
            if (iconView == null) {
                nativeAd.metrics.warn(1, 5001, "iconAdView is null");
                AppLog.warn(null,
                        "NativeAdViewController: IconAdView component not found in ad view "
                        + adView.getClass().getName() + ". It will be required in future versions of sdk.");
            } else {
                // ComponentFlags.mask is static, so bit 8 for the icon and bit 4 for the media
                // view are shared by every engine in the process. This class sets them and never
                // clears them.
                ComponentFlags.mask |= 8;
            }
            MediaAdView mediaAdView = callback.getMediaView();
            if (mediaAdView == null) {
                AppLog.warn(null,
                        "NativeAdViewController: MediaAdView component not found in ad view "
                        + adView.getClass().getName() + ". It will be required in future versions of sdk.");
            } else {
                ComponentFlags.mask |= 4;
            }
            VisibilityTracker visibilityTracker = controller.visibilityTracker;
            // The visibility listener is attached here, before tracking starts at the end of the
            // method.
            visibilityTracker.listener = controller.visibilityListener;
            controller.clickBinder.bind(adView, callback, controller, touchAreaDp);
            // Selects the mode. A carousel with a card slider in the layout uses the slider.
            // Otherwise the media view chooses between a card layout (carousel), HTML, video,
            // collage or single image. With neither a slider nor a media view, no media is bound.
            boolean carousel = controller.carouselEnabled;
            if (carousel && slider != null) {
                // State 2 marks slider mode. A saved state restores the slider's position, for
                // example the one kept when a video error released the card view.
                controller.state = 2;
                slider.setPromoCardSliderListener(callbacks);
                Parcelable saved = controller.savedState;
                if (saved != null) {
                    slider.restoreState(saved);
                }
            } else if (mediaAdView != null) {
                ImageData image = nativeAd.image;
                // A carousel without a slider in the layout loads the media into the media view
                // and places a card layout over it.
                if (carousel) {
                    controller.loadMedia(mediaAdView, image);
                    // State can still be 2 from an earlier registration that found a slider; in
                    // that case no card layout is added.
                    if (controller.state != 2) {
                        controller.state = 3;
                        Context context = mediaAdView.getContext();
                        PromoCardContainer cardView = controller.getCardView(mediaAdView);
                        // An existing card container inside the media view is reused. Otherwise a
                        // PromoCardLayout is added that fills the media view in both directions.
                        if (cardView == null) {
                            cardView = new PromoCardLayout(context);
                            mediaAdView.addView(cardView.getView(), new ViewGroup.LayoutParams(-1, -1));
                        }
                        Parcelable saved = controller.savedState;
                        if (saved != null) {
                            cardView.restoreState(saved);
                        }
                        cardView.getView().setClickable(controller.clickable);
                        cardView.setupCards(nativeAd.getItems());
                        cardView.setPromoCardSliderListener(callbacks);
                        cardView.setVisibility(0);
                        // Color 0 is fully transparent, so only the cards show.
                        mediaAdView.setBackgroundColor(0);
                    }
                } else {
                    // Single-media path. The media view's image view must be an AdImageView, or
                    // this cast throws.
                    AdImageView mediaImageView = (AdImageView) mediaAdView.getImageView();
                    if (image == null) {
                        mediaImageView.setImageBitmap(null);
                    } else {
                        Bitmap bitmap = image.getBitmap();
                        if (bitmap != null) {
                            mediaImageView.setImageBitmap(bitmap);
                        } else {
                            // The old bitmap is cleared first so nothing stale shows while the
                            // image loads asynchronously and is delivered through the
                            // FormatBinding.
                            mediaImageView.setImageBitmap(null);
                            MaterializeContinuation.load(image, mediaImageView, new FormatBinding(controller, 6));
                        }
                    }
                    LabelView labelView;
                    if (controller.labelClickListener != null) {
                        // Reuse a label view already attached to the media view, if any
                        int childCount = mediaAdView.getChildCount();
                        int childIndex = 0;
                        while (true) {
                            if (childIndex >= childCount) {
                                labelView = null;
                                break;
                            }
                            View child = mediaAdView.getChildAt(childIndex);
                            if (child instanceof LabelView) {
                                labelView = (LabelView) child;
                                break;
                            }
                            childIndex++;
                        }
                        // A label is created only when none exists, so repeated registrations do
                        // not stack labels. The new label wraps its content.
                        if (labelView == null) {
                            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-2, -2);
                            labelView = new LabelView(mediaAdView.getContext());
                            mediaAdView.addView(labelView, params);
                        }
                        String labelText = nativeAd.labelText;
                        ImageData labelIcon = nativeAd.labelIcon;
                        TextView textView = labelView.textView;
                        textView.setText(labelText);
                        labelView.iconView.setImageData(labelIcon);
                        ((LinearLayout.LayoutParams) textView.getLayoutParams()).leftMargin = labelIcon == null ? 0
                                : ViewUtils.dp(4, labelView.getContext()) * 2;
                        labelView.setOnClickListener(controller.labelClickListener);
                    } else {
                        labelView = null;
                    }
                    // HTML content takes precedence over video, collage and plain image, so an ad
                    // with both HTML and media info is shown as HTML.
                    HtmlContent htmlContent = nativeAd.htmlContent;
                    if (htmlContent != null) {
                        // The load handler is created once per controller and reused by later
                        // registrations. It takes the callbacks as its listener and the current
                        // loading timeout.
                        if (controller.loadHandler == null) {
                            (controller.loadHandler = new AdLoadHandler(htmlContent)).listener = callbacks;
                            controller.loadHandler.getClass();
                            controller.loadHandler.getClass();
                            AdLoadHandler newHandler = controller.loadHandler;
                            long timeout = newHandler.timeout = controller.loadingTimeout;
                            Reference webViewRef = newHandler.webViewRef;
                            if (webViewRef != null) {
                                HtmlView existingView = (HtmlView) webViewRef.get();
                                if (existingView != null) {
                                    existingView.setLoadingTimeoutMillis(timeout);
                                }
                            }
                        }
                        AdLoadHandler handler = controller.loadHandler;
                        handler.getClass();
                        // Each registration makes a fresh HtmlView. The handler holds it and the
                        // media view only through weak references, so it does not keep a discarded
                        // layout alive.
                        handler.mediaViewRef = new WeakReference<>(mediaAdView);
                        HtmlView htmlView = new HtmlView(mediaAdView.getContext());
                        handler.webViewRef = new WeakReference<>(htmlView);
                        htmlView.setWebViewClickListener(handler.clickListener);
                        htmlView.setLoadingTimeoutMillis(handler.timeout);
                        htmlView.setWebViewBackgroundColor(mediaAdView.getHtml5ViewBackgroundColor());
                        htmlView.setData(handler.htmlContent.data);
                        // A media view with no aspect ratio set gets a 16:9 placeholder, so the
                        // HTML view has a size.
                        if (mediaAdView.getMediaAspectRatio() == 0.0F) {
                            mediaAdView.setPlaceholderSize(16, 9);
                        }
                        mediaAdView.addView(htmlView, new ViewGroup.LayoutParams(-1, -1));
                        handler.viewTracker.track(mediaAdView);
                    } else if (controller.videoMode) {
                        boolean hasLabel;
                        if (labelView != null) {
                            hasLabel = true;
                        } else {
                            hasLabel = false;
                        }
                        controller.state = 1;
                        MediaInfo mediaInfo = nativeAd.mediaInfo;
                        VideoData videoData;
                        // The placeholder takes the media's width and height, and video data is
                        // read from mediaInfo. Without video data nothing more is bound here.
                        if (mediaInfo != null) {
                            mediaAdView.setPlaceholderSize(mediaInfo.getWidth(), mediaInfo.getHeight());
                            videoData = (VideoData) mediaInfo.mediaData;
                        } else {
                            videoData = null;
                        }
                        if (videoData != null) {
                            // The video controller is created once and reused; its label flags and
                            // listener are refreshed on every registration.
                            if (controller.videoController == null) {
                                controller.videoController = new VideoController(nativeAd, mediaInfo, videoData, callbacks, controller.settings);
                            }
                            NativeViewController.LabelClickListener labelListener = controller.labelClickListener;
                            // A label action takes over the media view's clicks; otherwise a
                            // ClickHandler on the controller handles them.
                            if (labelListener != null) {
                                mediaAdView.setOnClickListener(labelListener);
                            } else {
                                mediaAdView.setOnClickListener(new ClickHandler(controller, 3));
                            }
                            VideoController videoController = controller.videoController;
                            videoController.hasLabel = hasLabel;
                            videoController.labelShown = hasLabel;
                            videoController.listener = callbacks;
                            NativeAdCallback currentCallback = controller.callback;
                            if (currentCallback != null) {
                                View currentView = currentCallback.getView();
                                // Attaches using the root's context, or null when the callback has
                                // no view.
                                videoController.attach(mediaAdView, currentView != null ? currentView.getContext() : null);
                            }
                        }
                    } else {
                        // Collage path, used when there is no HTML and video mode is off.
                        Collage collage = nativeAd.collage;
                        if (collage != null) {
                            Context context = mediaAdView.getContext();
                            CollageView collageView = mediaAdView.getCollageView();
                            ArrayList items = (ArrayList) collage.items;
                            collageView.setCollageSize(items.size());
                            // Cells are sized for the full item count, but at most ten get images.
                            // With 12 items, setCollageSize(12) runs and only indices 0 to 9 are
                            // filled.
                            for (int itemIndex = 0; itemIndex < items.size() && itemIndex < 10; itemIndex++) {
                                CollageItem item = (CollageItem) items.get(itemIndex);
                                ImageData itemImage;
                                // An image item uses its image and a video item uses its preview.
                                // Any other type, or an image item without an image, yields null,
                                // and that cell stays empty while keeping its index.
                                if (!"image".equals(item.type) || (itemImage = item.image) == null) {
                                    if ("video".equals(item.type)) {
                                        CollageItem.Video video = item.video;
                                        if (video != null) {
                                            itemImage = video.preview;
                                        } else {
                                            itemImage = null;
                                        }
                                    } else {
                                        itemImage = null;
                                    }
                                }
                                if (itemImage != null) {
                                    AdImageView cellImageView = new AdImageView(context);
                                    cellImageView.setImageData(itemImage);
                                    cellImageView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                                    cellImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    cellImageView.setOnClickListener(new CollageClickListener(controller, item, itemIndex));
                                    // A missing cell skips adding the view, but the image below is
                                    // still requested.
                                    ViewGroup cell = (FrameLayout) collageView.cells.get(itemIndex);
                                    if (cell != null) {
                                        cell.addView(cellImageView);
                                    }
                                    // Loads asynchronously with no completion callback when the
                                    // bitmap is not ready.
                                    if (itemImage.getBitmap() == null) {
                                        MaterializeContinuation.load(itemImage, cellImageView, null);
                                    }
                                }
                            }
                            collageView.setVisibility(0);
                            // The main image view is removed from layout, and the placeholder
                            // takes the collage's size.
                            mediaAdView.getImageView().setVisibility(8);
                            mediaAdView.setPlaceholderSize(collageView.getPlaceholderWidth(), collageView.getPlaceholderHeight());
                        } else {
                            // Plain image path: state 0, with the image shown and the play button
                            // and progress bar removed from layout.
                            controller.loadMedia(mediaAdView, image);
                            controller.state = 0;
                            mediaAdView.getImageView().setVisibility(0);
                            mediaAdView.getPlayButtonView().setVisibility(8);
                            mediaAdView.getProgressBarView().setVisibility(8);
                            // Non-clickable ads get no media listener. A label action takes
                            // priority over the default OpenDocsClickListener.
                            if (controller.clickable) {
                                NativeViewController.LabelClickListener labelListener = controller.labelClickListener;
                                if (labelListener != null) {
                                    mediaAdView.setOnClickListener(labelListener);
                                } else {
                                    mediaAdView.setOnClickListener(new OpenDocsClickListener(controller, 3));
                                }
                            }
                        }
                    }
                }
            }
            // Icons are filled only when the icon view's image view is an AdImageView; other image
            // views are left untouched.
            if (iconView != null) {
                ImageView iconImageView = iconView.getImageView();
                if (iconImageView instanceof AdImageView) {
                    AdImageView adImageView = (AdImageView) iconImageView;
                    ImageData icon = nativeAd.icon;
                    // With no icon, the image is cleared and the placeholder is set to 0 by 0.
                    if (icon == null) {
                        iconImageView.setImageBitmap(null);
                        adImageView.placeholderWidth = 0;
                        adImageView.placeholderHeight = 0;
                    } else {
                        int width = icon.width;
                        int height = icon.height;
                        // A non-positive dimension falls back to 100 by 100, so an icon reported
                        // as 0 by 64 gets a 100 by 100 placeholder.
                        if (width <= 0 || height <= 0) {
                            width = 100;
                            height = 100;
                        }
                        adImageView.placeholderWidth = width;
                        adImageView.placeholderHeight = height;
                        Bitmap bitmap = icon.getBitmap();
                        if (bitmap != null) {
                            iconImageView.setImageBitmap(bitmap);
                        } else {
                            // A missing bitmap is loaded asynchronously and delivered through
                            // FormatBinding2.
                            MaterializeContinuation.load(icon, iconImageView, new FormatBinding2(controller, 4));
                        }
                    }
                }
            }
            // Tracking starts only after all views are filled. The steps are: an async task on the
            // root's context, visibility tracking and optional viewability tracking on the root,
            // then impression binding and measurement registration with the root and media view.
            Context context = adView.getContext();
            TaskRunner.runAsync(new MultiActionRunnable(context, 4));
            visibilityTracker.track(adView);
            ViewabilityTracker viewabilityTracker = controller.viewabilityTracker;
            if (viewabilityTracker != null) {
                viewabilityTracker.setView(adView);
                viewabilityTracker.start();
            }
            controller.impressionBinder.bind(callback);
            controller.measurementTracker.register(adView, callback.getMediaView());
        }
    }

    /**
     * Runs at the start of every registerView as well as on direct calls. It unbinds the
     * controller's views before releasing the registry's tracking.
     */
    @Override
    public final void unregisterView() {
        this.viewController.unbind();
        ViewRegistry viewRegistry = this.viewRegistry;
        if (viewRegistry != null) {
            viewRegistry.release();
        }
    }

    /**
     * When adConfig is given, opens the click target through the click handler: openUrl when a URL
     * is supplied, open otherwise. The slot's click listener is notified either way, even when
     * adConfig is null.
     */
    public final void handleClick(AdConfig adConfig, String url, int touchAreaDp, View view, Context context) {
        EngineClickHandler engineClickHandler = this.clickHandler;
        NativeAdSlot nativeAdSlot = this.adConfig;
        if (adConfig != null) {
            if (url != null) {
                nativeAdSlot.getClass();
                engineClickHandler.openUrl(adConfig, url, touchAreaDp, null, context);
            } else {
                nativeAdSlot.getClass();
                engineClickHandler.open(adConfig, touchAreaDp, null, context);
            }
        }
        NativeAdSlot.OnAdClickListener onAdClickListener = nativeAdSlot.clickListener;
        if (onAdClickListener != null) {
            // Tries the two-argument onClick first; an AbstractMethodError here means the listener
            // does not implement it.
            try {
                onAdClickListener.onClick(view, nativeAdSlot);
            } catch (AbstractMethodError error) {
                // The error's stack depth is compared with that of a fresh Exception built here.
                // Equal depth means the error came from this call site and not from deeper inside
                // the listener, and only then is the one-argument onClick used. An error from
                // deeper is caught and dropped.
                if (error.getStackTrace().length == new Exception().getStackTrace().length) {
                    onAdClickListener.onClick(nativeAdSlot);
                }
            }
        }
    }

    @Override
    public final ImpressionTracker getImpressionTracker() {
        return this.impressionTracker;
    }

    /**
     * Sends one show event per item index, and only while trackingEnabled is set. Out-of-range
     * indices are skipped, and items already in shownItems are not reported again. So indices {0,
     * 0, 5} on three items report item 0 once and ignore 5. When a device id is available, it is
     * set on each tracker before its event.
     */
    public final void trackImpressions(int[] indices, Context context) {
        if (this.trackingEnabled) {
            String deviceId = ViewUtils.getDeviceId(context);
            ArrayList items = this.ad.getItems();
            for (int i : indices) {
                AdConfig adConfig = (i < 0 || i >= items.size()) ? null : (AdItem) items.get(i);
                if (adConfig != null) {
                    ArrayList arrayList = this.shownItems;
                    if (!arrayList.contains(adConfig)) {
                        MediaTracker mediaTracker = adConfig.mediaTracker;
                        if (deviceId != null) {
                            AdCallbacks.setParam(mediaTracker, deviceId);
                        }
                        AdCallbacks.trackEvent(mediaTracker, "show", 1, null);
                        arrayList.add(adConfig);
                    }
                }
            }
        }
    }

    /**
     * Records a closedByUser event passing 999. It then stops visibility, viewability and
     * measurement tracking, deactivates the controller and sets closedByUser, which makes later
     * registerView calls hide the root instead of binding it. Any root that is currently bound is
     * made INVISIBLE.
     */
    public final void closeByUser() {
        NativeViewController controller = this.viewController;
        MediaTracker mediaTracker = controller.ad.mediaTracker;
        View view = null;
        AdCallbacks.trackEvent(mediaTracker, "closedByUser", 999, null);
        VisibilityTracker visibilityTracker = controller.visibilityTracker;
        visibilityTracker.stop();
        visibilityTracker.listener = null;
        ViewabilityTracker viewabilityTracker = controller.viewabilityTracker;
        if (viewabilityTracker != null) {
            viewabilityTracker.stop();
        }
        controller.measurementTracker.finish();
        controller.setActive(false);
        controller.closedByUser = true;
        NativeAdCallback callback = controller.callback;
        if (callback != null) {
            view = callback.getView();
        }
        if (view != null) {
            view.setVisibility(4);
        }
    }

    /**
     * Receives slider, image-load and video events for one engine. adConfig holds the engine and
     * engine holds the slot.
     */
    public static final class EngineCallbacks implements PromoCardSlider.Listener, MaterializeContinuation.Listener {
        public final NativeAdEngine adConfig;
        public final NativeAdSlot engine;
        public float startVolume = -10.0f;

        public EngineCallbacks(NativeAdEngine nativeAdEngine, NativeAdSlot nativeAdSlot) {
            this.adConfig = nativeAdEngine;
            this.engine = nativeAdSlot;
        }

        /**
         * Forwards a card click to handleClick with the whole ad, no URL, and the card index in
         * the touch-area argument. A null view is ignored because the context comes from it.
         */
        public final void onPromoCardClick(View view, int index) {
            NativeAdEngine nativeAdEngine = this.adConfig;
            nativeAdEngine.getClass();
            AppLog.debug(null, "NativeAdEngine: Click received by native ad");
            if (view != null) {
                Context context = view.getContext();
                NativeAd nativeAd = nativeAdEngine.ad;
                nativeAdEngine.handleClick(nativeAd, null, index, view, context);
            }
        }

        /**
         * Reports to the slot's playback callback. It sends (image, true) only when playing and
         * the slot's engine has an impression tracker with an image. Every other case, stopping
         * included, sends (null, false). Nothing is reported without a callback.
         */
        @Override
        public final void onVideoPlayStateChanged(boolean playing) {
            NativeAdSlot nativeAdSlot = this.engine;
            VideoPlayer.Listener listener = nativeAdSlot.playbackCallback;
            if (listener == null) {
                return;
            }
            if (!playing) {
                listener.onResult(null, false);
                return;
            }
            AdEngine adEngine = nativeAdSlot.engine;
            BaseImpressionTracker impressionTracker = adEngine == null ? null : adEngine.getImpressionTracker();
            if (impressionTracker == null) {
                listener.onResult(null, false);
                return;
            }
            ImageData image = impressionTracker.image;
            if (image == null) {
                listener.onResult(null, false);
            } else {
                listener.onResult(image, true);
            }
        }

        /**
         * Falls back from video to the static image: video mode off, state 0, and the video
         * controller reset.
         */
        public final void onVideoError() {
            NativeAdEngine nativeAdEngine = this.adConfig;
            nativeAdEngine.getClass();
            AppLog.debug(null, "NativeAdEngine: Video error");
            NativeViewController nativeViewController = nativeAdEngine.viewController;
            nativeViewController.videoMode = false;
            nativeViewController.state = 0;
            VideoController videoController = nativeViewController.videoController;
            if (videoController != null) {
                videoController.reset();
            }
            NativeAdCallback callback = nativeViewController.callback;
            MediaAdView mediaAdView = callback == null ? null : callback.getMediaView();
            if (mediaAdView != null) {
                mediaAdView.setBackgroundColor(-1118482);
                PromoCardSlider cardView = nativeViewController.getCardView(mediaAdView);
                if (cardView != null) {
                    // The card view's state is saved before release so a later registerView can
                    // restore it into a slider or card layout; the card view is then hidden.
                    nativeViewController.savedState = cardView.getState();
                    cardView.release();
                    ((View) cardView).setVisibility(8);
                }
                nativeViewController.loadMedia(mediaAdView, nativeViewController.ad.image);
                mediaAdView.getImageView().setVisibility(0);
                mediaAdView.getProgressBarView().setVisibility(8);
                mediaAdView.getPlayButtonView().setVisibility(8);
                // Clicks are rewired only for clickable ads.
                boolean clickable = nativeViewController.clickable;
                if (clickable) {
                    mediaAdView.setOnClickListener(new ActionClickListener2(nativeViewController, 3));
                }
            }
            nativeAdEngine.adConfig.getClass();
        }
    }
}
