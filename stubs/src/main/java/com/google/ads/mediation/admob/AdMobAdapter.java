// Stand-in for Google Mobile Ads (not the real SDK): the AdMob network's own adapter, to which network
// extras are attached.
package com.google.ads.mediation.admob;

import com.google.android.gms.ads.mediation.MediationAdapter;

public class AdMobAdapter implements MediationAdapter {
}
