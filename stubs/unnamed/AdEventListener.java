// Stand-in for an ad SDK's ad listener: the events FullScreenAd reports.
package unnamed;

public abstract class AdEventListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
