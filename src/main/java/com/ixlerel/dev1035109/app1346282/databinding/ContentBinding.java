/*
 * Ties the RecyclerView and two TextViews of layout content to typed fields, for callers that
 * inflate the layout through DataBindingUtil. Since the layout declares no variables or
 * observables, every binding hook does nothing and reports nothing pending.
 */
package com.ixlerel.dev1035109.app1346282.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlerel.dev1035109.app1346282.R;

/**
 * Binding of layout "content", written as the data-binding compiler would: it holds the layout's
 * views by id and has no variables.
 */
public class ContentBinding extends ViewDataBinding {
    public final RecyclerView recyclerView;
    public final TextView secondaryView;
    public final TextView tertiaryView;

    public ContentBinding(DataBindingComponent bindingComponent, View root) {
        // 0 local fields to observe, which matches onFieldChange never reporting a change.
        super(bindingComponent, root, 0);
        // findViewById returns null when the inflated layout lacks an id, so a missing view leaves
        // its field null instead of failing here.
        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        secondaryView = (TextView) root.findViewById(R.id.secondary_view);
        tertiaryView = (TextView) root.findViewById(R.id.tertiary_view);
    }

    public static ContentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // The generic result is cast to ContentBinding by inference, so the binding registered for
        // R.layout.content has to be this class.
        return DataBindingUtil.inflate(inflater, R.layout.content, root, attachToRoot);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Returning false tells the caller that no variable with that id exists, so every
        // setVariable call is ignored.
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
