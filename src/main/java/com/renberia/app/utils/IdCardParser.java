/*
 * Derives birthday, age and sex from a 15- or 18-character identity number, and provides a
 * repeat-click gate shared across the whole process. parseIdCard reads fixed positions of the
 * number and compares them with today's date. checkRepeatClick keeps one static timestamp that
 * every caller shares.
 */
package com.renberia.app.utils;

import android.text.TextUtils;

import com.dravavio.tool.utils.ToastUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class IdCardParser {
	/**
	 * Time of the last allowed click; it starts at 0, so the first call always passes.
	 */
	private static long lastClickTime;

	/**
	 * 解析身份证信息
	 *
	 * @param idCard 身份证号
	 * @return 用户信息
	 */
	public static Map<String, String> parseIdCard(String idCard) {
		Calendar today = Calendar.getInstance();
		int nowYear = today.get(Calendar.YEAR);
		int nowMonthDay = (today.get(Calendar.MONTH) + 1) * 100 + today.get(Calendar.DAY_OF_MONTH);

		boolean checkFlag = true;
		// For 18 characters only the first 17 must be digits, so the last may be any character. A
		// non-digit usually returns an empty map, but one in the final checked position only
		// clears checkFlag, so the map later holds empty values.
		char[] numberArr = idCard.toCharArray();

		if (numberArr.length == 15) {
			for (char c : numberArr) {
				if (!checkFlag) {
					return new HashMap<>();
				}
				checkFlag = Character.isDigit(c);
			}

		} else if (numberArr.length == 18) {
			for (int j = 0; j < numberArr.length - 1; j++) {
				if (!checkFlag) {
					return new HashMap<>();
				}
				checkFlag = Character.isDigit(numberArr[j]);
			}
		}

		//获取生日
		String userBirthday = "";
		// Sex is "1" for an odd code and "0" for an even one. Lengths other than 15 or 18, or a
		// failed digit check, give empty strings for all three keys.
		String sexInteger = "0";
		String age = "";
		if (checkFlag && idCard.length() == 15) {
			userBirthday =
					"19" + idCard.substring(6, 8) + "-" + idCard.substring(8, 10) + "-" + idCard.substring(10, 12);

			//十五位身份证号码,通过该属性判断性别
			//15位身份证号的出生年份默认为20世纪
			String sexCode = idCard.substring(idCard.length() - 3, idCard.length());
			if (Integer.parseInt(sexCode) % 2 == 0) {
				sexInteger = "0";
			} else {
				sexInteger = "1";
			}
			// Age drops a year when today's month-day is below the birth month-day: a year
			// difference of 34 with today at 301 and a birth month-day of 815 gives 33.
			age = String.valueOf(nowYear - Integer.parseInt("19" + idCard.substring(6, 8))
					- (nowMonthDay < Integer.parseInt(idCard.substring(8, 12)) ? 1 : 0));

		} else if (checkFlag && idCard.length() == 18) {
			userBirthday =
					idCard.substring(6, 10) + "-" + idCard.substring(10, 12) + "-" + idCard.substring(12, 14);

			//十八位身份证号码,通过该属性判断性别
			String sexCode = idCard.substring(idCard.length() - 4, idCard.length() - 1);
			if (Integer.parseInt(sexCode) % 2 == 0) {
				sexInteger = "0";
			} else {
				sexInteger = "1";
			}
			//获取年龄
			age = String.valueOf(nowYear - Integer.parseInt(idCard.substring(6, 10))
					- (nowMonthDay < Integer.parseInt(idCard.substring(10, 14)) ? 1 : 0));
		} else {
			sexInteger = "";
		}

		Map<String, String> userInfo = new HashMap<>();
		userInfo.put("birthday", userBirthday);
		userInfo.put("age", age);
		userInfo.put("sex", sexInteger);
		return userInfo;

	}


	/**
	 * 判断时间间隔,是否满足时间要求
	 *
	 * @param limitTime 限制时间间隔
	 * @param msg       message提示
	 * @return true-限制点击,false-不限制
	 */
	public static boolean checkRepeatClick(int limitTime, String msg) {
		long currentTime = System.currentTimeMillis();
		long timeInterval = currentTime - lastClickTime;
		//在限制时间内,就不点击
		if (0 < timeInterval && timeInterval < limitTime) {
			if (!TextUtils.isEmpty(msg)) {
				ToastUtils.show(msg);
			}
			return true;
		}
		lastClickTime = currentTime;
		return false;
	}


}
