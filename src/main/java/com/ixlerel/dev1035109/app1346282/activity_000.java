/*
 * Builds its screen in code instead of from a layout. The screen titles are resolved to strings
 * and shown one per row, and a tap starts the activity at the same position in SCREENS.
 */
package com.ixlerel.dev1035109.app1346282;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher: lists the app's three screens by their titles and opens the one tapped.
 */
public class activity_000 extends AndromoActivity {

    /**
     * Must stay index-aligned with TITLES: row i shows TITLES[i] and opens SCREENS[i].
     */
    private static final Class<?>[] SCREENS = {
            Shoutcastradio_1621146989_8d577bcd20.class,
            Shoutcastradio_1621149511_8885d9dacf.class,
            Contact_1621150175_8ec0cd231c.class,
    };
    private static final int[] TITLES = {
            R.string.Shoutcastradio_1621146989_8d577bcd20_activity_title,
            R.string.Shoutcastradio_1621149511_8885d9dacf_activity_title,
            R.string.Contact_1621150175_8ec0cd231c_activity_title,
    };

    @Override
    protected void setContentView() {
        // The titles are resolved up front because ArrayAdapter shows each object's toString,
        // which for a resource id would be a number.
        String[] titles = new String[TITLES.length];
        for (int i = 0; i < TITLES.length; i++) {
            titles[i] = getString(TITLES[i]);
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the tapped row, and it matches the index in both arrays because the
                // adapter keeps the titles in array order.
                startActivity(new Intent(activity_000.this, SCREENS[position]));
            }
        });
        // This is Activity's View overload, not a recursive call to the no-argument
        // setContentView() hook that this method overrides.
        setContentView(list);
    }
}
