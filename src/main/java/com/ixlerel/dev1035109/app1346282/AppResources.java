package com.ixlerel.dev1035109.app1346282;

/**
 * The app's styleable attribute arrays, for the custom views that read them.
 */
public class AppResources {
    public static class StyleableAttributes {
        public static final int[] SlidingPanel = R.styleable.SlidingPanel;
        public static final int[] TintableImageView = R.styleable.TintableImageView;
    }
}
