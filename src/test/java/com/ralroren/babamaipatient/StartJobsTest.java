package com.ralroren.babamaipatient;

import static com.ralroren.babamaipatient.AppDriver.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.ralroren.babamaipatient.activity.FragmentTabActivity;
import com.ralroren.babamaipatient.activity.SlashTapActivity;
import com.ralroren.babamaipatient.activity.WelcomeActivity;
import com.ralroren.babamaipatient.application.PatientApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1-2: the first-run guide, then the splash on later starts. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @Test
    public void guideShowsOnceThenSplashLeadsToTabs() {
        assertTrue(app() instanceof PatientApplication);
        Activity welcome = launch();
        assertTrue(welcome instanceof WelcomeActivity);
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        click(welcome, R.id.btn);
        assertTrue(next(welcome) instanceof FragmentTabActivity);

        Activity again = launch();
        Activity splash = next(again);
        assertTrue(splash instanceof SlashTapActivity);
        assertTrue(next(splash) instanceof FragmentTabActivity);
    }
}
