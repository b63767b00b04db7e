package com.elvimex.ui.loader;

import android.content.Context;
import android.database.Cursor;

import com.elvimex.provider.DatabaseHandler;
import com.elvimex.provider.MacawContract;
import com.elvimex.utils.GlobalUtils;
import com.elvimex.utils.MacawUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImportLoaderTest {

    @Test
    public void importCopiesTheLitePalettesAndEndsTheWizard() {
        Context ctx = RuntimeEnvironment.getApplication();
        float[] hsv = new float[15];
        for (int i = 0; i < 15; i++) hsv[i] = i % 3 == 0 ? 24f * i : 0.5f;
        String dir = "/sdcard/Android/data/com.elvimex/files/";
        DatabaseHandler.saveColorScheme(ctx, "sea", dir + "a.jpg", dir + "a_g.jpg", 0, hsv, 4, true);
        DatabaseHandler.saveColorScheme(ctx, "sand", dir + "b.jpg", dir + "b_g.jpg", 2, hsv, 5, false);
        MacawUtils.saveLastGroupId(6);
        GlobalUtils.saveRunImportWizard(true);

        ImportLoader.Response response =
                (ImportLoader.Response) new ImportLoader(ctx, new ImportInfo(true)).loadInBackground();

        assertTrue(response.success);
        assertTrue(response.justImport);
        Cursor c = ctx.getContentResolver().query(MacawContract.ColorSchemes.CONTENT_URI,
                new String[]{"name", "image_path", "rule", "hue2", "group_id", "active"}, null, null, "_id");
        String[] rows = new String[c.getCount()];
        for (int i = 0; c.moveToNext(); i++) {
            rows[i] = c.getString(0) + " " + c.getString(1).replace("/sdcard/Android/", "") + " " + c.getInt(2)
                    + " " + c.getFloat(3) + " " + c.getInt(4) + " " + c.getInt(5);
        }
        c.close();
        // In this Lite build source and target are the same provider: the originals stay and the
        // copies come after them, with the originals' groups and active flags.
        assertEquals("[sea data/com.elvimex/files/a.jpg 0 72.0 4 1, "
                + "sand data/com.elvimex/files/b.jpg 2 72.0 5 0, "
                + "sea data/com.elvimex.pro/files/a.jpg 0 72.0 4 1, "
                + "sand data/com.elvimex.pro/files/b.jpg 2 72.0 5 0]", java.util.Arrays.toString(rows));
        assertEquals(6, MacawUtils.getLastGroupId());
        assertFalse(GlobalUtils.runImportWizard());
    }
}
