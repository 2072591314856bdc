/*
 * Stateless static helpers used across the app: string emptiness, reading a stream into bytes,
 * Base64 object serialisation of lists, comma-joined string lists, day-precision date arithmetic,
 * login checks, version lookup, size labels and two view-layout helpers. Pairs of methods only
 * round-trip because they share a constant. StringToList and listToString both use LIST_SEPARATOR.
 * getSystemDataATime, compare_date and getGapCount all use DATE_PATTERN. SceneList2String and
 * String2SceneList both use Base64.DEFAULT.
 */
package com.soltalix.aiyou.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import com.soltalix.aiyou.UserLogin;
import com.soltalix.aiyou.demain.UserData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Util {
	/** The one separator of listToString and StringToList. */
	public static final String LIST_SEPARATOR = ",";
	/**
	 * Formatting and parsing share this pattern, so today's string parses back. It has no time
	 * part, so every parsed value is local midnight, and single-digit months and days carry no
	 * leading zero.
	 */
	private static final String DATE_PATTERN = "yyyy-M-d";
	/**
	 * One day in milliseconds: 86,400,000.
	 */
	private static final long DAY_MS = 24L * 60 * 60 * 1000;

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * Reads until read returns -1 and leaves the stream open, so the caller still has to close it.
	 */
	public static byte[] IS2ByteArray(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		// Only the n bytes just read are copied, so bytes left over from a longer earlier read
		// never reach the output.
		while ((n = is.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** Serialises a list into a Base64 string for the preferences. */
	public static String SceneList2String(List<?> list) throws IOException {
		// Every element of the list must be Serializable, otherwise writeObject throws
		// NotSerializableException.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(list);
		// Closing before toByteArray flushes the object stream's buffered bytes into the byte
		// array; reading it earlier could give an incomplete stream.
		out.close();
		// DEFAULT inserts line breaks into long output; decoding with the same flag in
		// String2SceneList accepts them.
		return android.util.Base64.encodeToString(bytes.toByteArray(), android.util.Base64.DEFAULT);
	}

	/**
	 * The inverse of SceneList2String. The cast only checks that the object is a List; element
	 * types are not checked.
	 */
	public static List<?> String2SceneList(String str) throws IOException, ClassNotFoundException {
		byte[] bytes = android.util.Base64.decode(str, android.util.Base64.DEFAULT);
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
		try {
			return (List<?>) in.readObject();
		} finally {
			// Runs even when readObject throws, so the stream is closed on every path.
			in.close();
		}
	}

	/** Splits a separated string; never null, empty for an empty string. */
	public static List<String> StringToList(String str) {
		List<String> list = new ArrayList<String>();
		// Whitespace-only input counts as empty here, so "  " gives an empty list rather than a
		// list holding one blank entry.
		if (!isEmpty(str)) {
			// String.split drops trailing empty strings, so "a,b," gives [a, b], while "a,,b"
			// keeps the empty middle entry. Entries are not trimmed.
			list.addAll(Arrays.asList(str.split(LIST_SEPARATOR)));
		}
		return list;
	}

	public static String listToString(List<String> list) {
		StringBuilder sb = new StringBuilder();
		// A null list gives "". An element containing the separator splits into several entries
		// when read back with StringToList.
		for (int i = 0; list != null && i < list.size(); i++) {
			if (i > 0) {
				sb.append(LIST_SEPARATOR);
			}
			sb.append(list.get(i));
		}
		return sb.toString();
	}

	/** Today in the calendar's "y-m-d" form. */
	public static String getSystemDataATime() {
		// A new formatter is made on every call, so no formatter state is shared between threads.
		return new SimpleDateFormat(DATE_PATTERN, Locale.CHINA).format(new Date());
	}

	private static Date parseDate(String date) {
		try {
			return new SimpleDateFormat(DATE_PATTERN, Locale.CHINA).parse(date);
		} catch (ParseException e) {
			// Turns the checked parse failure into an unchecked exception that carries the input.
			// compare_date and getGapCount therefore throw on malformed dates instead of returning
			// a value.
			throw new IllegalArgumentException(date, e);
		}
	}

	/** 1 when date1 is after date2, -1 when before, 0 on the same day. */
	public static int compare_date(String date1, String date2) {
		// signum reduces compareTo to -1, 0 or 1. Because both parsed values are midnights, any
		// two strings for the same day compare equal.
		return Integer.signum(parseDate(date1).compareTo(parseDate(date2)));
	}

	/** Days from startDate to endDate. */
	public static int getGapCount(String startDate, String endDate) {
		// Rounding the ratio, instead of dividing longs, absorbs a 23- or 25-hour day across a
		// clock change: 23 hours gives 0.958, which rounds to 1. Three whole days give 259,200,000
		// / 86,400,000 = 3. The result is negative when endDate comes first.
		return (int) Math.round((parseDate(endDate).getTime() - parseDate(startDate).getTime()) / (double) DAY_MS);
	}

	public static boolean checkLogin(Context context) {
		return UserData.sharedUserData(context).isLogin();
	}

	public static void FastLogin(Context context) {
		context.startActivity(new Intent(context, UserLogin.class));
	}

	/**
	 * Returns -1 when the package manager cannot find this app's own package name.
	 */
	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}

	/**
	 * Uses binary units. For example, 1023 gives "1023B", 1536 gives 1536/1024 = 1.5, shown as
	 * "1.50KB", and 3,145,728 gives "3.00MB". Negative sizes fall into the byte branch.
	 */
	public static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("#0.00");
		// Byte counts are printed without decimals; only the larger units go through the
		// two-decimal format.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		// Everything from 1 GiB upward, however large, is shown in GB.
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	/** Scrolls the view to its top (up) or bottom. */
	public static void scrollUpOrDown(final boolean up, final ScrollView scroll) {
		// Posting defers the scroll until the view's queued work, such as a pending layout, has
		// run, so the scroll can reach content that was just added.
		scroll.post(new Runnable() {
			@Override
			public void run() {
				scroll.fullScroll(up ? View.FOCUS_UP : View.FOCUS_DOWN);
			}
		});
	}

	/** Sizes a list inside a scroll view to the height of all its rows. */
	public static void setListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		// With no adapter, the layout is left unchanged.
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter inflate a fresh row for measuring, so no
			// recycled row is touched.
			View item = adapter.getView(i, null, listView);
			// A spec of 0 is MeasureSpec.UNSPECIFIED in both directions, so each row reports its
			// natural height.
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows, hence count - 1; max keeps an empty adapter at 0. For
		// example, 3 rows of 50 px with a 2 px divider give 150 + 4 = 154.
		params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
