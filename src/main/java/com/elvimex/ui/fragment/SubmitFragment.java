/*
 * A form for entering one palette into a contest. A CursorLoader on getUri() delivers the palette
 * row. fillForm then renders a share image from the row's HSV colours and photo in the background,
 * writes it as a JPEG to the contest image path and previews it, and prefills the palette name and
 * account email. The submit button validates the form and posts a SubmitContestEvent on the
 * EventBus. mCursor is the shared state: fillForm, isValid, getPhotoPath and getPaletteRule each
 * move it back to its first row, and loadedBitmap blocks submission until the image file has been
 * written and shown.
 */
package com.elvimex.ui.fragment;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbebex.utils.misc.LogUtils;
import com.lanbebex.utils.misc.StorageHelper;
import com.lanbebex.utils.misc.StreamUtils;
import com.lanbebex.utils.misc.UiUtils;
import com.lanbebex.utils.ui.BasicApplication;
import com.elvimex.R;
import com.elvimex.model.Contest;
import com.elvimex.model.Rule;
import com.elvimex.provider.ColorSchemesQuery;
import com.elvimex.provider.DatabaseHandler;
import com.elvimex.provider.MacawContract;
import com.elvimex.ui.utils.Events;
import com.elvimex.utils.AccountUtils;
import com.elvimex.utils.ContestUtils;
import com.elvimex.utils.MacawUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class SubmitFragment extends MacawFragment implements View.OnClickListener,
         LoaderManager.LoaderCallbacks<Cursor>
{
   /**
    * Same id is used to start the loader and to recognise it in the callbacks.
    */
   private static final int LOADER_ID_DATA = 1;
   private EditText mPalette;
   private ImageView mPhoto;
   private EditText mEmail;
   private EditText mName;
   private TextView mDesc;
   /**
    * Owned by the loader: set on each delivery, nulled on reset, never closed here.
    */
   private Cursor mCursor;
   /**
    * True only after the background task wrote the JPEG and showed it, so a submitted photo path
    * names a file that exists.
    */
   private boolean loadedBitmap;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
   {
      View view = inflater
               .inflate(R.layout.fragment_submit, container, false);
      UiUtils.fixBackgroundRepeat(view);

      mPalette = (EditText) view.findViewById(R.id.palette_name);
      mPhoto = (ImageView) view.findViewById(R.id.photo);
      mEmail = (EditText) view.findViewById(R.id.email);
      mName = (EditText) view.findViewById(R.id.name);
      mDesc = (TextView) view.findViewById(R.id.contest_desc);

      view.findViewById(R.id.submit).setOnClickListener(this);

      // Reset per view, because a new view has no preview until fillForm runs again.
      loadedBitmap = false;

      return view;
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState)
   {
      super.onActivityCreated(savedInstanceState);
      // Started here rather than in onCreateView because the CursorLoader needs getActivity().
      getLoaderManager().initLoader(LOADER_ID_DATA, null, this);
   }

   @Override
   public Loader<Cursor> onCreateLoader(int id, Bundle args)
   {
      // An unknown id falls through and returns null.
      CursorLoader loader = null;
      switch (id)
      {
         case LOADER_ID_DATA:
            loader = new CursorLoader(getActivity(), getUri(),
                     ColorSchemesQuery.PROJECTION, null, null,
                     MacawContract.ColorSchemes.DEFAULT_SORT_ORDER);
            break;
      }
      return loader;
   }

   @Override
   public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
   {
      switch (loader.getId())
      {
         case LOADER_ID_DATA:
            mCursor = cursor;
            // Runs on every delivery, including reloads, so the image is rebuilt and the text
            // fields are overwritten each time.
            fillForm();
            break;
      }
   }

   @Override
   public void onLoaderReset(Loader<Cursor> loader)
   {
      LogUtils.d("onLoaderReset");
      // After a reset the old cursor must not be read; null makes the other methods treat the form
      // as having no data.
      mCursor = null;
   }

   @Override
   public void onClick(View v)
   {
      switch (v.getId())
      {
         case R.id.submit:
            // isValid reports its own problems through a toast or field errors, so a failed check
            // just skips the post.
            if (isValid())
            {
               EventBus
                        .getDefault()
                        .post(
                                 new Events.SubmitContestEvent(mName.getText()
                                          .toString(), mEmail.getText()
                                          .toString(), mPalette.getText()
                                          .toString(), getPhotoPath(),
                                          getPaletteRule()));
            }
            break;
      }
   }

   private void fillForm()
   {
      // An empty cursor fails moveToFirst, leaving the form blank and loadedBitmap false, so
      // submit keeps failing.
      if (mCursor != null && mCursor.moveToFirst())
      {
         final float[][] hsv = DatabaseHandler.getHsv(mCursor);
         final String picturePath = DatabaseHandler.getPicturePath(mCursor);

         // Without colours no image can be drawn; returning leaves submission blocked.
         if (hsv == null)
            return;

         // Writable storage is checked before the photo, because the output JPEG must be written
         // even when the photo exists.
         if (!StorageHelper.isAvailableAndWritable())
         {
            Toast.makeText(BasicApplication.getContext(), R.string.no_storage,
                     Toast.LENGTH_SHORT).show();
         }
         else if (!StorageHelper.isAvailable(picturePath))
         {
            Toast.makeText(BasicApplication.getContext(), R.string.no_photo,
                     Toast.LENGTH_SHORT).show();
         }
         else
         {
            // Bitmap creation and JPEG compression run off the main thread; the result comes back
            // to onPostExecute on the main thread.
            new AsyncTask<Void, Void, Bitmap>()
            {
               @Override
               protected Bitmap doInBackground(Void... params)
               {
                  Bitmap bitmap;
                  try
                  {
                     bitmap = MacawUtils.createShareBitmap(hsv, picturePath);
                     // The file is named from the row id through getPhotoPath, the same path later
                     // sent in the submit event.
                     File file = StorageHelper.getFile(getPhotoPath());
                     FileOutputStream out = new FileOutputStream(file);
                     // JPEG at quality 90 out of 100.
                     bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                     StreamUtils.closeStream(out);
                  }
                  catch (FileNotFoundException e)
                  {
                     // Only a missing or unopenable output file is caught; the rendered bitmap is
                     // discarded so onPostExecute shows the error toast instead of a preview.
                     bitmap = null;
                  }
                  return bitmap;

               }

               @Override
               protected void onPostExecute(Bitmap bmp)
               {
                  if (bmp != null)
                  {
                     // The fragment may have been detached while the task ran; views are then left
                     // alone and loadedBitmap stays false.
                     if (!isCancelled() && getActivity() != null)
                     {
                        mPhoto.setImageBitmap(bmp);
                        loadedBitmap = true;
                     }
                  }
                  else
                  {
                     Toast.makeText(BasicApplication.getContext(),
                              R.string.error_message, Toast.LENGTH_SHORT).show();
                  }
               }
            }.execute();

            // The theme line appears only when a contest exists and its short description is
            // non-empty; otherwise the label is removed from the layout.
            Contest contest = ContestUtils.getContest();
            if (contest != null && !TextUtils.isEmpty(contest.shortDescription))
            {
               mDesc.setText("Theme: " + contest.shortDescription);
               mDesc.setVisibility(View.VISIBLE);
            }
            else
            {
               mDesc.setVisibility(View.GONE);
            }

            // These run right after execute, so the text fields are filled before the image is
            // ready.
            mPalette.setText(DatabaseHandler.getPaletteName(mCursor));
            mEmail.setText(AccountUtils.getEmail());
         }
      }
   }

   private boolean isValid()
   {
      // Both early failures leave this false; only the last branch can make it true.
      boolean valid = false;
      if (mCursor == null || !mCursor.moveToFirst())
      {
         Toast.makeText(getActivity(), R.string.error_message,
                  Toast.LENGTH_SHORT).show();
      }
      else if (!loadedBitmap)
      {
         Toast.makeText(getActivity(), R.string.error_message,
                  Toast.LENGTH_SHORT).show();
      }
      else
      {
         // All three fields are checked without stopping early, so every empty field shows its own
         // "required" error at once.
         valid = true;
         String paletteName = mPalette.getText().toString();
         if (TextUtils.isEmpty(paletteName))
         {
            valid = false;
            mPalette.setError(getString(R.string.required));
         }
         String name = mName.getText().toString();
         if (TextUtils.isEmpty(name))
         {
            valid = false;
            mName.setError(getString(R.string.required));
         }
         String email = mEmail.getText().toString();
         if (TextUtils.isEmpty(email))
         {
            valid = false;
            mEmail.setError(getString(R.string.required));
         }
      }
      return valid;
   }

   private String getPhotoPath()
   {
      String contestImageName = null;
      if (mCursor != null && mCursor.moveToFirst())
      {
         // Column 0 of the projection, read as a long, names the contest image file.
         long id = mCursor.getLong(0);
         contestImageName = MacawUtils.getContestImageName(id);
      }
      return contestImageName;
   }

   private String getPaletteRule()
   {
      String ruleName = null;
      if (mCursor != null && mCursor.moveToFirst())
      {
         // Column 3, read as an int, is turned into the rule name sent with the submission.
         int value = mCursor.getInt(3);
         ruleName = Rule.getRuleName(value);
      }
      return ruleName;
   }
}
