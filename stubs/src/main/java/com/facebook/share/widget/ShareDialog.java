// Stand-in for the Facebook SDK's ShareDialog: starts an activity for result (request code 64207) whose intent
// carries the photos' Uris (EXTRA_STREAM) and caption (EXTRA_TEXT); RESULT_OK is a success, anything else a cancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

public class ShareDialog {
    public static final int REQUEST_CODE = 64207;
    private final Activity activity;

    public ShareDialog(Activity activity) { this.activity = activity; }

    public static void show(Activity activity, ShareContent content) { new ShareDialog(activity).show(content); }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) callback.onSuccess(new Sharer.Result());
            else callback.onCancel();
        });
    }

    public void show(ShareContent content) {
        Intent intent = new Intent("com.facebook.SHARE");
        ArrayList<Uri> uris = new ArrayList<>();
        // Content other than SharePhotoContent fails this cast with ClassCastException, whereas
        // the real dialog also shares links and videos.
        for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
            uris.add(photo.getImageUrl());
            // Each photo's caption overwrites the previous one, so the intent carries only the
            // last non-null caption.
            if (photo.getCaption() != null) intent.putExtra(Intent.EXTRA_TEXT, photo.getCaption());
        }
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
