/*
 * Maps a data binding to three views for ViewLocator callers: a ContentBinding yields its
 * recyclerView, secondaryView or tertiaryView field, and any other binding yields null.
 */
package com.ixlerel.dev1035109.app1346282;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.ixlerel.dev1035109.app1346282.databinding.ContentBinding;

/**
 * Locates views held by a content binding; returns null for other bindings.
 */
public final class BindingViewLocator implements ViewLocator {

    @Override
    public final View getPrimaryView(ViewDataBinding binding) {
        if (binding instanceof ContentBinding) {
            return ((ContentBinding) binding).recyclerView;
        }

        // A null binding also lands here, since instanceof is false for null.
        return null;
    }

    @Override
    public final View getSecondaryView(ViewDataBinding binding) {
        if (binding instanceof ContentBinding) {
            return ((ContentBinding) binding).secondaryView;
        }

        return null;
    }

    @Override
    public final View getTertiaryView(ViewDataBinding binding) {
        if (binding instanceof ContentBinding) {
            return ((ContentBinding) binding).tertiaryView;
        }

        return null;
    }
}
