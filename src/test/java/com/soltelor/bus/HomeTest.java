/*
 * Drives the home and line detail screens through their views under Robolectric, while StandIn's
 * proxy carries the app's HTTP calls to the local server. The helpers chain: home launches
 * MainActivity, pick types into its search box and clicks a suggestion to get the intent, open
 * starts LineDetailActivity from it and waits for its data, and saved and savedList read the saved
 * state back. Checks that follow a network call go through StandIn.waitFor because the app answers
 * on worker threads.
 */
package com.soltelor.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soltelor.busline.widget.model.BusLineItem;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Runs before each test, but StandIn.start only launches the server the first time in the JVM.
     */
    @Before
    public void standIn() throws Exception {
        StandIn.start();
    }

    /** Types into the home search box and picks the first suggestion; returns the intent it sends. */
    static Intent pick(MainActivity home, final String typed) throws Exception {
        final AutoCompleteTextView box = home.findViewById(R.id.act_searchInputBox);
        box.requestFocus();
        box.setText(typed);
        // Filtering finishes on another thread, so the test waits until the adapter's first entry
        // matches before opening the list; otherwise item 0 could still be an older suggestion.
        StandIn.waitFor(() -> ((String) box.getAdapter().getItem(0)).startsWith(typed));
        box.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
        return shadowOf(home).getNextStartedActivity();
    }

    static LineDetailActivity open(Intent intent) throws Exception {
        final LineDetailActivity line = Robolectric.buildActivity(LineDetailActivity.class, intent).setup().get();
        // Both fields are filled only after the screen's background work posts back; asserting
        // earlier would see null or an empty tip.
        StandIn.waitFor(() -> line.list1 != null && line.tv_zan_dian_tip.length() > 0);
        return line;
    }

    static boolean saved(LineDetailActivity line) {
        ImageView star = line.findViewById(R.id.collection_btn);
        // Drawables loaded from the same resource share a ConstantState, so equality means the
        // star currently shows icon_collection_pass.
        return star.getDrawable().getConstantState()
                .equals(line.getResources().getDrawable(R.mipmap.icon_collection_pass).getConstantState());
    }

    /** Starts MainActivity as the launcher does. */
    static MainActivity home() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.soltelor.bus");
        return (MainActivity) Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    static ListView savedList(MainActivity home) {
        return home.findViewById(R.id.lv_recent_inquire);
    }

    @Test
    public void launcherOpensHomeWithSuggestionsAndNoSavedLines() {
        MainActivity home = home();
        AutoCompleteTextView box = home.findViewById(R.id.act_searchInputBox);
        assertEquals(6, box.getAdapter().getCount());
        assertTrue(((String) box.getAdapter().getItem(0)).startsWith("1路\n老山公交场站-四惠枢纽站\n1.老山公交场站2."));
        assertEquals(0, savedList(home).getCount());
    }

    @Test
    public void pickingASuggestionOpensThatLineNotSaved() throws Exception {
        Intent intent = pick(home(), "52");
        assertEquals(".LineDetailActivity", intent.getComponent().getShortClassName());
        // The station extra is 11, equal to the stop count checked below; the live view marks that
        // eleventh stop, index 10, as current.
        assertEquals("11", intent.getStringExtra("station"));
        LineDetailActivity line = open(intent);
        assertEquals("北京西站-北京站东", ((TextView) line.findViewById(R.id.top_text_title)).getText().toString());
        assertEquals("5:00-23:00", ((TextView) line.findViewById(R.id.line_time)).getText().toString());
        assertEquals(11, line.li.size());
        assertEquals("羊坊店", line.li.get(1).name);
        assertFalse(saved(line));
    }

    @Test
    public void typedSpacesAreStripped() {
        AutoCompleteTextView box = home().findViewById(R.id.act_searchInputBox);
        box.setText("5 2路");
        assertEquals("52路", box.getText().toString());
    }

    @Test
    public void liveViewShowsTheBusesAndTheTip() throws Exception {
        LineDetailActivity line = open(pick(home(), "52"));
        // the stand-in has buses at stops 4 and 8 of direction 5201; the line was asked about stop 11
        assertEquals(Arrays.asList("183", "427"), line.list1.get(0).busPosition);
        assertTrue(line.list1.get(10).isCurrentPosition);
        assertEquals("最近一辆车,  距此站还有3站", line.tv_zan_dian_tip.getText().toString());
    }

    @Test
    public void tappingAStopMarksItCurrent() throws Exception {
        final LineDetailActivity line = open(pick(home(), "52"));
        final List<BusLineItem> before = line.list1;
        BusLineItem stop = before.get(2);
        long now = SystemClock.uptimeMillis();
        float x = stop.location.centerX(), y = stop.location.centerY();
        // ACTION_DOWN goes first so the view sees a whole gesture; only the following ACTION_UP at
        // the centre of stop index 2 fires the click.
        line.Blview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        line.Blview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // The screen swaps in a new list after the tap, so the wait compares references, not
        // contents.
        StandIn.waitFor(() -> line.list1 != before);
        assertEquals("军事博物馆", line.item_name);
        assertTrue(line.list1.get(2).isCurrentPosition);
        assertFalse(line.list1.get(10).isCurrentPosition);
    }

    @Test
    public void starSavesAndUnsavesTheLineForTheHomeList() throws Exception {
        LineDetailActivity line = open(pick(home(), "52"));
        line.collection_btn.performClick();
        assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(saved(line));
        line.onBackPressed();
        // Back starts MainActivity rather than only finishing, so building home from that intent
        // shows the screen the user returns to, now with the saved row.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(line).getNextStartedActivity()).setup().get();
        assertEquals(1, savedList(home).getCount());
        TextView name = savedList(home).getChildAt(0).findViewById(R.id.tv_line_name);
        assertEquals("52路(北京西站-北京站东)", name.getText().toString());

        line.collection_btn.performClick();
        assertEquals("已取消收藏！", ShadowToast.getTextOfLatestToast());
        assertFalse(saved(line));
        assertEquals(0, savedList(home()).getCount());
    }

    @Test
    public void savedLineOpensFromTheHomeListAsSaved() throws Exception {
        LineDetailActivity first = open(pick(home(), "1"));
        first.collection_btn.performClick();
        MainActivity home = home();
        // The saved row reopens the line with collectiontag 1, direction 1001 and station 15, and
        // the detail screen then shows it as saved.
        savedList(home).performItemClick(savedList(home).getChildAt(0), 0, 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals("1", intent.getStringExtra("collectiontag"));
        assertEquals("1001", intent.getStringExtra("direction_id"));
        assertEquals("15", intent.getStringExtra("station"));
        assertTrue(saved(open(intent)));
    }

    @Test
    public void backReturnsHome() throws Exception {
        LineDetailActivity line = open(pick(home(), "52"));
        line.onBackPressed();
        assertTrue(line.isFinishing());
        Intent next = shadowOf(line).getNextStartedActivity();
        assertEquals(".MainActivity", next.getComponent().getShortClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
