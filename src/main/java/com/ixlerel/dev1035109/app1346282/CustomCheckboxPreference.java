/*
 * Acts as a support-library CheckBoxPreference, except that each time its row is bound, the title
 * TextView is switched to multi-line so a long title wraps onto several lines instead of being cut
 * to one.
 */
package com.ixlerel.dev1035109.app1346282;

import android.content.Context;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomCheckboxPreference extends CheckBoxPreference {

    public CustomCheckboxPreference(Context context) {
        super(context);
    }

    public CustomCheckboxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCheckboxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomCheckboxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // The null check skips the wrap when the bound row's layout has no view with
        // android.R.id.title.
        TextView titleView = (TextView) holder.findViewById(android.R.id.title);

        // Let the title wrap onto several lines.
        if(titleView != null)
            titleView.setSingleLine(false);
    }
}
