package com.elvimex.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.lanbebex.utils.components.PlatformSpecificFactory;
import com.lanbebex.utils.ui.BasicApplication;

/**
 * App-wide flags: licence verdict, whether the import wizard still has to run, and the upgrade.
 */
@SuppressLint("CommitPrefEdits")
public class GlobalUtils {

    private interface Prefs {
        String NAME = "prefs_global";
        String PIRATED = "pirated";
        String RUN_IMPORT_WIZARD = "run_import_wizard";
        String UPGRADED = "upgraded";
    }

    private static SharedPreferences prefs() {
        return BasicApplication.getContext().getSharedPreferences(Prefs.NAME, Context.MODE_PRIVATE);
    }

    private static void save(String key, boolean value) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean(key, value);
        PlatformSpecificFactory.getSharedPreferenceSaver().savePreferences(editor);
    }

    public static void savePirated(boolean pirated) {
        save(Prefs.PIRATED, pirated);
    }

    public static boolean isPirated() {
        return prefs().getBoolean(Prefs.PIRATED, false);
    }

    public static void saveRunImportWizard(boolean run) {
        save(Prefs.RUN_IMPORT_WIZARD, run);
    }

    /**
     * True until the wizard has been done or skipped.
     */
    public static boolean runImportWizard() {
        return prefs().getBoolean(Prefs.RUN_IMPORT_WIZARD, true);
    }

    public static void saveUpgraded(boolean upgraded) {
        save(Prefs.UPGRADED, upgraded);
    }

    public static boolean isUpgraded() {
        return prefs().getBoolean(Prefs.UPGRADED, false);
    }
}
