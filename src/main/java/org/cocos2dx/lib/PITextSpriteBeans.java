package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Layout state of one PITextBitMap tag: its runs, its settings and what the last generate
 * computed.
 */
class PITextSpriteBeans {
	/**
	 * Length of offset_len. reset clears every slot.
	 */
	static final int MAX_LINES = 1024;

	ArrayList<PIChromaticBean> beans;
	boolean isSetFontSize = false;
	float textSize = 18;
	String fontName;
	int alignment = PITextBitMap.CCTextAlignmentLeft;
	float linespacing = 0;
	float v_maxW = 0;
	float fix_width = 0;
	float v_width = 0;
	float v_height = 0;
	int global_x = 0;
	int global_y = 0;
	int global_line = 0;
	int[] offset_len = new int[MAX_LINES];

	/**
	 * Clears what one generate computes; the runs and settings stay.
	 */
	void reset() {
		global_x = 0;
		global_y = 0;
		global_line = 0;
		v_width = 0;
		v_height = 0;
		// Every slot is zeroed so that values from a longer earlier layout don't carry into the
		// next one.
		Arrays.fill(offset_len, 0);
	}
}
