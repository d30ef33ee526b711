/*
 * Acts as a two-argument callback whose behaviour depends on the type given at construction. With
 * type 0 it is a fold step over context elements that reports whether any element is a
 * MaterializeContinuation. Any other type passes a rewarded interstitial ad and its error to
 * MolocoSamplesKt.k.
 */
package app.coroutine;

import app.ui.callbacks2.Function2;

import com.moloco.sdk.publisher.MolocoAdError;
import com.moloco.sdk.publisher.MolocoSamplesKt;
import com.moloco.sdk.publisher.RewardedInterstitialAd;

import coroutines.CoroutineContext;

public final class JobFoldFunction
implements Function2 {
    public final int type;

    public JobFoldFunction(int type) {
        this.type = type;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        switch (this.type) {
            default: {
                RewardedInterstitialAd rewardedInterstitialAd = (RewardedInterstitialAd)first;
                MolocoAdError.AdCreateError adCreateError = (MolocoAdError.AdCreateError)second;
                return MolocoSamplesKt.k(rewardedInterstitialAd, adCreateError);
            }
            case 0: 
        }
        boolean found = (Boolean)first;
        CoroutineContext.Element element = (CoroutineContext.Element)second;
        // Once the accumulator is true it stays true. For example, starting from false over
        // elements [A, M, B], where only M matches, the steps give false, true, true.
        return found || element instanceof MaterializeContinuation;
    }
}
