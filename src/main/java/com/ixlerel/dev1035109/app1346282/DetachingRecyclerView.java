/*
 * A RecyclerView that, once detached from its window, swaps its adapter for null and removes and
 * recycles the views it holds.
 */
package com.ixlerel.dev1035109.app1346282;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {
    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Runs after the superclass has finished its own detach work. Passing true recycles the
        // current item views rather than keeping them.
        swapAdapter(null, true);
    }
}
