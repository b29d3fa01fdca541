/*
 * Writes a kept key and an inMemOnly key through the engine's property entry points, then drops
 * the store's loaded document. It checks that both keys still read back and that an unset key
 * reads as empty. It also checks that the file on disk, turned into XML by swapData, holds only
 * the kept key.
 */
package com.sollera.ios.sxd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.cocos2dx.lib.PIJniCommon;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings store, through the engine's entry points. */
@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {
    @Test
    public void keptKeysSurviveInFileAndMemoryOnlyKeysDoNot() throws Exception {
        // The store needs Road2Immortal.context before its first use; this test does not extend
        // AppTest, so it sets the context itself.
        Road2Immortal.context = RuntimeEnvironment.getApplication();
        PIJniCommon.setPropertyOfKey("server_id", "s12");
        PIJniCommon.setPropertyOfKey("inMemOnly.character_name", "李逍遥");
        // With userDefaultDoc set to null, server_id has to come back from the file.
        // inMemOnly.character_name still reads back, so it is not held in that document.
        PIAccountKitDef.PIUserDefault.userDefaultDoc = null;

        assertEquals("s12", PIJniCommon.getPropertyOfKey("server_id"));
        assertEquals("李逍遥", PIJniCommon.getPropertyOfKey("inMemOnly.character_name"));
        // A key that was never set reads as an empty string, not null.
        assertEquals("", PIJniCommon.getPropertyOfKey("never_set"));

        byte[] file = Files.readAllBytes(Paths.get(PIAccountKitDef.PIUserDefault.pathOfUserDefault()));
        // The raw file does not contain the key name as plain text; swapData(file, false) converts
        // the array in place into XML, and the assertions read that result.
        assertFalse(new String(file, StandardCharsets.UTF_8).contains("server_id"));
        PIJniCommon.swapData(file, false);
        String xml = new String(file, StandardCharsets.UTF_8);
        assertTrue(xml.contains("<server_id>s12</server_id>"));
        assertFalse(xml.contains("inMemOnly"));
    }
}
