// Stand-in for the ad SDK's banner view: the ad service is not joined here, the screen only declares it.
package com.google.android.gms.ads;

public class AdView {
}
