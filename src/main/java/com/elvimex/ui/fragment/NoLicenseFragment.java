/*
 * Shows a buy button that opens the store page of the pro package and logs an analytics event. It
 * also shows the pirate_mistake text, whose "##"-marked part becomes a bold clickable link that
 * opens an email to support. The link responds to taps only because a LinkMovementMethod is set on
 * the TextView.
 */
package com.elvimex.ui.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.lanbebex.utils.misc.IntentUtils;
import com.lanbebex.utils.misc.UiUtils;
import com.elvimex.R;
import com.elvimex.utils.StoreUtils;

public class NoLicenseFragment extends MacawFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_no_license, container, false);
        view.findViewById(R.id.buy).setOnClickListener(this);

        TextView tv = (TextView) view.findViewById(R.id.mistake);
        // The "##"-marked part is turned into a link running the listener below; the true flag and
        // a bold StyleSpan are also passed.
        CharSequence cs = UiUtils.setLinkBetweenTokens(
                getString(R.string.pirate_mistake),
                "##",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The email is prefilled with a fixed subject and body; false and null are
                        // passed as the last two arguments.
                        Intent intent = IntentUtils.newEmailIntent("support@palettes.example",
                                "Pirate mistake",
                                "\n\nI have no eyepatch and no parrot -> I am not a pirate.",
                                false,
                                null);
                        // When no app handles the email intent, the tap does nothing.
                        if (IntentUtils.isIntentAvailable(intent)) {
                            startActivity(intent);
                        }
                    }
                },
                true,
                new CharacterStyle[]{new StyleSpan(Typeface.BOLD)});
        // Clickable spans in a TextView receive taps only with a LinkMovementMethod set.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(cs);

        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.buy) {
            // Opens the store page of the com.elvimex.pro package.
            StoreUtils.goToApp(getActivity(), "com.elvimex.pro", null);
            // Logged after the store page is opened.
            EasyTracker.getTracker().sendEvent("ui_action", "click", "buy_pirates", 0l);
        }
    }
}
