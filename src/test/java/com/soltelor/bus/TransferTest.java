/*
 * Robolectric tests of the transfer search: names typed on TransferActivity reach the local server
 * through StandIn's proxy, and the routes come back in the intent that opens Scheme. search chains
 * ask, a wait for that intent and rows, which reads each Scheme row as its number and its vehicle
 * names; rows can also be fed a hand-made result, as one test does.
 */
package com.soltelor.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TransferTest {
    /**
     * Set from inside the waitFor lambda, which cannot assign a local variable.
     */
    Intent result;

    @Before
    public void standIn() throws Exception {
        StandIn.start();
    }

    /** Types both names into a new transfer screen and taps search. */
    static ActivityController<TransferActivity> ask(String from, String to) {
        ActivityController<TransferActivity> controller = Robolectric.buildActivity(TransferActivity.class).setup();
        ((EditText) controller.get().findViewById(R.id.et_from)).setText(from);
        ((EditText) controller.get().findViewById(R.id.et_to)).setText(to);
        controller.get().findViewById(R.id.tv_search).performClick();
        return controller;
    }

    /** Searches from the transfer screen and returns the rows of the Scheme screen it opens. */
    List<String> search(String from, String to) throws Exception {
        ActivityController<TransferActivity> controller = ask(from, to);
        StandIn.waitFor(() -> (result = shadowOf(controller.get()).getNextStartedActivity()) != null);
        controller.pause();
        return rows(result);
    }

    static List<String> rows(Intent schemeIntent) {
        ListView list = Robolectric.buildActivity(Scheme.class, schemeIntent).setup().get().findViewById(R.id.scheme_list);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // seq and detail are joined with two spaces, matching expected strings such as "①
            // 1路".
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.seq)).getText() + "  "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.detail)).getText());
        }
        return rows;
    }

    @Test
    public void exactNamesListTheRoutesDirectAndWithAChange() throws Exception {
        // Direct lines are listed before routes with a change, each row joining its vehicle names
        // with an arrow.
        assertEquals(Arrays.asList("①  1路", "②  52路"), search("天安门西", "王府井"));
        assertEquals(Arrays.asList("①  5路→1路", "②  5路→52路"), search("德胜门西", "王府井"));
    }

    @Test
    public void everyVehicleOfARouteShowsInOrder() {
        String bus = "[{\"type\":3,\"stepInstruction\":\"\",\"vehicle\":{\"name\":\"%s\",\"stop_num\":1,\"start_name\":\"a\",\"end_name\":\"b\"}}]";
        String walk = "[{\"type\":5,\"stepInstruction\":\"\"}]";
        // The walking step carries no vehicle and adds nothing to the row; only the two bus names
        // show, in step order.
        String body = "{\"result\":{\"routes\":[{\"scheme\":[{\"steps\":[" + walk + "," + String.format(bus, "5路")
                + "," + String.format(bus, "1路") + "]}]}]}}";
        assertEquals(Arrays.asList("①  5路→1路"), rows(new Intent().putExtra("result", body)));
    }

    @Test
    public void partialNamesGoThroughTheFirstCandidates() throws Exception {
        // 天安门 matches 天安门西 first, then 天安门东; 前 matches 前门 alone
        assertEquals(Arrays.asList("①  5路"), search("天安门", "前"));
    }

    @Test
    public void emptyNameAsksForTheStopAndSendsNothing() throws Exception {
        TransferActivity transfer = ask("", "王府井").get();
        // A short sleep and one idle give any worker thread time to post back before checking that
        // no Scheme screen was started.
        Thread.sleep(300);
        StandIn.waitFor(() -> true);
        assertEquals("请输入站点名称", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(transfer).getNextStartedActivity());
    }

    @Test
    public void namesOfNoPlaceEndWithAMessageAndNoRouteList() throws Exception {
        TransferActivity transfer = ask("火星", "月球").get();
        // The server answers unknown names with candidate lists that have no content, and the app
        // then shows this message instead of opening Scheme.
        StandIn.waitFor(() -> "没有获取到任何信息".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(transfer).getNextStartedActivity());
    }
}
