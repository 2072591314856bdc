/*
 * Checks helpers that need no server: date comparison and day counts in Util, list joining and
 * splitting, phone number classes in PhoneTools, KCalendar highlights across month paging, and
 * PayResult parsing of a payment reply. It runs under Robolectric so that KCalendar can be built
 * on the application context.
 */
package com.soltalix.aiyou;

import android.view.ViewGroup;
import android.widget.TextView;

import com.soltalix.aiyou.alipay.PayResult;
import com.soltalix.aiyou.time.KCalendar;
import com.soltalix.aiyou.util.PhoneTools;
import com.soltalix.aiyou.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the order forms, filters and payment rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void calendarDatesCompareAndCountAcrossMonthsAndYears() {
		// compare_date gives -1 when the first date is earlier, even across a year boundary.
		assertEquals(-1, Util.compare_date("2026-12-31", "2027-1-2"));
		assertEquals(1, Util.compare_date("2027-1-2", "2026-12-31"));
		// Unpadded and zero-padded forms compare equal, so the dates are compared as dates and not
		// as text.
		assertEquals(0, Util.compare_date("2026-3-5", "2026-03-05"));
		// getGapCount counts the days between the dates: Dec 31 to Jan 2 is 2, and two
		// neighbouring days give 1.
		assertEquals(2, Util.getGapCount("2026-12-31", "2027-1-2"));
		assertEquals(1, Util.getGapCount("2026-3-28", "2026-3-29"));
		// What getSystemDataATime returns must be in a form that compare_date reads, since two
		// readings must compare equal.
		assertEquals(0, Util.compare_date(Util.getSystemDataATime(), Util.getSystemDataATime()));
	}

	@Test
	public void listsJoinAndSplitWithOneSeparator() {
		// A null or empty string gives an empty list, not a list holding one empty item.
		assertTrue(Util.StringToList(null).isEmpty());
		assertTrue(Util.StringToList("").isEmpty());
		assertEquals("", Util.listToString(Collections.<String>emptyList()));
		// Joining and splitting again gives back the same items in the same order.
		assertEquals(Arrays.asList("11", "12"), Util.StringToList(Util.listToString(Arrays.asList("11", "12"))));
	}

	@Test
	public void phoneNumbersAreEmptyMobileOrWrong() {
		// A blank number counts as no number at all, not as a wrong one.
		assertEquals(PhoneTools.FLAG_NONE, PhoneTools.matchNum(" "));
		// Eleven digits are not enough on their own: this prefix is rejected.
		assertEquals(PhoneTools.FLAG_ERRORPHONE, PhoneTools.matchNum("12345678901"));
		// Ten digits are one too few.
		assertEquals(PhoneTools.FLAG_ERRORPHONE, PhoneTools.matchNum("1380000000"));
		// A good mobile number gets a third flag, which is only checked against the other two.
		assertTrue(PhoneTools.matchNum("13800000001") != PhoneTools.FLAG_ERRORPHONE
				&& PhoneTools.matchNum("13800000001") != PhoneTools.FLAG_NONE);
	}

	@Test
	public void calendarHighlightsTakeNoDateAndSurvivePaging() {
		KCalendar calendar = new KCalendar(RuntimeEnvironment.getApplication());
		calendar.showCalendar(2026, 12);
		// A null date must be accepted without throwing, and must not stop the next call from
		// highlighting.
		calendar.setCalendarDayBgColor(null, R.drawable.calendar_date_focused);
		calendar.setCalendarDayBgColor("2026-12-10", R.drawable.calendar_date_focused);
		// nextMonth from December moves to January of the following year.
		calendar.nextMonth();
		assertEquals(2027, calendar.getCalendarYear());
		assertEquals(1, calendar.getCalendarMonth());
		// Paging back must draw December's highlight again, not lose it.
		calendar.lastMonth();
		// 2026-12-1 is a Tuesday, so the 10th is the second row's Thursday
		TextView tenth = (TextView) ((ViewGroup) calendar.getChildAt(2)).getChildAt(4);
		assertEquals("10", tenth.getText().toString());
		assertNotNull(tenth.getBackground());
		// Once removed, the cell no longer has the highlight's bitmap, though it may keep some
		// other background.
		calendar.removeCalendarDayBgColor("2026-12-10");
		tenth = (TextView) ((ViewGroup) calendar.getChildAt(2)).getChildAt(4);
		assertTrue(!(tenth.getBackground() instanceof android.graphics.drawable.BitmapDrawable));
	}

	@Test
	public void payResultsSplitIntoStatusMemoAndResult() {
		// The braces are stripped from each part, and the result keeps its inner quotes and
		// ampersands.
		PayResult paid = new PayResult("resultStatus={9000};memo={done};result={out_trade_no=\"AY1\"&total_fee=\"600\"}");
		assertEquals("9000", paid.getResultStatus());
		assertEquals("done", paid.getMemo());
		assertEquals("out_trade_no=\"AY1\"&total_fee=\"600\"", paid.getResult());
		// An empty reply leaves the status null rather than empty.
		assertNull(new PayResult("").getResultStatus());
	}
}
