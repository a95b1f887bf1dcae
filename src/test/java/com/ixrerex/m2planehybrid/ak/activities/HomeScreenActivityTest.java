package com.ixrerex.m2planehybrid.ak.activities;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrerex.m2planehybrid.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenActivityTest {

    @Test
    public void homeScreenShowsTheFiveMainMenuItems() {
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();

        ViewGroup menu = (ViewGroup) home.findViewById(R.id.menu);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            titles.add(((TextView) menu.getChildAt(i).findViewById(R.id.menuitem_main_text)).getText().toString());
        }
        assertEquals(Arrays.asList(home.getString(R.string.mainmenu_book_flight), home.getString(R.string.mainmenu_promo),
                home.getString(R.string.mainmenu_my_bookings), home.getString(R.string.mainmenu_mobile_checkin),
                home.getString(R.string.mainmenu_flight_status)), titles);
    }
}
