package com.ixlerel.dev1035109.app1346282;

/**
 * Stand-in for the ad service, which cannot be had here: it shows no ads. The screens call it
 * right after looking up their ad container; nothing is loaded into it.
 */
public class AdManager {

    /**
     * Would fill a screen's ad container; shows nothing.
     */
    public static void loadAd() {
    }

    /**
     * Would fill the contact screen's content ad; shows nothing.
     */
    public static void loadContentAd() {
    }

    /**
     * Would reload the ads when a screen comes back; shows nothing.
     */
    public static void resumeAds() {
    }
}
