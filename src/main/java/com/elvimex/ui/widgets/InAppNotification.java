/*
 * A banner that shows the notification kept by InAppNotifUtils. updateView reads the type,
 * message, button text and link, then makes the banner visible. onClick opens the link in a
 * browser for basic messages or the app's store page for other types. For either button it then
 * saves the show flag as false, also clears the rate-app flag for rate-app notifications, and
 * hides the banner. type is read only in updateView, so onClick acts on whatever was shown last.
 */
package com.elvimex.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbebex.utils.misc.IntentUtils;
import com.elvimex.R;
import com.elvimex.utils.InAppNotifUtils;
import com.elvimex.utils.StoreUtils;

/**
 * Shows the notification stored by InAppNotifUtils: its message, an action button (unless a basic
 * message has no link) and a close button. Either button clears the stored show flag and hides the view.
 */
public class InAppNotification extends LinearLayout implements View.OnClickListener {

    /**
     * Notification types, as stored by GCMIntentService and ColorSchemesFragment.
     */
    private static final int TYPE_BASIC = 1;
    /**
     * The only type whose dismissal also clears the rate-app flag.
     */
    private static final int TYPE_RATE_APP = 3;

    private TextView message;
    private Button actionBtn;
    /**
     * Set by updateView and read by onClick; it is 0 until updateView runs.
     */
    private int type;

    public InAppNotification(Context context) {
        super(context);
        init(context);
    }

    public InAppNotification(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors end here, so instances made in code and from xml get the same background,
     * padding and child views.
     */
    private void init(Context context) {
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.notif_background);
        // The padding is in pixels from a dimension resource and is the same on all four sides.
        int padding = getResources().getDimensionPixelSize(R.dimen.notif_padding);
        setPadding(padding, padding, padding, padding);
        LayoutInflater.from(context).inflate(R.layout.view_in_app_notification, this, true);
        message = (TextView) findViewById(R.id.notif_message);
        actionBtn = (Button) findViewById(R.id.notif_action);
        actionBtn.setOnClickListener(this);
        findViewById(R.id.notif_close).setOnClickListener(this);
    }

    /**
     * Shows the stored notification.
     */
    public void updateView() {
        type = InAppNotifUtils.getType();
        message.setText(InAppNotifUtils.getMessage());
        actionBtn.setText(InAppNotifUtils.getActionBtnText());
        // a basic message without a link has nothing to open
        actionBtn.setVisibility(type == TYPE_BASIC && InAppNotifUtils.getActionBtnClick() == null ? GONE : VISIBLE);
        setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.notif_action) {
            if (type == TYPE_BASIC) {
                // The action button is hidden for a basic notification whose link is null, so this
                // branch only runs when a link is stored.
                getContext().startActivity(
                        IntentUtils.newBrowserIntent(InAppNotifUtils.getActionBtnClick()));
            } else {
                // new version and rate app both lead to the app's store page
                StoreUtils.goToApp(getContext(), getContext().getPackageName(), null);
            }
        }
        // acting on the notification or closing it dismisses it for good
        InAppNotifUtils.saveShow(false);
        if (type == TYPE_RATE_APP) {
            InAppNotifUtils.saveShowRateApp(false);
        }
        setVisibility(View.GONE);
    }
}
