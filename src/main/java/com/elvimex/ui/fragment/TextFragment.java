/*
 * Shows a permissions explanation, picking the pro or standard string by AppParams.isVersionPro.
 * Before the text is set, its ##-marked passages are styled bold in the text colour.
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

public class TextFragment extends MacawFragment
{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching, because the fragment manager adds the returned view to the
		// container.
		View view = inflater.inflate(R.layout.fragment_text, container, false);
		UiUtils.fixBackgroundRepeat(view);
		TextView textView = (TextView) view.findViewById(R.id.text);
		// The two branches differ only in the string resource; both apply the same nine styling
		// passes.
		if (AppParams.isVersionPro) {
			// Each pass gets new span objects because an Android span instance can be attached to
			// a text only once; reusing one would move it from its earlier range.
			CharSequence cs = UiUtils.setSpanBetweenTokens(
					getString(R.string.text_permissions_pro), "##",
					new StyleSpan(Typeface.BOLD),new ForegroundColorSpan(getResources().getColor(R.color.text))
					);
			// Each call takes the previous result, so spans from earlier passes are carried
			// forward into the next.
			cs=UiUtils.setSpanBetweenTokens(cs, "##",
					new StyleSpan(Typeface.BOLD),new ForegroundColorSpan(getResources().getColor(R.color.text)));
			cs=UiUtils.setSpanBetweenTokens(cs, "##",
					new StyleSpan(Typeface.BOLD),new ForegroundColorSpan(getResources().getColor(R.color.text)));
			cs=UiUtils.setSpanBetweenTokens(cs, "##",
					new StyleSpan(Typeface.BOLD),new ForegroundColorSpan(getResources().getColor(R.color.text)));
			cs=UiUtils.setSpanBetweenTokens(cs, "##",
					new StyleSpan(Typeface.BOLD),new ForegroundColorSpan(getResources().getColor(R.color.text)));
			cs=UiUtils.setSpanBetweenTokens(cs, "##",
					new StyleSpan(Typeface.BOLD),new ForegroundColorSpan(getResources().getColor(R.color.text)));
			cs=UiUtils.setSpanBetweenTokens(cs, "##",
					new StyleSpan(Typeface.BOLD),new ForegroundColorSpan(getResources().getColor(R.color.text)));
			cs=UiUtils.setSpanBetweenTokens(cs, "##",
					new StyleSpan(Typeface.BOLD),new ForegroundColorSpan(getResources().getColor(R.color.text)));
			cs=UiUtils.setSpanBetweenTokens(cs, "##",
					new StyleSpan(Typeface.BOLD),new ForegroundColorSpan(getResources().getColor(R.color.text)));
			// Only the text after all nine passes is shown.
			textView.setText(cs);
		} else {
			// Same passes over the standard-version text.
			CharSequence cs = UiUtils.setSpanBetweenTokens(
					getString(R.string.text_permissions), "##",
					new StyleSpan(Typeface.BOLD),new ForegroundColorSpan(getResources().getColor(R.color.text)));
			cs=UiUtils.setSpanBetweenTokens(cs, "##",
					new StyleSpan(Typeface.BOLD),new ForegroundColorSpan(getResources().getColor(R.color.text)));
			cs=UiUtils.setSpanBetweenTokens(cs, "##",
					new StyleSpan(Typeface.BOLD),new ForegroundColorSpan(getResources().getColor(R.color.text)));
			cs=UiUtils.setSpanBetweenTokens(cs, "##",
					new StyleSpan(Typeface.BOLD),new ForegroundColorSpan(getResources().getColor(R.color.text)));
			cs=UiUtils.setSpanBetweenTokens(cs, "##",
					new StyleSpan(Typeface.BOLD),new ForegroundColorSpan(getResources().getColor(R.color.text)));
			cs=UiUtils.setSpanBetweenTokens(cs, "##",
					new StyleSpan(Typeface.BOLD),new ForegroundColorSpan(getResources().getColor(R.color.text)));
			cs=UiUtils.setSpanBetweenTokens(cs, "##",
					new StyleSpan(Typeface.BOLD),new ForegroundColorSpan(getResources().getColor(R.color.text)));
			cs=UiUtils.setSpanBetweenTokens(cs, "##",
					new StyleSpan(Typeface.BOLD),new ForegroundColorSpan(getResources().getColor(R.color.text)));
			cs=UiUtils.setSpanBetweenTokens(cs, "##",
					new StyleSpan(Typeface.BOLD),new ForegroundColorSpan(getResources().getColor(R.color.text)));
			// Text with every pass applied goes to the view.
			textView.setText(cs);
		}

		// The background repeat fix was applied to the root before returning.
		return view;
	}
	
}
