/*
 * Start screen with two image sources: camera, offered only when AppParams.hasCamera, and gallery.
 * Both paths first require writable storage, then save two absolute paths through MacawUtils (the
 * graph file and the picture file), and then launch an intent for result. The host activity, not
 * this fragment, starts the intent, so the result arrives there with REQ_CODE_TAKE_PHOTO or
 * REQ_CODE_OPEN_GALLERY. When storage is not writable or no app handles the intent, a toast is
 * shown instead.
 */
package com.elvimex.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.lanbebex.utils.misc.IntentUtils;
import com.lanbebex.utils.misc.StorageHelper;
import com.lanbebex.utils.ui.BasicApplication;
import com.elvimex.R;
import com.elvimex.ui.activity.MacawActivity;
import com.elvimex.utils.AppParams;
import com.elvimex.utils.MacawUtils;

import java.io.File;

public class MainFragment extends MacawFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        // Without a camera the button is hidden and gets no listener.
        if (AppParams.hasCamera) {
            view.findViewById(R.id.take_photo).setVisibility(View.VISIBLE);
            view.findViewById(R.id.take_photo).setOnClickListener(this);
        } else {
            view.findViewById(R.id.take_photo).setVisibility(View.GONE);
        }
        view.findViewById(R.id.pick_gallery).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.take_photo) {
            // Both paths are saved before the camera launches. The graph path is stored first;
            // file is then reassigned, so the camera intent receives the picture file.
            if (StorageHelper.isAvailableAndWritable()) {
                // prepare 2 files, one for the image and one for the graph
                File file = StorageHelper.getFile(MacawUtils.getGraphPath());
                MacawUtils.saveCurrentGraphPath(file.getAbsolutePath());
                file = StorageHelper.getFile(MacawUtils.getPicturePath());
                MacawUtils.saveCurrentImagePath(file.getAbsolutePath());
                // launch camera
                Intent intent = IntentUtils.newTakePictureIntent(file);
                if (IntentUtils.isIntentAvailable(intent)) {
                    // Launched through the activity so that its onActivityResult receives the
                    // photo under REQ_CODE_TAKE_PHOTO.
                    getActivity().startActivityForResult(intent, MacawActivity.REQ_CODE_TAKE_PHOTO);
                    // Tracked only when the camera was actually launched.
                    EasyTracker.getTracker().sendEvent("ui_action", "click", "choose_camera", 0l);
                }
                else {
                    Toast.makeText(BasicApplication.getContext(), R.string.no_camera, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(BasicApplication.getContext(), R.string.no_storage, Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.pick_gallery) {
            // Same preparation as for the camera; the picture path is saved even though the
            // gallery intent is not given the file.
            if (StorageHelper.isAvailableAndWritable()) {
                // prepare 2 files, one for the image and one for the graph
                File file = StorageHelper.getFile(MacawUtils.getGraphPath());
                MacawUtils.saveCurrentGraphPath(file.getAbsolutePath());
                file = StorageHelper.getFile(MacawUtils.getPicturePath());
                MacawUtils.saveCurrentImagePath(file.getAbsolutePath());
                // launch gallery
                Intent intent = IntentUtils.newSelectPictureIntent();
                if (IntentUtils.isIntentAvailable(intent)) {
                    // Result goes to the activity under REQ_CODE_OPEN_GALLERY.
                    getActivity().startActivityForResult(intent, MacawActivity.REQ_CODE_OPEN_GALLERY);
                    EasyTracker.getTracker().sendEvent("ui_action", "click", "choose_gallery", 0l);
                }
                else {
                    Toast.makeText(BasicApplication.getContext(), R.string.no_gallery, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(BasicApplication.getContext(), R.string.no_storage, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
