/*
 * Shows a scrolling list of month grids between a minimum and a maximum day and lets the user
 * toggle days in and out of a shared list of picks. onCreate reads the bounds and any preselected
 * days from the intent and truncates them all to midnight. It then attaches the adapter to the
 * subclass's list and scrolls to the month of the first pick. Each list row is a month header plus
 * six week rows of seven day cells, and each cell carries its date as a tag. A click adds or
 * removes that date and redraws the list, and selectAndFinish sorts the picks and returns them.
 */
package com.ixrerex.m2planehybrid.core.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrerex.m2planehybrid.core.ui.LP;
import com.ixrerex.m2planehybrid.core.utils.DateUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;

import roboguice.activity.RoboActivity;
import roboguice.util.Ln;

/**
 * Base activity showing a list of months to pick dates from.<br>
 * The input is a {@link CalendarData} passed as the "input" extra; the picked
 * dates are returned as a Calendar array in the "selected" extra.<br>
 * Subclasses provide the list through {@link #getListView()}.
 */
public abstract class CalendarActivity extends RoboActivity {

	protected CalendarData data;
	/**
	 * Picked days, each at midnight, kept in insertion order until selectAndFinish sorts them;
	 * membership tests rely on Calendar.equals.
	 */
	protected final LinkedList<Calendar> selected = new LinkedList<Calendar>();
	// ui specifics
	protected Drawable cellDrawable = new ColorDrawable(Color.BLACK);
	protected int cellTextColor = Color.rgb(238, 238, 238);
	protected int headerTextColor = cellTextColor;
	protected int disabledTextColor = Color.argb(50, 238, 238, 238);
	protected int selectedCellTextColor = cellTextColor;
	protected int emptyCellTextColor = cellTextColor;
	protected Drawable selectedCellDrawable = new ColorDrawable(Color.BLUE);
	protected Drawable disabledCellDrawable = new ColorDrawable(Color.BLACK);
	protected Drawable emptyCellDrawable = new ColorDrawable(Color.BLACK);
	/**
	 * Both the weekday header and the grid offset in getView read this, so changing it moves both
	 * together.
	 */
	protected int FIRST_DAY_OF_WEEK = Calendar.MONDAY;
	
	protected TextView createCell() {
		TextView txt = new TextView(this);
		txt.setTextSize(LP.dpi(18, 18, 27));
		txt.setGravity(Gravity.CENTER);
		txt.setPadding(0, 3, 0, 3);
		return txt;
	}

	protected TextView createMonthHeader() {
		TextView header = new TextView(this);
		header.setGravity(Gravity.CENTER);
		header.setTextSize(LP.dpi(12, 15, 18));
		header.setPadding(0, 4, 0, 4);
		header.setTextColor(headerTextColor);
		header.setShadowLayer(1, 1, 1, Color.BLACK);
		return header;
	}

	protected void createDayOfWeekHeader(ViewGroup parent) {
		Calendar c = Calendar.getInstance();
		// Moving to FIRST_DAY_OF_WEEK and then one day per column yields the seven weekday labels
		// in grid order.
		c.set(Calendar.DAY_OF_WEEK, FIRST_DAY_OF_WEEK);
		for (int i = 0; i < 7; i++) {
			TextView h = new TextView(this);
			h.setGravity(Gravity.CENTER);
			h.setText(DateUtils.getDayOfWeekString(c.getTime()));
			parent.addView(h, LP.vertical().weight(1).margins(1));
			c.add(Calendar.DATE, 1);
		}
	}
	
	protected void formatCell(TextView cell, final Calendar date,
			boolean empty, boolean selected, boolean disabled) {
		if (empty) {
			cell.setBackgroundDrawable(emptyCellDrawable);
			cell.setTextColor(emptyCellTextColor);
			cell.setText("");
		} else {
			cell.setText(Integer.toString(date.get(Calendar.DAY_OF_MONTH)));
			if (disabled) {
				cell.setTextColor(disabledTextColor);
				cell.setBackgroundDrawable(disabledCellDrawable);
			} else if (selected) {
				cell.setTextColor(selectedCellTextColor);
				cell.setBackgroundDrawable(selectedCellDrawable);
			} else {
				cell.setTextColor(cellTextColor);
				cell.setBackgroundDrawable(cellDrawable);
			}
		}
	}

	protected void formatMonthHeader(TextView header, Calendar date) {
		header.setText(DateUtils.getMonthYearString(date.getTime()));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Data must exist before the picks are copied. The adapter must also be attached before
		// scrollToSelection asks it for a count, so getListView has to return a list by this
		// point.
		initializeCalendarData();
		selected.clear();
		if (data.selected != null)
			selected.addAll(Arrays.asList(data.selected));
		for (Calendar day : selected)
			startOfDay(day);
		initializeCalendarView();
		scrollToSelection();
	}
	
	protected void scrollToSelection() {
		if(!selected.isEmpty()) {
			Calendar sel = selected.get(0);
			// Months from minDate to the first pick: minDate in month 10 of one year and a pick in
			// month 1 of the next gives 12 + 1 - 10 = 3.
			int pos = ((sel.get(Calendar.YEAR) - data.minDate.get(Calendar.YEAR)) * 12) + sel.get(Calendar.MONTH) -  data.minDate.get(Calendar.MONTH);
			if(pos > 0 && pos < getListView().getAdapter().getCount()) {
				getListView().setSelection(pos);
			}
		}
	}

	protected void initializeCalendarData() {
		// When the input extra is absent, default data gives minDate as now and maxDate equal to
		// it, so the list shows one month.
		data = (CalendarData) getIntent().getExtras().getSerializable("input");
		if (data == null)
			data = new CalendarData();
		if (data.minDate == null)
			data.minDate = Calendar.getInstance();
		if (data.maxDate == null) {
			data.maxDate = (Calendar) data.minDate.clone();
		}
		startOfDay(data.minDate);
		startOfDay(data.maxDate);
	}

	/**
	 * Cells, bounds and picked dates all start at midnight, so they compare by their day alone.
	 */
	private static void startOfDay(Calendar day) {
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
	}

	protected void initializeCalendarView() {
		ListView list = getListView();
		list.setItemsCanFocus(true);
		list.setAdapter(new CalendarAdapter());
		list.setClickable(false);
	}

	protected void selectAndFinish() {
		Intent intent = new Intent();
		// Calendar compares by time, so the result runs from earliest to latest day.
		Collections.sort(selected);
		intent.putExtra("selected", selected.toArray(new Calendar[0]));
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	protected abstract ListView getListView();

	private class CalendarAdapter extends BaseAdapter implements OnClickListener {

		public static final int HEADER_ID = 1000;
		private int count;

		public CalendarAdapter() {
			Ln.d("maxYear: %s maxMonth: %s, minYear: %s, minMonth: %s", data.maxDate.get(Calendar.YEAR), data.maxDate.get(Calendar.MONTH), data.minDate.get(Calendar.YEAR), data.minDate.get(Calendar.MONTH));

			// number of months from minDate to maxDate, both included
			count = ( (data.maxDate.get(Calendar.YEAR) - data.minDate.get(Calendar.YEAR)) * 12) + ((data.maxDate.get(Calendar.MONTH)) + 1 - (data.minDate.get(Calendar.MONTH) + 1)) + 1;
			// With minDate in month 10 of one year and maxDate in month 1 of the next, count is 12
			// + (2 - 11) + 1 = 4, one row per month.
			Ln.d(count);
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout view;
			// Six week rows cover any month, since a month spans at most six weeks. A recycled
			// view already has this shape and is only refilled below.
			if (convertView == null) {
				view = new LinearLayout(CalendarActivity.this);
				view.setOrientation(LinearLayout.VERTICAL);
				TextView header = createMonthHeader();
				header.setId(HEADER_ID);
				view.addView(header, LP.horizontal());
				for (int r = 0; r < 6; r++) {
					LinearLayout row = new LinearLayout(CalendarActivity.this);
					row.setWeightSum(7f);
					row.setOrientation(LinearLayout.HORIZONTAL);
					view.addView(row, LP.horizontal());
					for (int c = 0; c < 7; c++) {
						TextView cell = createCell();
						cell.setOnClickListener(this);
						row.addView(cell, LP.fill().weight(1).margins(1));
					}
				}
			} else {
				view = (LinearLayout) convertView;
			}
			TextView header = (TextView) view.findViewById(HEADER_ID);
			Calendar c = (Calendar) data.minDate.clone();
			c.add(Calendar.MONTH, position);
			c.set(Calendar.DAY_OF_MONTH, 1);
			int currmonth = c.get(Calendar.MONTH);
			formatMonthHeader(header, c);
			// Steps back to the grid's first column. If the 1st is a Wednesday (4) and weeks start
			// on Monday (2), this goes back (4 - 2 + 7) % 7 = 2 days; the + 7 keeps the value from
			// going negative.
			c.add(Calendar.DAY_OF_MONTH, - (c.get(Calendar.DAY_OF_WEEK) - FIRST_DAY_OF_WEEK + 7) % 7);
			for (int i = 1; i < view.getChildCount(); i++) {
				ViewGroup row = (ViewGroup) view.getChildAt(i);
				// Child 0 is the header, so rows start at 1. The sixth row is hidden when its
				// first day already lies in the next month.
				row.setVisibility(i == view.getChildCount() - 1
						&& c.get(Calendar.MONTH) != currmonth ? View.GONE
						: View.VISIBLE);
				for (int col = 0; col < row.getChildCount(); col++) {
					TextView txt = (TextView) row.getChildAt(col);
					// Each cell gets its own copy because c keeps advancing; onClick stores this
					// copy in selected.
					Calendar date = (Calendar) c.clone();
					txt.setTag(date);
					boolean empty = c.get(Calendar.MONTH) != currmonth;
					// c is cloned from minDate and starts at midnight like both bounds, so the
					// minDate and maxDate days themselves are enabled.
					boolean disabled = c.before(data.minDate)
							|| c.after(data.maxDate);
					formatCell(txt, date, empty,
							selected.contains(c), disabled);
					if (empty) {
						// to make the cells look empty
						txt.setClickable(false);
						txt.setFocusable(false);
					} else {
						// Out-of-bounds days are neither clickable nor focusable, so only in-range
						// days of the shown month reach onClick.
						txt.setClickable(!disabled);
						txt.setFocusable(!disabled);
					}
					c.add(Calendar.DAY_OF_MONTH, 1);
				}
			}
			return view;
		}

		@Override
		public void onClick(View v) {
			Calendar c = (Calendar) v.getTag();
			// A picked day is unpicked. Otherwise the newest picks are dropped from the end until
			// there is room, then the day is appended. With maxSelected 1, a new click replaces
			// the old pick; with 0 or less, the list ends holding just the new day.
			if (selected.contains(c))
				selected.remove(c);
			else {
				while ((!selected.isEmpty() && selected.size() >= data.maxSelected))
					selected.removeLast();
				selected.add(c);
			}
			// Redraws the visible months so cell colours follow the new selection.
			notifyDataSetChanged();
		}
	}

	/**
	 * Travels as the "input" extra; null bounds are filled in by initializeCalendarData.
	 */
	public static class CalendarData implements Serializable {

		private static final long serialVersionUID = -6936247242259569007L;

		private Calendar minDate;
		private Calendar maxDate;
		private Calendar[] selected;
		private int maxSelected = 1;

		public Calendar getMinDate() {
			return minDate;
		}

		public void setMinDate(Calendar minDate) {
			this.minDate = minDate;
		}

		public Calendar getMaxDate() {
			return maxDate;
		}

		public void setMaxDate(Calendar maxDate) {
			this.maxDate = maxDate;
		}

		public Calendar[] getSelected() {
			return selected;
		}

		public void setSelected(Calendar[] selected) {
			this.selected = selected;
		}

		public int getMaxSelected() {
			return maxSelected;
		}

		public void setMaxSelected(int maxSelected) {
			this.maxSelected = maxSelected;
		}
	}
}
