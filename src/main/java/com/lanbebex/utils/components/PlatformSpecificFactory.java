package com.lanbebex.utils.components;

import android.content.SharedPreferences;

/**
 * Hands out the way preferences are saved on this platform.
 */
public class PlatformSpecificFactory {

    public interface SharedPreferenceSaver {
        public void savePreferences(SharedPreferences.Editor editor);
    }

    // commit() writes before returning, so a read right after a save sees the new values.
    private static final SharedPreferenceSaver SAVER = new SharedPreferenceSaver() {
        @Override
        public void savePreferences(SharedPreferences.Editor editor) {
            editor.commit();
        }
    };

    public static SharedPreferenceSaver getSharedPreferenceSaver() {
        return SAVER;
    }
}
