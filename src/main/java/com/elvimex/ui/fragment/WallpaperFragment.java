/*
 * Previews seven generated wallpapers for one palette in a paged view and sets the selected one as
 * the device wallpaper. The loader is started only on the pager's first global layout, so the
 * pager's real size is known before any page bitmap is drawn. When loading finishes, five HSV
 * colours are copied out of the row, the loader is dropped, and the adapter is built and turned to
 * the page stored in the arguments. Page changes write the position back into the arguments under
 * "wallpaper_type", and the set-wallpaper click reads it from there. onDestroyView removes the
 * layout listener and empties the adapter.
 */
package com.elvimex.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.lanbebex.utils.misc.DebugUtils;
import com.lanbebex.utils.misc.LogUtils;
import com.lanbebex.utils.misc.UiUtils;
import com.lanbebex.utils.ui.BasicApplication;
import com.elvimex.R;
import com.elvimex.provider.ColorSchemesQuery;
import com.elvimex.provider.MacawContract;
import com.elvimex.utils.MacawUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.IOException;

public class WallpaperFragment extends MacawFragment implements
         LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener
{
   private static final int LOADER_ID_DATA = 1;
   /**
    * Filled from the pager's size in the layout callback and used by every page bitmap. The
    * adapter only exists after the loader, which only starts after this capture, so the size is
    * set before any page is drawn.
    */
   private int wallpaperWidth;
   private int wallpaperHeight;
   private WallpaperPagerAdapter mPagerAdapter;
   private ViewPager mViewPager;
   /**
    * Null until a load finishes; read both by the pages and by the set-wallpaper task.
    */
   float[][] hsv;
   private CirclePageIndicator mIndicator;

   private boolean launchedLoader;

   /**
    * Kept so the listener can be removed both after the first layout and in onDestroyView; isAlive
    * is checked because calling a dead ViewTreeObserver throws IllegalStateException.
    */
   private ViewTreeObserver observer;

   private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
   {
      public void onGlobalLayout()
      {
         // Global layout fires repeatedly, so the flag limits the size capture and loader start to
         // the first pass of each view.
         if (launchedLoader)
            return;
         launchedLoader = true;
         // Read inside the layout callback because before layout the pager reports a width and
         // height of 0.
         wallpaperWidth = mViewPager.getWidth();
         wallpaperHeight = mViewPager.getHeight();

         // The callback can arrive while the fragment is detached, and starting the loader needs
         // the activity.
         if (getActivity() != null)
            getLoaderManager().initLoader(LOADER_ID_DATA, null,
                     WallpaperFragment.this);

         // Removed after one pass, so later layouts cost nothing even without the flag.
         if (observer != null && observer.isAlive())
         {
            observer.removeGlobalOnLayoutListener(layoutListener);
         }
      }
   };

   public int getWallpaperType()
   {
      // The arguments bundle must exist; a missing key gives 0, the first page.
      return getArguments().getInt("wallpaper_type");
   }

   public void setWallpaperType(int type)
   {
      // Stored in the fragment's arguments, which the fragment manager keeps across recreation, so
      // the chosen page survives a rotation.
      getArguments().putInt("wallpaper_type", type);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
   {
      View view = inflater.inflate(R.layout.fragment_wallpaper, container,
               false);
      UiUtils.fixBackgroundRepeat(view);

      Button btn = (Button) view.findViewById(R.id.set_wallpaper);
      UiUtils.fixBackgroundRepeat(btn);
      btn.setOnClickListener(this);

      mIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
      mViewPager = (ViewPager) view.findViewById(R.id.pager);
      observer = mViewPager.getViewTreeObserver();
      // A recreated view has an empty pager, so its first layout starts the loader again.
      launchedLoader = false;
      // With the listener registered here, the loader starts only after this view has been laid
      // out.
      observer.addOnGlobalLayoutListener(layoutListener);

      return view;
   }

   @Override
   public Loader<Cursor> onCreateLoader(int id, Bundle args)
   {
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
            // An empty result leaves the pager without an adapter.
            if (cursor != null && cursor.moveToFirst())
            {
               // Five colours of three floats; colour i comes from columns 4+3i to 6+3i, for
               // example colour 2 from columns 10, 11 and 12.
               hsv = new float[5][3];

               hsv[0][0] = cursor.getFloat(4);
               hsv[0][1] = cursor.getFloat(5);
               hsv[0][2] = cursor.getFloat(6);

               hsv[1][0] = cursor.getFloat(7);
               hsv[1][1] = cursor.getFloat(8);
               hsv[1][2] = cursor.getFloat(9);

               hsv[2][0] = cursor.getFloat(10);
               hsv[2][1] = cursor.getFloat(11);
               hsv[2][2] = cursor.getFloat(12);

               hsv[3][0] = cursor.getFloat(13);
               hsv[3][1] = cursor.getFloat(14);
               hsv[3][2] = cursor.getFloat(15);

               hsv[4][0] = cursor.getFloat(16);
               hsv[4][1] = cursor.getFloat(17);
               hsv[4][2] = cursor.getFloat(18);
               // The values are already copied, so the loader and its cursor are dropped; later
               // data changes will not rebuild the pager.
               getLoaderManager().destroyLoader(LOADER_ID_DATA);

               mPagerAdapter = new WallpaperPagerAdapter(hsv);

               mViewPager.setAdapter(mPagerAdapter);
               mIndicator.setViewPager(mViewPager);

               // Set the current page to the wallpaper that was selected

               mIndicator.setOnPageChangeListener(new PageListener());
               LogUtils.d("wall[paper type=" + getWallpaperType());
               // ViewPager clamps the index to the seven pages, 0 to 6.
               mViewPager.setCurrentItem(getWallpaperType());

               DebugUtils.logHeap("After creating wallpaper view pager");
            }
            break;
      }
   }

   @Override
   public void onDetach()
   {
      DebugUtils.logHeap("On detach wallpapers view pager");
      super.onDetach();
   }

   @Override
   public void onLoaderReset(Loader<Cursor> loader)
   {
      LogUtils.d("onLoaderReset");
   }

   @Override
   public void onClick(View v)
   {
      switch (v.getId())
      {
         case R.id.set_wallpaper:
            // Analytics event whose value is the selected page index.
            EasyTracker.getTracker().sendEvent(
                     "ui_action", // Category
                     "click", // Action
                     "set_wallpaper", // Label
                     Long.valueOf(getWallpaperType())); // Value

            // Setting the wallpaper runs in the background; the start toast shows on the main
            // thread before it begins.
            new AsyncTask<Void, Void, Boolean>()
            {
               @Override
               protected void onPreExecute()
               {
                  Toast.makeText(BasicApplication.getContext(),
                           R.string.setting_wallpaper, Toast.LENGTH_SHORT)
                           .show();
               }

               @Override
               protected Boolean doInBackground(Void... params)
               {
                  Boolean result;
                  try
                  {
                     // Reads the page stored in the arguments when the task runs, together with
                     // the colours from the last load.
                     result = MacawUtils.setWallpaper(getWallpaperType(), hsv);
                  }
                  catch (IOException ioe)
                  {
                     LogUtils.printStackTrace(ioe);
                     // An IOException becomes false, so the user sees the error toast rather than
                     // a crash.
                     result = false;
                  }
                  return result;
               }

               @Override
               protected void onPostExecute(Boolean success)
               {
                  if (success)
                     Toast.makeText(BasicApplication.getContext(),
                              R.string.wallpaper_set, Toast.LENGTH_SHORT)
                              .show();
                  else
                     Toast.makeText(BasicApplication.getContext(),
                              R.string.error_message, Toast.LENGTH_SHORT)
                              .show();
               }
            }.execute();

            break;
      }
   }

   @Override
   public void onDestroyView()
   {
      // Removes the listener in case the first layout never happened before the view was
      // destroyed.
      if (observer != null && observer.isAlive())
      {
         observer.removeGlobalOnLayoutListener(layoutListener);
      }

      // A count of 0 plus POSITION_NONE makes the pager destroy every page, releasing the page
      // bitmaps before the view goes.
      if (mPagerAdapter != null)
      {
         mPagerAdapter.prepareForDestroy();
         mPagerAdapter.notifyDataSetChanged();
      }

      super.onDestroyView();
   }

   public interface OnFragmentListener
   {

   }

   /**
    * Keeps the arguments in step with the visible page so the click and recreation both use it.
    */
   private class PageListener extends ViewPager.SimpleOnPageChangeListener
   {
      @Override
      public void onPageSelected(int position)
      {
         setWallpaperType(position);
      }
   }

   /**
    * Pages are ImageViews, each holding a bitmap drawn from the palette for its position, which is
    * also the wallpaper type.
    */
   private class WallpaperPagerAdapter extends PagerAdapter
   {
      private boolean mShouldDestroy;
      private float[][] hsv;

      public WallpaperPagerAdapter(float[][] hsv)
      {
         this.hsv = hsv;
      }

      public void prepareForDestroy()
      {
         // Permanent for this adapter; a later view builds a new adapter.
         mShouldDestroy = true;
      }

      @Override
      public int getCount()
      {
         // Seven pages while live, none once destroy has been requested.
         return mShouldDestroy ? 0 : 7;
      }

      @Override
      public Object instantiateItem(View collection, int position)
      {
         LogUtils.d("Instantiate wallpaper item");
         LayoutInflater inflater = (LayoutInflater) collection.getContext()
                  .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

         ImageView view = (ImageView) inflater.inflate(R.layout.page_wallpaper,
                  null);
         // Drawn on the main thread at the pager's captured size, one bitmap per instantiated
         // page.
         Bitmap bitmap = MacawUtils.createBitmap(position, wallpaperWidth,
                  wallpaperHeight, hsv);
         view.setImageBitmap(bitmap);
         ((ViewPager) collection).addView(view, 0);

         return view;
      }

      @Override
      public void destroyItem(View collection, int position, Object view)
      {
         LogUtils.d("Destroy wallpaper item");
         ((ViewPager) collection).removeView((ImageView) view);
      }

      @Override
      public boolean isViewFromObject(View view, Object object)
      {
         // The page object is the ImageView itself, so identity comparison is enough.
         return view == object;
      }

      @Override
      public int getItemPosition(Object object)
      {
         // Every notifyDataSetChanged drops every page, which is what lets prepareForDestroy take
         // effect.
         return POSITION_NONE;
      }

      @Override
      public void finishUpdate(View container)
      {
      }

      @Override
      public void restoreState(Parcelable state, ClassLoader loader)
      {
      }

      @Override
      public Parcelable saveState()
      {
         // No pager state is saved; the selected page is kept in the arguments instead.
         return null;
      }

      @Override
      public void startUpdate(View container)
      {
      }
   }

}
