package com.soltelor.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void launcherOpensHomeWithSuggestionsAndNoSavedLines() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.soltelor.bus");
        MainActivity home = (MainActivity) Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        AutoCompleteTextView box = home.findViewById(R.id.act_searchInputBox);
        assertEquals(6, box.getAdapter().getCount());
        assertTrue(((String) box.getAdapter().getItem(0)).startsWith("1路\n老山公交场站-四惠枢纽站\n1.老山公交场站2."));
        assertEquals(0, ((ListView) home.findViewById(R.id.lv_recent_inquire)).getCount());
    }
}
