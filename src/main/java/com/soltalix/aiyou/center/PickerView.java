/*
 * A WheelView whose items are centred text views built from a list of strings. The constructor
 * registers two listeners on the wheel. A change listener forwards the newly current string to the
 * select listener. A click listener makes a tapped row current, which in turn fires the change
 * listener. Until setData is called the wheel has no adapter, so nothing can be selected.
 */
package com.soltalix.aiyou.center;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltalix.aiyou.time.OnWheelChangedListener;
import com.soltalix.aiyou.time.OnWheelClickedListener;
import com.soltalix.aiyou.time.WheelView;
import com.soltalix.aiyou.time.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel over a list of texts that reports each text it comes to rest on.
 */
public class PickerView extends WheelView {
	private List<String> dataList = new ArrayList<String>();
	private onSelectListener selectListener;

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (selectListener != null) {
					// newValue indexes dataList, so it relies on the list and the adapter being
					// set together, as setData does.
					selectListener.onSelect(dataList.get(newValue));
				}
			}
		});
		addClickingListener(new OnWheelClickedListener() {
			@Override
			public void onItemClicked(WheelView wheel, int itemIndex) {
				setCurrentItem(itemIndex);
			}
		});
	}

	public void setData(List<String> data) {
		dataList = data;
		// A new adapter is made on each call; its observer methods are empty, so changes to the
		// list itself show only when the wheel next rebuilds.
		setViewAdapter(new WheelViewAdapter() {
			@Override
			public int getItemsCount() {
				return dataList.size();
			}

			@Override
			public View getEmptyItem(View convertView, ViewGroup parent) {
				// Returning null makes WheelView put a blank view in the slots past either end.
				return null;
			}

			@Override
			public View getItem(int index, View convertView, ViewGroup parent) {
				// A fresh TextView is made on every call, and convertView is not reused.
				TextView item = new TextView(getContext());
				item.setText(dataList.get(index));
				item.setGravity(Gravity.CENTER);
				item.setTextSize(20);
				return item;
			}

			@Override
			public void registerDataSetObserver(DataSetObserver observer) {
			}

			@Override
			public void unregisterDataSetObserver(DataSetObserver observer) {
			}
		});
	}

	public void setOnSelectListener(onSelectListener listener) {
		selectListener = listener;
	}

	public interface onSelectListener {
		void onSelect(String text);
	}
}
