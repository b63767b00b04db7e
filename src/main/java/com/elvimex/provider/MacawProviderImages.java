package com.elvimex.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.lanbebex.utils.misc.LogUtils;
import com.lanbebex.utils.misc.StorageHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class MacawProviderImages extends ContentProvider{

	/**
	 * Registers the authority with MacawContract when the provider object is constructed, which
	 * happens before the system calls onCreate.
	 */
	public MacawProviderImages(String authority) {
      MacawContract.setupAuthorityImages(authority);
  }

	@Override
	public boolean onCreate() {
		return true;
	}
	
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		LogUtils.d("uri = "+uri+" name="+uri.getPathSegments().get(0));
        // Only the first path segment is used, and it is tried as a plain path first; a URI with
        // no path segments makes get(0) throw IndexOutOfBoundsException.
        File privateFile = new File(uri.getPathSegments().get(0));
    	// fall back to the storage helper when the path is not an existing file
    	if(!privateFile.exists())
    		privateFile = StorageHelper.getFile(uri.getPathSegments().get(0));
    	// Only files in the app's storage folder, or in the shared storage that gallery photos come
    	// from, are served; the app's private files are not.
    	String path, root, shared;
    	try {
    		// A separator is appended to all three paths so the prefix test matches whole
    		// directory names: a root of /sdcard/app/ does not prefix /sdcard/apps/x.jpg/.
    		// Canonical paths resolve .. segments and symbolic links before the comparison.
    		path = privateFile.getCanonicalPath() + File.separator;
    		root = StorageHelper.getFile("").getCanonicalPath() + File.separator;
    		shared = Environment.getExternalStorageDirectory().getCanonicalPath() + File.separator;
    	} catch (IOException e) {
    		// A failure to canonicalise is reported the same way as a missing file.
    		throw new FileNotFoundException(uri.toString());
    	}
    	if (!path.startsWith(root) && !path.startsWith(shared))
    		throw new FileNotFoundException(uri.toString());
    	// Each letter of the mode string adds its flag independently, so "rw" sets both the write
    	// and the read flag.
    	int m = 0;
    	if(mode.contains("w"))
    		m |= ParcelFileDescriptor.MODE_WRITE_ONLY;
    	if(mode.contains("r"))
    		m |= ParcelFileDescriptor.MODE_READ_ONLY;
    	if(mode.contains("+"))
    		m |= ParcelFileDescriptor.MODE_APPEND;
        return ParcelFileDescriptor.open(privateFile, m);
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = null;
		// Watching starts on every query, before the availability check; when storage is not
		// available the method returns null instead of a cursor.
		StorageHelper.startWatchingExternalStorage();
	    if (StorageHelper.isAvailable()) {
			Object[] values = new Object[3];
			String path = uri.getPathSegments().get(0);
			File privateFile = new File(path);
			if(!privateFile.exists())
				privateFile = StorageHelper.getFile(path);
			values[0] = privateFile.getAbsolutePath();
			values[1] = privateFile.getName();
			// Uses the same extension rule as getType, so the cursor and getType report the same
			// type.
			values[2] = path.endsWith(".ase") ? "application/*" :  "image/jpg";
			LogUtils.d("absolute path = "+values[0]);
			// Column names come from MediaStore so that clients reading the standard data, display
			// name and MIME type columns find them.
			cursor = new MatrixCursor(new String[]{
				MediaStore.MediaColumns.DATA,
				MediaStore.MediaColumns.DISPLAY_NAME,
				MediaStore.MediaColumns.MIME_TYPE
			});
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		String path = uri.getPathSegments().get(0);
		return path.endsWith(".ase") ? "application/*" :  "image/jpg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

	@Override
	public String[] getStreamTypes(Uri uri, String mimeTypeFilter) {
		// Both types are advertised for every URI, whatever file it names.
		return new String[] { "image/jpg", "application/*"};
	}
}
