/*
 * Adapts the shared CalendarActivity to its own layout: no title bar, its own list view and title
 * bar, and flat color drawables for the cells. The done button calls selectAndFinish from the base
 * class.
 */
package com.ixrerex.m2planehybrid.ak.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.core.widget.CalendarActivity;

import roboguice.inject.InjectView;

public class CustomCalendarActivity extends CalendarActivity {

    @InjectView(R.id.submit_button_right)
    Button done;

    @InjectView(R.id.calendarList)
    ListView listView;

    @InjectView(R.id.titlebar)
    LinearLayout titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Normal and disabled cells share one black drawable at alpha 100 of 255, and empty cells
        // use a lighter alpha of 25. Selected cells are solid orange.
        cellDrawable = disabledCellDrawable = new ColorDrawable(Color.argb(100, 0, 0, 0));
        emptyCellDrawable = new ColorDrawable(Color.argb(25, 0, 0, 0));
        selectedCellDrawable = new ColorDrawable(Color.rgb(237, 153, 35));
        done.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectAndFinish();
            }
        });
    }

    @Override
    protected void initializeCalendarView() {
        // The layout is set before the base initialisation, and the title bar gets a weight sum of
        // 7 to match the seven day-of-week header cells.
        setContentView(R.layout.calendar);
        super.initializeCalendarView();
        titleBar.setWeightSum(7);
        createDayOfWeekHeader(titleBar);
    }

    @Override
    protected ListView getListView() {
        // Gives the base class the list view injected from this layout.
        return listView;
    }

}
