/*
 * Checks the contact screen and several supporting pieces under Robolectric: the screen's rows,
 * the intents started by its taps and by its add-contact menu item, Glide's decode format,
 * BindingViewLocator, the wrapping title of CustomCheckboxPreference, and the SlidingPanel,
 * TintableImageView and SelectiveDividerItemDecoration on the radio screen. Each test builds its
 * own activity, so no view state carries from one test to the next. Private members such as
 * phoneTypeCode, nextPhoneKey, duration and divider are reached through reflection. Renaming them
 * therefore breaks these tests only when they run, not when they compile.
 */
package com.ixlerel.dev1035109.app1346282;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.provider.ContactsContract;
import android.support.v7.preference.PreferenceGroupAdapter;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.preference.PreferenceViewHolder;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.ixlerel.dev1035109.app1346282.databinding.ContentBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * The contact screen, and the small parts: Glide's configuration, the binding view locator, the
 * multi-line checkbox preference and the custom views the layouts use.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactAndPartsTest {

    /**
     * setup() takes the activity through create, start and resume, so its views exist and their
     * listeners are attached before a test clicks them.
     */
    private static Contact_1621150175_8ec0cd231c openContact() {
        return Robolectric.buildActivity(Contact_1621150175_8ec0cd231c.class).setup().get();
    }

    /**
     * The cast is unchecked, so an id whose view is not a TextView throws ClassCastException, and
     * an id that is not found throws NullPointerException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The phone2 icon is expected to be INVISIBLE rather than GONE, so it keeps its space in the
     * row while phone1's icon shows.
     */
    @Test
    public void contactScreenShowsEveryRowAndOpensTheRightApps() {
        Contact_1621150175_8ec0cd231c contact = openContact();
        assertEquals("Loopback Radio Ltd.", text(contact, R.id.title));
        assertEquals("+1 555 0103", text(contact, R.id.phone4));
        assertEquals("Fax", text(contact, R.id.phone4Label));
        assertEquals("1 Station Road\nSpringfield 12345", text(contact, R.id.addressText));
        assertEquals("Two stations, day and night.", text(contact, R.id.description));
        for (int id : new int[]{R.id.phoneSeparator, R.id.emailSeparator, R.id.websiteSeparator, R.id.descriptionSeparator, R.id.phone1Icon}) {
            assertEquals(View.VISIBLE, contact.findViewById(id).getVisibility());
        }
        assertEquals(View.INVISIBLE, contact.findViewById(R.id.phone2Icon).getVisibility());

        // getNextStartedActivity removes the intent from the shadow's queue. Each click must
        // therefore be read back before the next one, or a read returns another row's intent.
        contact.findViewById(R.id.phone2Layout).performClick();
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // getSchemeSpecificPart leaves out the URI's scheme, so only the number shown in the
        // phone2 row is compared.
        assertEquals("+1 555 0101", dial.getData().getSchemeSpecificPart());
        contact.findViewById(R.id.emailLayout).performClick();
        Intent mail = shadowOf(contact).getNextStartedActivity();
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("studio@example.com", mail.getData().getSchemeSpecificPart());
        contact.findViewById(R.id.websiteLayout).performClick();
        assertEquals("https://www.example.com/radio", shadowOf(contact).getNextStartedActivity().getDataString());
        contact.findViewById(R.id.addressLayout).performClick();
        Intent map = shadowOf(contact).getNextStartedActivity();
        assertEquals("geo", map.getData().getScheme());
        // The geo URI gives 0,0 as the position and puts the point in the q parameter as
        // latitude,longitude followed by the title in parentheses, so a maps app searches for that
        // point and labels it.
        assertEquals("0,0?q=40.7128,-74.0060(Loopback Radio Ltd.)", map.getData().getSchemeSpecificPart());

        // A null theme reads the plain color value. PorterDuffColorFilter's equals compares color
        // and mode, so the icon must carry an SRC_IN filter of exactly this color.
        int primary = contact.getResources().getColor(R.color.primary, null);
        assertEquals(new PorterDuffColorFilter(primary, PorterDuff.Mode.SRC_IN), ((ImageView) contact.findViewById(R.id.emailIcon)).getColorFilter());
    }

    @Test
    public void aWebsiteNoAppCanOpenShowsAMessage() {
        Contact_1621150175_8ec0cd231c contact = openContact();
        // With checkActivities(true), startActivity throws ActivityNotFoundException when no
        // activity resolves the intent, which sends the click down the no-app path that shows the
        // toast.
        shadowOf(contact.getApplication()).checkActivities(true);
        contact.findViewById(R.id.websiteLayout).performClick();
        // Only the latest toast is read, so another toast shown after this one would make the
        // check fail.
        assertEquals(contact.getString(R.string.no_app_found_to_open_url), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addContactFillsTheInsertFormWithThreePhones() {
        Contact_1621150175_8ec0cd231c contact = openContact();
        // The fake menu item carries only the id, which is all that onOptionsItemSelected receives
        // here.
        contact.onOptionsItemSelected(new RoboMenuItem(R.id.add_contact));
        Intent insert = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        // The name extra is expected to be "Contact Us", not the "Loopback Radio Ltd." shown in
        // the title view.
        assertEquals("Contact Us", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("+1 555 0100", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        // getIntExtra falls back to 0 when the extra is missing, so a missing type fails here
        // instead of matching one of the type constants.
        assertEquals(ContactsContract.CommonDataKinds.Phone.TYPE_WORK, insert.getIntExtra(ContactsContract.Intents.Insert.PHONE_TYPE, 0));
        assertEquals(ContactsContract.CommonDataKinds.Phone.TYPE_HOME, insert.getIntExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, 0));
        assertEquals("+1 555 0102", insert.getStringExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE));
        assertEquals(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, insert.getIntExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE, 0));
        assertEquals("studio@example.com", insert.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        assertEquals("1 Station Road\nSpringfield 12345", insert.getStringExtra(ContactsContract.Intents.Insert.POSTAL));
    }

    @Test
    public void phoneLabelsMapToContactTypesAndSlotsNeverPassTheThird() throws Exception {
        Contact_1621150175_8ec0cd231c contact = openContact();
        // phoneTypeCode is private and is invoked on the live activity, so the lookup depends on
        // its exact name and its single String parameter.
        Method type = Contact_1621150175_8ec0cd231c.class.getDeclaredMethod("phoneTypeCode", String.class);
        type.setAccessible(true);
        // The expected int is boxed to Integer and compared with equals against the boxed result
        // of invoke.
        assertEquals(ContactsContract.CommonDataKinds.Phone.TYPE_WORK, type.invoke(contact, "Work"));
        assertEquals(ContactsContract.CommonDataKinds.Phone.TYPE_HOME, type.invoke(contact, "Home"));
        assertEquals(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, type.invoke(contact, "Mobile"));
        assertEquals(ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK, type.invoke(contact, "Fax"));
        // An empty label falls back to TYPE_WORK, while a label outside the four known ones, such
        // as "Studio", gives 0.
        assertEquals(ContactsContract.CommonDataKinds.Phone.TYPE_WORK, type.invoke(contact, ""));
        assertEquals(0, type.invoke(contact, "Studio"));
        // nextPhoneKey is static, so invoke takes null as its receiver. Given the key last used,
        // it returns the next slot: "" gives PHONE, PHONE gives SECONDARY_PHONE, and both
        // SECONDARY_PHONE and TERTIARY_PHONE give TERTIARY_PHONE, so a fourth phone lands on the
        // third slot again.
        Method slot = Contact_1621150175_8ec0cd231c.class.getDeclaredMethod("nextPhoneKey", String.class);
        slot.setAccessible(true);
        assertEquals(ContactsContract.Intents.Insert.PHONE, slot.invoke(null, ""));
        assertEquals(ContactsContract.Intents.Insert.SECONDARY_PHONE, slot.invoke(null, ContactsContract.Intents.Insert.PHONE));
        assertEquals(ContactsContract.Intents.Insert.TERTIARY_PHONE, slot.invoke(null, ContactsContract.Intents.Insert.SECONDARY_PHONE));
        assertEquals(ContactsContract.Intents.Insert.TERTIARY_PHONE, slot.invoke(null, ContactsContract.Intents.Insert.TERTIARY_PHONE));
    }

    @Test
    public void glideStartsWithTheAppsDecodeFormat() throws Exception {
        // Glide.get creates the process-wide instance on first use, so the format read here is the
        // one set when that instance was built. getDecodeFormat is private to Glide and is read
        // through reflection.
        Glide glide = Glide.get(Robolectric.buildActivity(activity_000.class).setup().get());
        Method format = Glide.class.getDeclaredMethod("getDecodeFormat");
        format.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, format.invoke(glide));
    }

    @Test
    public void theLocatorFindsTheViewsOfAContentBindingOnly() {
        Activity activity = Robolectric.buildActivity(activity_000.class).setup().get();
        // With attachToRoot set to false, the binding gets its own root without being added to the
        // FrameLayout, which is passed only for layout parameters.
        ContentBinding binding = ContentBinding.inflate(LayoutInflater.from(activity), new FrameLayout(activity), false);
        BindingViewLocator locator = new BindingViewLocator();
        // assertSame checks identity, so the locator must return the very views inside this
        // binding's root.
        assertSame(binding.getRoot().findViewById(R.id.recycler_view), locator.getPrimaryView(binding));
        assertSame(binding.getRoot().findViewById(R.id.secondary_view), locator.getSecondaryView(binding));
        assertSame(binding.getRoot().findViewById(R.id.tertiary_view), locator.getTertiaryView(binding));
        // A null binding gives null instead of an exception.
        assertNull(locator.getPrimaryView(null));
    }

    @Test
    public void aCheckboxPreferenceTitleWrapsWhenBound() {
        Activity activity = Robolectric.buildActivity(activity_000.class).setup().get();
        // PreferenceThemeOverlay supplies the theme attributes that the support preference layouts
        // read when the holder's views are inflated.
        ContextThemeWrapper themed = new ContextThemeWrapper(activity, android.support.v7.preference.R.style.PreferenceThemeOverlay);
        PreferenceManager manager = new PreferenceManager(themed);
        PreferenceScreen screen = manager.createPreferenceScreen(themed);
        CustomCheckboxPreference preference = new CustomCheckboxPreference(themed);
        preference.setTitle("A title long enough to need a second line on a narrow screen");
        screen.addPreference(preference);
        PreferenceGroupAdapter adapter = new PreferenceGroupAdapter(screen);
        // The holder is created before binding so that the title can be forced onto one line
        // first, and binding must then undo that.
        PreferenceViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(themed), adapter.getItemViewType(0));
        TextView title = (TextView) holder.findViewById(android.R.id.title);
        // setSingleLine(true) caps the title at one line, so a max-lines value of MAX_VALUE
        // afterwards can only come from onBindViewHolder.
        title.setSingleLine(true);
        adapter.onBindViewHolder(holder, 0);
        assertEquals(Integer.MAX_VALUE, title.getMaxLines());
    }

    @Test
    public void theCustomViewsDoTheirPartOnTheScreens() throws Exception {
        // The Host instance is not kept; only the effect of creating it before the radio activity
        // is built matters here.
        new AppHost.Host();
        ActivityController<Shoutcastradio_1621149511_8885d9dacf> controller = Robolectric.buildActivity(Shoutcastradio_1621149511_8885d9dacf.class).setup();
        View controls = controller.get().findViewById(R.id.music_controls);
        // duration is a private SlidingPanel field. If the music_controls view were not a
        // SlidingPanel, Field.get would throw IllegalArgumentException.
        Field duration = SlidingPanel.class.getDeclaredField("duration");
        duration.setAccessible(true);
        // The expected 250 is boxed to Integer and compared with the boxed int that Field.get
        // returns.
        assertEquals(250, duration.get(controls));

        ImageView icon = (ImageView) openContact().findViewById(R.id.phone1Icon);
        // The first state set that matches wins, so the empty set in the last row acts as the
        // default: white when not pressed, black when pressed.
        ColorStateList tint = new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}}, new int[]{0xFF000000, 0xFFFFFFFF});
        ((TintableImageView) icon).setTint(tint, PorterDuff.Mode.SRC_IN);
        // Right after setTint, the view is not pressed, so the filter must already hold the
        // default white color.
        assertEquals(new PorterDuffColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN), icon.getColorFilter());
        // Pressing changes the view's drawable state, and the filter is expected to be recomputed
        // from the list for the new state.
        icon.setPressed(true);
        assertEquals(new PorterDuffColorFilter(0xFF000000, PorterDuff.Mode.SRC_IN), icon.getColorFilter());

        // The list must already have an adapter after setup, which is what the destroy step at the
        // end clears.
        android.support.v7.widget.RecyclerView list = controller.get().findViewById(R.id.recycler);
        assertNotNull(list.getAdapter());
        // The divider above a row is drawn in the gap the row leaves for it, where the row can't cover it.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // Laying out at 1080 by 1920 gives the children real positions. Without this step there
        // would be no second child whose top could be compared.
        list.layout(0, 0, 1080, 1920);
        // onDraw gets a blank Canvas and a null State, so the decoration must draw without reading
        // the state. Afterwards, the divider drawable's bounds are expected to end at the top of
        // the second child.
        list.getItemDecorationAt(0).onDraw(new android.graphics.Canvas(), list, null);
        Field divider = SelectiveDividerItemDecoration.class.getDeclaredField("divider");
        divider.setAccessible(true);
        assertEquals(list.getChildAt(1).getTop(), ((android.graphics.drawable.Drawable) divider.get(list.getItemDecorationAt(0))).getBounds().bottom);
        // Tearing the activity down is expected to detach the adapter from the list.
        controller.pause().stop().destroy();
        assertNull(list.getAdapter());
    }
}
