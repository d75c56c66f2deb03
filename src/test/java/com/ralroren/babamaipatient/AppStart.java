package com.ralroren.babamaipatient;

import static com.ralroren.babamaipatient.AppDriver.*;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * Starts the app under Robolectric, the host's part only: the backend stand-in on this machine, then the manifest's
 * application and launcher activity, following what the app itself opens and printing each screen it reaches.
 * Not part of the test run (README: the start command).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Activity welcome = show(launch());
        ((ViewPager) welcome.findViewById(R.id.viewpager)).setCurrentItem(3);
        click(welcome, R.id.btn);
        settle(show(next(welcome)));

        System.out.println("--- second start");
        Activity splash = show(next(launch()));
        settle(show(next(splash)));
    }

    /** Lets the stand-ins' replies arrive for a few seconds, then prints the screen again. */
    private static void settle(final Activity activity) {
        final long end = System.currentTimeMillis() + 3000;
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
        show(activity);
    }

    private static Activity show(Activity activity) {
        System.out.println("=== " + activity.getClass().getName());
        for (String text : texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text.replace('\n', ' '));
        }
        return activity;
    }
}
