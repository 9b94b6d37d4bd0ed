/*
 * Scales a numeric string into a short amount labelled 万 or 亿 for display. setValue must run
 * before parseValue or format, because it picks the unit. formatYi is a separate static helper for
 * long values.
 */
package com.telralor.game.ui.user.market;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class AmountFormatter {
	static int UNIT_NONE = 0;
	static int UNIT_WAN = 1;
	static int UNIT_YI = 2;
	static String[] units = { "", "万", "亿" };

	String value = "";
	int unit = UNIT_NONE;

	/**
	 * Divides by 10^8 and rounds half up to two places, so 250000000 gives "2.50" and 123456789
	 * gives "1.23".
	 */
	static public String formatYi(long x) {
		BigDecimal bd1 = new BigDecimal(x)
				.divide(new BigDecimal("100000000"));
		DecimalFormat df = new DecimalFormat("0.00");
		df.setRoundingMode(RoundingMode.HALF_UP);
		return df.format(bd1);
	}

	private int detectUnit() {
		int k = value.indexOf('.');
		// 整数长度
		int m = value.length();
		if (k > 0) {
			m = k;
		}

		// The unit is chosen by the count of integer digits. Nine or more select 亿 and five to
		// eight select 万, so "12345.6", with five digits, picks 万.
		if (m >= 9) {
			// 1亿
			return UNIT_YI;
		} else if (m >= 5) {
			return UNIT_WAN;
		} else {
			return UNIT_NONE;
		}
	}

	public void setValue(String v) {
		this.value = v;
		this.unit = detectUnit();
	}

	/**
	 * 
	 * @return 处理过后的数值
	 */
	public float parseValue() {
		float result = 0.0f;
		int i = value.indexOf('.');
		int index = value.length();
		if (i != -1) {
			index = i;
		}

		// Drops the last six or two integer digits and divides by 100, truncating rather than
		// rounding. For example, "1234567890" becomes 12.34 (亿) and "123456" becomes 12.34 (万).
		if (this.unit == UNIT_YI) {
			index = index - 6;
			result = Float.parseFloat(value.substring(0, index)) / 100.0f;
		} else if (this.unit == UNIT_WAN) {
			index = index - 2;
			result = Float.parseFloat(value.substring(0, index)) / 100.0f;
		} else {
			result = Float.parseFloat(value);
		}
		return result;
	}

	/**
	 * 
	 * @param k 小数位数
	 * @return 格式化后的字符串
	 */
	public String format(int k) {
		float value = parseValue();
		return String.format("%." + k + "f%s", value, units[this.unit]);
	}
}
