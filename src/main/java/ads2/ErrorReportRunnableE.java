/*
 * Reports a PangleRewardedVideo error as a Runnable. run() formats "<tag>:onError, errorCode:
 * <code> <message>" from the video's tag and the stored values, calls the video's
 * RewardedAdListener with it wrapped in an AdError2 if one is set, and logs it.
 */
package ads2;

import android.content.Context;

import logging.Log2;
import U7.AdError2;
import kc.RewardedAdListener;

public final class ErrorReportRunnableE implements Runnable {

    public ErrorReportRunnableE(PangleRewardedVideo video, Context context, int errorCode, String message) {
        this.owner = video;
        this.context = context;
        this.errorCode = errorCode;
        this.message = message;
    }

    public final PangleRewardedVideo owner;
    public final Context context;
    public final int errorCode;
    public final String message;

    @Override
    public final void run() {
        PangleRewardedVideo rewardedVideo = this.owner;
        RewardedAdListener adEventListener = rewardedVideo.listener;
        String message = this.message;
        int errorCode = this.errorCode;
        String tag = rewardedVideo.tag;
        // The listener and tag come from the video at run time, so the callback is skipped if the
        // listener is null when this runs.
        if (adEventListener != null) {
            adEventListener.onError(this.context, new AdError2(tag + ":onError, errorCode: " + errorCode + " " + message, 1));
        }
        Log2.getInstance().getClass();
        Log2.log(tag + ":onError, errorCode: " + errorCode + " " + message);
    }
}
