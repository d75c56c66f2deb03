package com.ralroren.babamaipatient;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralroren.babamaipatient.find.activity.DoctorIMActivity;
import com.ralroren.babamaipatient.receiver.BroadcastReceiverCenter;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.NotificationsUtils;
import com.ralroren.standin.BackendStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Drives the app as Android would: the launcher intent from the manifest, the activities the app itself starts,
 * taps and typing, with the main looper and the backend stand-in's replies running in between.
 */
public final class AppDriver {

    public static final BackendStandIn SERVER = BackendStandIn.start();

    private AppDriver() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * One JVM holds many Robolectric applications, while the app keeps process-wide state in statics (its
     * preferences, the local broadcast bus and the receivers earlier tests' screens left on it, the notification
     * manager, the conversation list's load timer): each test starts from them as a new process would.
     */
    public static void freshProcess() {
        try {
            setStatic(FileStorage.class, "fs", null);
            setStatic(NotificationsUtils.class, "nManager", null);
            setStatic(DoctorIMActivity.class, "lastLoadSubject", 0L);
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(app());
            Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
            receivers.setAccessible(true);
            List<Object> keep = Arrays.asList(getStatic(BroadcastReceiverCenter.class, "imReceiver"),
                    getStatic(BroadcastReceiverCenter.class, "unreadReceiver"));
            for (Object r : new ArrayList<Object>(((Map<?, ?>) receivers.get(lbm)).keySet())) {
                if (!keep.contains(r)) {
                    lbm.unregisterReceiver((BroadcastReceiver) r);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object getStatic(Class<?> type, String name) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Starts the manifest's launcher activity. */
    public static Activity launch() {
        return open(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    /** Creates, starts and resumes the activity that the intent resolves to through the manifest. */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> A open(Intent intent) {
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
            assertNotNull("no activity for " + intent, info);
            name = info.activityInfo.name;
        }
        try {
            Class<A> type = (Class<A>) Class.forName(name);
            A activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the next activity the app started (from an activity or the application), waiting for it. */
    public static <A extends Activity> A next(final Activity from) {
        final Intent[] started = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(from).getNextStartedActivity();
                if (started[0] == null) {
                    started[0] = shadowOf(app()).getNextStartedActivity();
                }
                return started[0] != null;
            }
        });
        return open(started[0]);
    }

    /**
     * Runs the main looper, its clock moving on with real time, letting background replies arrive, until the
     * condition holds (30 s at most).
     */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                advance(20);
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the given time pass on the main looper's clock. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The texts of the visible views, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Registers a new account at the stand-in as the register screen does, and gives its phone number. */
    public static String newAccount(String password) {
        String phone = "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
        post("/verifyphonenum", "d={\"phone\":\"" + phone + "\"}&t=");
        post("/reguser", "passport=" + phone + "&password=" + password + "&checkcode=" + SERVER.latestCode(phone) + "&t=");
        return phone;
    }

    /** Logs in through the login screen, as the app opens it when a token is needed; waits for the stored user. */
    public static void logIn(String phone, String password) {
        Activity login = open(new Intent("com.ralroren.babamaipatient.login").putExtra("ParamsUtils", true));
        type(login, R.id.login_phonenum, phone);
        type(login, R.id.login_password, password);
        click(login, R.id.login_log_btn);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !FileStorage.getInstance().getValue("current_userinfo").isEmpty();
            }
        });
    }

    private static String post(String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(BackendStandIn.HOST + "/api" + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(body, body.startsWith("{\"m\":1"));
            return body;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    public static boolean shows(Activity activity, String text) {
        return texts(activity.getWindow().getDecorView()).contains(text);
    }
}
