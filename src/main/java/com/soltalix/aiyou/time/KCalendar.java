/*
 * A LinearLayout that builds a header row of weekday names and a fixed 6 by 7 grid of TextViews
 * once. Each showCalendar call then refills the cells' text, colour and background. The grid
 * starts on the Sunday on or before the 1st of the month and walks one day per cell, storing each
 * cell's "y-m-d" string in dates so a click can report it. Marked days live in dayBgColors, keyed
 * by that same string, and are applied whenever a month is drawn, so marking or unmarking a day
 * redraws the current month. lastMonth and nextMonth step the month and roll the year over.
 */
package com.soltalix.aiyou.time;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * A month grid of six weeks. Dates are "y-m-d" strings; a tap on a day reports its row, column and
 * date. Days of the months beside the shown one stay in the grid, greyed.
 */
public class KCalendar extends LinearLayout {
	private static final int ROWS = 6;
	private static final int COLS = 7;
	/**
	 * Header names run from Sunday to Saturday, matching the grid, which starts on Sunday.
	 */
	private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

	private final TextView[][] cells = new TextView[ROWS][COLS];
	/**
	 * Parallel to cells: dates[r][c] is the "y-m-d" string of the day in cells[r][c], with no zero
	 * padding on month or day.
	 */
	private final String[][] dates = new String[ROWS][COLS];
	/**
	 * Keys must be written exactly like the dates strings, unpadded, or a mark never matches a
	 * cell.
	 */
	private final Map<String, Integer> dayBgColors = new HashMap<String, Integer>();
	private int calendarYear;
	private int calendarMonth;
	private OnCalendarClickListener onCalendarClickListener;
	private OnCalendarDateChangedListener onCalendarDateChangedListener;

	public KCalendar(Context context) {
		this(context, null);
	}

	public KCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LinearLayout week = new LinearLayout(context);
		for (String name : WEEK) {
			week.addView(newCell(name), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		addView(week);
		for (int row = 0; row < ROWS; row++) {
			LinearLayout line = new LinearLayout(context);
			for (int col = 0; col < COLS; col++) {
				// Per-cell copies of the loop indexes for the click listener, so each cell reports
				// its own position.
				final int r = row, c = col;
				TextView cell = newCell("");
				cell.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onCalendarClickListener != null) {
							onCalendarClickListener.onCalendarClick(r, c, dates[r][c]);
						}
					}
				});
				cells[row][col] = cell;
				line.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			}
			addView(line);
		}
		// Fills the grid with the current month as soon as the view is built.
		Calendar today = Calendar.getInstance();
		showCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
	}

	private TextView newCell(String text) {
		TextView cell = new TextView(getContext());
		cell.setGravity(Gravity.CENTER);
		cell.setPadding(0, 12, 0, 12);
		cell.setText(text);
		return cell;
	}

	/** Shows the given month, 1 to 12. */
	public void showCalendar(int year, int month) {
		calendarYear = year;
		calendarMonth = month;
		Calendar day = Calendar.getInstance();
		// clear() drops the current time of day so that only the fields set next count.
		day.clear();
		day.set(year, month - 1, 1);
		// Steps back to the Sunday that opens the first week: DAY_OF_WEEK is 1 for Sunday, so a
		// month starting on a Wednesday (4) steps back 3 days.
		day.add(Calendar.DAY_OF_MONTH, -(day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
		// Six weeks (42 days) are always drawn, enough for any month, since 6 leading days plus 31
		// is 37; the extra cells take days from the neighbouring months.
		for (int row = 0; row < ROWS; row++) {
			for (int col = 0; col < COLS; col++) {
				int m = day.get(Calendar.MONTH) + 1;
				String date = day.get(Calendar.YEAR) + "-" + m + "-" + day.get(Calendar.DAY_OF_MONTH);
				dates[row][col] = date;
				TextView cell = cells[row][col];
				cell.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
				// Days outside the shown month are greyed; comparing only the month number is
				// enough because the grid spans three consecutive months at most.
				cell.setTextColor(m == month ? Color.BLACK : Color.LTGRAY);
				Integer bg = dayBgColors.get(date);
				if (bg != null) {
					cell.setBackgroundResource(bg);
				} else {
					// Unmarked cells are reset to transparent because the cells are reused across
					// months and may still carry an earlier mark.
					cell.setBackgroundColor(Color.TRANSPARENT);
				}
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		// The listener hears every redraw, including those caused by marking or unmarking a day,
		// not only month changes.
		if (onCalendarDateChangedListener != null) {
			onCalendarDateChangedListener.onCalendarDateChanged(year, month);
		}
	}

	public void lastMonth() {
		// January steps back to December of the previous year; nextMonth likewise goes from
		// December to January of the next year.
		if (calendarMonth == 1) {
			showCalendar(calendarYear - 1, 12);
		} else {
			showCalendar(calendarYear, calendarMonth - 1);
		}
	}

	public void nextMonth() {
		if (calendarMonth == 12) {
			showCalendar(calendarYear + 1, 1);
		} else {
			showCalendar(calendarYear, calendarMonth + 1);
		}
	}

	public int getCalendarYear() {
		return calendarYear;
	}

	public int getCalendarMonth() {
		return calendarMonth;
	}

	/** Marks a day; kept across months. A null date marks nothing. */
	public void setCalendarDayBgColor(String date, int resId) {
		if (date == null) {
			return;
		}
		dayBgColors.put(date, resId);
		showCalendar(calendarYear, calendarMonth);
	}

	public void removeCalendarDayBgColor(String date) {
		// Removing a date that was not marked still redraws the month.
		dayBgColors.remove(date);
		showCalendar(calendarYear, calendarMonth);
	}

	public void setOnCalendarClickListener(OnCalendarClickListener listener) {
		onCalendarClickListener = listener;
	}

	public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener listener) {
		onCalendarDateChangedListener = listener;
	}

	public interface OnCalendarClickListener {
		void onCalendarClick(int row, int col, String dateFormat);
	}

	public interface OnCalendarDateChangedListener {
		void onCalendarDateChanged(int year, int month);
	}
}
