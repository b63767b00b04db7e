/*
 * Builds the help screen's text from three help strings joined by blank lines, then styles the
 * marked segments. The result of each UiUtils.setSpanBetweenTokens call feeds the next: "##"
 * markers get bold plus the text color, and "@@" markers get bold only. AppParams.hasFullAccess
 * chooses between text_help_export_full and text_help_export for the middle section, and each
 * branch has its own sequence of marker passes.
 */
package com.elvimex.ui.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbebex.utils.misc.UiUtils;
import com.elvimex.R;
import com.elvimex.utils.AppParams;

public class HelpFragment extends MacawFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help, container, false);
        UiUtils.fixBackgroundRepeat(view);
        TextView textView = (TextView) view.findViewById(R.id.text);

        CharSequence cs;
        // Full access uses the full export section; the color rules and wallpaper widget sections
        // are the same in both branches.
        if (AppParams.hasFullAccess) {
            // Sections are separated by "\n\n\n", and the first "##" pass runs on the joined plain
            // string.
            cs = UiUtils.setSpanBetweenTokens(getString(R.string.text_help_color_rules) + "\n\n\n" +
                    getString(R.string.text_help_export_full) + "\n\n\n" +
                    getString(R.string.text_help_wallpaper_widget),
                    "##", new StyleSpan(Typeface.BOLD), new ForegroundColorSpan(getResources().getColor(R.color.text)));
            // Further passes take the already-spanned CharSequence, so the earlier spans carry
            // forward.
            cs = UiUtils.setSpanBetweenTokens(cs, "##", new StyleSpan(Typeface.BOLD), new ForegroundColorSpan(getResources().getColor(R.color.text)));
            cs = UiUtils.setSpanBetweenTokens(cs, "@@", new StyleSpan(Typeface.BOLD));
            cs = UiUtils.setSpanBetweenTokens(cs, "##", new StyleSpan(Typeface.BOLD), new ForegroundColorSpan(getResources().getColor(R.color.text)));
            cs = UiUtils.setSpanBetweenTokens(cs, "@@", new StyleSpan(Typeface.BOLD));
            cs = UiUtils.setSpanBetweenTokens(cs, "@@", new StyleSpan(Typeface.BOLD));
            cs = UiUtils.setSpanBetweenTokens(cs, "@@", new StyleSpan(Typeface.BOLD));
            cs = UiUtils.setSpanBetweenTokens(cs, "@@", new StyleSpan(Typeface.BOLD));

            // Full-access branch: three "##" passes and five "@@" passes.
            textView.setText(cs);
        } else {
            // Limited-access branch, built the same way from text_help_export.
            cs = UiUtils.setSpanBetweenTokens(getString(R.string.text_help_color_rules) + "\n\n\n" +
                    getString(R.string.text_help_export) + "\n\n\n" +
                    getString(R.string.text_help_wallpaper_widget),
                    "##", new StyleSpan(Typeface.BOLD), new ForegroundColorSpan(getResources().getColor(R.color.text)));
            cs = UiUtils.setSpanBetweenTokens(cs, "@@", new StyleSpan(Typeface.BOLD));
            cs = UiUtils.setSpanBetweenTokens(cs, "@@", new StyleSpan(Typeface.BOLD));
            cs = UiUtils.setSpanBetweenTokens(cs, "##", new StyleSpan(Typeface.BOLD), new ForegroundColorSpan(getResources().getColor(R.color.text)));
            cs = UiUtils.setSpanBetweenTokens(cs, "##", new StyleSpan(Typeface.BOLD), new ForegroundColorSpan(getResources().getColor(R.color.text)));
            cs = UiUtils.setSpanBetweenTokens(cs, "@@", new StyleSpan(Typeface.BOLD));
            cs = UiUtils.setSpanBetweenTokens(cs, "##", new StyleSpan(Typeface.BOLD), new ForegroundColorSpan(getResources().getColor(R.color.text)));
            cs = UiUtils.setSpanBetweenTokens(cs, "@@", new StyleSpan(Typeface.BOLD));
            cs = UiUtils.setSpanBetweenTokens(cs, "@@", new StyleSpan(Typeface.BOLD));
            cs = UiUtils.setSpanBetweenTokens(cs, "@@", new StyleSpan(Typeface.BOLD));
            cs = UiUtils.setSpanBetweenTokens(cs, "@@", new StyleSpan(Typeface.BOLD));

            // This branch runs four "##" passes and seven "@@" passes.
            textView.setText(cs);
        }
        return view;
    }
}
