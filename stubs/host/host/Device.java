/*
 * Stand-in for the Android device and the engine around the game, shared by the start console and
 * the tests: starts the pay server stand-in, registers the SMS store, creates the activities that
 * were started (as Android would) and lets the main looper, the background work and the SMS
 * gateway run until all is quiet.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class Device {
    public static final String APPKEY = "ninjawar2013";
    public static final String APP_NAME = "忍者之战";

    private static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /** Started intents that no activity of the app handles (e.g. market://). */
    public static final List<Intent> unhandled = new ArrayList<>();

    public static void setUp() throws IOException {
        PayServer.start();
        PayServer.reset();
        PayServer.registerApp(APPKEY, APP_NAME);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("PAY_SERVER", "http://127.0.0.1:" + PayServer.port() + "/");
        AlipayService.install();
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        SmsGateway.reset();
        activities.clear();
        unhandled.clear();
    }

    public static <T extends Activity> T start(Class<T> activityClass) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass).setup();
        activities.add(controller);
        return controller.get();
    }

    /** The activity on top, as the user sees it. */
    public static Activity top() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    /** Runs the main looper, the background work and the SMS gateway until nothing is left to do. */
    public static void settle() {
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = launchStarted() | backgroundBusy() | SmsGateway.answer();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static boolean launchStarted() {
        boolean changed = false;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            changed = true;
            try {
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                if (!activities.isEmpty()) {
                    // A covered activity is only paused here, never stopped; on Android an
                    // activity that the new one fully hides also goes through onStop.
                    activities.get(activities.size() - 1).pause();
                }
                activities.add(Robolectric.buildActivity(cls, intent).setup());
            } catch (RuntimeException | ClassNotFoundException e) {
                unhandled.add(intent);
            }
        }
        boolean topFinished = false;
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).get().isFinishing()) {
                topFinished |= i == activities.size() - 1;
                ActivityController<? extends Activity> finished = activities.remove(i);
                finished.pause().stop().destroy();
                changed = true;
            }
        }
        if (topFinished && !activities.isEmpty()) {
            activities.get(activities.size() - 1).resume();
        }
        return changed;
    }

    private static boolean backgroundBusy() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String name = thread.getName();
            Thread.State state = thread.getState();
            // a request is busy even while it waits (e.g. for SharedPreferences to load)
            if (name.startsWith("ApiTask") || (name.startsWith("Thread-")
                    && (state == Thread.State.RUNNABLE || state == Thread.State.TIMED_WAITING || state == Thread.State.BLOCKED))) {
                return true;
            }
        }
        return false;
    }
}
