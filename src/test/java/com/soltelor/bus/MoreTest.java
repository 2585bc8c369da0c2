/*
 * Robolectric checks, without StandIn, of the tab bar on each of the three main screens, the
 * entries of the More screen, the notice list, the feedback form's check and the metro map.
 * clickOpens turns each click into the short class name of the activity it started, so each
 * navigation check is one string comparison.
 */
package com.soltelor.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

    static <T extends Activity> T start(Class<T> screen) {
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out and list rows exist as children.
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Clicks the view and returns the screen that the click started, null for none. */
    static String clickOpens(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns, so a later call does not see the
        // same one again.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getShortClassName();
    }

    @Test
    public void tabsSwitchBetweenHomeTransferAndMore() {
        MainActivity home = start(MainActivity.class);
        assertEquals(".TransferActivity", clickOpens(home, R.id.radio_transfer));
        assertEquals(".MoreActivity", clickOpens(home, R.id.radio_mine));
        // Tapping the tab of the screen already shown starts nothing.
        assertNull(clickOpens(home, R.id.radio_home));
        TransferActivity transfer = start(TransferActivity.class);
        assertEquals(".MainActivity", clickOpens(transfer, R.id.radio_home));
        assertEquals(".MoreActivity", clickOpens(transfer, R.id.radio_mine));
        MoreActivity more = start(MoreActivity.class);
        assertEquals(".MainActivity", clickOpens(more, R.id.radio_home));
        assertEquals(".TransferActivity", clickOpens(more, R.id.radio_transfer));
    }

    @Test
    public void moreChecksUpdateAndOpensItsEntries() {
        MoreActivity more = start(MoreActivity.class);
        more.findViewById(R.id.btn_apk_update).performClick();
        assertEquals("当前已经为最新版本", ShadowToast.getTextOfLatestToast());
        assertEquals(".Notice", clickOpens(more, R.id.btn_notice));
        assertEquals(".Feedback", clickOpens(more, R.id.btn_feedback));
        assertEquals(".Metro", clickOpens(more, R.id.btn_metro));
    }

    @Test
    public void noticesShowWithTheirDates() {
        ListView list = start(Notice.class).findViewById(R.id.ls_notice);
        assertEquals(3, list.getCount());
        // getChildAt(1) is the second notice; it exists only because setup laid out the list.
        TextView text = list.getChildAt(1).findViewById(R.id.notic_context);
        TextView date = list.getChildAt(1).findViewById(R.id.notic_date);
        assertEquals("新增24条巴士公交实时公交查询线路", text.getText().toString());
        assertEquals("2014-12-29", date.getText().toString());
    }

    @Test
    public void feedbackNeedsBothFields() {
        Feedback feedback = start(Feedback.class);
        EditText context = feedback.findViewById(R.id.feedback_context);
        EditText contact = feedback.findViewById(R.id.feedback_contact);
        context.setText("车来得太慢");
        feedback.findViewById(R.id.btn_submit).performClick();
        // With the contact still empty the form refuses and keeps what was typed.
        assertEquals("别忘了,还有信息没有输入完成喔", ShadowToast.getTextOfLatestToast());
        assertEquals("车来得太慢", context.getText().toString());
        contact.setText("13800000000");
        feedback.findViewById(R.id.btn_submit).performClick();
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // Concatenating both fields checks in one assertion that a successful submit clears each
        // of them.
        assertEquals("", context.getText().toString() + contact.getText());
    }

    @Test
    public void metroShowsTheMap() {
        Metro metro = start(Metro.class);
        ViewGroup content = metro.findViewById(android.R.id.content);
        ImageView map = (ImageView) content.getChildAt(0);
        // The map's ImageView is the only child of android.R.id.content, since Metro sets it
        // directly as the content view.
        assertEquals(320, map.getDrawable().getIntrinsicWidth());
    }
}
