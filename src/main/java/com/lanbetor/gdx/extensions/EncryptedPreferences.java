/*
 * Wraps a libGDX Preferences file as a Preferences implementation that stores every value as a
 * string, encrypted with AESEncrypt on Android and plain elsewhere. Each typed put method funnels
 * into putString. Each typed getter reads through getString and parses the text, falling back to
 * zero, false or the given default when nothing usable is stored. Bulk and housekeeping calls pass
 * straight to the wrapped preferences, and writes persist only after flush.
 */
package com.lanbetor.gdx.extensions;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.doodleapp.doodleutils.AESEncrypt;

import java.util.Map;

public class EncryptedPreferences implements Preferences {
	/**
	 * Lazily created shared instance. The constructor is public, so code can also build separate
	 * wrappers.
	 */
	private static EncryptedPreferences instance = null;
	private final static String prefName = "PocketRailroad";
	private Preferences prefs;

	
	public static EncryptedPreferences getInstance(){
		if (instance == null){
			instance = new EncryptedPreferences();
		}
		
		return instance;
	}
	
	public EncryptedPreferences(){
		prefs = Gdx.app.getPreferences(prefName);
	}
	
	@Override
	public Preferences putBoolean(String key, boolean val) {
		// Values are saved as text. For example, putInteger("coins", 5) stores the string 5
		// (encrypted on Android), which getInteger later parses back to 5.
		return putString(key, String.valueOf(val));	
	}

	@Override
	public Preferences putInteger(String key, int val) {
		return putString(key, String.valueOf(val));	
	}

	@Override
	public Preferences putLong(String key, long val) {
		return putString(key, String.valueOf(val));	
	}

	@Override
	public Preferences putFloat(String key, float val) {
		return putString(key, String.valueOf(val));	
	}

	@Override
	public Preferences putString(String key, String val) {
		// Only Android encrypts; on other platforms the text is stored as given.
		if (Gdx.app.getType() == Application.ApplicationType.Android)
			prefs.putString(key, AESEncrypt.getEncryptedBase64String(val));
		else
			prefs.putString(key,val);	
		return this;
	}

	@Override
	public Preferences put(Map<String, ?> vals) {
		// Dispatches on each value's runtime type. Values of any other type, and null values, are
		// skipped without error.
		for(String key : vals.keySet())
		{
			if (vals.get(key) instanceof Integer)
				 putInteger(key, (Integer)vals.get(key));
			else if (vals.get(key) instanceof Long)
				putLong(key, (Long)vals.get(key));
			else if (vals.get(key) instanceof Float)
				putFloat(key, (Float)vals.get(key));
			else if (vals.get(key) instanceof Boolean)
				putBoolean(key, (Boolean)vals.get(key));
			else if (vals.get(key) instanceof String)
				putString(key, (String)vals.get(key));
		}		
		return this;
	}

	@Override
	public boolean getBoolean(String key) {
		String val = getString(key);
		boolean valBool = false;
		// A missing or empty value yields false. Any text other than "true" (case ignored) also
		// parses to false.
		if (val != null && val.length() > 0)
			valBool =  Boolean.valueOf(val).booleanValue();
		return valBool;
	}

	@Override
	public int getInteger(String key) {
		String val = getString(key);
		int valInt = 0;
		if (val != null && val.length() > 0)
			valInt = Integer.valueOf(val).intValue();
		return valInt;
	}

	@Override
	public long getLong(String key) {
		String val = getString(key);
		long valLong = 0;
		if (val != null && val.length() > 0)
			valLong = Long.valueOf(val).longValue();
		return valLong;
	}

	@Override
	public float getFloat(String key) {
		String val = getString(key);
		float valFloat = 0;
		if (val != null && val.length() > 0)
			valFloat = Float.valueOf(val).floatValue();
		return valFloat;
	}

	@Override
	public String getString(String key) {
		String val = null;
		// On Android the stored text is decoded here, before any typed getter parses it.
		if (Gdx.app.getType() == Application.ApplicationType.Android)
			val = AESEncrypt.getDecryptBase64String(prefs.getString(key));
		else
			val = prefs.getString(key);		
		return val;
	}

	@Override
	public boolean getBoolean(String key, boolean defValue) {
		String val = getString(key);
		boolean valBool = defValue;
		if (val != null && val.length() > 0)
			valBool =  Boolean.valueOf(val).booleanValue();
		return valBool;
	}

	@Override
	public int getInteger(String key, int defValue) {
		String val = getString(key);
		int valInt = defValue;
		if (val != null && val.length() > 0)
			valInt = Integer.valueOf(val).intValue();
		return valInt;
	}

	@Override
	public long getLong(String key, long defValue) {
		String val = getString(key);
		long valLong = defValue;
		if (val != null && val.length() > 0)
			valLong = Long.valueOf(val).longValue();
		return valLong;
	}

	@Override
	public float getFloat(String key, float defValue) {
		String val = getString(key);
		float valFloat = defValue;
		if (val != null && val.length() > 0)
			valFloat = Float.valueOf(val).floatValue();
		return valFloat;
	}

	@Override
	public String getString(String key, String defValue) {
		String val = getString(key);
		String valStr = defValue;
		// The default is returned for both a null and an empty stored value.
		if (val != null && val.length() > 0)
			valStr = val;
		return valStr;
	}

	@Override
	public Map<String, ?> get() {
		// Returns the wrapped map as stored, so on Android its values are still encrypted strings.
		return prefs.get();
	}

	@Override
	public boolean contains(String key) {
		// Keys are stored unencrypted, so presence checks, removal and clearing go straight to the
		// wrapped preferences.
		return prefs.contains(key);
	}

	@Override
	public void clear() {
		prefs.clear();
	}

	@Override
	public void remove(String key) {
		prefs.remove(key);
	}

	@Override
	public void flush() {
		// Puts, clear and remove reach storage only after this call.
		prefs.flush();
	}

}
