/*
 * Resolves the app's only data-binding layout, matching it by layout id or by the view tag
 * "layout/content_0", and answers null or 0 for anything else.
 */
package android.databinding;

import android.view.View;

import com.ixlerel.dev1035109.app1346282.R;
import com.ixlerel.dev1035109.app1346282.databinding.ContentBinding;

/**
 * Maps the app's data-binding layouts to their binding classes, for DataBindingUtil and
 * ViewDataBinding. The app has one such layout, "content".
 */
class DataBinderMapper {
    static final int TARGET_MIN_SDK = 16;

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        return layoutId == R.layout.content ? new ContentBinding(bindingComponent, view) : null;
    }

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // Only a layout with exactly one root view is handled; any other count gives null.
        return views.length == 1 ? getDataBinder(bindingComponent, views[0], layoutId) : null;
    }

    int getLayoutId(String tag) {
        return "layout/content_0".equals(tag) ? R.layout.content : 0;
    }

    String convertBrIdToString(int id) {
        return id == 0 ? "_all" : null;
    }
}
