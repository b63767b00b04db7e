/*
 * Persists the state of an in-app notification in a private SharedPreferences file: whether it
 * shows, its type, message, action button text and click value, a new version code and a rate-app
 * flag. Each getter opens that file through the application context and reads one key with a fixed
 * default. Each setter opens the file, puts one key into a fresh editor and hands the editor to
 * the platform-specific saver. Nothing is cached in memory. Setting several fields takes several
 * separate writes, so a reader between those calls can see a mix of old and new values.
 */
package com.elvimex.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.lanbebex.utils.components.PlatformSpecificFactory;
import com.lanbebex.utils.ui.BasicApplication;

/**
 * The lint check for an edit() left without commit or apply is suppressed because every editor
 * here is passed to the saver from PlatformSpecificFactory instead of being finished in place.
 */
@SuppressLint("CommitPrefEdits")
public class InAppNotifUtils {

    /**
     * Keys of the prefs file. The trailing comment on each gives the type it is stored and read
     * with; reading a key with a different type makes SharedPreferences throw a
     * ClassCastException.
     */
    private interface Prefs {
        String NAME = "prefs_in_app_notif";
        String SHOW = "show"; // boolean
        String TYPE = "type"; // int
        String MESSAGE = "message"; // string
        String ACTION_BTN_TEXT = "action_btn_text"; // string
        String ACTION_BTN_CLICK = "action_btn_click"; // string
        String NEW_VERSION_CODE = "new_version_code"; // int
        String SHOW_RATE_APP = "show_rate_app"; // boolean
    }

    /**
     * Returns false until saveShow(true) has been stored, so with an empty file nothing is shown.
     */
    public static boolean show() {
        SharedPreferences pref = BasicApplication.getContext().getSharedPreferences(Prefs.NAME, Context.MODE_PRIVATE);
        return pref.getBoolean(Prefs.SHOW, false);
    }

    public static void saveShow(boolean show) {
        SharedPreferences pref = BasicApplication.getContext().getSharedPreferences(Prefs.NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(Prefs.SHOW, show);
        PlatformSpecificFactory.getSharedPreferenceSaver().savePreferences(editor);
    }

    public static void saveType(int type) {
        SharedPreferences pref = BasicApplication.getContext().getSharedPreferences(Prefs.NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(Prefs.TYPE, type);
        PlatformSpecificFactory.getSharedPreferenceSaver().savePreferences(editor);
    }

    /**
     * Defaults to 1, not 0, when no type has been saved.
     */
    public static int getType() {
        SharedPreferences pref = BasicApplication.getContext().getSharedPreferences(Prefs.NAME, Context.MODE_PRIVATE);
        return pref.getInt(Prefs.TYPE, 1);
    }

    public static void saveMessage(String message) {
        SharedPreferences pref = BasicApplication.getContext().getSharedPreferences(Prefs.NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(Prefs.MESSAGE, message);
        PlatformSpecificFactory.getSharedPreferenceSaver().savePreferences(editor);
    }

    /**
     * Returns null when no message is stored. The two button getters below do the same, so callers
     * must handle null for all three strings.
     */
    public static String getMessage() {
        SharedPreferences pref = BasicApplication.getContext().getSharedPreferences(Prefs.NAME, Context.MODE_PRIVATE);
        return pref.getString(Prefs.MESSAGE, null);
    }

    public static void saveActionBtnText(String actionBtnText) {
        SharedPreferences pref = BasicApplication.getContext().getSharedPreferences(Prefs.NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(Prefs.ACTION_BTN_TEXT, actionBtnText);
        PlatformSpecificFactory.getSharedPreferenceSaver().savePreferences(editor);
    }

    public static String getActionBtnText() {
        SharedPreferences pref = BasicApplication.getContext().getSharedPreferences(Prefs.NAME, Context.MODE_PRIVATE);
        return pref.getString(Prefs.ACTION_BTN_TEXT, null);
    }

    public static void saveActionBtnClick(String actionBtnClick) {
        SharedPreferences pref = BasicApplication.getContext().getSharedPreferences(Prefs.NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(Prefs.ACTION_BTN_CLICK, actionBtnClick);
        PlatformSpecificFactory.getSharedPreferenceSaver().savePreferences(editor);
    }

    public static String getActionBtnClick() {
        SharedPreferences pref = BasicApplication.getContext().getSharedPreferences(Prefs.NAME, Context.MODE_PRIVATE);
        return pref.getString(Prefs.ACTION_BTN_CLICK, null);
    }

    public static void saveNewVersionCode(int version) {
        SharedPreferences pref = BasicApplication.getContext().getSharedPreferences(Prefs.NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(Prefs.NEW_VERSION_CODE, version);
        PlatformSpecificFactory.getSharedPreferenceSaver().savePreferences(editor);
    }

    /**
     * Returns 0 until a version code has been saved.
     */
    public static int getNewVersionCode() {
        SharedPreferences pref = BasicApplication.getContext().getSharedPreferences(Prefs.NAME, Context.MODE_PRIVATE);
        return pref.getInt(Prefs.NEW_VERSION_CODE, 0);
    }

    /**
     * Unlike show(), this flag defaults to true, so it reads as set until saveShowRateApp(false)
     * has been stored.
     */
    public static boolean showRateApp() {
        SharedPreferences pref = BasicApplication.getContext().getSharedPreferences(Prefs.NAME, Context.MODE_PRIVATE);
        return pref.getBoolean(Prefs.SHOW_RATE_APP, true);
    }

    /**
     * Writes only the rate-app key; every other key keeps its stored value.
     */
    public static void saveShowRateApp(boolean show) {
        SharedPreferences pref = BasicApplication.getContext().getSharedPreferences(Prefs.NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(Prefs.SHOW_RATE_APP, show);
        PlatformSpecificFactory.getSharedPreferenceSaver().savePreferences(editor);
    }

}
