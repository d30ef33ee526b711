/*
 * Runs one of three updates chosen by kind. Kind 0 passes an Integer and a Context to k6_2.a. Kind
 * 1 stores a load result on the object reached through a dispatcher and announces it. Every other
 * kind resizes a preview layout's video and image views.
 */
package app.callbacks4;

import Ga.e_2;

import K1.L_2;

import N1.K_2;

import android.content.Context;
import android.util.Size;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.inmobi.media.k6_2;

import ads.ui.f1_2;
import ads.ui.s_2;

public final class ViewUpdateTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public ViewUpdateTask(int kind, Object obj, Object obj2) {
        this.kind = kind;
        this.first = obj;
        this.second = obj2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object obj = this.second;
        Object obj2 = this.first;
        switch (this.kind) {
            case 0:
                k6_2.a((Integer) obj2, (Context) obj);
                return;
            case 1:
                i2.t_2 dispatcher = (i2.t_2) obj2;
                // getClass only forces a NullPointerException for a null dispatcher before
                // b.this$0 is followed.
                dispatcher.getClass();
                int version = K_2.a_5;
                T1.C_2 player = dispatcher.b.this$0;
                L_2 loadResult = (L_2) obj;
                // The result is stored in a0 first, then event code 25 is sent through l with an
                // e_2 wrapping the same result and code 2.
                player.a0 = loadResult;
                player.l.e(25, new e_2(loadResult, 2));
                return;
            default:
                s_2 previewLayout = (s_2) obj2;
                previewLayout.getClass();
                f1_2 data = (qb.d_2) obj;
                int width = data.b;
                int height = data.c;
                // Nothing happens when o is null; otherwise the size that a computes from the
                // data's width and height goes to both views, and the preview is centered (gravity
                // 17) and scaled with CENTER_CROP so it fills that box, cropping any overflow.
                if (previewLayout.o != null) {
                    Size size = previewLayout.a(width, height);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size.getWidth(), size.getHeight());
                    layoutParams.gravity = 17;
                    previewLayout.o.getVideoView().b(size.getWidth(), size.getHeight());
                    previewLayout.o.getPreviewView().setLayoutParams(layoutParams);
                    previewLayout.o.getPreviewView().setScaleType(ImageView.ScaleType.CENTER_CROP);
                    return;
                }
                return;
        }
    }
}
