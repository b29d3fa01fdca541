/*
 * Builds rich text in PITextBitMap under integer tags, lays it out with generate, and reads the
 * result two ways: the tag's PITextSpriteBeans, and the last text-bitmap line in the captured
 * output. Widths are compared with measureText at size 18. Runs and settings stay on a tag between
 * calls, so each edit shapes the next generate.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;

import com.sollera.ios.sxd.AppTest;
import com.sollera.ios.sxd.Road2Immortal;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rich text laid out, drawn and handed to the engine. */
@RunWith(RobolectricTestRunner.class)
public class TextBitmapTest extends AppTest {
    @Before
    public void app() {
        // Sets the context the text code uses, since these tests launch no activity.
        Road2Immortal.context = RuntimeEnvironment.getApplication();
    }

    /** Width, height, pixels drawn, first and last column drawn, of the last bitmap the engine got. */
    private int[] lastBitmap() {
        // Every match in the output is walked and the last one kept, so each call reads the most
        // recent generate; the result is null when nothing was logged.
        Matcher m = Pattern.compile("text bitmap (\\d+)x(\\d+), \\d+ bytes, (\\d+) pixels drawn in columns (-?\\d+)-(-?\\d+)")
                .matcher(out.toString(java.nio.charset.StandardCharsets.UTF_8));
        int[] last = null;
        while (m.find()) {
            last = new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)),
                Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5))};
        }
        return last;
    }

    /**
     * Rounds the anti-aliased measure up to whole pixels, e.g. 35.2 becomes 36.
     */
    private static int width(String text, float size) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(size);
        return (int) Math.ceil(paint.measureText(text));
    }

    @Test
    public void generateHandsPixelsToEngine() {
        // The bitmap handed over is as wide as the text at size 18 and as high as the bean.
        PITextBitMap.addText(1, "修仙之路", 0xffff8000);
        assertTrue(PITextBitMap.generate(1, 0));
        PITextSpriteBeans beans = PITextBitMap.instanceBeans(1);
        int[] bitmap = lastBitmap();
        assertEquals(width("修仙之路", 18), bitmap[0]);
        assertEquals((int) beans.v_height, bitmap[1]);
        assertTrue(bitmap[2] > 0);
    }

    @Test
    public void noRunsOrNoWidthGiveFalse() {
        // A tag with no runs, or with only an empty run, makes generate return false.
        assertFalse(PITextBitMap.generate(2, 100));
        PITextBitMap.addText(2, "");
        assertFalse(PITextBitMap.generate(2, 100));
    }

    @Test
    public void widthRules() {
        String text = "abcdefghij";
        // With width 0 the bean takes the text's natural width; the one-line height is kept for
        // later comparisons.
        PITextBitMap.addText(3, text);
        PITextBitMap.generate(3, 0);
        PITextSpriteBeans beans = PITextBitMap.instanceBeans(3);
        assertEquals(width(text, 18), (int) beans.v_width);
        float oneLine = beans.v_height;

        // A layout width of 40 caps the width and wraps the text; the height check allows 20 px of
        // slack below two lines.
        PITextBitMap.setLayoutWidth(3, 40);
        PITextBitMap.generate(3);
        assertEquals(40, (int) beans.v_width);
        assertTrue(beans.v_height > 2 * oneLine - 20);

        // A fixed width of 300 widens the bean even though the text fits, and the height stays at
        // one line.
        PITextBitMap.setFixedWidth(3, 300);
        PITextBitMap.generate(3);
        assertEquals(300, (int) beans.v_width);
        assertEquals(oneLine, beans.v_height, 0);

        // A hundred wide characters pass the cap, so the width stops at 960.
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 100; i++) {
            longText.append("仙");
        }
        PITextBitMap.addText(4, longText.toString());
        PITextBitMap.generate(4, 0);
        assertEquals(960, (int) PITextBitMap.instanceBeans(4).v_width);

        // Width 2 is narrower than any character, yet the bean is one W wide.
        PITextBitMap.addText(5, "WiW");
        PITextBitMap.generate(5, 2);
        assertEquals(width("W", 18), (int) PITextBitMap.instanceBeans(5).v_width);

        // The bitmap width must equal one W measured at size 18, and the height must exceed 80.
        PITextBitMap.addText(10, "WW", 0xffffffff, 40f); // wider than the line the tag's size allows
        PITextBitMap.setFixedWidth(10, 5);
        PITextBitMap.generate(10);
        assertEquals(width("W", 18), lastBitmap()[0]);
        assertTrue(PITextBitMap.instanceBeans(10).v_height > 80);
    }

    @Test
    public void newlinesAndLineSpacing() {
        PITextBitMap.addText(6, "first line");
        PITextBitMap.generate(6, 0);
        float oneLine = PITextBitMap.instanceBeans(6).v_height;
        // A lone newline run and an embedded newline give three lines; the width is the widest
        // line, and offset_len[1] holds the second line's width within 1 px.
        PITextBitMap.addText(6, "\n");
        PITextBitMap.addText(6, "second\nthird");
        PITextBitMap.generate(6, 0);
        PITextSpriteBeans beans = PITextBitMap.instanceBeans(6);
        assertEquals(width("first line", 18), (int) beans.v_width);
        assertEquals(width("second", 18), beans.offset_len[1], 1);
        float threeLines = beans.v_height;
        assertTrue(threeLines > oneLine * 2);
        // Spacing 10 adds 10 per gap, so three lines grow by 20, e.g. 60 becomes 80.
        PITextBitMap.setLineSpacing_(6, 10);
        PITextBitMap.generate(6, 0);
        assertEquals(threeLines + 20, beans.v_height, 1);
    }

    @Test
    public void alignment() {
        PITextBitMap.addText(7, "ab");
        // In a fixed width of 200, "ab" is drawn near column 0 when left-aligned, near 200 when
        // right-aligned and around 100 when centred, within 5 px.
        PITextBitMap.setFixedWidth(7, 200);
        PITextBitMap.generate(7);
        int[] left = lastBitmap();
        PITextBitMap.setAlignment_(7, PITextBitMap.CCTextAlignmentRight);
        PITextBitMap.generate(7);
        int[] right = lastBitmap();
        PITextBitMap.setAlignment_(7, PITextBitMap.CCTextAlignmentCenter);
        PITextBitMap.generate(7);
        int[] centre = lastBitmap();
        assertTrue(left[3] < 5 && left[4] < 30);
        assertTrue(right[4] > 190 && right[3] > 170);
        assertEquals(100, (centre[3] + centre[4]) / 2, 5);
    }

    @Test
    public void editingRunsByTag() {
        // Runs are edited by index: insert at 0 gives a before b, c arrives with its own colour
        // and size, index 1 becomes B, index 0 gets blue, B gets size 24, and index 2 is removed.
        PITextBitMap.addText(8, "b");
        PITextBitMap.insertText(8, 0, "a");
        PITextBitMap.addText(8, "c", 0xff00ff00, 30f);
        PITextBitMap.setText(8, "B", 1);
        PITextBitMap.setFontColor(8, 0xff0000ff, 0);
        PITextBitMap.setFontSize(8, 24f);
        PITextBitMap.removeText(8, 2);
        PITextSpriteBeans beans = PITextBitMap.instanceBeans(8);
        assertEquals(2, beans.beans.size());
        assertEquals("a", beans.beans.get(0).getText());
        assertEquals("B", beans.beans.get(1).getText());
        assertEquals(0xff0000ff, beans.beans.get(0).getColor());
        assertEquals(24f, beans.beans.get(1).getFontSize(), 0);

        PITextBitMap.generate(8, 0);
        int plain = lastBitmap()[2];
        // Underlining index 0 shows as a rise in the drawn-pixel count.
        PITextBitMap.setUnderline(8, true, 0);
        PITextBitMap.generate(8, 0);
        assertTrue(lastBitmap()[2] > plain);

        // a wrapped underline is no longer than the same run's underline on one line
        int[] underlines = new int[2];
        // Tags 11 and 12 hold the same text, one unwrapped with layout width 0 and one wrapped at
        // 40; each underline's pixels are the drawn count with it minus the count without it.
        for (int wrapped = 0; wrapped < 2; wrapped++) {
            PITextBitMap.addText(11 + wrapped, "abcdeabcde");
            PITextBitMap.setLayoutWidth(11 + wrapped, wrapped == 0 ? 0 : 40);
            PITextBitMap.generate(11 + wrapped);
            int text = lastBitmap()[2];
            PITextBitMap.setUnderline(11 + wrapped, true, 0);
            PITextBitMap.generate(11 + wrapped);
            underlines[wrapped] = lastBitmap()[2] - text;
        }
        assertTrue(underlines[1] + " of " + underlines[0], underlines[1] <= underlines[0]);

        // After deleteItem, instanceBeans still returns a bean for the tag, with no runs.
        PITextBitMap.deleteItem(8);
        assertEquals(0, PITextBitMap.instanceBeans(8).beans.size());
    }
}
