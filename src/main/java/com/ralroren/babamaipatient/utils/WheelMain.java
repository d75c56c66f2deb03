/*
 * Drives a date picker built from year, month and day WheelViews, optionally with hour and minute
 * wheels, and reads the choice back as a string. Each wheel item is an offset from its first
 * value: the year index counts from START_YEAR, month and day from 1, and hours and minutes from
 * 0. initDateTimePicker must run before getTime. It installs the adapters and the listener that
 * rebuilds the day wheel whenever the year or month changes.
 */
package com.ralroren.babamaipatient.utils;

import android.app.Activity;
import android.view.View;

import com.ralroren.ralroren.view.OnWheelChangedListener;
import com.ralroren.ralroren.view.WheelAdapter;
import com.ralroren.ralroren.view.WheelView;
import com.ralroren.babamaipatient.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * 年月日（可带时分）滚轮；getTime 返回 yyyy-MM-dd（带时间时加 HH:mm）
 */
public class WheelMain {

	/**
	 * Static, so setEND_YEAR changes the range for every instance; END_YEAR defaults to the
	 * current year when the class loads.
	 */
	private static int START_YEAR = 1900, END_YEAR = Calendar.getInstance().get(Calendar.YEAR);

	private Activity activity;
	private WheelView wv_year, wv_month, wv_day, wv_hours, wv_mins;
	/**
	 * Chosen at construction; it decides both whether the hour and minute wheels are shown and
	 * whether getTime appends the time.
	 */
	private boolean hasTime;

	public WheelMain(Activity activity, View view, boolean hasTime) {
		this.activity = activity;
		this.hasTime = hasTime;
		wv_year = (WheelView) view.findViewById(R.id.id_year);
		wv_month = (WheelView) view.findViewById(R.id.id_month);
		wv_day = (WheelView) view.findViewById(R.id.id_day);
		wv_hours = (WheelView) view.findViewById(R.id.id_hour);
		wv_mins = (WheelView) view.findViewById(R.id.id_min);
	}

	/**
	 * Takes effect only for pickers initialised afterwards, because the year adapter is built in
	 * initDateTimePicker.
	 */
	public static void setEND_YEAR(int end_year) {
		END_YEAR = end_year;
	}

	/**
	 * @param month 从0开始（Calendar.MONTH）
	 */
	public void initDateTimePicker(int year, int month, int day) {
		// Months with 31 days, compared as strings against the 1-based month.
		final List<String> bigMonths = Arrays.asList("1", "3", "5", "7", "8", "10", "12");

		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		wv_year.setCyclic(true);
		wv_year.setLabel("年");
		// For example, year 2000 gives item 100.
		wv_year.setCurrentItem(year - START_YEAR);

		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		// The 0-based month is used as-is as the item, so item 0 shows "1".
		wv_month.setCurrentItem(month);

		wv_day.setCyclic(true);
		wv_day.setLabel("日");
		// daysOf needs the 1-based month; for month 1 (February) of 2024 the wheel gets 1..29.
		wv_day.setAdapter(new NumericWheelAdapter(1, daysOf(year, month + 1, bigMonths)));
		wv_day.setCurrentItem(day - 1);

		// 年或月变了，按大小月和闰年重设天数
		OnWheelChangedListener dateListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Example: moving from January 31 to February 2023 gives maxDay 28, and day item
				// 30 is clamped to 27, which shows 28.
				int maxDay = daysOf(wv_year.getCurrentItem() + START_YEAR, wv_month.getCurrentItem() + 1, bigMonths);
				wv_day.setAdapter(new NumericWheelAdapter(1, maxDay));
				if (wv_day.getCurrentItem() > maxDay - 1) {
					wv_day.setCurrentItem(maxDay - 1);
				}
			}
		};
		wv_year.addChangingListener(dateListener);
		wv_month.addChangingListener(dateListener);

		// 16 scaled pixels, so the wheel text follows the user's font scale.
		int textSize = (int) (16 * activity.getResources().getDisplayMetrics().scaledDensity);
		wv_year.TEXT_SIZE = textSize;
		wv_month.TEXT_SIZE = textSize;
		wv_day.TEXT_SIZE = textSize;
		if (hasTime) {
			// Hour and minute start at the current time, not at any value passed in.
			Calendar calendar = Calendar.getInstance();
			wv_hours.setVisibility(View.VISIBLE);
			wv_mins.setVisibility(View.VISIBLE);
			wv_hours.setAdapter(new NumericWheelAdapter(0, 23));
			wv_hours.setCyclic(true);
			wv_hours.setLabel("时");
			wv_hours.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
			wv_mins.setAdapter(new NumericWheelAdapter(0, 59));
			wv_mins.setCyclic(true);
			wv_mins.setLabel("分");
			wv_mins.setCurrentItem(calendar.get(Calendar.MINUTE));
			wv_hours.TEXT_SIZE = textSize;
			wv_mins.TEXT_SIZE = textSize;
		} else {
			wv_hours.setVisibility(View.GONE);
			wv_mins.setVisibility(View.GONE);
		}
	}

	private static int daysOf(int year, int month, List<String> bigMonths) {
		if (bigMonths.contains(String.valueOf(month))) {
			return 31;
		}
		if (month != 2) {
			return 30;
		}
		// Gregorian rule: 2024 and 2000 give 29, while 1900 and 2023 give 28.
		return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0 ? 29 : 28;
	}

	public String getTime() {
		// Items year 100, month 1 and day 4 give "2000-02-05"; with time on, hour 9 and minute 5
		// add " 09:05".
		String time = String.format("%d-%02d-%02d", wv_year.getCurrentItem() + START_YEAR, wv_month.getCurrentItem() + 1,
				wv_day.getCurrentItem() + 1);
		if (hasTime) {
			time += String.format(" %02d:%02d", wv_hours.getCurrentItem(), wv_mins.getCurrentItem());
		}
		return time;
	}

	/**
	 * min 到 max 的数字
	 */
	static class NumericWheelAdapter implements WheelAdapter {
		private int minValue, maxValue;

		NumericWheelAdapter(int minValue, int maxValue) {
			this.minValue = minValue;
			this.maxValue = maxValue;
		}

		@Override
		public int getItemsCount() {
			// Inclusive range: 1..31 gives 31 items.
			return maxValue - minValue + 1;
		}

		@Override
		public String getItem(int index) {
			// Indexes outside the range give null instead of a number.
			return index >= 0 && index < getItemsCount() ? Integer.toString(minValue + index) : null;
		}

		@Override
		public int getMaximumLength() {
			// Width in characters of the longer bound, for example 4 for 1900..2024.
			return Math.max(Integer.toString(maxValue).length(), Integer.toString(minValue).length());
		}
	}
}
