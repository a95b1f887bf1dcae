package com.ixrerex.m2planehybrid.ak.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;

import com.ixrerex.m2planehybrid.StandIn;
import com.ixrerex.m2planehybrid.core.model.AirportInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AirportListActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private static AirportListActivity list(String departure) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AirportListActivity.class);
        if (departure != null) {
            intent.putExtra(AirportListActivity.SELECTED_DEP_AIRPORT_KEY, departure);
        }
        final AirportListActivity activity = Robolectric.buildActivity(AirportListActivity.class, intent).setup().get();
        // The adapter appears only after the request reports back on the main looper, which await
        // keeps running until then.
        StandIn.await("the airports", () -> activity.getListAdapter() != null);
        return activity;
    }

    private static List<String> open(String departure) {
        ListAdapter adapter = list(departure).getListAdapter();
        List<String> iatas = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            iatas.add(((AirportInfo) adapter.getItem(i)).getIata());
        }
        return iatas;
    }

    @Test
    public void airportsComeFromTheServerSortedByNameAndArrivalsFollowTheDepartureRoutes() {
        assertEquals(Arrays.asList("BKK", "CGK", "KUL", "PEN", "HKT", "SIN"), open(null));
        // With KUL as the departure, KUL itself and HKT drop out, and the rest keep the name order
        // of the full list.
        assertEquals(Arrays.asList("BKK", "CGK", "PEN", "SIN"), open("KUL"));
        assertEquals(Arrays.asList("KUL", "HKT"), open("BKK"));
    }

    @Test
    public void theSectionIndexFollowsTheTypedPrefix() {
        AirportListActivity activity = list(null);
        SectionIndexer index = (SectionIndexer) activity.getListAdapter();
        assertArrayEquals(new Object[] {"B", "J", "K", "P", "S"}, index.getSections());
        activity.getListView().setFilterText("p");
        // Filtering runs asynchronously, so the count is awaited before the sections are read;
        // both matches then fall under the single section P, which starts at position 0.
        StandIn.await("the airports starting with p", () -> activity.getListAdapter().getCount() == 2);
        assertArrayEquals(new Object[] {"P"}, index.getSections());
        assertEquals(0, index.getPositionForSection(0));
    }
}
