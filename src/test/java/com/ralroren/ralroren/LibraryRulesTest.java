/*
 * Checks library helpers against fixed inputs under Robolectric: reading the response code,
 * joining request URLs, mapping error codes to messages, and XListView's load-more footer. The
 * list test wires a three-row adapter and counts onLoadMore calls made through footer clicks. It
 * shows that one load stays latched until stopLoadMore, and that turning pull-load off hides the
 * footer content and ignores clicks.
 */
package com.ralroren.ralroren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.View;
import android.widget.ArrayAdapter;

import com.ralroren.ralroren.base.Constants;
import com.ralroren.ralroren.base.RalroRenApplication;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.xlistview.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 库的规则：getM、packageUrl、错误码提示、XListView 的加载更多开关
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {

    @Test
    public void getMReadsMAndFallsBackToZero() {
        assertEquals(1, Utils.getM("{\"m\":1,\"d\":{\"obj\":\"x\"}}"));
        assertEquals(-40, Utils.getM("{\"m\":-40}"));
        // A non-JSON body, a body without m and null input all give 0 rather than an exception.
        assertEquals(0, Utils.getM("<html>bad gateway</html>"));
        assertEquals(0, Utils.getM("{\"d\":{}}"));
        assertEquals(0, Utils.getM(null));
    }

    @Test
    public void packageUrlKeepsAbsoluteUrlsAndPrefixesRelativeOnes() {
        // The first assertion pins URL_HEAD_1 itself, so the second shows that an absolute URL
        // under that head passes through unchanged.
        assertEquals("http://127.0.0.1:18990/api/loginin", Constants.URL_HEAD_1 + "/loginin");
        assertEquals("http://127.0.0.1:18990/api/loginin", Utils.packageUrl(Constants.URL_HEAD_1 + "/loginin"));
        assertEquals(Constants.URL_HEAD_1 + "/getip", Utils.packageUrl("/getip"));
        // With or without a leading slash, a relative path gets the same single separator after
        // the head.
        assertEquals(Constants.URL_HEAD_1 + "/getip", Utils.packageUrl("getip"));
    }

    @Test
    public void errorCodesMapToTheirMessages() {
        // 123456 serves as a code with no message of its own, and each listed code below must give
        // a different text.
        String other = Utils.getErrorMsg(123456);
        assertNotEquals(other, Utils.getErrorMsg(16777215));
        assertNotEquals(other, Utils.getErrorMsg(16777213));
        assertNotEquals(other, Utils.getErrorMsg(404));
        assertNotEquals(other, Utils.getErrorMsg(-40));
        assertNotEquals(Utils.getErrorMsg(-60), Utils.getErrorMsg(-61));
    }

    @Test
    public void loadMoreFiresOnceUntilStoppedAndOnlyWhenEnabled() {
        XListView list = new XListView(RalroRenApplication.getInstance());
        list.setAdapter(new ArrayAdapter<String>(RalroRenApplication.getInstance(),
                android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
        final int[] loads = {0};
        list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                loads[0]++;
            }
        });
        // 头部 + 3 行 + 底部
        assertEquals(5, list.getCount());
        // Position getCount() - 1 = 4 is the footer, the view whose clicks drive loading below.
        View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
        View footerContent = footer.findViewById(R.id.xlistview_footer_content);
        assertEquals(View.GONE, footerContent.getVisibility());

        list.setPullLoadEnable(true);
        assertEquals(View.VISIBLE, footerContent.getVisibility());
        footer.performClick();
        // The second click comes while the first load is still running, so the count stays at 1.
        footer.performClick();
        assertEquals(1, loads[0]);
        list.stopLoadMore();
        footer.performClick();
        assertEquals(2, loads[0]);

        list.stopLoadMore();
        list.setPullLoadEnable(false);
        assertEquals(View.GONE, footerContent.getVisibility());
        footer.performClick();
        assertEquals(2, loads[0]);
    }
}
