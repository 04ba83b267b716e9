// Stand-in for an ad SDK's interstitial ad: no ad network; a load makes the ad loaded, and showing
// a loaded ad reports it opened and closed and unloads it.
package unnamed;

import android.content.Context;

public class FullScreenAd {
    public final Controller controller = new Controller();
    private AdEventListener listener;

    public FullScreenAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdEventListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequestData request) {
        controller.loaded = true;
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    public void show() {
        if (controller.loaded) {
            controller.loaded = false;
            if (listener != null) {
                listener.onAdOpened();
                listener.onAdClosed();
            }
        }
    }

    public static class Controller {
        boolean loaded;

        public boolean isLoaded() {
            return loaded;
        }
    }
}
