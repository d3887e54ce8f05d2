package com.zalmetec.pixelart.manager;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import com.badlogic.gdx.Gdx;
import com.zalmetec.pixelart.interfaces.GalleryInterface;
import com.zalmetec.pixelart.listener.GalleryListener;

/**
 * Opens the gallery picker. The host activity resolves the picked image to a path and hands it
 * back through setImageResult, null when it is not a usable image.
 */
public class AndroidGalleryManager implements GalleryInterface {
    public static final int REQUEST_PICK_IMAGE = 3;
    private Activity activity;
    private GalleryListener listener;
    private String selectedFilePath;

    public AndroidGalleryManager(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void getGalleryImagePath(GalleryListener galleryListener) {
        this.listener = galleryListener;
        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(pickIntent, REQUEST_PICK_IMAGE);
    }

    @Override
    public String getSelectedFilePath() {
        return selectedFilePath;
    }

    /**
     * The listener runs on the render thread, since it touches the UI.
     */
    public void setImageResult(final String path) {
        selectedFilePath = path;
        if (listener != null) {
            final GalleryListener galleryListener = listener;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    galleryListener.pathListener(path);
                }
            });
        }
    }
}
