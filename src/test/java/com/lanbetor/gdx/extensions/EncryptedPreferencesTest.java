/*
 * Checks EncryptedPreferences inside a running test app. The first test shows that missing keys
 * and stored empty strings fall back to the given default or to zero. The second shows that typed
 * puts round-trip through string storage, and that put(Map) keeps int, long, float, boolean and
 * String entries but skips a Double. It also reads the raw PocketRailroad preferences and expects
 * an integer as its decimal text.
 */
package com.lanbetor.gdx.extensions;

import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.lanbetor.pocketrailroad.TestApp;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class EncryptedPreferencesTest {
	@BeforeClass
	public static void startApp() {
		// Started once per class, because the preferences need Gdx.app.
		TestApp.start();
	}

	@Test
	public void missingAndEmptyValuesGiveTheDefaults() {
		EncryptedPreferences prefs = new EncryptedPreferences();
		// An empty value is stored so the loop can show that it reads back like a missing key.
		prefs.putString("EPEmpty", "");
		for (String key : new String[] {"EPMissing", "EPEmpty"}) {
			assertTrue(prefs.getBoolean(key, true));
			assertEquals(7, prefs.getInteger(key, 7));
			assertEquals(8L, prefs.getLong(key, 8L));
			assertEquals(9.5f, prefs.getFloat(key, 9.5f), 0);
			assertEquals("d", prefs.getString(key, "d"));
			// The overloads without a default give false, 0, 0L and 0f.
			assertFalse(prefs.getBoolean(key));
			assertEquals(0, prefs.getInteger(key));
			assertEquals(0L, prefs.getLong(key));
			assertEquals(0f, prefs.getFloat(key), 0);
		}
	}

	@Test
	public void typedValuesRoundTripAsStringsAndPutMapSkipsOtherTypes() {
		EncryptedPreferences prefs = new EncryptedPreferences();
		// Each put returns the preferences, so the calls chain; 1L << 40 checks a long beyond the
		// int range.
		prefs.putBoolean("EPBool", true).putInteger("EPInt", -42).putLong("EPLong", 1L << 40).putFloat("EPFloat", 2.5f);
		Map<String, Object> map = new HashMap<>();
		map.put("EPMapInt", 3);
		map.put("EPMapLong", 4L);
		map.put("EPMapFloat", 0.25f);
		map.put("EPMapBool", false);
		map.put("EPMapString", "x");
		// A Double is none of the accepted types, so put(Map) leaves it out, as the final contains
		// check shows.
		map.put("EPMapDouble", 1.0);
		prefs.put(map);
		// Reads the underlying store directly, which holds -42 as the text "-42".
		assertEquals("-42", Gdx.app.getPreferences("PocketRailroad").getString("EPInt"));
		assertEquals("true", prefs.getString("EPBool"));
		assertTrue(prefs.getBoolean("EPBool", false));
		assertEquals(-42, prefs.getInteger("EPInt", 0));
		assertEquals(1L << 40, prefs.getLong("EPLong", 0));
		assertEquals(2.5f, prefs.getFloat("EPFloat", 0), 0);
		assertEquals(3, prefs.getInteger("EPMapInt"));
		assertEquals(4L, prefs.getLong("EPMapLong"));
		assertEquals(0.25f, prefs.getFloat("EPMapFloat"), 0);
		assertFalse(prefs.getBoolean("EPMapBool", true));
		assertEquals("x", prefs.getString("EPMapString"));
		assertFalse(prefs.contains("EPMapDouble"));
	}
}
