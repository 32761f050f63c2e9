package com.google.ads.mediation.admob;

/** Stand-in for the AdMob mediation adapter: the key for its extras. */
public final class AdMobAdapter {
}
