/*
 * Wraps Firebase Storage for the app's PNG files. Images live under "images/<name>.png" and
 * profile photos under "profile/<email>.png". Each method builds a reference from the storage
 * root, starts an asynchronous task and returns at once. Results arrive later in the attached
 * success or failure listeners. The two download methods hand the bytes, or null on failure, to a
 * StorageListener, uploads report through an UploadListener, and deletion only logs failures. The
 * one piece of state is the FirebaseStorage instance given at construction.
 */
package com.zalmetec.pixelart.manager;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.zalmetec.pixelart.interfaces.StorageInterface;
import com.zalmetec.pixelart.listener.StorageListener;
import com.zalmetec.pixelart.listener.UploadListener;

public class StorageManager implements StorageInterface
{
    /**
     * Every method resolves its path against this instance's root reference.
     */
    private FirebaseStorage storage;

    public StorageManager(FirebaseStorage storage)
    {
        this.storage = storage;
    }

    public void getDownloadURL(String filename, final StorageListener listener)
    {
        // Uses the same "images/<filename>.png" scheme as downloadImage and uploadCreatedImage, so
        // filename "abc" becomes images/abc.png.
        StorageReference imageRef = storage.getReference().child("images/" + filename + ".png");

        System.out.println("get file to download: " + imageRef.getPath());

        // Requests the object's URL asynchronously; both outcomes are written to standard output.
        imageRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>()
        {
            @Override
            public void onSuccess(Uri uri)
            {
                System.out.println("downloading new image: " + uri.toString());
            }
        }).addOnFailureListener(new OnFailureListener()
        {
            @Override
            public void onFailure(@NonNull Exception exception)
            {
                System.out.println("error downloading image, caused by " + exception.getMessage());
            }
        });
    }

    @Override
    public void downloadImage(final String filename, final StorageListener listener)
    {
        // A null name returns before any request is made, so in that case the listener is not
        // called at all.
        if(filename == null)
        {
            return;
        }

        StorageReference imageRef = storage.getReference().child("images/" + filename + ".png");

        // getBytes loads the whole object into memory and fails if it is larger than 1048576 bytes
        // (1024 × 1024, one MiB); that failure reaches the listener as null like any other.
        imageRef.getBytes(1048576L).addOnSuccessListener(new OnSuccessListener<byte[]>()
        {
            @Override
            public void onSuccess(byte[] bytes)
            {
                System.out.println("success downloading!");

                listener.onImageDownloaded(bytes);
            }
        }).addOnFailureListener(new OnFailureListener()
        {
            @Override
            public void onFailure(@NonNull Exception e)
            {
                System.out.println("error downloading. (" + filename + ") " + e);

                // Null is the failure signal to the listener, whatever went wrong.
                listener.onImageDownloaded(null);
            }
        });
    }

    @Override
    public void downloadProfilePhoto(final String userEmail, final StorageListener listener)
    {
        StorageReference profileRef = storage.getReference().child("profile/" + userEmail + ".png");

        // Same one MiB cap and null-on-failure behaviour as downloadImage.
        profileRef.getBytes(1048576L).addOnSuccessListener(new OnSuccessListener<byte[]>()
        {
            @Override
            public void onSuccess(byte[] bytes)
            {
                System.out.println("success downloading!");

                listener.onImageDownloaded(bytes);
            }
        }).addOnFailureListener(new OnFailureListener()
        {
            @Override
            public void onFailure(@NonNull Exception e)
            {
                System.out.println("error downloading. (" + userEmail + ") " + e);

                listener.onImageDownloaded(null);
            }
        });
    }

    @Override
    public void uploadProfilePhoto(final String userEmail, byte[] dataBytes, final UploadListener listener)
    {
        StorageReference profileRef = storage.getReference().child("profile/" + userEmail + ".png");

        // Progress is only logged; failure maps to onUploadError and success to onUploadCompleted,
        // so the listener hears exactly one of them.
        profileRef.putBytes(dataBytes)
                .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>()
                {
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot)
                    {
                        // Percentage as a double: 512 of 2048 bytes gives 100.0 × 512 / 2048 =
                        // 25.0. If the total is still 0, the floating-point division gives NaN or
                        // Infinity rather than throwing.
                        double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                        System.out.println("Upload is " + progress + "% done");
                    }
                }).addOnFailureListener(new OnFailureListener()
        {
            @Override
            public void onFailure(@NonNull Exception exception)
            {
                System.out.println("Error uploading profile photo, " + exception.getMessage());
                listener.onUploadError();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>()
        {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot)
            {
                System.out.println("upload successful");
                listener.onUploadCompleted();
            }
        });
    }

    @Override
    public void uploadCreatedImage(final String arCode, byte[] dataBytes, final UploadListener listener)
    {
        // Writes to the images/ path that downloadImage reads, so an image uploaded under code X
        // can be fetched again with downloadImage(X).
        StorageReference profileRef = storage.getReference().child("images/" + arCode + ".png");

        profileRef.putBytes(dataBytes)
                .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>()
                {
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot)
                    {
                        // Same progress arithmetic as the profile upload, logged only.
                        double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                        System.out.println("Upload is " + progress + "% done");
                    }
                }).addOnFailureListener(new OnFailureListener()
        {
            @Override
            public void onFailure(@NonNull Exception exception)
            {
                System.out.println("Error uploading profile photo, " + exception.getMessage());
                listener.onUploadError();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>()
        {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot)
            {
                System.out.println("upload successful");
                listener.onUploadCompleted();
            }
        });
    }

    @Override
    public void removeStoredProfilePhoto(String userName)
    {
        // Deletes the object at the profile path that uploadProfilePhoto writes to for the same
        // name.
        StorageReference profileRef = storage.getReference().child("profile/" + userName + ".png");

        // The caller gets no result: success does nothing and failure is only logged.
        profileRef.delete().addOnSuccessListener(new OnSuccessListener<Void>()
        {
            @Override
            public void onSuccess(Void aVoid)
            {

            }
        }).addOnFailureListener(new OnFailureListener()
        {
            @Override
            public void onFailure(@NonNull Exception exception)
            {
                System.out.println("Exception deleting: " + exception.getLocalizedMessage());
            }
        });
    }
}
