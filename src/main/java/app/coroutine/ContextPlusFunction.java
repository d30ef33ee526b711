/*
 * Acts as a two-argument callback whose behaviour depends on the type given at construction. With
 * type 0 it is a fold step that adds a context element to an accumulated coroutine context. Any
 * other type passes a native ad and its creation error to MolocoSamplesKt.i.
 */
package app.coroutine;

import app.ui.callbacks2.Function2;

import com.moloco.sdk.publisher.MolocoAdError;
import com.moloco.sdk.publisher.MolocoSamplesKt;
import com.moloco.sdk.publisher.NativeAd;

import coroutines.CoroutineContext;

public final class ContextPlusFunction
implements Function2 {
    public final int type;

    public ContextPlusFunction(int type) {
        this.type = type;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        // Java matches case labels before default, so only type 0 reaches the context code below
        // the switch.
        switch (this.type) {
            default: {
                NativeAd nativeAd = (NativeAd)first;
                MolocoAdError.AdCreateError adCreateError = (MolocoAdError.AdCreateError)second;
                return MolocoSamplesKt.i(nativeAd, adCreateError);
            }
            case 0: 
        }
        CoroutineContext coroutineContext = (CoroutineContext)first;
        CoroutineContext.Element element = (CoroutineContext.Element)second;
        // A MaterializeContinuation contributes its own coroutine context instead of itself.
        if (element instanceof MaterializeContinuation) {
            return coroutineContext.plus(((MaterializeContinuation)element).getCoroutineContext());
        }
        return coroutineContext.plus(element);
    }
}
