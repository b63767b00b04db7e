package com.elvimex.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.elvimex.R;
import com.elvimex.billing.IabHelper;
import com.elvimex.utils.AppParams;
import com.elvimex.utils.GlobalUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// The upgrade button of ProVersionActivity against the billing stand-in, whose store answers unpaid
// unless the test sets the next purchase paid.
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    /**
     * hasFullAccess is a static field, so the stored flag is cleared first and then recomputed,
     * which leaves free access for the next test.
     */
    @After
    public void tearDown() {
        GlobalUtils.saveUpgraded(false);
        AppParams.updateFullAccess();
    }

    private static AlertDialog tapUpgrade(ProVersionActivity activity) {
        activity.findViewById(R.id.upgrade).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void unpaidPurchaseShowsTheErrorAndKeepsFreeAccess() {
        ProVersionActivity activity = Robolectric.buildActivity(ProVersionActivity.class).setup().get();
        assertEquals(activity.getString(R.string.upgrade_error), shadowOf(tapUpgrade(activity)).getMessage().toString());
        assertFalse(GlobalUtils.isUpgraded());
        assertFalse(AppParams.hasFullAccess);
    }

    @Test
    public void paidPurchaseStoresTheUpgradeAndClosesOnOk() {
        ProVersionActivity activity = Robolectric.buildActivity(ProVersionActivity.class).setup().get();
        IabHelper.setNextPurchasePaidForTest("upgrade_pro");
        AlertDialog dialog = tapUpgrade(activity);
        assertEquals(activity.getString(R.string.upgrade_done), shadowOf(dialog).getMessage().toString());
        assertTrue(GlobalUtils.isUpgraded());
        assertTrue(AppParams.hasFullAccess);
        assertFalse(activity.isFinishing());
        // The activity closes only after OK is pressed on the success dialog, not when the
        // purchase succeeds.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
