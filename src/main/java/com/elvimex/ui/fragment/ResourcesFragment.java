/*
 * Shows a fixed list of four external pages, each a title, a summary and a browser intent, in a
 * list. A tap does not open the page directly; it posts a ListItemClickedEvent carrying the tapped
 * ListItem on the default EventBus, so whichever subscriber receives it decides how to launch it.
 */
package com.elvimex.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanbebex.utils.misc.IntentUtils;
import com.elvimex.R;
import com.elvimex.ui.utils.Events;
import com.elvimex.ui.utils.ListItem;
import com.elvimex.ui.utils.ResourcesAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ResourcesFragment extends MacawListFragment
{
   /**
    * Kept as a field so onListItemClick can turn a clicked position back into the ListItem built
    * here.
    */
   private ArrayAdapter<ListItem> mAdapter;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
   {
      View view = inflater.inflate(R.layout.fragment_resources, container,
               false);
      return view;
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState)
   {
      super.onActivityCreated(savedInstanceState);

      // Rebuilt on every onActivityCreated, so a recreated activity gets a fresh list and adapter
      // rather than a restored one.
      List<ListItem> items = new ArrayList<ListItem>();

      items.add(new ListItem(getString(R.string.site_page),
               getString(R.string.site_sum), IntentUtils
                        .newBrowserIntent("http://www.sample-palette."
                                 + "example")));

      items.add(new ListItem(getString(R.string.fb_page),
               getString(R.string.fb_sum), IntentUtils
                        .newBrowserIntent("https://www.facebook.com/samplepa"
                                 + "letteapp")));

      items.add(new ListItem(getString(R.string.twitter_page),
               getString(R.string.twitter_sum), IntentUtils
                        .newBrowserIntent("https://twitter.com/SamplePaletteApp")));

      items.add(new ListItem(getString(R.string.g_page),
               getString(R.string.g_sum), IntentUtils
                        .newBrowserIntent("https://plus.google.com/10000000000"
                                 + "0000000000")));
      mAdapter = new ResourcesAdapter(getActivity(), R.layout.row_resources,
               items);
      setListAdapter(mAdapter);
   }

   @Override
   public void onListItemClick(ListView l, View v, int position, long id)
   {
      // Positions follow insertion order, so 0 is the site entry and 3 the last social page.
      ListItem item = mAdapter.getItem(position);
      EventBus.getDefault().post(new Events.ListItemClickedEvent(item));
   }
}
