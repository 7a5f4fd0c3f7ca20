/*
 * Lets callers reach three roles of views through the ViewDataBinding base type alone; each
 * implementation decides which of its binding's views fill those roles.
 */
package com.ixlerel.dev1035109.app1346282;

import android.databinding.ViewDataBinding;
import android.view.View;

/**
 * Finds the main views of a screen's data binding.
 */
public interface ViewLocator {
    View getPrimaryView(ViewDataBinding binding);

    View getSecondaryView(ViewDataBinding binding);

    View getTertiaryView(ViewDataBinding binding);
}
