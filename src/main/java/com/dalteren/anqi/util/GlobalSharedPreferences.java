/*
 * Wraps the preferences file named by Constant.ANQI. Its getters read the file directly, and its
 * setters go through one shared editor. Writes need editOpen() first, since editor stays null
 * until then, and they reach the file only at editClose(), which commits. Reads made in between
 * still see the old values.
 */
package com.dalteren.anqi.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.dalteren.anqi.comm.Constant;

import java.util.Set;

/**
 * Suppresses the lint warning because the editor is opened in editOpen and committed in a separate
 * method.
 */
@SuppressLint("CommitPrefEdits")
public class GlobalSharedPreferences {
	SharedPreferences.Editor editor;
	SharedPreferences mPrefs;

	public GlobalSharedPreferences(Context context) {
		mPrefs = context.getSharedPreferences(Constant.ANQI,
				Activity.MODE_PRIVATE);
	}

	public void editOpen() {
		editor = mPrefs.edit();
	}

	public void editClose() {
		editor.commit();
	}

	public void putString(String name, String text) {
		editor.putString(name, text);
	}

	@SuppressLint("NewApi")
	public void putStringSet(String name, Set<String> text) {
		editor.putStringSet(name, text);
	}

	public void putInt(String name, int value) {
		editor.putInt(name, value);
	}

	public void putLong(String name, long value) {
		editor.putLong(name, value);
	}

	public void putBoolean(String name, boolean value) {
		editor.putBoolean(name, value);
	}

	public String getString(String name, String defValue) {
		return mPrefs.getString(name, defValue);
	}

	@SuppressLint("NewApi")
	public Set<String> getStringSet(String name, Set<String> defValue) {
		return mPrefs.getStringSet(name, defValue);
	}

	public int getInt(String name, int defValue) {
		return mPrefs.getInt(name, defValue);
	}

	public long getLong(String name, long defValue) {
		return mPrefs.getLong(name, defValue);
	}

	public boolean getBoolean(String name, boolean defValue) {
		return mPrefs.getBoolean(name, defValue);
	}

	public void remove(String name) {
		editor.remove(name);
	}
}
