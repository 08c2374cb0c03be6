// Stand-in for the Ad Generation SDK's ADG view: no network. start() delivers a placeholder: an
// "Ad" box in this view, or an ADGNativeAd to the listener when parts responses are on.
package com.socdm.d.adgeneration;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.socdm.d.adgeneration.nativead.ADGNativeAd;

/**
 * Unlike the real view, which loads ads over the network, start() here only posts a placeholder on
 * the main thread and never calls onFailedToReceiveAd.
 */
public class ADG extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable delivery = this::deliver;
    private AdFrameSize adFrameSize = AdFrameSize.FREE;
    private boolean usePartsResponse;
    private ADGListener listener;
    private View removeOnReload;

    public enum AdFrameSize {
        FREE;

        private int width = 320;
        private int height = 50;

        public AdFrameSize setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }
    }

    public ADG(Context context) {
        super(context);
    }

    public void setAdFrameSize(AdFrameSize adFrameSize) {
        this.adFrameSize = adFrameSize;
    }

    public void setAdScale(double adScale) {
        // The placeholder fills the frame size; there is no content to scale.
    }

    /**
     * The location ID is ignored, so every spot gets the same placeholder.
     */
    public void setLocationId(String locationId) {
    }

    public void setUsePartsResponse(boolean usePartsResponse) {
        this.usePartsResponse = usePartsResponse;
    }

    public void setInformationIconViewDefault(boolean show) {
    }

    public void setEnableTestMode(boolean enableTestMode) {
    }

    public void setAdListener(ADGListener listener) {
        this.listener = listener;
    }

    public void setAutomaticallyRemoveOnReload(View view) {
        removeOnReload = view;
    }

    public void start() {
        handler.removeCallbacks(delivery);
        handler.post(delivery);
    }

    public void pause() {
        handler.removeCallbacks(delivery);
    }

    public void stop() {
        handler.removeCallbacks(delivery);
    }

    private void deliver() {
        if (removeOnReload != null && removeOnReload.getParent() instanceof ViewGroup) {
            ((ViewGroup) removeOnReload.getParent()).removeView(removeOnReload);
        }
        removeOnReload = null;
        removeAllViews();
        if (usePartsResponse) {
            if (listener != null) {
                listener.onReceiveAd(new ADGNativeAd());
            }
            return;
        }
        float px = getResources().getDisplayMetrics().density;
        TextView box = new TextView(getContext());
        box.setText("Ad");
        box.setGravity(Gravity.CENTER);
        box.setBackgroundColor(Color.LTGRAY);
        addView(box, new LayoutParams((int) (adFrameSize.width * px), (int) (adFrameSize.height * px),
                Gravity.CENTER_HORIZONTAL));
        if (listener != null) {
            listener.onReceiveAd();
        }
    }
}
