package com.ixlerel.dev1035109.app1346282;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

/**
 * Asks Glide to prefer ARGB_8888 decoding, four bytes per pixel, trading memory for colour depth.
 */
public class GlideConfiguration implements a {

    @Override
    public final void a(f_2 builder) {
        //use 32-bit color.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
