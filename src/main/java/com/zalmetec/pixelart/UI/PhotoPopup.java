/*
 * Builds a modal libGDX scene2d window with three choices for the profile picture: import from the
 * device gallery, import from the linked provider, or cancel. Each choice fades the window out
 * over 0.3 s and then detaches it from its parent. The gallery choice first runs a
 * storage-permission flow. That flow may show a rationale dialog or a settings dialog. Once
 * permission is granted, getImage crops the picked image to a masked 300x300 PNG, saves it as
 * profile_photo.png, uploads it and reports the result through onPhotoUploaded. The provider
 * choice downloads the linked photo, reports it through onPhotoImported and uploads the local
 * file.
 */
package com.zalmetec.pixelart.UI;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Timer;
import com.zalmetec.pixelart.PixelArtGame;
import com.zalmetec.pixelart.listener.DownloadListener;
import com.zalmetec.pixelart.listener.GalleryListener;
import com.zalmetec.pixelart.listener.PermissionsCallback;
import com.zalmetec.pixelart.listener.UploadListener;
import com.zalmetec.pixelart.popups.DialogPopUp;
import com.zalmetec.pixelart.utils.Params;
import com.zalmetec.pixelart.utils.PixmapUtils;

/**
 * The visible UI is the Window built in the constructor and returned by getWindow, not this actor.
 * Subclasses override the two empty on... hooks to receive results.
 */
public class PhotoPopup extends Actor {

    /**
     * Shared application state: text bundle, user data, stage, sound, back-button handler, and the
     * platform interfaces for permissions, gallery, files and storage.
     */
    private PixelArtGame game;

    /**
     * Supplies the drawables, fonts and label styles, and is also handed to every Toast and
     * DialogPopUp this class creates.
     */
    private Skin atlas;
    private Window window;
    /**
     * Kept as a field, unlike the other labels, so updateLabel can rewrite its text later.
     */
    private Label fromProvider;

    public PhotoPopup(final Skin atlas, final PixelArtGame game){
        this.game = game;
        this.atlas = atlas;

        // The stageBackground drawable is what the modal window draws over the stage behind it. A
        // title font is set even though the title is empty.
        Window.WindowStyle wstyle = new Window.WindowStyle();
        wstyle.stageBackground = atlas.getDrawable("background");
        wstyle.titleFont = atlas.getFont("semibold_45");

        window = new Window("", wstyle);
        Table content = new Table();
        content.setBackground(atlas.getDrawable("profile_popup"));
        // The window and its content table share one size, so the profile_popup background fills
        // the whole window.
        window.setSize(678f, 485f);
        content.setSize(678f,485f);

        Label title = new Label(game.textBundle.get("menu_profile_picture"), atlas.get("semibold_45_dark", Label.LabelStyle.class));
        Label subTitle = new Label(game.textBundle.get("menu_profile_import_gallery"), atlas.get("semibold_35_dark", Label.LabelStyle.class));
        System.out.println("importing from " + game.userData.getLinkProvider());
        fromProvider = new Label(game.textBundle.format("menu_profile_import_provider", game.userData.getLinkProvider()) + " ", atlas.get("semibold_35_dark", Label.LabelStyle.class));
        Label cancel = new Label(game.textBundle.get("button_cancel"), atlas.get("semibold_35_dark", Label.LabelStyle.class));

        //CANCEL ACTION+ANIMATION
        cancel.addListener(new ClickListener(){
            // Clearing the window's actions first drops any fade still pending, so the fade-out
            // always starts from the current alpha.
            @Override
            public void clicked(InputEvent event, float x, float y) {
                //DISABLE TOUCHABLE
                PhotoPopup.this.setTouchable(Touchable.disabled);
                //ANIMATION
                PhotoPopup.this.window.clearActions();
                // The fade runs for 0.3 s and only then is the window detached. The parent check
                // skips removal when the window has already left the stage.
                PhotoPopup.this.window.addAction(
                        Actions.sequence(
                                Actions.fadeOut(.3f),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(PhotoPopup.this.window.getParent() != null)PhotoPopup.this.window.getParent().removeActor(PhotoPopup.this.window);
                                    }
                                })
                        )
                );
            }
        });

        //IMPORT ACTION+ANIMATION
        subTitle.addListener(new ClickListener(){
            // The permission query is asynchronous. The window starts fading out at once, whatever
            // the answer turns out to be, because the fade is queued after the query call.
            @Override
            public void clicked(InputEvent event, float x, float y) {

                //PERMISSION
                game.permissionsInterface.isPermissionGranted(new PermissionsCallback() {
                    @Override
                    public void onPermissionGranted(boolean isGranted) {


                        // A granted permission goes straight to getImage. Otherwise the flow forks
                        // on deniedPermissionCounter: zero means this is the first request, and
                        // anything above zero means the user refused before, so the platform is
                        // asked whether to show an explanation first.
                        if (isGranted) {

                            getImage();

                        } else {

                            //PERMISSION DENIED
                            if (game.userData.deniedPermissionCounter > 0){

                                //CHECK IF RATIONALE SHOULD BE SHOWN
                                game.permissionsInterface.shouldShowPopUp(new PermissionsCallback() {
                                    @Override
                                    public void shouldShowPopUp(boolean showPopUp) {

                                        // A true answer shows an explanation dialog whose accept
                                        // button requests the permission again. A false answer
                                        // shows a dialog whose accept button only opens the system
                                        // settings screen.
                                        if(showPopUp){

                                            //INFO POPUP
                                            final DialogPopUp permissionPopUp = new DialogPopUp(
                                                    game,
                                                    atlas,
                                                    game.textBundle.get("menu_permission_title"),
                                                    game.textBundle.get("menu_permission_readtext"),
                                                    new DialogPopUp.Callback() {
                                                        @Override
                                                        public void onAction() {
                                                            //ACCEPT ACTION → ASK FOR PERMISSION

                                                            //PERMISSION REQUEST EXTERNAL STORAGE
                                                            game.permissionsInterface.requestExternalStoragePermission(new PermissionsCallback() {
                                                                @Override
                                                                public void onPermissionGranted(boolean isGranted) {

                                                                    // After a successful request, getImage runs through
                                                                    // a Timer task scheduled 0.5 s later instead of
                                                                    // being called directly.
                                                                    if (isGranted) {

                                                                        //PERMISSION GRANTED
                                                                        Timer.schedule(new Timer.Task(){
                                                                            @Override
                                                                            public void run() { getImage();}
                                                                        }, 0.5f);

                                                                    } else {

                                                                        //PERMISSION DENIED
                                                                        game.userData.deniedPermissionCounter++;
                                                                        // Increasing the counter makes the next tap take the
                                                                        // explanation branch. The flag asks the game to
                                                                        // persist userData so the count survives a restart.
                                                                        game.REQUEST_SAVE_USERDATA = true;

                                                                        //SHOW DENIED TOAST
                                                                        Toast t = new Toast(game.textBundle.get("menu_permission_denied"), atlas, Toast.SOLID);
                                                                        // The toast goes onto the game stage, not into this
                                                                        // window, because the window is already fading out
                                                                        // or detached by now.
                                                                        game.stage.addActor(t);
                                                                        t.show();

                                                                    }
                                                                }
                                                            });

                                                        }

                                                        @Override
                                                        public void onCancel() {
                                                        }
                                                    }
                                            );
                                            // Centres the dialog horizontally on x = 540 and
                                            // vertically on half of Params.SCREEN_HEIGHT. For
                                            // example, a dialog 600 wide lands at x = 240.
                                            Window popUp = permissionPopUp.window;
                                            popUp.setPosition(540f - popUp.getWidth() / 2, Params.SCREEN_HEIGHT / 2 - popUp.getHeight() / 2);
                                            // The dim background is added before the dialog window
                                            // so that it draws underneath it.
                                            game.stage.addActor(permissionPopUp.stageBackground);
                                            game.stage.addActor(popUp);

                                            //OPEN PERMISSION POPUP
                                            permissionPopUp.show();
                                            //SFX
                                            game.sfxManager.popup();
                                            //BACKBUTTON
                                            game.backButtonAction = new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The back button closes this dialog and then clears
                                                    // the handler, so later back presses no longer point
                                                    // at a closed dialog.
                                                    permissionPopUp.close();
                                                    game.backButtonAction = null;
                                                }
                                            };


                                        }else{

                                            //SETTINGS POPUP

                                            final DialogPopUp dialogPopUp = new DialogPopUp(
                                                    game,
                                                    atlas,
                                                    game.textBundle.get("menu_permission_storage_title"),
                                                    game.textBundle.get("menu_permission_storage_text"),
                                                    new DialogPopUp.Callback() {
                                                        // Accepting here never requests the permission
                                                        // again; it only hands the user over to the system
                                                        // settings. Cancel in both dialogs runs no extra
                                                        // code.
                                                        @Override
                                                        public void onAction() {
                                                            //ACCEPT ACTION → GO TO SETTINGS

                                                            game.permissionsInterface.goToSettingsScreen();

                                                        }

                                                        @Override
                                                        public void onCancel() {
                                                        }
                                                    }
                                            );
                                            Window popUp = dialogPopUp.window;
                                            // Uses the same centring as the explanation dialog: x
                                            // = 540 minus half the width, y = half the screen
                                            // height minus half the height.
                                            popUp.setPosition(540f - popUp.getWidth() / 2, Params.SCREEN_HEIGHT / 2 - popUp.getHeight() / 2);
                                            game.stage.addActor(dialogPopUp.stageBackground);
                                            game.stage.addActor(popUp);

                                            //OPEN PERMISSION POPUP
                                            dialogPopUp.show();
                                            //SFX
                                            game.sfxManager.popup();
                                            //BACKBUTTON
                                            game.backButtonAction = new Runnable() {
                                                @Override
                                                public void run() {
                                                    // As with the explanation dialog, closing also
                                                    // resets game.backButtonAction to null.
                                                    dialogPopUp.close();
                                                    game.backButtonAction = null;
                                                }
                                            };

                                        }
                                    }
                                });

                            } else {
                                //FIRST TIME

                                //PERMISSION REQUEST
                                game.permissionsInterface.requestExternalStoragePermission(new PermissionsCallback() {
                                    @Override
                                    public void onPermissionGranted(boolean isGranted) {

                                        // On the first request no explanation dialog is shown. The
                                        // outcome is handled the same way as the re-request:
                                        // getImage after 0.5 s on success, or a larger counter, a
                                        // save request and a toast on refusal.
                                        if(isGranted){

                                            //PERMISSION GRANTED
                                            Timer.schedule(new Timer.Task(){
                                                @Override
                                                public void run() { getImage();}
                                            }, 0.5f);

                                        }else{

                                            //PERMISSION DENIED
                                            game.userData.deniedPermissionCounter++;
                                            game.REQUEST_SAVE_USERDATA = true;

                                            //TOAST PERMISSION DENIED
                                            Toast t = new Toast(game.textBundle.get("menu_permission_denied"), atlas, Toast.SOLID);
                                            game.stage.addActor(t);
                                            t.show();

                                        }
                                    }
                                });
                            }
                        }
                    }
                });


                //DISABLE TOUCHABLE
                PhotoPopup.this.window.setTouchable(Touchable.disabled);
                //ANIMATION
                PhotoPopup.this.window.addAction(
                        Actions.sequence(
                                Actions.fadeOut(.3f),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Touch was disabled when the click started, so further
                                        // taps are ignored during the fade. It is re-enabled only
                                        // after removal, so the window works again if it is added
                                        // back.
                                        if(PhotoPopup.this.window.getParent() != null)PhotoPopup.this.window.getParent().removeActor(PhotoPopup.this.window);
                                        PhotoPopup.this.window.setTouchable(Touchable.enabled);
                                    }
                                })
                        )
                );

            }
        });

        //FROM PROVIDER
        fromProvider.addListener(new ClickListener(){
            // The provider choice needs no permission. It fades the window out, signals the start,
            // then downloads the photo at game.userData.getPhotoUrl().
            @Override
            public void clicked(InputEvent event, float x, float y) {

                //DISABLE TOUCHABLE
                PhotoPopup.this.window.setTouchable(Touchable.disabled);
                //ANIMATION
                PhotoPopup.this.window.addAction(
                        Actions.sequence(
                                Actions.fadeOut(.3f),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(PhotoPopup.this.window.getParent() != null)PhotoPopup.this.window.getParent().removeActor(PhotoPopup.this.window);
                                        PhotoPopup.this.window.setTouchable(Touchable.enabled);
                                    }
                                })
                        )
                );

                // Subclasses receive null before the download starts and the real drawable only
                // when it completes. No callback is given for a failed download here.
                onPhotoImported(null);

                //DOWNLOAD PHOTO FROM PROVIDER
                game.fileHelper.downloadProfilePhotoFromURL(game.userData.getPhotoUrl(), new DownloadListener() {
                    @Override
                    public void onDownloadCompleted(Texture texture) {
                        //ONSUCCESS DOWNLOADING
                        onPhotoImported(new SpriteDrawable(new Sprite(texture)));

                        //UPLOAD PHOTO
                        FileHandle file = Gdx.files.local("profile_photo.png");
                        // Reads profile_photo.png from local storage, the same path getImage
                        // writes. FileHandle.readBytes throws if that file does not exist. Both
                        // listener overrides only call super.
                        game.storageInterface.uploadProfilePhoto(game.userData.getEmail(), file.readBytes(), new UploadListener(){
                            @Override
                            public void onUploadCompleted() {
                                super.onUploadCompleted();
                            }

                            @Override
                            public void onUploadError() {
                                super.onUploadError();
                            }
                        });

                    }
                });
            }
        });

        //ADD ITEMS
        content.add(title).expand().left().padLeft(75f).padTop(30f);
        content.row();
        content.add(subTitle).expand().left().padLeft(75f).width(528f);
        content.row();
        content.add(fromProvider).expand().left().padLeft(75f).width(528f);
        content.row();
        content.add(cancel).expand().left().padLeft(75f).padBottom(30f).width(528f);

        // Content is pinned to the top of the window.
        window.add(content).expand().top();
        // The window starts fully transparent, so whoever adds it to the stage must fade it in.
        window.addAction(Actions.alpha(0f));
        // Being modal, the window keeps input away from actors behind it while it is shown.
        window.setModal(true);



    }

    /**
     * Callers add this window to their stage; it is the same instance the click handlers fade out
     * and detach.
     */
    public Window getWindow() {
        return window;
    }

    /**
     * Asks the platform gallery for an image path, turns that image into a masked 300x300 PNG,
     * uploads it, and reports through onPhotoUploaded.
     */
    private void getImage(){

        game.galleryOpener.getGalleryImagePath(new GalleryListener() {
            @Override
            public void pathListener(final String imagePath) {

                // A null path means no image could be resolved; the user sees the loading-error
                // toast and nothing is uploaded.
                if (imagePath == null) {
                    //PATH NOT FOUND
                    // TOAST LOADING ERROR
                    Toast toast = new Toast(game.textBundle.get("menu_errorloading"), atlas, Toast.SOLID);
                    game.stage.addActor(toast);
                    toast.show();
                } else{

                    // Moves the decoding, file writing and upload start onto the libGDX rendering
                    // thread through postRunnable, since the gallery callback is not tied to that
                    // thread.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {

                            // Subclasses get null before processing starts, and the finished
                            // drawable only after a successful upload.
                            onPhotoUploaded(null);

                            //PATH FOUND
                            Pixmap pixmap = new Pixmap(Gdx.files.absolute(imagePath));
                            int width = pixmap.getWidth();
                            int height = pixmap.getHeight();
                            int x = 0;
                            int y = 0;
                            //CROP TO A CENTERED SQUARE
                            if (height > width) {
                                x = 0;
                                y = (height - width) / 2;
                            } else {
                                x = (width - height) / 2;
                                y = 0;
                            }

                            Pixmap pixmap300 = new Pixmap(300, 300, pixmap.getFormat());
                            // The source rectangle is the square minus the offset on both sides,
                            // and it is scaled into the full 300x300 target.
                            pixmap300.drawPixmap(pixmap, x, y, pixmap.getWidth() - x * 2, pixmap.getHeight() - y * 2, 0, 0, pixmap300.getWidth(), pixmap300.getHeight());
                            PixmapUtils pixmapUtils = new PixmapUtils();
                            // The result is always RGBA8888 whatever the source format, so the
                            // masked output carries an alpha channel. pixmapMask combines
                            // pixmap300 with the mask_300.png asset into it.
                            final Pixmap resultPixmap = new Pixmap(300, 300, Pixmap.Format.RGBA8888);
                            Pixmap mask = new Pixmap(Gdx.files.internal("mask_300.png"));
                            pixmapUtils.pixmapMask(pixmap300, mask, resultPixmap, true);
                            // pixmap300 is no longer needed once the masked copy exists.
                            pixmap300.dispose();

                            //SAVE AS PNG
                            FileHandle file = Gdx.files.local("profile_photo.png");
                            // Overwrites any earlier profile_photo.png in local storage; the
                            // provider path reads this same file.
                            PixmapIO.writePNG(file, resultPixmap);
                            pixmap.dispose();

                            // The upload sends the PNG bytes just written rather than the raw
                            // pixmap.
                            final byte[] bytes = file.readBytes();

                            // The upload is keyed by the user's email. resultPixmap stays alive
                            // until one of the two callbacks disposes of it.
                            game.storageInterface.uploadProfilePhoto(game.userData.getEmail(), bytes, new UploadListener() {
                                @Override
                                public void onUploadCompleted() {

                                    //SUCCESSFUL UPLOAD

                                    Gdx.app.postRunnable(new Runnable() {
                                        // The texture is created inside postRunnable because it
                                        // needs the GL context of the rendering thread, and the
                                        // upload callback is not tied to it. resultPixmap is
                                        // disposed only after the texture has been built from it.
                                        @Override
                                        public void run() {
                                            Texture texture = new Texture(resultPixmap);
                                            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                                            onPhotoUploaded(new SpriteDrawable(new Sprite(texture)));
                                            resultPixmap.dispose();

                                        }
                                    });

                                }

                                // A failed upload reports null again, so subclasses get no image,
                                // and frees the pixmap here because no texture will be made from
                                // it.
                                @Override
                                public void onUploadError() {
                                    //ERROR UPLOADING
                                    onPhotoUploaded(null);

                                    resultPixmap.dispose();
                                }
                            });

                        }
                    });

                }
            }
        });

    }

    /**
     * Empty hooks meant for overriding. Both receive null when work starts, and later either a
     * drawable on success or null again on upload failure.
     */
    public void onPhotoImported(Drawable photoDrawable){}

    public void onPhotoUploaded(Drawable photoDrawable){}

    /**
     * Rebuilds the provider label from the current link provider. The null check guards any call
     * made before the label exists.
     */
    public void updateLabel(){
        if(fromProvider != null){
            fromProvider.setText(game.textBundle.format("menu_profile_import_provider", game.userData.getLinkProvider()));
        }
    }
}
