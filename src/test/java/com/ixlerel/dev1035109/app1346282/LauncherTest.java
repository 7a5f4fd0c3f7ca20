/*
 * Checks that activity_000 lists the three screens' titles in order, that tapping row i starts the
 * matching screen, and that each screen's Home item starts activity_000 again. The started intent
 * is passed to Robolectric to build each screen, so the screen is set up from what the launcher
 * actually sent.
 */
package com.ixlerel.dev1035109.app1346282;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void listsTheThreeScreensOpensTheOneTappedAndUpComesBack() throws Exception {
        // host.settle() is called after each screen is set up and before its title is read.
        AppHost.Host host = new AppHost.Host();
        activity_000 launcher = Robolectric.buildActivity(activity_000.class).setup().get();
        // The list is taken as the first child of android.R.id.content, so the launcher's content
        // view must be the ListView itself.
        ListView list = (ListView) ((android.view.ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        String[] titles = {
                launcher.getString(R.string.Shoutcastradio_1621146989_8d577bcd20_activity_title),
                launcher.getString(R.string.Shoutcastradio_1621149511_8885d9dacf_activity_title),
                launcher.getString(R.string.Contact_1621150175_8ec0cd231c_activity_title)};
        Class<?>[] screens = {Shoutcastradio_1621146989_8d577bcd20.class, Shoutcastradio_1621149511_8885d9dacf.class,
                Contact_1621150175_8ec0cd231c.class};
        assertEquals(3, list.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], list.getAdapter().getItem(i));
            // With a null view, position and id are both i, so the screen that starts follows from
            // the row's position.
            list.performItemClick(null, i, i);
            Intent started = shadowOf(launcher).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // asSubclass only narrows the Class type for buildActivity; the screen is built from
            // the launcher's intent.
            android.app.Activity screen = Robolectric.buildActivity(screens[i].asSubclass(android.app.Activity.class), started).setup().get();
            host.settle();
            assertEquals(titles[i], screen.getTitle().toString());
            // Home is sent as a fake menu item, and the next started intent must name
            // activity_000, so going up starts the launcher.
            screen.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
            assertEquals(activity_000.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
