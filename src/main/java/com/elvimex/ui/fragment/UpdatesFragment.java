/*
 * Shows a what's-new text chosen by AppParams.isVersionPro, styling marked passages before
 * display: the pro text gets bold on ## markers, the standard text gets bold on ## and the text
 * colour on @@.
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

public class UpdatesFragment extends MacawFragment
{

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
   {
      View view = inflater
               .inflate(R.layout.fragment_updates, container, false);
      UiUtils.fixBackgroundRepeat(view);
      TextView textView = (TextView) view.findViewById(R.id.text);
      // The pro text gets only one bold pass and no colour pass.
      if (AppParams.isVersionPro)
      {
         CharSequence cs = UiUtils.setSpanBetweenTokens(
                  getString(R.string.whatsnew_text_pro), "##",
                  new StyleSpan(Typeface.BOLD));
         textView.setText(cs);
      }
      else
      {
         CharSequence cs = UiUtils.setSpanBetweenTokens(
                  getString(R.string.whatsnew_text), "##", new StyleSpan(
                           Typeface.BOLD));
         // A second pass over the already bolded result, with a different marker, so the bold and
         // colour ranges stay independent.
         cs = UiUtils.setSpanBetweenTokens(cs, "@@",
                  new ForegroundColorSpan(getResources().getColor(R.color.text)));
         textView.setText(cs);
      }
      return view;
   }
}
