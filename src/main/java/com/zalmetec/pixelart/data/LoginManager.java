/*
 * Signs a user in through Facebook or Google, then merges the cloud profile with the local one
 * while a loading window is shown. After a login, getUserFromFirestore either restores an existing
 * profile or creates a new cloud record. A restore starts four asynchronous steps (created images,
 * gallery, profile image, achievements). Each step sets its own flag and checks the other three,
 * so the step that finishes last calls onDataResponse to close the window. onImageResponse and
 * onCreatedImagesUpdated are empty hooks that a subclass can override to receive the profile
 * picture or learn that the created list changed.
 */
package com.zalmetec.pixelart.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Json;
import com.zalmetec.pixelart.PixelArtGame;
import com.zalmetec.pixelart.UI.Toast;
import com.zalmetec.pixelart.listener.AuthListener;
import com.zalmetec.pixelart.listener.DownloadListener;
import com.zalmetec.pixelart.listener.FirestoreListener;
import com.zalmetec.pixelart.listener.UploadListener;
import com.zalmetec.pixelart.utils.FileHelper;
import com.zalmetec.pixelart.views.LoadingView;

import java.util.ArrayList;

public class LoginManager {

    private PixelArtGame game;
    private FileHelper fileHelper;
    private Skin atlas;
    private LoadingView loadingView;
    private Json jsonParser;

    /**
     * Completion flags for the four restore steps. They start false, and the shown code never
     * clears them.
     */
    private boolean gallery_restored = false;
    private boolean achievements_restored = false;
    private boolean image_restored = false;
    private boolean created_restored = false;
    /**
     * Set when pending removals dropped entries from the restored created list. onDataResponse
     * checks it to call onCreatedImagesUpdated.
     */
    private boolean CREATED_UPDATED = false;

    /**
     * The "atlas/ui.json" skin must already be loaded in the asset manager, because get is used
     * rather than a load call.
     */
    public LoginManager(final PixelArtGame game) {
        jsonParser = new Json();
        this.game = game;
        fileHelper = new FileHelper(game.storageInterface);
        atlas = game.assetManager.get("atlas/ui.json", Skin.class);
        loadingView = new LoadingView(game, atlas);
    }



    /**
     * The loading window goes on the stage before the provider is called. A null login result
     * closes it through onDataResponse; otherwise the profile lookup continues.
     */
    public void facebookLogin(){

        game.stage.addActor(loadingView.getWindow());
        loadingView.show();
        game.authInterface.facebookLogin(new AuthListener() {
            @Override
            public void loginResult(UserData data) {
                if(data != null){
                    getUserFromFirestore(data);
                } else {
                    onDataResponse(null);
                }
            }
        });
    }

    /**
     * Same flow as facebookLogin, using the Google provider.
     */
    public void googleLogin(){

        game.stage.addActor(loadingView.getWindow());
        loadingView.show();
        game.authInterface.googleLogin(new AuthListener() {
            @Override
            public void loginResult(UserData data) {
                if(data != null) {
                    getUserFromFirestore(data);
                } else {
                    onDataResponse(null);
                }
            }
        });

    }

    /**
     * Looks the profile up by the email returned from the login. The result is handed to
     * Gdx.app.postRunnable, so stage, toast and preference work runs on the render thread.
     */
    private void getUserFromFirestore(final UserData data) {

        game.firestoreInterface.getProfileInfo(data.getEmail(), new FirestoreListener() {
            @Override
            public void onUserDataReceived(final UserData mUserData) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {

                        // Existing profile: a welcome toast is shown, then the local and cloud
                        // values are merged.
                        if (mUserData != null) {

                            final Toast toast = new Toast(game.textBundle.get("menu_profile_welcome") + " " + mUserData.getFullName(), atlas, Toast.SOLID);

                            // Every touch on the loading view lifts the toast one level above it.
                            // Returning false leaves the event unhandled, so other listeners still
                            // receive it.
                            loadingView.addListener(new ClickListener() {
                                @Override
                                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                                    toast.setZIndex(loadingView.getZIndex() + 1);
                                    return false;
                                }
                            });

                            game.stage.addActor(toast);
                            toast.show();
                            // Adding the loading window again moves it to the end of the stage's
                            // children, which draws it above the toast just added.
                            game.stage.addActor(loadingView.getWindow());


                            // The photo URL from the login provider replaces the one in the cloud
                            // record.
                            mUserData.setPhotoUrl(data.getPhotoUrl());

                            // These three restores complete asynchronously and in any order; only
                            // the flags decide when the window closes.
                            restoreCreated(mUserData);
                            restoreGallery(mUserData);
                            restoreImage(mUserData);

                            // Keeps the larger coin balance. For example, a cloud balance of 40
                            // and a local balance of 75 gives 75.
                            mUserData.setCoins(Math.max(mUserData.getCoins(), game.userData.getCoins()));

                            // Achievements come from the cloud only when its pixel count is at
                            // least the local one. Otherwise the local count wins and the
                            // achievement flag is set directly so the completion check does not
                            // wait for it. For example, local 500 and cloud 300 keeps 500 and
                            // skips the download.
                            if(game.userData.getPixels()<=mUserData.getPixels()) {
                                restoreAchievements(mUserData);
                            } else {
                                mUserData.setPixels(game.userData.getPixels());
                                achievements_restored = true;
                            }

                            // Runs before the restore callbacks have necessarily finished, so the
                            // merged profile is applied while downloads continue.
                            game.userData.onLogin(mUserData);

                        } else {

                            // New profile: local coins, pixels and following are carried into the
                            // record before it is created. The loading window closes at once,
                            // without waiting on the restore flags.
                            data.setCoins(game.userData.getCoins());
                            data.setPixels(game.userData.getPixels());
                            data.setFollowing(game.userData.getFollowing());

                            game.firestoreInterface.createNewUser(data);
                            game.userData.onLogin(data);
                            onDataResponse(data);


                            // After the provider photo downloads, it goes to onImageResponse. The
                            // bytes of the local file "profile_photo.png" are then uploaded under
                            // the user's email.
                            fileHelper.downloadProfilePhotoFromURL(data.getPhotoUrl(), new DownloadListener() {
                                @Override
                                public void onDownloadCompleted(Texture texture) {
                                    onImageResponse(new SpriteDrawable(new Sprite(texture)));
                                    FileHandle fileHandle = Gdx.files.local("profile_photo.png");

                                    game.storageInterface.uploadProfilePhoto(data.getEmail(), fileHandle.readBytes(), new UploadListener() {
                                        @Override
                                        public void onUploadCompleted() {
                                            System.out.println("profile photo uploaded");
                                        }
                                    });

                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                System.out.println("error getting user data: " + e.getMessage());
                onDataResponse(null);
            }
        });
    }

    /**
     * Rebuilds the created list from cloud ids, naming each file id + "_" + email. For example, id
     * "123" becomes "123_" followed by the email.
     */
    private void restoreCreated(final UserData data){

        final CreatedList createdList = new CreatedList();

        // init created list with data from cloud
        for(String c : data.getCreated()){
            ImageInfo info = new ImageInfo();
            info.setFile(c + "_" + data.getEmail());
            createdList.getCreated().add(info);
        }

        // get pending removed images
        // if we got any, remove them from the newly created list
        game.firestoreInterface.getRemovedImages(data.getEmail(), new FirestoreListener() {
            @Override
            public void onGalleryReceived(ArrayList<ImageInfo> gallery) {

                if (gallery != null) {
                    // user has pending removed images list
                    for (ImageInfo img : gallery) {
                        // Walks a copy of the created list, so removing from the real list does
                        // not disturb the iteration. Matching uses full file names.
                        for (ImageInfo ci : new ArrayList<ImageInfo>(createdList.getCreated())) {
                            System.out.println("comparing " + ci.getFile() + " with " + img.getFile());
                            if (img.getFile().equals(ci.getFile())) {
                                // remove pending removed image from newly created list
                                System.out.println("removing pending deleted from created " + img.getFile());
                                System.out.println("removed? " +createdList.getCreated().remove(ci));
                                CREATED_UPDATED = true;
                            }
                        }
                    }
                    // and remove current list from cloud
                    game.firestoreInterface.removeDeletedNotification(data.getEmail());
                }

                // save created to local prefs
                game.userPrefs.putString("created", jsonParser.toJson(createdList));
                // Writes the JSON stored just above to storage, whether or not anything was
                // removed.
                game.userPrefs.flush();

                // The flag is set only after the save, so onDataResponse never runs before
                // "created" is stored.
                created_restored = true;

                if(achievements_restored && image_restored && gallery_restored){
                    onDataResponse(data);
                }

            }
        });

    }

    private void restoreGallery(final UserData data){
        game.firestoreInterface.getGallery(data.getEmail(), new FirestoreListener() {
            @Override
            public void onGalleryReceived(ArrayList<ImageInfo> gallery) {

                // Local progress is read before setProgress replaces it with the cloud gallery. A
                // local image is appended only if containsImage does not already find it, so the
                // cloud entry is kept for images on both sides.
                UserProgressManager temp = jsonParser.fromJson(UserProgressManager.class, game.progressPrefs.getString("progress"));

                game.userProgressManager.setProgress(gallery);

                // merge local progress with cloud progress

                if(temp != null) {
                    for (ImageInfo ii : temp.getProgress()) {
                        if (!game.userProgressManager.containsImage(ii)) {
                            game.userProgressManager.getProgress().add(ii);
                        }

                    }
                }
                // Called once after the merge, so it works on the combined list.
                game.userProgressManager.updateProgress();

                System.out.println("LOGINMANAGER : gallery restored");

                gallery_restored = true;

                if(achievements_restored && image_restored && created_restored){
                    onDataResponse(data);
                }
            }
        });
    }

    private void restoreAchievements(final UserData data){
        game.firestoreInterface.getAchievements(data.getEmail(), new FirestoreListener() {
            @Override
            public void onAchievementsReceived(ArrayList<AchievementGO> achievements) {
                // The cloud achievement list is handed over as received. This step runs only when
                // the cloud pixel count was not below the local one.
                game.achievementManager.restoreProgress(achievements);
                System.out.println("LOGINMANAGER : achievements restored");
                achievements_restored = true;

                if(gallery_restored && image_restored && created_restored){
                    onDataResponse(data);
                }
                // Set after the completion check, so the game's save request is raised even when
                // onDataResponse has already run.
                game.REQUEST_SAVE_ACHIEVEMENTS = true;
            }
        });
    }

    /**
     * A failed download still counts as restored, with a null drawable passed on. A missing photo
     * therefore does not keep the loading window open.
     */
    private void restoreImage(final UserData data){
        fileHelper.downloadProfilePhotoFromStorage(data.getEmail(),new DownloadListener() {

            @Override
            public void onDownloadCompleted(final Texture texture) {
                onImageResponse(new SpriteDrawable(new Sprite(texture)));
                System.out.println("LOGINMANAGER : image restored");
                image_restored = true;

                if(gallery_restored && achievements_restored && created_restored){
                    onDataResponse(data);
                }
            }

            @Override
            public void onDownloadError() {
                onImageResponse(null);
                image_restored = true;

                if(gallery_restored && achievements_restored && created_restored){
                    onDataResponse(data);
                }
            }
        });
    }

    /**
     * Receives null after a failed login or lookup. The data argument itself is not used here.
     */
    public void onDataResponse(UserData data){
        System.out.println(":: :: NOW CLOSE ");
        loadingView.close();

        if(CREATED_UPDATED) {
            onCreatedImagesUpdated();
        }
    }

    /**
     * Called with the downloaded profile picture, or with null when the stored photo could not be
     * downloaded.
     */
    public void onImageResponse(Drawable drawable){

    }

    public void onCreatedImagesUpdated(){

    }

}
