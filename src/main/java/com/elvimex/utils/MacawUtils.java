/*
 * Static helpers for a palette app: they hand out numbered file and palette names, keep the
 * current image and graph paths, and render HSV color arrays into bitmaps, a swatch file or the
 * device wallpaper. The naming helpers all share one private preferences file. Each name generator
 * reads a counter, builds its name and stores the incremented counter, so every call uses up a
 * number. Rendering works on HSV triples (hue, saturation, value), converted with
 * Color.HSVToColor. setWallpaper sizes a bitmap from the wallpaper manager, or from the screen as
 * a fallback, and draws it with createBitmap.
 */
package com.elvimex.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.lanbebex.utils.components.PlatformSpecificFactory;
import com.lanbebex.utils.image.BitmapUtils;
import com.lanbebex.utils.misc.LogUtils;
import com.lanbebex.utils.misc.MiscConstants;
import com.lanbebex.utils.misc.MiscUtils;
import com.lanbebex.utils.misc.StreamUtils;
import com.lanbebex.utils.misc.UiUtils;
import com.lanbebex.utils.ui.BasicApplication;
import com.elvimex.R;
import com.elvimex.model.Contest;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Lint is silenced because editors here are never committed in the method; each one is passed to
 * the saver from PlatformSpecificFactory, which does the saving.
 */
@SuppressLint("CommitPrefEdits")
public class MacawUtils {
    
    /**
     * Lazily created typeface caches shared by all callers of getTypeface; once set they are
     * reused for the life of the process.
     */
    private static Typeface mainTf, secondaryTf;

    /**
     * Name of the preferences file and its keys; every counter and path below lives in this one
     * file, so the keys must stay distinct.
     */
    private interface Prefs {
        static final String UTILS = "prefs_utils";
        static final String PICTURE_COUNTER = "picture_counter";
        static final String GRAPH_COUNTER = "graph_counter";
        static final String COLOR_SCHEME_COUNTER = "color_scheme_counter";
        static final String GROUP_COUNTER = "group_counter";
        static final String CURRENT_IMAGE_PATH = "current_image_path";
        static final String CURRENT_GRAPH_PATH = "current_graph_path";
    }

    /**
     * Builds a relative path from the given number, e.g. 1234 gives
     * "pics/realcolors_palette_contest1234.jpg"; nothing is stored or incremented.
     */
    public static String getContestImageName(long basePicNoTime) {
        return "pics/realcolors_palette_contest" + basePicNoTime + ".jpg";
    }
    
    /**
     * True only while the current UTC instant falls inside the contest window; a null contest from
     * ContestUtils gives false.
     */
    public static boolean isContest() {
        boolean contest = false;
        
        Contest currentContest = ContestUtils.getContest();
        if (currentContest != null) {
            DateTime now = new DateTime(DateTimeZone.UTC);
            DateTime start = currentContest.startDate.toDateTimeAtStartOfDay(DateTimeZone.UTC);
            // The end is the start of the day after endDate, so the whole of endDate counts, up to
            // midnight UTC at its close.
            DateTime end = (currentContest.endDate.plusDays(1)).toDateTimeAtStartOfDay(DateTimeZone.UTC); 
            LogUtils.d("start date: "+start.toString());
            LogUtils.d("end date: "+end.toString());
            LogUtils.d("now: "+now.toString());
            // Both bounds are strict: exactly the start instant or exactly the end instant is
            // outside the window.
            if (now.isAfter(start) && now.isBefore(end)) {
                contest = true;
            }
        }
        
        return contest;
    }

    /**
     * The first call on a fresh install returns "realcolors_photo1.jpg" and stores 2; the next
     * returns "realcolors_photo2.jpg". A number is used up even if the caller never writes the
     * file.
     */
    public static String generatePictureName() {
        SharedPreferences prefs = BasicApplication.getContext().getSharedPreferences(Prefs.UTILS, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        // A missing key counts as 1, so numbering starts at 1 rather than 0.
        int counter = prefs.getInt(Prefs.PICTURE_COUNTER, 1);
        String photoName = "realcolors_photo" + counter + ".jpg";
        counter++;
        editor.putInt(Prefs.PICTURE_COUNTER, counter);
        // The incremented value is handed to the shared saver; this method does not commit the
        // editor itself.
        PlatformSpecificFactory.getSharedPreferenceSaver().savePreferences(editor);
        return photoName;
    }

    /**
     * Same scheme as generatePictureName but with its own counter, e.g.
     * "realcolors_spectrum1.jpg", so picture and graph numbers advance independently.
     */
    public static String generateGraphName() {
        SharedPreferences prefs = BasicApplication.getContext().getSharedPreferences(Prefs.UTILS, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        int counter = prefs.getInt(Prefs.GRAPH_COUNTER, 1);
        String graphName = "realcolors_spectrum" + counter + ".jpg";
        counter++;
        editor.putInt(Prefs.GRAPH_COUNTER, counter);
        PlatformSpecificFactory.getSharedPreferenceSaver().savePreferences(editor);
        return graphName;
    }
    
    /**
     * The name is the localized base string from resources followed by the counter, with no
     * separator and no extension, e.g. base plus "1" on first use.
     */
    public static String generateColorSchemeName() {
        SharedPreferences prefs = BasicApplication.getContext().getSharedPreferences(Prefs.UTILS, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        int counter = prefs.getInt(Prefs.COLOR_SCHEME_COUNTER, 1);
        String schemeName = BasicApplication.getContext().getString(R.string.color_palette_basename)+ counter;
        counter++;
        editor.putInt(Prefs.COLOR_SCHEME_COUNTER, counter);
        PlatformSpecificFactory.getSharedPreferenceSaver().savePreferences(editor);
        return schemeName;
    }
    
    /**
     * Returns the stored counter and stores counter+1, so successive calls give 1, 2, 3 and so on.
     */
    public static int generateGroupId() {
        SharedPreferences prefs = BasicApplication.getContext().getSharedPreferences(Prefs.UTILS, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        int counter = prefs.getInt(Prefs.GROUP_COUNTER, 1);
        editor.putInt(Prefs.GROUP_COUNTER, counter+1);
        PlatformSpecificFactory.getSharedPreferenceSaver().savePreferences(editor);
        return counter;
    }

    /**
     * Reads the stored counter without changing it; after generateGroupId returned n this gives
     * n+1, the id the next generateGroupId call will return. Defaults to 1 when unset.
     */
    public static int getLastGroupId() {
        SharedPreferences prefs = BasicApplication.getContext().getSharedPreferences(Prefs.UTILS, Context.MODE_PRIVATE);
        return prefs.getInt(Prefs.GROUP_COUNTER, 1);
    }

    /**
     * Overwrites the group counter, which also sets the next value generateGroupId will return.
     */
    public static void saveLastGroupId(int counter) {
        SharedPreferences prefs = BasicApplication.getContext().getSharedPreferences(Prefs.UTILS, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putInt(Prefs.GROUP_COUNTER, counter);
        PlatformSpecificFactory.getSharedPreferenceSaver().savePreferences(editor);
    }

    /**
     * Returns null until saveCurrentImagePath has stored a value.
     */
    public static String getCurrentImagePath() {
        SharedPreferences prefs = BasicApplication.getContext().getSharedPreferences(Prefs.UTILS, Context.MODE_PRIVATE);
        return prefs.getString(Prefs.CURRENT_IMAGE_PATH, null);
    }
    
    /**
     * Stores the path under its own key, replacing any earlier value; passing null stores null.
     */
    public static void saveCurrentImagePath(String filePath) {
        SharedPreferences prefs = BasicApplication.getContext().getSharedPreferences(Prefs.UTILS, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString(Prefs.CURRENT_IMAGE_PATH, filePath);
        PlatformSpecificFactory.getSharedPreferenceSaver().savePreferences(editor);
    }
    
    /**
     * Returns null until saveCurrentGraphPath has stored a value.
     */
    public static String getCurrentGraphPath() {
        SharedPreferences prefs = BasicApplication.getContext().getSharedPreferences(Prefs.UTILS, Context.MODE_PRIVATE);
        return prefs.getString(Prefs.CURRENT_GRAPH_PATH, null);
    }
    
    /**
     * Stores the graph path, replacing any earlier value.
     */
    public static void saveCurrentGraphPath(String filePath) {
        SharedPreferences prefs = BasicApplication.getContext().getSharedPreferences(Prefs.UTILS, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString(Prefs.CURRENT_GRAPH_PATH, filePath);
        PlatformSpecificFactory.getSharedPreferenceSaver().savePreferences(editor);
    }

    /**
     * Each call advances the picture counter, so two calls give two different paths; keep the
     * result if it is needed again.
     */
    public static String getPicturePath() {
        return "pics/"+generatePictureName();
    }

    /**
     * Each call advances the graph counter, like getPicturePath.
     */
    public static String getGraphPath() {
        return "pics/"+generateGraphName();
    }

    /**
     * Type 0 returns the light font, type 1 the regular one; any other value returns null. Each
     * font is loaded from assets once and then served from its static field.
     */
    public static Typeface getTypeface(int type) {
        Typeface tf = null; 
        switch (type) {
            case 0:
                if (secondaryTf == null) {
                    secondaryTf = Typeface.createFromAsset(BasicApplication.getContext().getAssets(), "fonts/Roboto-Light.ttf");
                }
                tf = secondaryTf;
                break;
            case 1:
                if (mainTf == null) {
                    mainTf = Typeface.createFromAsset(BasicApplication.getContext().getAssets(), "fonts/Roboto-Regular.ttf");                
                }
                tf = mainTf;
                break;
        }
        return tf;
    }
    
    /**
     * Integer.toHexString drops leading zeros, so an opaque color such as 0xFF336699 gives
     * "ff336699"; the first two digits (alpha) are cut to "336699" and the result is "#336699".
     */
    public static String getRgbHexa(int rgb) {
        Context context = BasicApplication.getContext();
        String hexa = Integer.toHexString(rgb);
        if (!TextUtils.isEmpty(hexa)) {
            // Only an 8-digit string has its first two digits removed; shorter strings are kept as
            // they are.
            if (hexa.length() == 8) {
                hexa = hexa.substring(2);//get rid of alpha
            }
        }
        // Upper-cases with the locale from the app's resource configuration.
        return "#" + hexa.toUpperCase(context.getResources().getConfiguration().locale);
    }
    
    /**
     * For 0xFF336699 the pairs "33", "66" and "99" parse to give "rgb(51,102,153)". Components are
     * appended only when the hex string has 8 digits; otherwise the result is just "rgb(".
     */
    public static String getRgbHtmlValue(int rgb) {
        StringBuilder sb = new StringBuilder();
        sb.append("rgb(");
        String hexa = Integer.toHexString(rgb);
        if (!TextUtils.isEmpty(hexa)) {
            if (hexa.length() == 8) {
                // Digit pairs 2–3, 4–5 and 6–7 are red, green and blue; pair 0–1 (alpha) is
                // skipped.
                sb.append(Integer.parseInt(hexa.substring(2, 4), 16))
                .append(",");
                sb.append(Integer.parseInt(hexa.substring(4, 6), 16))
                .append(",");
                sb.append(Integer.parseInt(hexa.substring(6, 8), 16))
                .append(")");
            }
        }
        return sb.toString();
    }
    
    // Writes the colors as an Adobe Swatch Exchange (ASE) file
    public static void createSwatch(String name, float[][] colorsArray, File file) {
        // DataOutputStream writes every number big-endian. The file holds a header, one
        // group-start block with the palette name, one color block per entry of colorsArray and a
        // group-end block. Errors are caught and printed here, so the caller cannot tell a failed
        // write from a successful one.
        DataOutputStream dos = null;
        try {
            FileOutputStream fos = new FileOutputStream(file);
            dos = new DataOutputStream(fos);    
            // The header's block count is the constant 7, whatever the length of colorsArray.
            int noBlocks = 7;

            String colorName = BasicApplication.getContext().getString(R.string.app_standard_name);
            int[][] rgbs = new int[colorsArray.length][3];
            for (int i=0; i<colorsArray.length; i++) {
                // HSVToColor returns a fully opaque color, so the hex string always has 8 digits
                // and the fixed substring offsets are in range.
                int color = Color.HSVToColor(colorsArray[i]);
                String hexa = Integer.toHexString(color);
                rgbs[i][0] = Integer.parseInt(hexa.substring(2, 4), 16);
                rgbs[i][1] = Integer.parseInt(hexa.substring(4, 6), 16);
                rgbs[i][2] = Integer.parseInt(hexa.substring(6, 8), 16);
                LogUtils.d(rgbs[i][0] + " , " + rgbs[i][1] + " , " + rgbs[i][2]);
            }
            
            // Header
            // ASEF Marker
            dos.writeByte(65); // A
            dos.writeByte(83); // S
            dos.writeByte(69); // E
            dos.writeByte(70); // F
            // version
            dos.writeShort(1); // major
            dos.writeShort(0); // minor
            // nNoOfBlocks
            dos.writeInt(noBlocks);

            // GROUP Name
            dos.writeShort(0xC001); // unsigned short -> int
            // The length counts UTF-16 code units plus the terminating zero; for the name "Sunset"
            // groupNameLen is 7 and blockLen is 7*2+2 = 16, the 2 being the length short.
            int groupNameLen = name.length() + 1;
            int blockLen = groupNameLen * 2 + 2; // BlockLen = string length * 2 +
                                                 // 2
            dos.writeInt(blockLen);
            dos.writeShort(groupNameLen);
            // writeChars writes each char as two big-endian bytes, matching the doubled count in
            // blockLen; the writeChar(0) after it is the terminator counted in the +1.
            dos.writeChars(name);
            dos.writeChar(0);

            for (int i = 0; i < rgbs.length; i++) {
                // Color Block
                dos.writeShort(0x0001); // unsigned short -> int

                int colorNameLen = colorName.length() + 1;

                // With a 10-character color name this is 11*2+2+4+12+2 = 42 bytes: name length
                // short and name, four-byte model tag, three floats and the type short. The same
                // resource name is used for every color.
                int colorBlockLen = colorNameLen * 2 + 2 // escape string
                        + 4 // color model
                        + 12 // 3 * floating point
                        + 2; // color type

                dos.writeInt(colorBlockLen); // 4 bytes
                // Color Name Length and Color Name
                dos.writeShort(colorNameLen);
                dos.writeChars(colorName);
                dos.writeChar(0);

                // Color model
                dos.writeByte(82); // R
                dos.writeByte(71); // G
                dos.writeByte(66); // B
                // A space pads the three-letter model tag to the four bytes counted in
                // colorBlockLen.
                dos.writeByte(32);
                
                // Color Data
                float val = rgbs[i][0]/255.0f;
                dos.writeFloat(val); // Red
                val = rgbs[i][1]/255.0f;
                dos.writeFloat(val); // Green
                val = rgbs[i][2]/255.0f;
                dos.writeFloat(val); // blue
                
                // Color Type - 0 global, 1 spot, 2 normal
                dos.writeShort(0x0);

            }

            // End of Group
            dos.writeShort(0xC002); // group end marker
            dos.writeInt(0); // Block length is zero in group end marker

            dos.flush();
            fos.flush();

            // If a write fails, the exception is printed, the finally block closes the streams and
            // the partially written file is left on disk.
            dos.close();
            fos.close();

        } catch (IOException ioe) {
            // The exception is only printed; the method returns normally.
            ioe.printStackTrace();
        } finally {
            StreamUtils.closeStream(dos);
        }
    }
    
    /**
     * True only if the package named below is installed and its signatures match this app's; a
     * missing package raises NameNotFoundException, which leaves the result false.
     */
    public static boolean isVersionLiteInstalled() {
        boolean installed = false;
        try {
            PackageManager pm = BasicApplication.getContext().getPackageManager();
            PackageInfo info = pm.getPackageInfo("com.elvimex", 0);            
            // checkSignatures compares the signing certificates of the two packages by name; any
            // result other than SIGNATURE_MATCH counts as not installed.
            installed = PackageManager.SIGNATURE_MATCH == pm.checkSignatures(BasicApplication.getContext().getPackageName(), info.packageName);
      } catch (NameNotFoundException ex) {
      }
      return installed;
      
    }
            
    /**
     * Renders colors into a width x height bitmap using one of layouts 0 to 6; any other type
     * returns null. Layouts 0 to 2 use every color and need a non-empty array, because the size is
     * divided by colors.length. Layouts 3 to 6 read colors[0] through colors[4], so they need at
     * least five entries.
     */
    public static Bitmap createBitmap(int type, int width, int height, float[][] colors) {               
        Bitmap bmp = null;
        Canvas canvas;
        Rect destRect;
        Paint paint = new Paint();
        int noColors;
        Bitmap bmpBlank;
        
        // Each case first scales the blank drawable to the requested size so the canvas has that
        // exact size.
        switch(type) {
            // Draws side-by-side columns from left to right, one per color.
            case 0: // horizontal stripes
                Options opts = new Options();
                opts.inPurgeable = true;
                bmpBlank = BitmapFactory.decodeResource(BasicApplication.getContext().getResources(), R.drawable.blank, opts);
                bmp = Bitmap.createScaledBitmap(bmpBlank, width, height, true);
                bmpBlank.recycle();
                canvas = new Canvas(bmp);
                noColors = colors.length;
                // Integer division puts the rounding leftover in the last column: width 100 with 3
                // colors gives columns 0–33, 33–66 and 66–100.
                int lenColor = width/noColors;
                for (int i=0; i<noColors; i++) {
                    canvas.save();
                    if (i<noColors-1) {
                        destRect = new Rect(i*lenColor, 0, (i+1)*lenColor, height);
                    }
                    else {
                        destRect = new Rect(i*lenColor, 0, width, height);
                    }
                    // Clipping to destRect makes drawColor, which fills the whole clip, paint only
                    // this rectangle; restore drops the clip so the next rectangle is not
                    // intersected with it.
                    canvas.clipRect(destRect);
                    canvas.drawColor(Color.HSVToColor(colors[i]));
                    canvas.restore();
                }
                // Without full access, the label bitmap is drawn with its top-right corner at the
                // top-right of the image, on top of the colors.
                if (!AppParams.hasFullAccess) {
                    canvas.save();
                    opts = new Options();
                    opts.inPurgeable = true;
                    Bitmap bmpPro = BitmapFactory.decodeResource(BasicApplication.getContext().getResources(), R.drawable.label_pro, opts);
                    canvas.drawBitmap(bmpPro, width - bmpPro.getWidth(), 0, paint);
                    canvas.restore();
                }
                System.gc();
                break;
            // Draws stacked rows from top to bottom, one per color.
            case 1: // vertical stripes
                opts = new Options();
                opts.inPurgeable = true;
                bmpBlank = BitmapFactory.decodeResource(BasicApplication.getContext().getResources(), R.drawable.blank, opts);
                bmp = Bitmap.createScaledBitmap(bmpBlank, width, height, true);
                bmpBlank.recycle();
                canvas = new Canvas(bmp);
                noColors = colors.length;
                // Height 100 with 3 colors gives rows 0–33 and 33–66 from the loop, and the last
                // row, drawn separately below, runs 66–100.
                int heightColor = height/noColors;
                for (int i=0; i<noColors-1; i++) {
                    canvas.save();
                    destRect = new Rect(0, i*heightColor, width, (i+1)*heightColor);
                    canvas.clipRect(destRect);
                    canvas.drawColor(Color.HSVToColor(colors[i]));
                    canvas.restore();
                }
                // The last row always reaches the full height so no strip is left unpainted by the
                // rounding.
                int index = noColors-1;
                    canvas.save();
                    destRect = new Rect(0, index*heightColor, width, height);
                    canvas.clipRect(destRect);
                    canvas.drawColor(Color.HSVToColor(colors[index]));
                    canvas.restore();
                    if (!AppParams.hasFullAccess) {
                        canvas.save();
                        opts = new Options();
                        opts.inPurgeable = true;
                        Bitmap bmpPro = BitmapFactory.decodeResource(BasicApplication.getContext().getResources(), R.drawable.label_pro);
                        canvas.drawBitmap(bmpPro, width - bmpPro.getWidth(), 0, paint);
                        canvas.restore();
                    }
                    System.gc();
                break;
            // Draws an n x n grid in which each row shifts the colors one column to the right and
            // wraps around, so every color appears once in each row and once in each column.
            case 2: // shifted grid
                opts = new Options();
                opts.inPurgeable = true;
                bmpBlank = BitmapFactory.decodeResource(BasicApplication.getContext().getResources(), R.drawable.blank, opts);
                bmp = Bitmap.createScaledBitmap(bmpBlank, width, height, true);
                bmpBlank.recycle();
                canvas = new Canvas(bmp);
                
                noColors = colors.length;
                int widthColor = width/noColors;
                heightColor = height/noColors;
                int startIndex;
                for (int j=0; j<noColors; j++) {
                    for (int i=0; i<noColors;i++) {
                        canvas.save();
                        // Column index is (i + j) mod n: with 3 colors, row 1 puts color 0 in
                        // column 1, color 1 in column 2 and color 2 in column 0.
                        index = startIndex = i + j;
                        if (startIndex >= noColors) {
                            index = startIndex - noColors;
                        }
                        int x0 = index*widthColor;
                        int y0 = j*heightColor;
                        int x1 = (index+1)*widthColor;
                        int y1 = (j+1)*heightColor;
                        // Cells in the last column and last row stretch to the right and bottom
                        // edges to absorb the integer-division leftover.
                        if (index == noColors-1) {
                            x1 = width;
                        }
                        if (j==noColors-1) {
                            y1 = height;
                        }
                        destRect =new Rect(x0, y0, x1, y1);
                        canvas.clipRect(destRect);
                        // The fill uses colors[i]; index only picks the shifted column.
                        canvas.drawColor(Color.HSVToColor(colors[i]));
                        canvas.restore();
                    }
                }
                if (!AppParams.hasFullAccess) {
                    canvas.save();
                    opts = new Options();
                    opts.inPurgeable = true;
                    Bitmap bmpPro = BitmapFactory.decodeResource(BasicApplication.getContext().getResources(), R.drawable.label_pro, opts);
                    canvas.drawBitmap(bmpPro, width - bmpPro.getWidth(), 0, paint);
                    canvas.restore();
                }
                System.gc();
                break;
            // Splits the width into 12 units and alternates colors[0] with colors[1] to colors[4]:
            // units 0–1 color 0, 1–3 color 1, 3–4 color 0, 4–6 color 2, 6–7 color 0, 7–9 color 3,
            // 9–10 color 0, then color 4 to the edge.
            case 3:
                opts = new Options();
                opts.inPurgeable = true;
                bmpBlank = BitmapFactory.decodeResource(BasicApplication.getContext().getResources(), R.drawable.blank, opts);
                bmp = Bitmap.createScaledBitmap(bmpBlank, width, height, true);
                bmpBlank.recycle();
                canvas = new Canvas(bmp);
                // Width 120 gives 10-pixel units; the last band starts at 100 and takes whatever
                // remains beyond unit 10.
                int units = width/12;
                        
                        canvas.save();
                        destRect = new Rect(units*0, 0, units*1, height);
                        canvas.clipRect(destRect);
                        index = 0;
                        canvas.drawColor(Color.HSVToColor(colors[index]));
                        canvas.restore();
                        
                        canvas.save();
                        destRect = new Rect(units*1, 0, units*3, height);
                        canvas.clipRect(destRect);
                        index = 1;
                        canvas.drawColor(Color.HSVToColor(colors[index]));
                        canvas.restore();
                        
                        canvas.save();
                        destRect = new Rect(units*3, 0, units*4, height);
                        canvas.clipRect(destRect);
                        index = 0;
                        canvas.drawColor(Color.HSVToColor(colors[index]));
                        canvas.restore();
                        
                        canvas.save();
                        destRect = new Rect(units*4, 0, units*6, height);
                        canvas.clipRect(destRect);
                        index = 2;
                        canvas.drawColor(Color.HSVToColor(colors[index]));
                        canvas.restore();
                        
                        canvas.save();
                        destRect = new Rect(units*6, 0, units*7, height);
                        canvas.clipRect(destRect);
                        index = 0;
                        canvas.drawColor(Color.HSVToColor(colors[index]));
                        canvas.restore();
                        
                        canvas.save();
                        destRect = new Rect(units*7, 0, units*9, height);
                        canvas.clipRect(destRect);
                        index = 3;
                        canvas.drawColor(Color.HSVToColor(colors[index]));
                        canvas.restore();
                        
                        canvas.save();
                        destRect = new Rect(units*9, 0, units*10, height);
                        canvas.clipRect(destRect);
                        index = 0;
                        canvas.drawColor(Color.HSVToColor(colors[index]));
                        canvas.restore();
                        
                        canvas.save();
                        // This band runs to width, so it also takes the leftover of width/12:
                        // width 125 gives units of 10 and a last band of 25 pixels.
                        destRect = new Rect(units*10, 0, width, height);
                        canvas.clipRect(destRect);
                        index = 4;
                        canvas.drawColor(Color.HSVToColor(colors[index]));
                        canvas.restore();
                        
                        if (!AppParams.hasFullAccess) {
                            canvas.save();
                            opts = new Options();
                            opts.inPurgeable = true;
                            Bitmap bmpPro = BitmapFactory.decodeResource(BasicApplication.getContext().getResources(), R.drawable.label_pro, opts);
                            canvas.drawBitmap(bmpPro, width - bmpPro.getWidth(), 0, paint);
                            canvas.restore();
                        }
                        System.gc();
                break;
            // Splits the width into 10 units: units 0–1 color 0, 1–3 color 1, 3–5 color 2, 5–6
            // color 0, 6–8 color 3, then color 4 from unit 8 to the right edge.
            case 4:
                opts = new Options();
                opts.inPurgeable = true;
                bmpBlank = BitmapFactory.decodeResource(BasicApplication.getContext().getResources(), R.drawable.blank, opts);
                bmp = Bitmap.createScaledBitmap(bmpBlank, width, height, true);
                bmpBlank.recycle();
                canvas = new Canvas(bmp);
                // Width 105 gives units of 10, so the last band spans 80–105.
                units = width/10;
                
                        canvas.save();
                        destRect = new Rect(units*0, 0, units*1, height);
                        canvas.clipRect(destRect);
                        index = 0;
                        canvas.drawColor(Color.HSVToColor(colors[index]));
                        canvas.restore();
                        
                        canvas.save();
                        destRect = new Rect(units*1, 0, units*3, height);
                        canvas.clipRect(destRect);
                        index = 1;
                        canvas.drawColor(Color.HSVToColor(colors[index]));
                        canvas.restore();
                        
                        canvas.save();
                        destRect = new Rect(units*3, 0, units*5, height);
                        canvas.clipRect(destRect);
                        index = 2;
                        canvas.drawColor(Color.HSVToColor(colors[index]));
                        canvas.restore();
                        
                        canvas.save();
                        destRect = new Rect(units*5, 0, units*6, height);
                        canvas.clipRect(destRect);
                        index = 0;
                        canvas.drawColor(Color.HSVToColor(colors[index]));
                        canvas.restore();
                        
                        canvas.save();
                        destRect = new Rect(units*6, 0, units*8, height);
                        canvas.clipRect(destRect);
                        index = 3;
                        canvas.drawColor(Color.HSVToColor(colors[index]));
                        canvas.restore();
                        
                        canvas.save();
                        destRect = new Rect(units*8, 0, width, height);
                        canvas.clipRect(destRect);
                        index = 4;
                        canvas.drawColor(Color.HSVToColor(colors[index]));
                        canvas.restore();

                        if (!AppParams.hasFullAccess) {
                            canvas.save();
                            opts = new Options();
                            opts.inPurgeable = true;
                            Bitmap bmpPro = BitmapFactory.decodeResource(BasicApplication.getContext().getResources(), R.drawable.label_pro, opts);
                            canvas.drawBitmap(bmpPro, width - bmpPro.getWidth(), 0, paint);
                            canvas.restore();
                        }
                        System.gc();
                break;
            // Splits the width into 9 units: 0–3 color 0, 3–4 color 1, 4–6 color 2, 6–8 color 3,
            // then color 4 from unit 8 to the right edge.
            case 5:
                opts = new Options();
                opts.inPurgeable = true;
                bmpBlank = BitmapFactory.decodeResource(BasicApplication.getContext().getResources(), R.drawable.blank, opts);
                bmp = Bitmap.createScaledBitmap(bmpBlank, width, height, true);
                bmpBlank.recycle();
                canvas = new Canvas(bmp);
                // Width 90 gives 10-pixel units, so color 0 takes 30 pixels and the last band 10.
                units = width/9;
                        
                        canvas.save();
                        destRect = new Rect(units*0, 0, units*3, height);
                        canvas.clipRect(destRect);
                        index = 0;
                        canvas.drawColor(Color.HSVToColor(colors[index]));
                        canvas.restore();
                        
                        canvas.save();
                        destRect = new Rect(units*3, 0, units*4, height);
                        canvas.clipRect(destRect);
                        index = 1;
                        canvas.drawColor(Color.HSVToColor(colors[index]));
                        canvas.restore();
                        
                        canvas.save();
                        destRect = new Rect(units*4, 0, units*6, height);
                        canvas.clipRect(destRect);
                        index = 2;
                        canvas.drawColor(Color.HSVToColor(colors[index]));
                        canvas.restore();
                        
                        canvas.save();
                        destRect = new Rect(units*6, 0, units*8, height);
                        canvas.clipRect(destRect);
                        index = 3;
                        canvas.drawColor(Color.HSVToColor(colors[index]));
                        canvas.restore();
                        
                        canvas.save();
                        destRect = new Rect(units*8, 0, width, height);
                        canvas.clipRect(destRect);
                        index = 4;
                        canvas.drawColor(Color.HSVToColor(colors[index]));
                        canvas.restore();

                        if (!AppParams.hasFullAccess) {
                            canvas.save();
                            opts = new Options();
                            opts.inPurgeable = true;
                            Bitmap bmpPro = BitmapFactory.decodeResource(BasicApplication.getContext().getResources(), R.drawable.label_pro, opts);
                            canvas.drawBitmap(bmpPro, width - bmpPro.getWidth(), 0, paint);
                            canvas.restore();
                        }
                        System.gc();
                break;
            // Fills the whole image with colors[0], then paints four two-unit-wide bars in
            // colors[1] to colors[4], leaving one unit of color 0 around and between them.
            case 6:
                opts = new Options();
                opts.inPurgeable = true;
                bmpBlank = BitmapFactory.decodeResource(BasicApplication.getContext().getResources(), R.drawable.blank, opts);
                bmp = Bitmap.createScaledBitmap(bmpBlank, width, height, true);
                bmpBlank.recycle();
                canvas = new Canvas(bmp);
                units = width/13;
                        
                        canvas.save();
                        // This full-size fill is painted first so the later bars sit on top of it.
                        destRect = new Rect(0, 0, width, height);
                        canvas.clipRect(destRect);
                        index = 0;
                        canvas.drawColor(Color.HSVToColor(colors[index]));
                        canvas.restore();
                        
                        canvas.save();
                        // Bars are inset by one unit (width/13) from top and bottom; with width
                        // 130 and height 200 each bar spans y 10–190, and the bars sit at x 10–30,
                        // 40–60, 70–90 and 100–120.
                        destRect = new Rect(units*1, units*1, units*3, height-units);
                        canvas.clipRect(destRect);
                        index = 1;
                        canvas.drawColor(Color.HSVToColor(colors[index]));
                        canvas.restore();
                        
                        canvas.save();
                        destRect = new Rect(units*4, units*1, units*6, height-units);
                        canvas.clipRect(destRect);
                        index = 2;
                        canvas.drawColor(Color.HSVToColor(colors[index]));
                        canvas.restore();
                        
                        canvas.save();
                        destRect = new Rect(units*7, units*1, units*9, height-units);
                        canvas.clipRect(destRect);
                        index = 3;
                        canvas.drawColor(Color.HSVToColor(colors[index]));
                        canvas.restore();
                        
                        canvas.save();
                        destRect = new Rect(units*10, units*1, units*12, height-units);
                        canvas.clipRect(destRect);
                        index = 4;
                        canvas.drawColor(Color.HSVToColor(colors[index]));
                        canvas.restore();

                        if (!AppParams.hasFullAccess) {
                            canvas.save();
                            opts = new Options();
                            opts.inPurgeable = true;
                            Bitmap bmpPro = BitmapFactory.decodeResource(BasicApplication.getContext().getResources(), R.drawable.label_pro, opts);
                            canvas.drawBitmap(bmpPro, width - bmpPro.getWidth(), 0, paint);
                            canvas.restore();
                        }
                        System.gc();
                break;
        }
        return bmp;
    }
    
    /**
     * Builds a 600-pixel-wide share image from the top down: a tiled background, the logo centered
     * in a 56-pixel band, the photo scaled to 580 wide and upright, and one 108-pixel square per
     * color. The layout fits five squares exactly: the fifth spans 482–590, leaving a 10-pixel
     * right margin.
     */
    public static Bitmap createShareBitmap(float[][] colors, String imagePath) {
        int reqSize = 580;
        Bitmap bmpImageInit = BitmapUtils.decodeSampledBitmapFromFile(imagePath, reqSize, reqSize, false);
        int width = bmpImageInit.getWidth();
        int height = bmpImageInit.getHeight();
        LogUtils.d("initial width= " + width + " height="+height);
        // The angle comes from the photo file; at 90 or 270 the stored height becomes the
        // displayed width, so that side is the one scaled to 580.
        int rotateAngle = MiscUtils.getPhotoRotateAngle(imagePath);
        float scale;
        // A 1160x870 bitmap at 90 degrees gets scale 580/870 ≈ 0.667, giving about 580 wide and
        // 773 tall after rotation.
        if ((rotateAngle == 90) || (rotateAngle == 270)) {
            scale = (float)reqSize/(float)height;
        }
        else {
            scale = (float)reqSize/(float)width;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // The rotation center does not need to be exact: createBitmap with a matrix sizes the
        // result to the bounds of the transformed image.
        matrix.postRotate(rotateAngle, width/2, height/2);
        // Making the upright copy before recycling the decoded bitmap is required, because the
        // copy reads from it.
        Bitmap bmpImage = Bitmap.createBitmap(bmpImageInit, 0, 0, width, height, matrix, false);
        bmpImageInit.recycle();
        LogUtils.d("width= " + bmpImage.getWidth() + " height="+bmpImage.getHeight());
        
        int margin = 10;
        int logoLen = 56;
        // 580 pixels of photo plus a 10-pixel margin on each side gives 600.
        int shareLen = 580+2*margin;
        int colorLen = 108;
        Rect destRect;
        Paint paint = new Paint();
        
        // the header holds the logo with a margin above and below it
        int colorStripHeight = bmpImage.getHeight() + logoLen + 2*margin + margin + colorLen + margin;
        
        // The canvas height computed above adds the photo height to logo 56, margins 20 and 10,
        // the color row 108 and a bottom margin 10: a 435-pixel photo gives 639.
        Options opts = new Options();
        opts.inPurgeable = true;
        Bitmap bmpBlank = BitmapFactory.decodeResource(BasicApplication.getContext().getResources(), R.drawable.blank, opts);
        Bitmap bmp = Bitmap.createScaledBitmap(bmpBlank, shareLen, colorStripHeight, true);
        bmpBlank.recycle();
        Canvas canvas = new Canvas(bmp);
        
        // The tile is drawn in a grid from the top-left corner until both loops pass the canvas
        // edge; tiles that cross the edge are cut off by the bitmap bounds.
        Bitmap bmpTile = BitmapFactory.decodeResource(BasicApplication.getContext().getResources(), R.drawable.tile);
        int widthTile = bmpTile.getWidth();
        int heightTile = bmpTile.getHeight();
        int x0 = 0; 
        int x1 = widthTile;
        int y0, y1;
        while (x0 < shareLen){
            y0 = 0;
            y1 = heightTile;
            while (y0 < colorStripHeight) {
                canvas.drawBitmap(bmpTile, x0, y0, paint);
                y0 = y1;
                y1 += heightTile;
            }
            x0 = x1;
            x1 += widthTile;
        }
        
        opts = new Options();
        opts.inPurgeable = true;
        Bitmap bmpLogo = BitmapFactory.decodeResource(BasicApplication.getContext().getResources(), R.drawable.logo_share, opts);
        // Centers the logo across the width and within the 56-pixel band that starts below the top
        // margin.
        x0 = (shareLen - bmpLogo.getWidth())/2;
        y0 = margin + (logoLen - bmpLogo.getHeight())/2;
        canvas.drawBitmap(bmpLogo, x0, y0, paint);
        bmpLogo.recycle();
        
        x0 = margin;
        y0 = logoLen + 2*margin;
        // The photo starts at (10, 76), just below the logo band and its margins.
        canvas.drawBitmap(bmpImage, x0, y0, paint);
        
        // The color row starts one margin below the photo's bottom edge.
        int start = bmpImage.getHeight() + logoLen + 2*margin + margin;
        int noColors = colors.length;
        for (int i=0; i<noColors; i++) {
            canvas.save();
            // Squares step by 118 pixels (108 plus a margin); the fifth ends at x = 590.
            x0 = margin + i*(colorLen + margin);
            y0 = start;
            x1 = x0+colorLen;
            y1 = y0+colorLen;
            destRect = new Rect(x0, y0, x1, y1);
            canvas.clipRect(destRect);
            canvas.drawColor(Color.HSVToColor(colors[i]));
            canvas.restore();
        }
        bmpImage.recycle();
        
        return bmp;
    }
    
    /**
     * Extends the share layout into a 600-wide export: photo, color squares, three text rows (HEX,
     * HSB, RGB) under each square, then the graph image. Both images are scaled to 580 wide. The
     * total height is photo height plus graph height plus 299 fixed pixels.
     */
    public static Bitmap createExportBitmap(float[][] colors, String imagePath, String graphPath) {
        int reqSize = 580;
        Bitmap bmpImageInit = BitmapUtils.decodeSampledBitmapFromFile(imagePath, reqSize, reqSize, false);
        int width = bmpImageInit.getWidth();
        int height = bmpImageInit.getHeight();
        int rotateAngle = MiscUtils.getPhotoRotateAngle(imagePath);
        float scale;
        if ((rotateAngle == 90) || (rotateAngle == 270)) {
            scale = (float)reqSize/(float)height;
        }
        else {
            scale = (float)reqSize/(float)width;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postRotate(rotateAngle, width/2, height/2);
        Bitmap bmpImage = Bitmap.createBitmap(bmpImageInit, 0, 0, width, height, matrix, false);
        bmpImageInit.recycle();
        
        Bitmap bmpGraphInit = BitmapUtils.decodeSampledBitmapFromFile(graphPath, reqSize, reqSize, false);
        width = bmpGraphInit.getWidth();
        height = bmpGraphInit.getHeight();
        // The graph is only scaled, never rotated, so its own width is the side scaled to 580.
        scale = (float)reqSize/(float)width;
        matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap bmpGraph = Bitmap.createBitmap(bmpGraphInit, 0, 0, width, height, matrix, false);
        bmpGraphInit.recycle();
        
        int heightImage = bmpImage.getHeight();
        int heightGraph = bmpGraph.getHeight();
        int margin = 10;
        int logoLen = 56;
        int colorLen = 108;
        int textLen = 25;
        // Three text rows of 25 pixels each give 75.
        int infoLen = textLen * 3;
        // 580 of image plus two 10-pixel margins.
        int sideLen = 600;
        Rect destRect;
        Paint paint = new Paint();
        
        // the header holds the logo with a margin above and below it
        int colorStripHeight = heightImage + logoLen + 2*margin + margin + colorLen + margin + infoLen + margin + heightGraph + margin;
        
        Options opts = new Options();
        opts.inPurgeable = true;
        Bitmap bmpBlank = BitmapFactory.decodeResource(BasicApplication.getContext().getResources(), R.drawable.blank, opts);
        // The height sums logo 56, margins, the 108 squares, the 75 of text and the graph; a
        // 435-pixel photo and a 290-pixel graph give 1024.
        Bitmap bmp = Bitmap.createScaledBitmap(bmpBlank, sideLen, colorStripHeight, true);
        bmpBlank.recycle();
        Canvas canvas = new Canvas(bmp);
        
        Bitmap bmpTile = BitmapFactory.decodeResource(BasicApplication.getContext().getResources(), R.drawable.tile);
        int widthTile = bmpTile.getWidth();
        int heightTile = bmpTile.getHeight();
        int x0 = 0; 
        int x1 = widthTile;
        int y0, y1;
        while (x0 < sideLen){
            y0 = 0;
            y1 = heightTile;
            while (y0 < colorStripHeight) {
                canvas.drawBitmap(bmpTile, x0, y0, paint);
                y0 = y1;
                y1 += heightTile;
            }
            x0 = x1;
            x1 += widthTile;
        }
        
        opts = new Options();
        opts.inPurgeable = true;
        Bitmap bmpLogo = BitmapFactory.decodeResource(BasicApplication.getContext().getResources(), R.drawable.logo_share, opts);
        x0 = (sideLen - bmpLogo.getWidth())/2;
        y0 = margin + (logoLen - bmpLogo.getHeight())/2;
        canvas.drawBitmap(bmpLogo, x0, y0, paint);
        bmpLogo.recycle();
        
        x0 = margin;
        y0 = logoLen + 2*margin;
        canvas.drawBitmap(bmpImage, x0, y0, paint);
        // The photo is recycled at once because only its height, stored earlier in heightImage, is
        // needed below.
        bmpImage.recycle();
        
        // Top of the color squares: photo height plus 86 (logo 56, margins 20 and 10).
        int start = heightImage + logoLen + 2*margin + margin;
        int noColors = colors.length;
        for (int i=0; i<noColors; i++) {
            canvas.save();
            x0 = margin + i*(colorLen + margin);
            y0 = start;
            x1 = x0+colorLen;
            y1 = y0+colorLen;
            destRect = new Rect(x0, y0, x1, y1);
            canvas.clipRect(destRect);
            canvas.drawColor(Color.HSVToColor(colors[i]));
            canvas.restore();
        }

        // Labels and values use separate paints so they can differ in color; both use size 13, so
        // one font height serves both.
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(BasicApplication.getContext().getResources().getColor(R.color.export_text));
        textPaint.setTextAlign(Align.LEFT);
        textPaint.setTextSize(13);
        FontMetrics fm = new FontMetrics();
        textPaint.getFontMetrics(fm);
        Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setColor(BasicApplication.getContext().getResources().getColor(R.color.export_value));
        valuePaint.setTextAlign(Align.LEFT);
        valuePaint.setTextSize(13);
        // ascent is negative, so descent minus ascent is the full line height; adding it to a
        // row's top gives the baseline for drawText.
        float fontHeight =  fm.descent - fm.ascent;
        
        // Moves start past the squares and a margin to the top of the first text row.
        start += colorLen + margin;
        float startFloat = start + fontHeight;
        for (int i=0; i<noColors; i++) {
            float x = i*(colorLen + margin) + margin;
            String text = "HEX: ";
            canvas.drawText(text, x, startFloat, textPaint);
            x += textPaint.measureText(text);
            String value = getRgbHexa(Color.HSVToColor(colors[i]));
            canvas.drawText(value, x, startFloat, valuePaint);
        }
        
        // Each text row is 25 pixels below the one before; the text is placed in columns aligned
        // with the squares above.
        start = start + textLen;
        startFloat = start + fontHeight;
        for (int i=0; i<noColors; i++) {
            float x = i*(colorLen + margin) + margin;
            String text = "HSB:";
            canvas.drawText(text, x, startFloat, textPaint);
            // The label is drawn as "HSB:" but measured with a trailing space, so the value starts
            // one space's width after it.
            x += textPaint.measureText("HSB: ");
            // Hue is truncated and saturation and value become rounded percentages: {210.7, 0.5,
            // 0.6} prints "210 50 60".
            String value = (int)colors[i][0] + " " + Math.round(colors[i][1]*100.0f) + " " + Math.round(colors[i][2]*100.0f);
            canvas.drawText(value, x, startFloat, valuePaint);
        }
        
        start = start + textLen;
        startFloat = start + fontHeight;
        for (int i=0; i<noColors; i++) {
            float x = i*(colorLen + margin) + margin;
            String text = "RGB:";
            canvas.drawText(text, x, startFloat, textPaint);
            x += textPaint.measureText("RGB: ");
            int color = Color.HSVToColor(colors[i]);
            // Prints the 0–255 components of the opaque color, e.g. "51 102 153".
            String value = Color.red(color) + " " + Color.green(color) + " " + Color.blue(color);
            canvas.drawText(value, x, startFloat, valuePaint);
        }
        
        // After the third row start is photo height plus 254; adding 25 and a margin puts the
        // graph at photo height plus 289, leaving a 10-pixel margin below it.
        start = start + textLen + margin;
        canvas.drawBitmap(bmpGraph, margin, start, paint);
        
        return bmp;
    }
    
    @TargetApi(Build.VERSION_CODES.FROYO)
    public static boolean setWallpaper(int type, float[][] colors) throws IOException {
        // Returns false only when no WallpaperManager is available; an IOException from setBitmap
        // reaches the caller. type must be 0 to 6, because createBitmap returns null for other
        // values.
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(BasicApplication.getContext());
        boolean success;
        if (wallpaperManager == null) {
            success = false;
        }
        else {
            Display display = ((WindowManager) BasicApplication.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int rotation = 0;
            // getRotation is used when SUPPORTS_FROYO is set; otherwise the older getOrientation
            // is read instead.
            if (MiscConstants.SUPPORTS_FROYO) {
                rotation = display.getRotation();
            }
            else {
                rotation = display.getOrientation();
            }
            int screenHeight = UiUtils.getScreenHeight();
            int screenWidth = UiUtils.getScreenWidth();
            
            // The manager's desired size is used when it is positive; a value of 0 or less falls
            // back to the screen size.
            int wallHeight = wallpaperManager.getDesiredMinimumHeight();
            LogUtils.d("desired height " + wallHeight);
            // In rotation 90 or 270 the screen's width and height swap roles, so the fallback
            // height uses the screen width and the fallback width uses the screen height.
            if (wallHeight <=0) {
                if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
                    wallHeight = screenHeight;
                    LogUtils.d("No rotation " + rotation);
                }
                else {
                    wallHeight = screenWidth;
                    LogUtils.d("Yes rotation " + rotation);
                }
            }
            
            int wallWidth = wallpaperManager.getDesiredMinimumWidth();
            LogUtils.d("desired width " + wallWidth);
            if (wallWidth <=0) {
                if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
                    wallWidth = screenWidth;
                    LogUtils.d("No rotation " + rotation);
                }
                else {
                    wallWidth = screenHeight;
                    LogUtils.d("Yes rotation " + rotation);
                }
            }
            
            // The bitmap is rendered at the chosen wallpaper size, so the manager gets it at
            // exactly that size.
            Bitmap bmp = createBitmap(type, wallWidth, wallHeight, colors);
            wallpaperManager.setBitmap(bmp);
            // setBitmap has used the bitmap by the time it returns, so it is recycled right away
            // to free its memory.
            bmp.recycle();
            success = true;
            
        }
        return success;

    }
}
