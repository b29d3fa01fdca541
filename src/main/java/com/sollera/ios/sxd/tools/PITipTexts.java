/*
 * Returns a random loading tip string chosen from thirty-one string resources.
 */
package com.sollera.ios.sxd.tools;

import com.sollera.ios.sxd.R;
import com.sollera.ios.sxd.Road2Immortal;

import java.util.Random;

public class PITipTexts {
	private static int[] str_ids = {R.string.tips_0, R.string.tips_1, R.string.tips_2,
		R.string.tips_3, R.string.tips_4, R.string.tips_5, R.string.tips_6, R.string.tips_7,R.string.tips_8,
		R.string.tips_9, R.string.tips_10,R.string.tips_11,R.string.tips_12,R.string.tips_13,R.string.tips_14,
		R.string.tips_15,R.string.tips_16,R.string.tips_17,R.string.tips_18,R.string.tips_19,R.string.tips_20,
		R.string.tips_21,R.string.tips_22,R.string.tips_23,R.string.tips_24,R.string.tips_25,R.string.tips_26,
		R.string.tips_27,R.string.tips_28,R.string.tips_29,R.string.tips_30};
	
	public static String generate() {
		Random random = new Random();
		// nextInt can be negative, so the remainder ranges from -30 to 30, and Math.abs maps it to
		// a valid index from 0 to 30. For example, -45 % 31 is -14, which becomes index 14.
		int num = Math.abs(random.nextInt()%(str_ids.length));
		return Road2Immortal.getResString(str_ids[num]);
	}
}
