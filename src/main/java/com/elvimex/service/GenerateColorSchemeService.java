/*
 * Turns an image into colour schemes and stores them, reporting progress to an optional
 * ResultReceiver passed as the status_receiver extra. The job comes in EXTRA_INFO. A Picasa
 * content URI or an http/https URL is first copied to MacawUtils.getCurrentImagePath(), and
 * jobInfo.imagePath is repointed at that copy. generate decodes a bitmap, extract repacks its
 * pixels into a direct RGBA buffer, JniUtils.nativeCall returns packed HSV values and fills a rule
 * availability array, and updateDb saves one row per available scheme. The receiver gets code 1 at
 * the start, then 4 with the return info on success or 5 on failure.
 */
package com.elvimex.service;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.webkit.URLUtil;

import com.lanbebex.utils.image.BitmapUtils;
import com.lanbebex.utils.misc.LogUtils;
import com.lanbebex.utils.misc.MiscUtils;
import com.lanbebex.utils.misc.NetUtils;
import com.lanbebex.utils.misc.StorageHelper;
import com.lanbebex.utils.misc.StreamUtils;
import com.elvimex.R;
import com.elvimex.model.Rule;
import com.elvimex.opencv.JniUtils;
import com.elvimex.provider.DatabaseHandler;
import com.elvimex.ui.loader.GenerateColorSchemeInfo;
import com.elvimex.utils.MacawUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

/**
 * Generates color schemes from an image.
 */
public class GenerateColorSchemeService extends IntentService {
    private static final String TAG = LogUtils.makeLogTag(GenerateColorSchemeService.class.getSimpleName());

    // keys used for the intent extras
    public static final String EXTRA_INFO = "info";
    public static final String EXTRA_RETURN_INFO = "return_info";
    
    public GenerateColorSchemeService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtils.d(TAG, "Start generating");
        // The receiver is optional; every send below is guarded by a null check.
        ResultReceiver resultReceiver = intent.getParcelableExtra("status_receiver");
        
        // to know whether we had an error or not
        boolean success = false;
        if(resultReceiver != null){
        	// report that the job is running
            resultReceiver.send(1, Bundle.EMPTY);
        }
        GenerateColorSchemeInfo jobInfo = intent.getParcelableExtra(EXTRA_INFO);
        GenerateColorSchemeReturnInfo retInfo = new GenerateColorSchemeReturnInfo();
        // A missing EXTRA_INFO skips all work and is reported as failure with an empty return
        // info.
        if(jobInfo != null){
        	LogUtils.d(TAG, "Image path = " + jobInfo.imagePath);
        	// check if we are dealing with a remote photo
        	if(!URLUtil.isHttpUrl(jobInfo.imagePath) && !URLUtil.isHttpsUrl(jobInfo.imagePath)){
        		// A non-web path is either a Picasa content URI, which must be copied to local
        		// storage first, or a local file path that is used directly.
        		if (MiscUtils.isPicasaContentUri(Uri.parse(jobInfo.imagePath))) {
        			LogUtils.d("Download picasa photo on android 3.0 or up");
        			// for a picasa content uri open an InputStream from the content resolver 
        			// and save the file locally before generating
        			try {
        				InputStream is = getContentResolver().openInputStream(Uri.parse(jobInfo.imagePath));
        				LogUtils.d("after openinputstream");
        				if(StorageHelper.isAvailableAndWritable()){
        					LogUtils.d("try to create file " + MacawUtils.getCurrentImagePath());
        					File pictureFile = new File(MacawUtils.getCurrentImagePath());
        					success = StreamUtils.saveFile(pictureFile, is);
        					if(success){
        						LogUtils.d("Saved file on sdcard");
        						// From here on the job refers to the local copy, so the saved
        						// schemes record that path.
        						jobInfo.imagePath = MacawUtils.getCurrentImagePath();
        						success = generate(jobInfo, retInfo);
        						LogUtils.d("Did it generate correctly? " + success);
        					}
        					else{
        						LogUtils.d("Failed saving file on sdcard");
        					}
        				}
        				else{
        					StreamUtils.closeStream(is);
        					success = false;
        					retInfo.errorMessage = getString(R.string.no_storage);
        				}
        			}catch (FileNotFoundException e) {
        				LogUtils.d("Error opening input stream");
        				success = false;
        				retInfo.errorMessage = getString(R.string.no_fetch_photo);
        				LogUtils.printStackTrace(e);
        			}
            }
            else{
            	LogUtils.d("basic picture");
            	success = generate(jobInfo, retInfo);
            }
        	}
            else{
            	// the image is a web url: download it and save it locally before generating
            	LogUtils.d("Download picasa photo from net on android prior 3.0");
            	// In this branch a failed download, unavailable storage or a failed save leaves
            	// success false with no error message set.
            	byte[] image = NetUtils.getImageData(jobInfo.imagePath);
				File pictureFile = null;
				if(image != null && StorageHelper.isAvailableAndWritable()) {
					InputStream in = new ByteArrayInputStream(image);				
					pictureFile = new File(MacawUtils.getCurrentImagePath());
					if(StreamUtils.saveFile(pictureFile, in)){
						jobInfo.imagePath = MacawUtils.getCurrentImagePath();
						success = generate(jobInfo, retInfo);
					}
				}
            }
         }
        if(resultReceiver != null){
        	if(success){
        		Bundle bundle = new Bundle();
        		bundle.putParcelable(EXTRA_RETURN_INFO, retInfo);
        		resultReceiver.send(4, bundle);
        	}
        	else{
        		Bundle bundle = new Bundle();
        		bundle.putParcelable(EXTRA_RETURN_INFO, retInfo);
        		resultReceiver.send(5, bundle);
        	}
        }
    }



   /**
    * Sets the no_storage message only when storage is unavailable; a null bitmap or a null native
    * result returns false with no message. The bitmap is decoded through BitmapUtils with 400 by
    * 400 as the requested size, and the width and height passed on are those of the decoded
    * bitmap.
    */
   private boolean generate(GenerateColorSchemeInfo jobInfo, GenerateColorSchemeReturnInfo retInfo){
       if(StorageHelper.isAvailable()){
		Bitmap bmp = BitmapUtils.decodeSampledBitmapFromFile(jobInfo.imagePath,400,400,false);
		if(bmp != null){
	        ByteBuffer bb = extract(bmp);
	        
	        // One slot per rule; the array is passed to the native call and then read by updateDb,
	        // which saves only schemes whose slot is true.
	        boolean[] rulesAvailability = new boolean[8];
	        /*
	         *Call Jni here 
	         */
	        float[] hsv = JniUtils.nativeCall( 
	        		bmp.getWidth(),
	    			bmp.getHeight(), 
	    			bb, 
	    			jobInfo.graphPath,
	    			Rule.REAL.getValue(),
	    			rulesAvailability
	    		);
	    	/*
	    	 * update db now 
	    	 */
	         if(hsv != null){	 
	 			retInfo.uri = updateDb(jobInfo, hsv, rulesAvailability);
	 			return true;
	         } 
		}
       }
       else{
       	retInfo.errorMessage = getString(R.string.no_storage);
       }
     return false;
    }

   /**
    * Builds a direct buffer of width × height × 4 bytes for the native side. Rows are written top
    * to bottom: as y runs from height-1 down to 0, the row read is height - y - 1, so 0 up to
    * height-1.
    */
   private ByteBuffer extract(Bitmap bmp){
    	ByteBuffer bb = ByteBuffer.allocateDirect(bmp.getHeight() * bmp.getWidth() * 4);
		// Big-endian order puts the int's high byte first, so each pixel lies in memory as R, G,
		// B, A.
		bb.order(ByteOrder.BIG_ENDIAN);  
		IntBuffer ib = bb.asIntBuffer();
		int pix;
		int alpha;
		int red;
	    int green; 
	    int blue;
	    // pixels are repacked from ARGB to RGBA
	    for (int y = bmp.getHeight() - 1; y > -1; y--) {
    	    for (int x = 0; x < bmp.getWidth(); x++) {	
    	    	pix = bmp.getPixel(x,bmp.getHeight() - y - 1);
    	    	alpha = (pix >> 24) & 0xFF;
    	        red = (pix >> 16) & 0xFF;
    	        green = (pix >>  8) & 0xFF;
    	        blue = (pix >>  0) & 0xFF;

    	        // The ARGB pixel is rotated to RGBA: opaque red 0xFFFF0000 becomes 0xFF0000FF.
    	        ib.put((red << 24) | (green << 16) | (blue << 8) | alpha);
    	    }
	    }
    bb.position(0);
    // The bitmap's pixel memory is freed here, so the caller must not draw it after extract
    // returns.
    bmp.recycle();
    return bb;
    }

	/**
	 * All schemes from one image share a generated name and group id and are saved with their
	 * index i; only index 0 gets true as the last argument. With 120 values there are 8 schemes,
	 * and scheme 3 takes hsv[45..59]. Returns the URI of scheme 0, which becomes retInfo.uri.
	 */
	private Uri updateDb(GenerateColorSchemeInfo jobInfo, float[] hsv, boolean[] rulesAvailability){
    	String name = MacawUtils.generateColorSchemeName();
    	int groupId = MacawUtils.generateGroupId();
   	
    	// each scheme takes 15 values (5 colors of h, s, v)
    	int noColorSchemes = hsv.length / 15;
        // The integer division above drops a trailing partial group: 125 values still give 8
        // schemes.
        Uri[] schemesUri = new Uri[noColorSchemes];
        for (int i = 0; i < noColorSchemes; i++) {
			if (rulesAvailability[i]) {
				float[] tempHsv = new float[15];
				for (int j = 0; j < 15; j++) {
					tempHsv[j] = hsv[i * 15 + j];
				}
				schemesUri[i] = DatabaseHandler.saveColorScheme(this, name, jobInfo.imagePath, jobInfo.graphPath, i,
						tempHsv, groupId, i == 0);
			}
        }
        return schemesUri[0];
	}
}
