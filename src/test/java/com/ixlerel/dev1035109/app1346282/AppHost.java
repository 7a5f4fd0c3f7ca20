/*
 * Runs the app without a device. main starts the local station server, passes the chosen screen to
 * a JUnit run through a system property, and exits with the run's status. The single test builds
 * the activity, settles it through Host, lays out the window at 1080 by 1920 and prints every
 * visible text. The other tests reuse Host to reset shared singletons, bind the app's services and
 * pump intents and loopers. station() gives them one lazily started server.
 */
package com.ixlerel.dev1035109.app1346282;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlerel.dev1035109.app1346282.shoutcast.ShoutcastServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: runs it in its host, Robolectric, with the SHOUTcast stand-in on port 8000.
 * It opens the launcher, or the screen whose class name is given, lets it settle, and prints
 * the texts it shows. Run by the README's start command (exec:java with this main).
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    public static void main(String[] args) throws Exception {
        // Set before the run so Robolectric loads its ordinary jars rather than preinstrumented
        // ones.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // The screen goes through a system property because JUnitCore calls show() with no
        // arguments; with no argument the launcher is used.
        System.setProperty("app.screen", args.length > 0 ? args[0] : activity_000.class.getName());
        ShoutcastServer station = null;
        try {
            // A BindException means the port is already in use. The run goes on against whatever
            // listens there, and station stays null so nothing is stopped at the end.
            station = new ShoutcastServer(ShoutcastServer.DEFAULT_PORT).start();
        } catch (java.net.BindException e) {
            System.out.println("(port " + ShoutcastServer.DEFAULT_PORT + " is taken; using the station there)");
        }
        Result result = JUnitCore.runClasses(AppHost.class);
        // Each failure's stack trace is printed here, because JUnitCore.runClasses prints nothing
        // by itself.
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        if (station != null) {
            station.stop();
        }
        // System.exit ends the process even while server or service threads are still alive, with
        // status 0 only if show() passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void show() throws Exception {
        String name = System.getProperty("app.screen");
        // A bare name such as activity_000 is taken to be in the app's package; a dotted name is
        // used as given.
        if (!name.contains(".")) {
            name = activity_000.class.getPackage().getName() + "." + name;
        }
        // The device's player is Robolectric's: it takes every source as an hour of sound.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3600000, 0));
        Host host = new Host();
        // setup() takes the activity through create, start, post-create, resume and visible before
        // it is returned.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
        // Settling runs the services and background work the screen started, so the printed texts
        // include their results.
        host.settle();
        View root = activity.getWindow().getDecorView();
        // An exact measure and layout pass over the whole tree makes size-dependent views, such as
        // list rows, exist before printing.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        System.out.println("== " + activity.getTitle());
        print(root);
    }

    /**
     * Shared by every test in the JVM, and never stopped by this class.
     */
    private static ShoutcastServer testStation;

    /**
     * The SHOUTcast stand-in on the port the track arrays name, started once for all tests.
     */
    static synchronized ShoutcastServer station() throws java.io.IOException {
        // synchronized so that concurrent callers start only one server; every later call returns
        // that same instance.
        if (testStation == null) {
            testStation = new ShoutcastServer(ShoutcastServer.DEFAULT_PORT).start();
        }
        return testStation;
    }

    /**
     * What the Android system does for the app and Robolectric leaves out: it runs the services
     * the app starts, and binds AudioService for the screens.
     */
    static class Host {
        final Application app = RuntimeEnvironment.getApplication();
        /**
         * One controller per service class, so each class has a single live instance that start
         * commands, bindings and the tests all share.
         */
        final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
        /**
         * Counts start commands across all services, so each delivery gets a new, rising start id.
         */
        private int startId;

        Host() throws ReflectiveOperationException {
            // A new application: the support library's broadcast manager and the app's registry of
            // cache maps start empty, as they do in a new process.
            java.lang.reflect.Field broadcasts = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
            java.lang.reflect.Field caches = AudioCacheService.class.getDeclaredField("cacheMaps");
            caches.setAccessible(true);
            caches.set(null, null);
            // Binding to AudioService returns the binder of the Host's own instance, so a screen
            // bound to it and a test calling service() use the same object.
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                    service(AudioService.class).onBind(null));
            // AudioCacheService is bound with its ACTION_START intent, so it is registered for
            // that exact intent and not just by component.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(AudioCacheService.ACTION_START, null, app, AudioCacheService.class),
                    new ComponentName(app, AudioCacheService.class), service(AudioCacheService.class).onBind(null));
        }

        @SuppressWarnings("unchecked")
        <T extends Service> T service(Class<T> type) {
            if (!services.containsKey(type)) {
                services.put(type, Robolectric.buildService(type).create());
            }
            // The unchecked cast holds because each entry was built from its own key class.
            return (T) services.get(type).get();
        }

        /**
         * Collects the app's local broadcasts with the given actions.
         */
        java.util.List<Intent> listen(String... actions) {
            // The returned list grows as the manager delivers broadcasts; tests read it after
            // settling.
            java.util.List<Intent> received = new java.util.ArrayList<>();
            android.content.IntentFilter filter = new android.content.IntentFilter();
            // An intent's categories must all be in the filter, so adding DEFAULT lets intents
            // that carry it match as well as intents with none.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            for (String action : actions) {
                filter.addAction(action);
            }
            // Registers with the manager created after the constructor's reset, so receivers left
            // by earlier tests are not part of it.
            android.support.v4.content.LocalBroadcastManager.getInstance(app).registerReceiver(new android.content.BroadcastReceiver() {
                @Override
                public void onReceive(android.content.Context context, Intent intent) {
                    received.add(intent);
                }
            }, filter);
            return received;
        }

        void start(Intent intent) throws Exception {
            // Robolectric only records a started service; settle() is what delivers the intent.
            app.startService(intent);
            settle();
        }

        /**
         * Hands each started service its intent, leaving the services' worker threads running.
         */
        void deliver() throws Exception {
            // getNextStartedService removes each intent it returns, so the loop ends when the
            // queue is empty, including intents the services started while handling earlier ones.
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                // The target class is read from the intent's component, so every intent delivered
                // here must be explicit.
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                service(type);
                // Flags are 0; the start id rises by one per delivery across all services.
                services.get(type).withIntent(intent).startCommand(0, ++startId);
            }
        }

        /**
         * Hands each started service its intent, then runs the services' worker threads and the
         * main thread, until nothing is left to do.
         */
        void settle() throws Exception {
            // A fixed 40 rounds with a 25 ms pause each, about one second in all, give worker
            // threads time to post their results back; work that takes longer is not waited for.
            for (int round = 0; round < 40; round++) {
                deliver();
                for (Looper looper : ShadowLooper.getAllLoopers()) {
                    if (looper != Looper.getMainLooper()) {
                        shadowOf(looper).idle();
                    }
                }
                // The main looper is idled after the worker loopers, so results they posted to it
                // run in the same round.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
        }
    }

    /**
     * Walks the tree depth first in child order, skipping any subtree that is not VISIBLE and
     * printing only non-empty texts.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
