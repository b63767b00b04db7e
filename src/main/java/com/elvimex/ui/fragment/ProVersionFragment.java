/*
 * Upgrade screen: taps on the upgrade button reach the host through OnFragmentListener. The host
 * calls setWaitScreen to swap the button for the wait view while a purchase runs, and again to
 * swap them back. The listener is found in onAttach; a host without the interface is only logged,
 * and taps then do nothing. setWaitScreen uses the views found in onCreateView, so it needs that
 * to have run first.
 */
package com.elvimex.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lanbebex.utils.misc.LogUtils;
import com.lanbebex.utils.misc.UiUtils;
import com.elvimex.R;

/**
 * Upgrade screen: a short pitch, the upgrade button and a wait state shown while a purchase runs.
 */
public class ProVersionFragment extends MacawFragment implements View.OnClickListener {

    private OnFragmentListener listener;
    private Button upgradeButton;
    private View waitView;

    public interface OnFragmentListener {
        void onClickUpgrade();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A failed cast leaves listener null, which onClick checks.
            listener = (OnFragmentListener) activity;
        } catch (ClassCastException e) {
            LogUtils.d("Activity doesn't implement needed interface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pro_version, container, false);

        upgradeButton = (Button) view.findViewById(R.id.upgrade);
        UiUtils.fixBackgroundRepeat(upgradeButton);
        upgradeButton.setOnClickListener(this);

        waitView = view.findViewById(R.id.wait);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the upgrade button has this listener, but the id is checked before acting.
        if (v.getId() == R.id.upgrade) {
            if (listener != null) {
                listener.onClickUpgrade();
            }
        }
    }

    /**
     * With isWaiting true the progress shows and the upgrade button is hidden and disabled; false
     * gives the button back.
     */
    public void setWaitScreen(boolean isWaiting) {
        waitView.setVisibility(isWaiting ? View.VISIBLE : View.GONE);
        upgradeButton.setVisibility(isWaiting ? View.GONE : View.VISIBLE);
        // The enabled state follows the visibility, so the button cannot fire while the wait view
        // is shown.
        upgradeButton.setEnabled(!isWaiting);
    }
}
