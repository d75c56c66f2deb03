/*
 * Runs the app under Robolectric through two starts: the first shows the four-page guide, whose
 * button on the last page opens the tab screen; the second goes through the splash screen to the
 * tabs. Before the second start a fixed location answer is installed. The test checks that the
 * splash shows its picture and skip button and stores that answer's city and district, and the
 * finally block clears the answer so it cannot reach later tests.
 */
package com.ralroren.babamaipatient;

import static com.ralroren.babamaipatient.AppDriver.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.ralroren.babamaipatient.activity.FragmentTabActivity;
import com.ralroren.babamaipatient.activity.SlashTapActivity;
import com.ralroren.babamaipatient.activity.WelcomeActivity;
import com.ralroren.babamaipatient.application.PatientApplication;
import com.ralroren.ralroren.storage.FileStorage;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** The first-run guide, then the splash on later starts. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @Before
    public void startAsNewProcess() {
        AppDriver.freshProcess();
    }

    @Test
    public void guideShowsOnceThenSplashLeadsToTabs() {
        assertTrue(app() instanceof PatientApplication);
        Activity welcome = launch();
        assertTrue(welcome instanceof WelcomeActivity);
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        // Index 3 is the last of the four pages counted above, and the button is clicked there.
        pager.setCurrentItem(3);
        click(welcome, R.id.btn);
        assertTrue(next(welcome) instanceof FragmentTabActivity);

        // 定位替身给出一次定位；启动图来自服务端替身，淡入后显示"跳过"
        LocationClient.setTestAnswer(new BDLocation("浙江省", "杭州市", "西湖区", "179"));
        try {
            Activity again = launch();
            final Activity splash = next(again);
            assertTrue(splash instanceof SlashTapActivity);
            // Polls until the splash picture has a drawable, and only then checks the skip button.
            waitUntil(() -> ((ImageView) splash.findViewById(R.id.custom_pic)).getDrawable() != null);
            assertEquals(View.VISIBLE, splash.findViewById(R.id.skip).getVisibility());
            assertEquals("杭州市", FileStorage.getInstance().getValue("locationCity"));
            assertEquals("西湖区", FileStorage.getInstance().getValue("locationDistrict"));
            assertTrue(next(splash) instanceof FragmentTabActivity);
        } finally {
            LocationClient.setTestAnswer(null);
        }
    }
}
