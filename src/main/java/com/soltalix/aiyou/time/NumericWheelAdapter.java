/*
 * Supplies the numbers minValue through maxValue as centred TextViews for a WheelView: item i
 * shows minValue + i, formatted with String.format when a format string is given and as a plain
 * integer otherwise. The range is inclusive, so 0 to 59 gives 60 items. The range fields are
 * final, and the observer methods do nothing.
 */
package com.soltalix.aiyou.time;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel items for the numbers from minValue to maxValue, each written with the given format.
 */
public class NumericWheelAdapter implements WheelViewAdapter {
	private final Context context;
	private final int minValue;
	private final int maxValue;
	private final String format;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// There is no empty item; WheelView puts a blank view in its place.
		return null;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// A convertView that is already a TextView is reused, so a recycled item is only given new
		// text and restyled.
		TextView item = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		int value = minValue + index;
		// Example: with format "%02d", value 5 shows as "05".
		item.setText(format != null ? String.format(format, value) : Integer.toString(value));
		item.setGravity(Gravity.CENTER);
		item.setTextSize(20);
		item.setPadding(0, 8, 0, 8);
		return item;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
