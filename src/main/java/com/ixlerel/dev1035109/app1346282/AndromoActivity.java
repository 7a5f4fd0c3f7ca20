/*
 * Gives every screen the same lifecycle: onCreate lets the subclass set its layout, then shows or
 * hides the action bar and the Up arrow; onPostCreate reads the theme's toolbar colours and passes
 * them to onToolbarSwatchReady; a one-second delayed runnable calls onDelayedAdLoad and is removed
 * again in onDestroy. Subclasses change behaviour only through the protected hooks, which default
 * to a visible toolbar, no Up and no parent screens. Up from the menu resolves the parent through
 * ActivityHelper.findParent and starts it in place of this screen.
 */
package com.ixlerel.dev1035109.app1346282;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Base of the app's screens: sets the content view through the setContentView() hook, titles the
 * action bar, offers Up to the parent screen, reports the toolbar colours once the screen is
 * created, and asks for ads a moment after.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * Delay before onDelayedAdLoad, so that ads never hold up the screen itself.
     */
    private static final long AD_LOAD_DELAY_MILLIS = 1000L;

    /**
     * Created with the looper of the thread that builds the activity, so the delayed runnable runs
     * on that thread.
     */
    private final Handler handler = new Handler();
    private final Runnable delayedAdLoad = new Runnable() {
        @Override
        public void run() {
            onDelayedAdLoad();
        }
    };

    /**
     * Sets the screen's layout; onCreate calls it before the subclass looks up its views.
     */
    protected abstract void setContentView();

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean isParentReachable() {
        return false;
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected String getActivityTitleForAnalytics() {
        return String.valueOf(getTitle());
    }

    protected String getActivityTypeForAnalytics() {
        return getClass().getSimpleName();
    }

    /**
     * Class names of the screens Up may go to, the first one that exists being the parent.
     */
    public String[] getParentClassNamesArray() {
        return new String[0];
    }

    /**
     * Called once the toolbar colours are known: the action bar's background and title colours.
     */
    protected void onToolbarSwatchReady(int backgroundColor, int titleTextColor) {
    }

    public void onDelayedAdLoad() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subclass's layout goes in first, so the action bar below is configured only once
        // that layout is in place.
        setContentView();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (isToolbarEnabled()) {
                // The Up arrow appears only when isParentReachable says so; the default false
                // keeps it off.
                actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
            } else {
                actionBar.hide();
            }
        }
        // Removed again in onDestroy, so a screen closed within the second never reaches
        // onDelayedAdLoad.
        handler.postDelayed(delayedAdLoad, AD_LOAD_DELAY_MILLIS);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        TypedArray colors = obtainStyledAttributes(new int[]{android.support.v7.appcompat.R.attr.colorPrimary});
        // colorPrimary falls back to -1 when the theme does not define it; the TypedArray has to
        // be recycled after the read.
        int background = colors.getColor(0, -1);
        colors.recycle();
        int theme = ThemeAttrs.resolveAttr(this, R.attr.toolbar_theme);
        // A resolved id of 0 means the theme sets no toolbar_theme, and the title colour passed on
        // is then -1.
        onToolbarSwatchReady(background, theme != 0 ? ThemeAttrs.getPrimaryColor(ThemeAttrs.getThemeStyle(this, theme)) : -1);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(delayedAdLoad);
        super.onDestroy();
    }

    protected void setToolbarTitle(int titleId) {
        setTitle(titleId);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleId);
        }
    }

    /**
     * The menu is already inflated by the caller; the flag says whether it wants a search item,
     * which these screens do not have.
     */
    protected boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean withSearch) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only Home is handled here, and only when Up is offered and a parent class is found;
        // otherwise the default handling runs.
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            Class<?> parent = ActivityHelper.findParent(this);
            if (parent != null) {
                // CLEAR_TOP removes the screens above a parent already in the task, and finish()
                // closes this screen either way.
                startActivity(new Intent(this, parent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Finds the parent screen named by getParentClassNamesArray.
     */
    static class ActivityHelper {

        /**
         * True when one of the parent class names is a screen of this app other than the caller.
         * The style family (such as "material") does not change where Up leads.
         */
        boolean isParentReachable(AndromoActivity activity, String styleFamily) {
            return findParent(activity) != null;
        }

        /**
         * Walks the names in order and returns the first class that loads, is not the caller's own
         * class and extends AndromoActivity; names that fail to load are skipped. For the names
         * {missing, the caller's class, another screen} it returns the third; a null or empty
         * array gives null.
         */
        static Class<?> findParent(AndromoActivity activity) {
            String[] names = activity.getParentClassNamesArray();
            if (names != null) {
                for (String name : names) {
                    try {
                        Class<?> parent = Class.forName(name);
                        if (parent != activity.getClass() && AndromoActivity.class.isAssignableFrom(parent)) {
                            return parent;
                        }
                    } catch (ClassNotFoundException ignored) {
                    }
                }
            }
            return null;
        }
    }
}
