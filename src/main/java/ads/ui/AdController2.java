/*
 * Declares an ad controller's lifecycle calls, its volume and type queries, and its banner and
 * retry listener setters.
 */
package ads.ui;

import ads.ui.banner.BannerFrame;

public interface AdController2 {
    void destroy();

    String getType();

    float getVolume();

    void load();

    void pause();

    void resume();

    void setListener(BannerFrame.Listener listener);

    void setVideoListener(AdManager.RetryListener listener);

    void start();

    void stop();
}
