package com.lanbebex.utils.misc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.lanbebex.utils.ui.BasicApplication;

public class UiUtils {
    private static final int FADE_DURATION = 300;

    /**
     * A tiled bitmap background can lose its repeat mode; it is set again here. Other backgrounds
     * are left alone.
     */
    public static void fixBackgroundRepeat(View view) {
        Drawable bg = view.getBackground();
        if (bg instanceof BitmapDrawable) {
            BitmapDrawable bmp = (BitmapDrawable) bg;
            bmp.mutate();
            bmp.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
    }

    /**
     * Applies the styles to the text between the first two occurrences of token and removes those
     * two tokens. Spans already on the text are kept. Without a pair the text is returned as is.
     */
    public static CharSequence setSpanBetweenTokens(CharSequence text, String token, CharacterStyle... cs) {
        int tokenLen = token.length();
        int startToken = TextUtils.indexOf(text, token);
        if (startToken < 0) {
            return text;
        }
        int endToken = TextUtils.indexOf(text, token, startToken + tokenLen);
        if (endToken < 0) {
            return text;
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        ssb.delete(endToken, endToken + tokenLen);
        ssb.delete(startToken, startToken + tokenLen);
        int end = endToken - tokenLen;
        for (CharacterStyle c : cs) {
            ssb.setSpan(c, startToken, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    /**
     * Same as setSpanBetweenTokens, with the text between the tokens made a link that calls
     * listener when tapped.
     */
    public static CharSequence setLinkBetweenTokens(CharSequence text, String token,
            final View.OnClickListener listener, final boolean underline, CharacterStyle... cs) {
        CharacterStyle[] styles = new CharacterStyle[cs.length + 1];
        styles[0] = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.onClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(underline);
            }
        };
        System.arraycopy(cs, 0, styles, 1, cs.length);
        return setSpanBetweenTokens(text, token, styles);
    }

    /**
     * The intent's extras, plus its data uri under "_uri".
     */
    public static Bundle intentToFragmentArguments(Intent intent) {
        Bundle arguments = new Bundle();
        if (intent == null) {
            return arguments;
        }
        Uri data = intent.getData();
        if (data != null) {
            arguments.putParcelable("_uri", data);
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            arguments.putAll(extras);
        }
        return arguments;
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
        // only the pixels inside the rounded rectangle take the picture
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * The new text is set at once and faded in, so it is in place even when the view is never
     * drawn and the animation never runs.
     */
    public static void fadeOutInText(TextView view, String text) {
        view.setText(text);
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(FADE_DURATION);
        view.startAnimation(fadeIn);
    }

    public static void showSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static int getScreenWidth() {
        return BasicApplication.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return BasicApplication.getContext().getResources().getDisplayMetrics().heightPixels;
    }
}
