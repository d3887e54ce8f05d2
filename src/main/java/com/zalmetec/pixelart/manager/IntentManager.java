/*
 * Builds and launches share, media-scan and camera intents for a host activity. Each share path
 * turns a file path into a content URI through the same FileProvider authority and hands it to a
 * chooser or the Facebook share dialog. The invite variants also copy a message to the clipboard
 * and show a notice toast. takePictureIntent stores the listener and sets the public output path
 * through getPictureFile; a later setImageResult call passes a path to that listener.
 */
package com.zalmetec.pixelart.manager;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.zalmetec.pixelart.interfaces.IntentInterface;
import com.zalmetec.pixelart.listener.Callback;
import com.zalmetec.pixelart.listener.GalleryListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class IntentManager implements IntentInterface {
    /**
     * Supplied by the host; share dialog callbacks registered here receive their results through
     * it.
     */
    private CallbackManager facebookCallbackManager;
    private Activity activity;
    /**
     * Set by takePictureIntent and used by setImageResult; while null, setImageResult does
     * nothing.
     */
    private GalleryListener listener;
    /**
     * Wildcard image MIME type used by the share intents, so any image format is accepted.
     */
    private String type = "image/*";
    /**
     * Absolute path of the camera output file, overwritten each time getPictureFile runs.
     */
    public String pictureFilePath;
    /**
     * Request code sent with the capture intent.
     */
    public static final int REQUEST_PICTURE_CAPTURE = 50;

    public IntentManager(Activity activity, CallbackManager facebookCallbackManager) {
        this.activity = activity;
        this.facebookCallbackManager = facebookCallbackManager;
    }

    @Override
    public void facebookIntent(String path, final Callback callback) {
        File newFile = new File(path);
        // getUriForFile throws IllegalArgumentException if the file lies outside the paths
        // configured for this provider authority.
        Uri uri = FileProvider.getUriForFile(activity, "com.zalmetec.pixelart.provider", newFile);

        SharePhoto photo = new SharePhoto.Builder()
                .setImageUrl(uri)
                .build();
        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();
        ShareDialog shareDialog = new ShareDialog(activity);

        // Only errors reach the caller's callback; success and cancel are merely logged.
        shareDialog.registerCallback(facebookCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                System.out.println("sharing ok");
            }

            @Override
            public void onCancel() {
                System.out.println("sharing canceled");
            }

            @Override
            public void onError(FacebookException error) {
                callback.onError();
                System.out.println("SHARING ERROR: " + error);
            }

        });
        shareDialog.show(content);

    }

    //create instagram share intent
    @Override
    public void instagramIntent(String path, String title) {
        // The package restriction below limits the chooser to that single app's activities.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(type);
        File newFile = new File(path);
        Uri uri = FileProvider.getUriForFile(activity, "com.zalmetec.pixelart.provider", newFile);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setPackage("com.instagram.android");
        activity.startActivity(Intent.createChooser(shareIntent, title));
    }

    @Override
    public void whatsappInvite(String message, String path, String title) {
        Intent whatsappIntent = new Intent();
        whatsappIntent.setAction(Intent.ACTION_SEND);
        whatsappIntent.putExtra(Intent.EXTRA_TEXT, message);
        // Gives the receiving app read access to the content URI attached as the stream.
        whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        whatsappIntent.setType("image/*");
        File newFile = new File(path);
        Uri uri = FileProvider.getUriForFile(activity, "com.zalmetec.pixelart.provider", newFile);
        System.out.println("URI url : " + uri.getPath());
        whatsappIntent.putExtra(Intent.EXTRA_STREAM, uri);
        whatsappIntent.setPackage("com.whatsapp");
        activity.startActivity(Intent.createChooser(whatsappIntent, title));

    }

    //share instagram invite intent
    @Override
    public void instagramInvite(String message, String path, String title, final String notice) {
        // The message goes only to the clipboard here; the share intent itself carries just the
        // image.
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("PixelBook", message);
        clipboard.setPrimaryClip(clip);
        // The toast is posted to the UI thread, while the intent below is started on the calling
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, notice, Toast.LENGTH_LONG).show();
            }
        });
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(type);
        File newFile = new File(path);
        Uri uri = FileProvider.getUriForFile(activity, "com.zalmetec.pixelart.provider", newFile);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setPackage("com.instagram.android");
        activity.startActivity(Intent.createChooser(shareIntent, title));
    }

    //share facebook invite intent
    @Override
    public void facebookInvite(String message, String path, final String notice) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("PixelBook", message);
        clipboard.setPrimaryClip(clip);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, notice, Toast.LENGTH_LONG).show();
            }
        });

        File newFile = new File(path);
        Uri uri = FileProvider.getUriForFile(activity, "com.zalmetec.pixelart.provider", newFile);
        // Here the message is also set as the photo caption, besides going to the clipboard.
        SharePhoto photo = new SharePhoto.Builder().setImageUrl(uri).setCaption(message).build();
        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();

        // The static show registers no callback, so the outcome of this share is not reported.
        ShareDialog.show(activity, content);
    }

    @Override
    public void shareIntent(String path, String title) {
        // No package is set, so the chooser lists every app that accepts an image stream.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(type);
        File newFile = new File(path);
        Uri uri = FileProvider.getUriForFile(activity, "com.zalmetec.pixelart.provider", newFile);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        activity.startActivity(Intent.createChooser(shareIntent, title));
    }

    @Override
    public void toStorage(String intentString) {
        System.out.println("intent string: " + intentString);
        // lastIndexOf returns -1 for a path without a slash, and substring then throws
        // StringIndexOutOfBoundsException.
        String folderString = intentString.substring(0, intentString.lastIndexOf("/"));
        System.out.println("folder string: " + folderString);
        // Asks the media scanner to index the file so it appears in media listings.
        Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(intentString);
        i.setData(Uri.fromFile(f));
        activity.sendBroadcast(i);
    }

    @Override
    public void takePictureIntent(GalleryListener listener) {
        this.listener = listener;
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra("android.intent.extra.finishOnCompletion", true);
        // Continues only if some activity can handle image capture; otherwise the method does
        // nothing beyond storing the listener.
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            File photoFile = null;
            try {
                // On failure a toast is shown and no camera is started; the listener stays set.
                photoFile = getPictureFile();
            } catch (IOException ex) {
                Toast.makeText(activity, "Photo file can't be created, please try again", Toast.LENGTH_SHORT).show();
                return;
            }
            if (photoFile != null) {
                Uri croppedImage = Uri.fromFile(new File("/sdcard/flashCropped.png"));
                Uri photoURI = FileProvider.getUriForFile(activity, "com.zalmetec.pixelart.provider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // Every activity that may handle the capture gets read and write access to the
                // output URI, because the camera app writes the photo through it.
                List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    activity.grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                activity.startActivityForResult(takePictureIntent, REQUEST_PICTURE_CAPTURE);

            }
        }
    }

    private File getPictureFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
        String imageFileName = "IMG_" + timeStamp;
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        // The file name is fixed, so each capture replaces the previous image in the app's
        // external pictures directory.
        File image = new File(storageDir, "image.jpg");

        pictureFilePath = image.getAbsolutePath();
        System.out.println("--- absolute path : " + pictureFilePath);
        return image;
    }

    /**
     * Hands a result path to the listener stored by takePictureIntent.
     */
    public void setImageResult(String path) {
        if (listener != null) {
            System.out.println("path: " + path);
            listener.pathListener(path);
        }
    }
}
