/*
 * Runs the launcher screen under Robolectric as a plain JUnit test: ColorSchemesActivity goes
 * through its full lifecycle, and its window is measured and laid out at 480x800. The text of
 * every visible TextView is then printed in tree order, and the window is drawn into a bitmap
 * saved as a PNG. Measure and layout must come before both the print and the draw, and native
 * graphics mode makes the bitmap hold real pixels.
 */
package com.elvimex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvimex.ui.activity.ColorSchemesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;

/**
 * The start: builds the launcher under Robolectric, prints what its window shows and writes a PNG
 * of it to target/launcher.png. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Set before the activity is built, so storage checks made during setup see mounted
        // storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ColorSchemesActivity activity = Robolectric.buildActivity(ColorSchemesActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs force the decor view to the bitmap's 480x800 size, whatever its children
        // ask for.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        System.out.println("Window of " + activity.getClass().getSimpleName() + ":");
        print(root, "  ");
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; FileOutputStream throws if the target
        // directory does not exist.
        FileOutputStream out = new FileOutputStream("target/launcher.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Wrote target/launcher.png");
    }

    /**
     * Depth-first walk that returns at any view that is not VISIBLE, which skips its whole
     * subtree; the indent is never deepened, so every line gets the same prefix.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
