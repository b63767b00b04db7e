/*
 * Hosts the resources list under the resources title and opens whatever a tapped row points to: a
 * ListItemClickedEvent arrives on the default EventBus, and this activity receives it only while
 * resumed.
 */
package com.elvimex.ui.activity;

import android.support.v4.app.Fragment;

import com.lanbebex.utils.misc.IntentUtils;
import com.elvimex.R;
import com.elvimex.ui.fragment.ResourcesFragment;
import com.elvimex.ui.utils.Events;

import de.greenrobot.event.EventBus;

/**
 * Hosts ResourcesFragment and opens the row it reports over the EventBus.
 */
public class ResourcesActivity extends HostActivity {

    public ResourcesActivity() {
        super(R.string.resources);
    }

    @Override
    protected Fragment newFragment() {
        return new ResourcesFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration lasts only from onResume to onPause, so events posted while the activity is
        // paused are not received here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    public void onEvent(Events.ListItemClickedEvent event) {
        // Rows whose intent IntentUtils reports as not available are ignored instead of started.
        if (IntentUtils.isIntentAvailable(event.item.intent)) {
            startActivity(event.item.intent);
        }
    }
}
