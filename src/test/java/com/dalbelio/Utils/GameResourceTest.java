/*
 * Runs under Robolectric against the app's own resources and the GameResource that Game shares. It
 * checks name lookups with and without defaults, and the difference between resource types that
 * throw and those that fall back. It checks that settings come back as stored and that a null
 * removes one. It also checks that old preferences are converted and that the screen-size query
 * returns null.
 */
package com.dalbelio.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.dalbelio.doodleeverything.Game;
import com.dalbelio.doodleeverything.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game's settings: resources read by name, and settings kept between launches. */
@RunWith(RobolectricTestRunner.class)
public class GameResourceTest {
    /**
     * JUnit builds a new test object for each test, so this field is read once per test.
     */
    private final GameResource resources = Game.getGameResource();

    @Test
    public void resourcesAreReadByNameWithTheCallersDefaultWhenAbsent() {
        // "dot", 6 and true come from the app's values resources, and each missing name returns
        // the default passed in.
        assertEquals("dot", resources.getString("short_game_id", null));
        assertEquals("fallback", resources.getString("no_such_string", "fallback"));
        assertEquals(6, resources.getInteger("orientationFromActivity", -1));
        assertEquals(7, resources.getInteger("no_such_integer", 7));
        assertTrue(resources.getBoolean("have_ad"));
        // The one-argument getBoolean falls back to false.
        assertFalse(resources.getBoolean("no_such_bool"));
        assertTrue(resources.getBoolean("no_such_bool", true));

        assertEquals(R.drawable.sandglass, resources.getDrawableId("sandglass"));
        assertEquals(R.anim.big_arrow_anim, resources.getAnimId("big_arrow_anim"));
        // Drawable and anim lookups have no default, so a missing name must throw
        // NotFoundException.
        try {
            resources.getDrawableId("no_such_drawable");
            fail("a missing drawable has no id");
        } catch (Resources.NotFoundException expected) {
        }
    }

    @Test
    public void settingsRoundTripAndNullRemoves() {
        resources.setSetting("name", "DG");
        resources.setSetting("count", 3);
        resources.setSetting("flag", true);
        assertEquals("DG", resources.getSetting("name", null));
        assertEquals(3, resources.getSetting("count", 0));
        assertTrue(resources.getSetting("flag", false));

        // After a null, getSetting finds no key and returns the default null.
        resources.setSetting("name", null);
        assertNull(resources.getSetting("name", null));
        assertEquals("default", resources.getSetting("absent", "default"));
    }

    @Test
    public void oldSavesAreConvertedOnceAndTheScreenSizeQueryEndsWithoutAnAnswer() {
        // Puts old-style values in the default preferences file, which ConvertOldSaveDD reads and
        // then clears.
        SharedPreferences old = PreferenceManager.getDefaultSharedPreferences(Game.sharedGame());
        old.edit().putBoolean("save_config", true).putInt("episode", 2).commit();
        Utils.ConvertOldSaveDD(Game.sharedGame());
        assertFalse("the converted settings are cleared", old.contains("save_config"));

        // Robolectric has no wm command, so getSize returns null.
        assertNull("no wm command here", Utils.getSize());
    }
}
