// Stand-in for Google Mobile Ads (not the real SDK): the type of a mediation adapter.
package com.google.android.gms.ads.mediation;

public interface MediationAdapter {
}
