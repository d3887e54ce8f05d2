/*
 * Builds a scene2d modal card showing an author's profile photo, name and picture figures (size,
 * color count, likes, and a colored count on own artwork) over a full-screen dimming image. Three
 * constructors build three variants: an author card with likes known up front, an own-artwork
 * card, and an author card that hides its content behind a spinner until updateData(String, int,
 * Texture) fills in name, likes and photo. The window starts fully transparent, so it stays
 * invisible until something fades it in. Follow toggles update achievements, remote and local
 * following data and show a Toast on game.stage. close() fades both actors out, removes them and
 * then disposes every texture gathered in disposableTextures.
 */
package com.zalmetec.pixelart.popups;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.zalmetec.pixelart.PixelArtGame;
import com.zalmetec.pixelart.UI.Toast;
import com.zalmetec.pixelart.data.UserData;
import com.zalmetec.pixelart.listener.DownloadListener;
import com.zalmetec.pixelart.listener.FirestoreListener;
import com.zalmetec.pixelart.utils.Params;

import java.util.ArrayList;

public class InfoPopup extends Actor {
    /**
     * Textures created from the local profile file, received from downloads or passed to
     * updateData; dispose() releases each one, and close() calls it only after the window has
     * faded out and been removed, so no drawn photo loses its texture mid-fade.
     */
    ArrayList<Texture> disposableTextures = new ArrayList<>();

    /**
     * Full-screen dimming image, 1080 wide and Params.SCREEN_HEIGHT tall, kept separate from the
     * window so the caller can place it underneath; close() fades it, removes it and sets this
     * field to null.
     */
    public Image stageBackground;
    Window window;
    /**
     * Holds the photo stacked under its round border, with the follow button on the row below
     * pulled up by its own height so it overlaps the photo's lower edge at the right.
     */
    Table user = new Table();
    Button close, followButton;
    Label userName, userType, likesValue, coloredValue;
    Image photo, border;
    /**
     * Only the constructor without a likes argument assigns this field; the other two build a
     * local table of the same name, so updateData(String, int, Texture), which fades this field
     * in, needs that constructor.
     */
    Table infoTable;
    /**
     * Spinner laid over the whole card; like infoTable, only the constructor without a likes
     * argument creates it, and updateData(String, int, Texture) fades it out.
     */
    Image loadingImage;
    /**
     * Most recent follow or unfollow toast; it is hidden before a new one replaces it, and the
     * window's touchDown listener keeps it drawn above the window.
     */
    Toast toast;
    /**
     * Set for half a second after each follow toggle in the first constructor; a click during that
     * time has its checked state flipped back, so rapid taps cannot send several updates.
     */
    public boolean followButtonLocked = false;
    /**
     * Makes close() run once, since both the close button and the back button action call it, and
     * a second run would schedule the fade and removal again.
     */
    private boolean CLOSED = false;
    Skin atlas;
    /**
     * Follow state as given to a constructor; the toggle listeners in this class read the button's
     * checked state and never write back into this field.
     */
    public boolean following;
    /**
     * Author card with the likes count known up front: the photo spins a loading drawable until
     * the author's photo resolves, and the name comes from the reserved-id check, the local
     * profile, the name cache or Firestore, in that order of precedence.
     */
    public InfoPopup(PixelArtGame game, Skin atlas, int size, int colors, int likes, String author_id, boolean following) {
        this.following = following;
        this.atlas = atlas;
        // create stage background & alpha action
        Window.WindowStyle windowStyle = new Window.WindowStyle();
        windowStyle.background = atlas.getDrawable("card_popup");
        stageBackground = new Image(atlas.getDrawable("background"));
        stageBackground.setSize(1080, Params.SCREEN_HEIGHT);
        // Starts the dimming image fully transparent so it can be faded in; close() fades it out
        // from whatever alpha it has reached.
        stageBackground.getColor().a = 0f;
        windowStyle.titleFont = atlas.getFont("semibold_35");
        window = new Window("", windowStyle);

        Table windowTable = new Table();
        window.setSize(978, 978);
        windowTable.setSize(978, 978);
        // add close button
        close = new Button(atlas.getDrawable("close"), atlas.getDrawable("close_down"));
        close.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                close();
            }
        });
        // Hands the hardware back action to this popup. It clears itself after one use; when the
        // close button closed the card first, a later back press still runs close(), which the
        // CLOSED flag turns into a no-op, and then clears the action.
        game.backButtonAction = new Runnable() {
            @Override
            public void run() {
                close();
                game.backButtonAction = null;
            }
        };

        // create follow button
        Button.ButtonStyle buttonStyle = new Button.ButtonStyle();
        buttonStyle.up = atlas.getDrawable("follow_big");
        buttonStyle.checked =  atlas.getDrawable("followed_big");
        followButton = new Button(buttonStyle);
        // Set before any listener is attached; the ClickListener below reacts to clicks only, so
        // this initial state never counts as a follow.
        followButton.setChecked(following);
        // add follow button listener
        followButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Button's own click handling has already flipped the checked state when this
                // runs, so isChecked() is the new state. During the lock the flip is undone:
                // checked true, tap, toggled to false, set back to true, and nothing else happens.
                if (followButtonLocked){
                    followButton.setChecked(!followButton.isChecked());
                }else {
                    if (toast != null){
                        toast.hide();
                    }
                    // Checked after the toggle means the user just followed; unchecked means they
                    // just unfollowed.
                    if (followButton.isChecked()) {
                        toast = new Toast(game.textBundle.get("menu_followingtoast") + " " + userName.getText(), atlas, Toast.TRANSPARENT);
                        game.sfxManager.follow();
                        game.eventLogger.newFollower(userName.getText().toString());
                    }else{
                        toast = new Toast(game.textBundle.get("menu_unfollowingtoast") + " " + userName.getText(), atlas, Toast.TRANSPARENT);
                        game.eventLogger.newUnfollower(userName.getText().toString());
                    }
                    game.achievementManager.incrementFollowingAchievements(followButton.isChecked());
                    // The remote following update is skipped when no Firestore interface is
                    // present, while the local user data below is updated in either case.
                    if (game.firestoreInterface != null){
                        game.firestoreInterface.updateFollowing(game.userData.getEmail(), author_id, followButton.isChecked());
                    }
                    game.userData.updateFollowing(author_id, followButton.isChecked());
                    game.stage.addActor(toast);
                    toast.show();
                    // The lock is set by an action, so it takes effect when the button next acts;
                    // after a 0.5 second delay a second action clears it.
                    followButton.addAction(Actions.sequence(
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    followButtonLocked = true;
                                }
                            }),
                            Actions.delay(0.5f),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    followButtonLocked = false;
                                }
                            })
                    ));
                }
            }
        });

        // create profile photo & add action
        photo = new Image(atlas.getDrawable("loading"));
        photo.setSize(350, 350);
        border = new Image(atlas.getDrawable("profile_border"));
        // repeat(-1) spins the loading drawable forever, one turn every 1.5 seconds; every path
        // that shows a real photo must clear actions and reset rotation to stop it.
        photo.addAction(Actions.repeat(-1, Actions.rotateBy(-360f, 1.5f)));
        // Alignment value 1 is Align.center, so the spinner turns about its middle rather than its
        // lower-left corner.
        photo.setOrigin(1);
        user.stack(photo, border).size(350);
        user.row();
        // Negative top padding equal to the button's height lifts it onto the lower edge of the
        // photo stack instead of below it.
        user.add(followButton).right().padTop(-followButton.getHeight());
        // create texts
        userName = new Label(". . .", atlas.get("semibold_45_white", Label.LabelStyle.class));
        userType = new Label(game.textBundle.get("menu_info_author").toUpperCase(), atlas.get("semibold_35_semidark", Label.LabelStyle.class));
        // create color value, size value and likes icon
        Table infoTable = new Table();
        Table sizeTable = new Table();
        Table colorTable = new Table();
        Table likesTable = new Table();

        Label sizeValueTitle = new Label(game.textBundle.get("menu_info_size").toUpperCase(), atlas.get("semibold_35_semidark", Label.LabelStyle.class));
        sizeValueTitle.setAlignment(Align.center);
        Label colorValueTitle = new Label(game.textBundle.get("menu_info_colors").toUpperCase(), atlas.get("semibold_35_semidark", Label.LabelStyle.class));
        colorValueTitle.setAlignment(Align.center);
        Image likesImage = new Image(atlas.getDrawable("likes"));
        Label sizeValue = new Label(String.valueOf(size), atlas.get("semibold_45_white", Label.LabelStyle.class));
        sizeValue.setAlignment(Align.center);
        Label colorValue = new Label(String.valueOf(colors), atlas.get("semibold_45_white", Label.LabelStyle.class));
        colorValue.setAlignment(Align.center);
        likesValue = new Label(String.valueOf(likes), atlas.get("semibold_45_white", Label.LabelStyle.class));
        likesValue.setAlignment(Align.center);

        sizeTable.add(sizeValue);
        sizeTable.row().padTop(20);
        sizeTable.add(sizeValueTitle);

        colorTable.add(colorValue);
        colorTable.row().padTop(20);
        colorTable.add(colorValueTitle);

        likesTable.add(likesValue);
        likesTable.row().padTop(20);
        likesTable.add(likesImage);

        // Three 301-pixel columns plus two 4-pixel dividers give 3 × 301 + 2 × 4 = 911 pixels,
        // which fits inside the 978-pixel window.
        infoTable.add(sizeTable).width(301).center();
        infoTable.add(new Image(atlas.getDrawable("line"))).width(4);
        infoTable.add(colorTable).width(301).center();
        infoTable.add(new Image(atlas.getDrawable("line"))).width(4);
        infoTable.add(likesTable).width(301).center();

        windowTable.add(close).expand().top().left().padTop(40);
        windowTable.row();
        windowTable.add(user).expand().center();
        windowTable.row();
        windowTable.add(userName).pad(10);
        windowTable.row();
        windowTable.add(userType);
        windowTable.row().padTop(80);
        windowTable.add(infoTable).bottom();

        window.add(windowTable).expand().top();
        // The window starts fully transparent; nothing in this class fades it in.
        window.addAction(Actions.alpha(0));

        // Two reserved author ids get a fixed name and an atlas photo, with no cache lookup or
        // download.
        if (author_id.equals("support@studio.example") || author_id.equals("zalmetec")){
            userName.setText("Studio");
            photo.setDrawable(atlas.getDrawable("zalmetec"));
            photo.clearActions();
            photo.setRotation(0);
            photo.addAction(Actions.fadeIn(.2f));
        }else{
            // The viewer's own card takes its name from the local profile, hides the follow button
            // and makes it untouchable, and reads the photo from the local profile_photo.png (the
            // default one while none was saved).
            if(author_id.equals(game.userData.getEmail())){
                userName.setText(game.userData.getFullName());
                followButton.setTouchable(Touchable.disabled);
                followButton.setVisible(false);

                showOwnPhoto();
                photo.clearActions();
                photo.setRotation(0);
                photo.addAction(Actions.fadeIn(.2f));
            }else{
                // The name cache is tried first; Firestore is asked only on a miss and when an
                // interface exists, otherwise the placeholder ". . ." stays.
                String username = game.usernamesCache.findName(author_id);
                if (username != null) {
                    userName.setText(username);
                }else if (game.firestoreInterface != null){
                    game.firestoreInterface.getAuthorInfo(author_id, new FirestoreListener() {
                        @Override
                        public void onUserDataReceived(UserData userData) {
                            userName.setText(userData.getFullName());
                            // Storing the fetched name in the cache also lets the photo callbacks
                            // below pick it up when the photo arrives later than the name.
                            game.usernamesCache.setName(author_id, userData.getFullName());
                        }

                        @Override
                        public void onError(Exception e) {
                            userName.setText("User");
                        }
                    });
                }

                // The photo is fetched for every other author, even when the name came from the
                // cache. Both callbacks stop the spinner by clearing actions and resetting
                // rotation before fading the photo in.
                game.fileHelper.getProfilePhoto(author_id, new DownloadListener() {
                    @Override
                    public void onDownloadCompleted(Texture profileTexture) {
                        profileTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                        photo.setDrawable(new SpriteDrawable(new Sprite(profileTexture)));
                        // Kept so dispose() releases the downloaded texture when the card closes.
                        disposableTextures.add(profileTexture);
                        photo.clearActions();
                        photo.setRotation(0);
                        photo.addAction(Actions.fadeIn(.2f));
                        // Re-reads the cache so a name stored by the Firestore callback that
                        // finished first is shown; a miss leaves the current text as it is.
                        String cachedName = game.usernamesCache.findName(author_id);
                        if (cachedName != null) {
                            userName.setText(cachedName);
                        }
                    }

                    @Override
                    public void onDownloadError() {
                        photo.setDrawable(atlas.getDrawable("default_profile_0"));
                        photo.clearActions();
                        photo.setRotation(0);
                        photo.addAction(Actions.fadeIn(.2f));
                        String cachedName = game.usernamesCache.findName(author_id);
                        if (cachedName != null) {
                            userName.setText(cachedName);
                        }
                    }
                });
            }
        }


        // On every touch on the window the toast is raised one above the window's z-index so it is
        // not hidden behind the card. Returning false leaves the event unhandled by this listener,
        // so clicks on buttons inside still work.
        window.addListener(new ClickListener(){

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (toast != null){
                    toast.setZIndex(window.getZIndex() + 1);
                }
                return false;
            }
        });
    }

    /**
     * Own-artwork card. The photo is the local profile_photo.png, or the default one while none was
     * saved, loaded at once, so there is no spinner and no follow button. A fourth column shows the
     * colored count.
     */
    public InfoPopup(PixelArtGame game, Skin atlas, int size, int colors, int likes, int colored) {
        // No follow button is built here, so followButton, following and the follow toast keep
        // their default values.
        this.atlas = atlas;
        // create stage background & alpha action
        Window.WindowStyle windowStyle = new Window.WindowStyle();
        windowStyle.background = atlas.getDrawable("card_popup_2");
        stageBackground = new Image(atlas.getDrawable("background"));
        stageBackground.setSize(1080, Params.SCREEN_HEIGHT);
        windowStyle.titleFont = atlas.getFont("semibold_35");
        window = new Window("", windowStyle);

        Table windowTable = new Table();
        window.setSize(978, 978);
        windowTable.setSize(978, 978);
        // add close button
        close = new Button(atlas.getDrawable("close"), atlas.getDrawable("close_down"));
        close.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                close();
            }
        });
        game.backButtonAction = new Runnable() {
            @Override
            public void run() {
                close();
                game.backButtonAction = null;
            }
        };

        Table photoTable = new Table();
        // create photo
        photo = new Image();
        // Only sets the drawable; the size set on the next line and the 350-pixel stack cell
        // decide how large it is drawn.
        showOwnPhoto();
        photo.setSize(350, 350);
        border = new Image(atlas.getDrawable("profile_border"));
        photoTable.stack(photo, border).size(350);

        // create texts
        userName = new Label(game.userData.getFullName(), atlas.get("semibold_45_white", Label.LabelStyle.class));
        userType = new Label(game.textBundle.get("menu_info_author").toUpperCase(), atlas.get("semibold_35_semidark", Label.LabelStyle.class));
        // create color value, size value and likes icon
        Table infoTable = new Table();
        Table sizeTable = new Table();
        Table colorTable = new Table();
        Table coloredTable = new Table();
        Table likesTable = new Table();

        Label sizeValueTitle = new Label(game.textBundle.get("menu_info_size").toUpperCase(), atlas.get("semibold_35_semidark", Label.LabelStyle.class));
        sizeValueTitle.setAlignment(Align.center);
        Label colorValueTitle = new Label(game.textBundle.get("menu_info_colors").toUpperCase(), atlas.get("semibold_35_semidark", Label.LabelStyle.class));
        colorValueTitle.setAlignment(Align.center);
        Label coloredValueTitle = new Label(game.textBundle.get("menu_info_colored").toUpperCase(), atlas.get("semibold_35_semidark", Label.LabelStyle.class));
        coloredValueTitle.setAlignment(Align.center);
        Image likesImage = new Image(atlas.getDrawable("likes"));
        Label sizeValue = new Label(String.valueOf(size), atlas.get("semibold_45_white", Label.LabelStyle.class));
        sizeValue.setAlignment(Align.center);
        Label colorValue = new Label(String.valueOf(colors), atlas.get("semibold_45_white", Label.LabelStyle.class));
        colorValue.setAlignment(Align.center);
        // Only this constructor creates coloredValue, so updateData(int, int) needs a card built
        // here.
        coloredValue = new Label(String.valueOf(colored), atlas.get("semibold_45_white", Label.LabelStyle.class));
        coloredValue.setAlignment(Align.center);
        likesValue = new Label(String.valueOf(likes), atlas.get("semibold_45_white", Label.LabelStyle.class));
        likesValue.setAlignment(Align.center);

        sizeTable.add(sizeValue);
        sizeTable.row().padTop(20);
        sizeTable.add(sizeValueTitle);

        colorTable.add(colorValue);
        colorTable.row().padTop(20);
        colorTable.add(colorValueTitle);

        coloredTable.add(coloredValue);
        coloredTable.row().padTop(20);
        coloredTable.add(coloredValueTitle);

        likesTable.add(likesValue);
        likesTable.row().padTop(20);
        likesTable.add(likesImage);

        // Four 225-pixel columns plus three 4-pixel dividers give 4 × 225 + 3 × 4 = 912 pixels,
        // about the width of the three-column layout.
        infoTable.add(sizeTable).width(225).center();
        infoTable.add(new Image(atlas.getDrawable("line"))).width(4);
        infoTable.add(colorTable).width(225).center();
        infoTable.add(new Image(atlas.getDrawable("line"))).width(4);
        infoTable.add(coloredTable).width(225).center();
        infoTable.add(new Image(atlas.getDrawable("line"))).width(4);
        infoTable.add(likesTable).width(225).center();

        windowTable.add(close).expand().top().left().padTop(40);
        windowTable.row();
        windowTable.add(photoTable).expand().center();
        windowTable.row();
        windowTable.add(userName).pad(10);
        windowTable.row();
        windowTable.add(userType);
        windowTable.row().padTop(80);
        windowTable.add(infoTable).bottom();

        window.add(windowTable).expand().top();
        window.addAction(Actions.alpha(0));

        window.addListener(new ClickListener(){

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (toast != null){
                    toast.setZIndex(window.getZIndex() + 1);
                }
                return false;
            }
        });
    }

    /**
     * Author card whose likes, and in the reserved and own cases also the content, are filled in
     * later: user, name, type and info table start transparent under a spinner, and
     * updateData(String, int, Texture) sets name, likes and photo, fades the spinner out and fades
     * the content in.
     */
    public InfoPopup(PixelArtGame game, Skin atlas, int size, int colors, String author_id, boolean following) {
        this.atlas = atlas;
        this.following = following;
        // create stage background & alpha action
        Window.WindowStyle windowStyle = new Window.WindowStyle();
        windowStyle.background = atlas.getDrawable("card_popup");
        stageBackground = new Image(atlas.getDrawable("background"));
        stageBackground.setSize(1080, Params.SCREEN_HEIGHT);
        windowStyle.titleFont = atlas.getFont("semibold_35");
        window = new Window("", windowStyle);

        Table windowTable = new Table();
        window.setSize(978, 978);
        windowTable.setSize(978, 978);
        // add close button
        close = new Button(atlas.getDrawable("close"), atlas.getDrawable("close_down"));
        close.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                close();
            }
        });
        game.backButtonAction = new Runnable() {
            @Override
            public void run() {
                close();
                game.backButtonAction = null;
            }
        };        // create follow button
        Button.ButtonStyle buttonStyle = new Button.ButtonStyle();
        buttonStyle.up = atlas.getDrawable("follow_big");
        buttonStyle.checked =  atlas.getDrawable("followed_big");
        followButton = new Button(buttonStyle);
        followButton.setChecked(following);
        // add follow button listener; the button stays untouchable for a second after each change
        followButton.addListener(new ChangeListener(){
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (toast != null){
                    toast.hide();
                }
                if (followButton.isChecked()) {
                    followButton.setTouchable(Touchable.disabled);
                    followButton.addAction(Actions.sequence(
                            Actions.delay(1f),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    followButton.setTouchable(Touchable.enabled);
                                }
                            })
                    ));
                    toast = new Toast(game.textBundle.get("menu_followingtoast") + " " + userName.getText(), atlas, Toast.TRANSPARENT);
                    game.sfxManager.follow();
                    game.eventLogger.newFollower(userName.getText().toString());
                }else{
                    followButton.setTouchable(Touchable.disabled);
                    followButton.addAction(Actions.sequence(
                            Actions.delay(1f),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    followButton.setTouchable(Touchable.enabled);
                                }
                            })
                    ));
                    toast = new Toast(game.textBundle.get("menu_unfollowingtoast") + " " + userName.getText(), atlas, Toast.TRANSPARENT);
                    game.eventLogger.newUnfollower(userName.getText().toString());
                }

                game.achievementManager.incrementFollowingAchievements(followButton.isChecked());
                // Here the remote following update is gated on an active session, and the local
                // user data below is updated either way.
                if (game.userData.activeSession){
                    game.firestoreInterface.updateFollowing(game.userData.getEmail(), author_id, followButton.isChecked());
                }

                game.userData.updateFollowing(author_id, followButton.isChecked());
                game.stage.addActor(toast);
                toast.show();
            }
        });

        // create profile photo
        photo = new Image(atlas.getDrawable("loading"));
        photo.setSize(350, 350);
        border = new Image(atlas.getDrawable("profile_border"));
        photo.addAction(Actions.repeat(-1, Actions.rotateBy(-360f, 1.5f)));
        photo.setOrigin(1);
        user.stack(photo, border).size(350);
        user.row();
        user.add(followButton).right().padTop(-followButton.getHeight());
        // create texts
        userName = new Label(". . .", atlas.get("semibold_45_white", Label.LabelStyle.class));
        userType = new Label(game.textBundle.get("menu_info_author").toUpperCase(), atlas.get("semibold_35_semidark", Label.LabelStyle.class));
        // create color value, size value and likes icon
        infoTable = new Table();
        Table sizeTable = new Table();
        Table colorTable = new Table();
        Table likesTable = new Table();

        Label sizeValueTitle = new Label(game.textBundle.get("menu_info_size").toUpperCase(), atlas.get("semibold_35_semidark", Label.LabelStyle.class));
        sizeValueTitle.setAlignment(Align.center);
        Label colorValueTitle = new Label(game.textBundle.get("menu_info_colors").toUpperCase(), atlas.get("semibold_35_semidark", Label.LabelStyle.class));
        colorValueTitle.setAlignment(Align.center);
        Image likesImage = new Image(atlas.getDrawable("likes"));
        Label sizeValue = new Label(String.valueOf(size), atlas.get("semibold_45_white", Label.LabelStyle.class));
        sizeValue.setAlignment(Align.center);
        Label colorValue = new Label(String.valueOf(colors), atlas.get("semibold_45_white", Label.LabelStyle.class));
        colorValue.setAlignment(Align.center);
        // Left empty until updateData(String, int, Texture) supplies the count; updateData(int)
        // parses this text, so it must be called only after that.
        likesValue = new Label("", atlas.get("semibold_45_white", Label.LabelStyle.class));
        likesValue.setAlignment(Align.center);

        sizeTable.add(sizeValue);
        sizeTable.row().padTop(20);
        sizeTable.add(sizeValueTitle);

        colorTable.add(colorValue);
        colorTable.row().padTop(20);
        colorTable.add(colorValueTitle);

        likesTable.add(likesValue);
        likesTable.row().padTop(20);
        likesTable.add(likesImage);

        infoTable.add(sizeTable).width(301).center();
        infoTable.add(new Image(atlas.getDrawable("line"))).width(4);
        infoTable.add(colorTable).width(301).center();
        infoTable.add(new Image(atlas.getDrawable("line"))).width(4);
        infoTable.add(likesTable).width(301).center();

        windowTable.add(close).top().left();
        windowTable.row();
        windowTable.add(user).expand().center();
        windowTable.row();
        windowTable.add(userName).pad(10);
        windowTable.row();
        windowTable.add(userType);
        windowTable.row().padTop(80);
        windowTable.add(infoTable).bottom();

        Table loadingTable = new Table();
        loadingImage = new Image(atlas.getDrawable("loading"));
        loadingImage.addAction(Actions.repeat(-1, Actions.rotateBy(-360f, 1.5f)));
        loadingImage.setOrigin(1);
        loadingTable.add(loadingImage).expand();

        // Hidden until updateData(String, int, Texture) fades them in, even where the name and
        // photo are already known, so the card appears all at once.
        user.addAction(Actions.alpha(0));
        userName.addAction(Actions.alpha(0));
        userType.addAction(Actions.alpha(0));
        infoTable.addAction(Actions.alpha(0));

        // The spinner table is stacked over the content, so the spinner turns in the middle of the
        // card while the content stays transparent.
        window.stack(windowTable, loadingTable);
        window.addAction(Actions.alpha(0));

        // Here the own id is tested before the reserved ids, the reverse of the first constructor.
        if(author_id.equals(game.userData.getEmail())){
            userName.setText(game.userData.getFullName());
            followButton.setTouchable(Touchable.disabled);
            followButton.setVisible(false);

            showOwnPhoto();
            photo.clearActions();
            photo.setRotation(0);
            photo.addAction(Actions.fadeIn(.2f));
        }else if (author_id.equals("support@studio.example") || author_id.equals("zalmetec")){
            userName.setText("Studio");
            photo.setDrawable(atlas.getDrawable("zalmetec"));
            photo.clearActions();
            photo.setRotation(0);
            photo.addAction(Actions.fadeIn(.2f));
        }else {
            String username = game.usernamesCache.findName(author_id);
            if (username != null) {
                userName.setText(username);
            }else{
                // The Firestore interface is called without a null check in this constructor.
                game.firestoreInterface.getAuthorInfo(author_id, new FirestoreListener() {
                    @Override
                    public void onUserDataReceived(UserData userData) {
                        userName.setText(userData.getFullName());
                        game.usernamesCache.setName(author_id, userData.getFullName());
                    }

                    @Override
                    public void onError(Exception e) {
                        userName.setText("User");
                    }
                });
            }

            game.fileHelper.getProfilePhoto(author_id, new DownloadListener() {
                @Override
                public void onDownloadCompleted(Texture profileTexture) {
                    profileTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                    photo.setDrawable(new SpriteDrawable(new Sprite(profileTexture)));
                    disposableTextures.add(profileTexture);
                    photo.clearActions();
                    photo.setRotation(0);
                    photo.addAction(Actions.fadeIn(.2f));
                    // Unlike the first constructor, the cached name is written back without a
                    // check, so it replaces the label text with whatever findName returns.
                    userName.setText(game.usernamesCache.findName(author_id));
                }

                @Override
                public void onDownloadError() {
                    photo.setDrawable(atlas.getDrawable("default_profile_0"));
                    photo.clearActions();
                    photo.setRotation(0);
                    photo.addAction(Actions.fadeIn(.2f));
                    userName.setText(game.usernamesCache.findName(author_id));
                }
            });
        }

        window.addListener(new ClickListener(){

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (toast != null){
                    toast.setZIndex(window.getZIndex() + 1);
                }
                return false;
            }
        });
    }

    /**
     * Completes a card from the constructor without a likes argument. A non-null texture becomes
     * the photo and is tracked for disposal; without one, the name "Studio" picks the atlas
     * drawable and any other name the default. Whatever photo a download callback set earlier is
     * replaced here.
     */
    public void updateData(String name, int likes, Texture texture) {
        if (texture != null) {
            disposableTextures.add(texture);
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            photo.setDrawable(new SpriteDrawable(new Sprite(texture)));
        } else if (name.equals("Studio")) {
            photo.setDrawable(atlas.getDrawable("zalmetec"));
        }else{
            photo.setDrawable(atlas.getDrawable("default_profile_0"));
        }
        userName.setText(name);
        likesValue.setText(String.valueOf(likes));

        // Clearing actions stops the endless spin before the 0.2 second fade-out, shorter than the
        // 0.3 second fade-in of the content below.
        loadingImage.clearActions();
        loadingImage.addAction(Actions.fadeOut(.2f));

        user.addAction(Actions.fadeIn(.3f));
        userName.addAction(Actions.fadeIn(.3f));
        userType.addAction(Actions.fadeIn(.3f));
        infoTable.addAction(Actions.fadeIn(.3f));
    }

    /**
     * Animates only the figures that changed: fade out over 0.2 seconds, swap the text while
     * invisible, fade back in. With likes showing "12", likes 12 does nothing and 13 runs the
     * animation. Needs a card from the own-artwork constructor, since only that one creates
     * coloredValue, and both labels must hold integers.
     */
    public void updateData(int likes, int colored) {
        if (Integer.parseInt(likesValue.getText().toString()) != likes){
            likesValue.addAction(Actions.sequence(
                    Actions.fadeOut(.2f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            likesValue.setText(String.valueOf(likes));
                        }
                    }),
                    Actions.fadeIn(.2f)
            ));
        }
        if (Integer.parseInt(coloredValue.getText().toString()) != colored){
            coloredValue.addAction(Actions.sequence(
                    Actions.fadeOut(.2f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            coloredValue.setText(String.valueOf(colored));
                        }
                    }),
                    Actions.fadeIn(.2f)
            ));
        }

    }

    /**
     * Same fade-and-swap as above for likes alone; the label's current text must parse as an
     * integer, so on a card from the constructor without likes, updateData(String, int, Texture)
     * must run first.
     */
    public void updateData(int likes) {
        if (Integer.parseInt(likesValue.getText().toString()) != likes){
            likesValue.addAction(Actions.sequence(
                    Actions.fadeOut(.2f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            likesValue.setText(String.valueOf(likes));
                        }
                    }),
                    Actions.fadeIn(.2f)
            ));
        }
    }

    /**
     * Fades the window and the dimming image out over 0.3 seconds, then removes each from its
     * parent. The close button is disabled at once so it cannot be pressed during the fade.
     */
    public void close(){
        if (CLOSED) return;
        CLOSED = true;
        close.setTouchable(Touchable.disabled);
        if (window != null) {
            window.addAction(Actions.sequence(
                    Actions.fadeOut(.3f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // Assumes the window was added to a parent; textures are released only
                            // after removal, so the photo is never drawn from a disposed texture.
                            window.getParent().removeActor(window);
                            window = null;
                            dispose();
                        }
                    })
            ));
        }
        if (stageBackground != null){
            // Clears any running fade-in so it cannot fight the fade-out.
            stageBackground.clearActions();
            stageBackground.addAction(
                    Actions.sequence(
                            Actions.fadeOut(.3f),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    // Like the window, the dimming image must have been added to a
                                    // parent before close() finishes.
                                    stageBackground.getParent().removeActor(stageBackground);
                                    stageBackground = null;
                                }
                            })
                    )
            );
        }
    }

    /**
     * Returns null once close() has finished its fade and removal.
     */
    public Window getWindow() {
        return window;
    }

    /**
     * Disposes every tracked texture but leaves the list as it is, so it must run only once;
     * close() reaches it once through the CLOSED guard.
     */
    public void dispose() {
        for (Texture texture : disposableTextures) {
            texture.dispose();
        }
    }
    /**
     * Listeners are forwarded to the name label and the photo border instead of this actor, so
     * taps on the name or photo frame reach the caller's listener; true is returned in every case.
     */
    @Override
    public boolean addListener(EventListener listener){
        userName.addListener(listener);
        border.addListener(listener);
        return true;
    }

    /**
     * The viewer's own photo: the local profile_photo.png, or the default one while none was saved.
     */
    private void showOwnPhoto() {
        // Creates a new texture on each call from the local profile_photo.png and tracks it for
        // disposal; when the file does not exist, the atlas default drawable is used and nothing
        // needs disposing.
        if (Gdx.files.local("profile_photo.png").exists()) {
            Texture texture = new Texture(Gdx.files.local("profile_photo.png"));
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            photo.setDrawable(new SpriteDrawable(new Sprite(texture)));
            disposableTextures.add(texture);
        } else photo.setDrawable(atlas.getDrawable("profile_photo"));
    }
}
