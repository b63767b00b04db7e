/*
 * Persists a single GcmAction as a JSON string under one key in a private preferences file, using
 * Jackson in both directions. getGcmAction returns null when nothing is stored or when reading or
 * parsing fails. saveGcmAction with null writes a null string, which removes the key.
 */
package com.elvimex.gcm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.lanbebex.utils.components.PlatformSpecificFactory;
import com.lanbebex.utils.misc.LogUtils;
import com.lanbebex.utils.ui.BasicApplication;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * The editor is passed to a platform-specific saver instead of calling commit or apply here, which
 * this lint check would otherwise flag.
 */
@SuppressLint("CommitPrefEdits")
public class GcmNotifUtils {

    private interface Prefs {

        String NAME = "prefs_gcm_notif";

        String GCM_ACTION = "gcm_action";
    }

    public static GcmAction getGcmAction() {
        GcmAction gcmAction = null;
        try {
            SharedPreferences sp = BasicApplication.getContext().getSharedPreferences(Prefs.NAME, Context.MODE_PRIVATE);
            String gcmActionJson = sp.getString(Prefs.GCM_ACTION, null);
            if (gcmActionJson != null) {
                ObjectMapper mapper = new ObjectMapper();
                gcmAction = mapper.readValue(gcmActionJson, GcmAction.class);
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
        return gcmAction;
    }

    public static void saveGcmAction(GcmAction gcmAction) {
        ObjectMapper mapper = new ObjectMapper();
        String gcmActionJson = null;
        try {
            if (gcmAction != null) {
                gcmActionJson = mapper.writeValueAsString(gcmAction);
            }
            SharedPreferences sp = BasicApplication.getContext().getSharedPreferences(Prefs.NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(Prefs.GCM_ACTION, gcmActionJson);
            PlatformSpecificFactory.getSharedPreferenceSaver().savePreferences(editor);
        } catch (Exception e) {
            // Serialization and write errors are only logged, so the caller is not told whether
            // the action was saved.
            LogUtils.printStackTrace(e);
        }
    }
}
