/*
 * A Glide module that only changes build options, so that Glide prefers 32-bit ARGB_8888 decoding,
 * and registers no components of its own.
 */
package com.ixlerel.dev1035109.app1346282;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {

    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        //use 32-bit color.
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    /**
     * Left empty, so no components are added or replaced.
     */
    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
