/*
 * Checks PIRegex's match and replace helpers, which return UTF-8 byte arrays, against small
 * patterns.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The engine's regular expressions. */
public class RegexTest {
    /**
     * Decodes each returned byte array so that whole matches and groups compare as strings.
     */
    private static String[] matches(String pattern, String source, int mode) {
        byte[][] all = PIRegex.javaRegexStringMatches(pattern, source, mode);
        String[] texts = new String[all.length];
        for (int i = 0; i < all.length; i++) {
            texts[i] = new String(all[i], StandardCharsets.UTF_8);
        }
        return texts;
    }

    @Test
    public void everyMatchWithEveryGroup() {
        // Each match is followed by its groups, and an unmatched optional group is an empty
        // string: "mp=" gives "mp=", "mp" and "".
        assertArrayEquals(new String[] {"hp=10", "hp", "10", "mp=", "mp", ""}, matches("(\\w+)=(\\d+)?", "hp=10 mp=", 0));
    }

    @Test
    public void modeOneIgnoresCaseOthersDoNot() {
        // Only mode 1 ignores case; modes 0 and 2 find nothing.
        assertArrayEquals(new String[] {"Xian"}, matches("xian", "Xian", 1));
        assertEquals(0, matches("xian", "Xian", 0).length);
        assertEquals(0, matches("xian", "Xian", 2).length);
    }

    @Test
    public void replaceAllWithGroupTemplate() {
        assertEquals("[lv 3] [lv 12]", new String(PIRegex.javaRegexStringReplace("lv(\\d+)", "lv3 lv12", "[lv $1]"), StandardCharsets.UTF_8));
    }
}
