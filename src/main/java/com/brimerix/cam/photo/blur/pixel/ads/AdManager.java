// The ad network is a service that is not joined here (its classes in stubs/ are empty
// stand-ins), so showAd shows no ad and reports it closed at once.
package com.brimerix.cam.photo.blur.pixel.ads;

public class AdManager {
    private static final AdManager instance = new AdManager();

    public interface AdClosedListener {
        void onAdClosed();
    }

    public static AdManager getInstance() {
        return instance;
    }

    public void showAd(AdClosedListener listener) {
        listener.onAdClosed();
    }
}
