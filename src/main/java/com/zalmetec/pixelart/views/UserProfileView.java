/*
 * Builds a profile screen for one user inside a scene2d Window: a bar of four tabs above a
 * placeholder cell whose content each tab click swaps. While the author info and then the gallery
 * are fetched, the placeholder shows a spinning loading image and the view ignores touches; the
 * result is applied on the render thread, filling the two image adapters, the two follower lists
 * and the tab counters, unless close() has already set CLOSED. Follow and unfollow actions, from
 * the profile panel button or from rows in the lists, update the remote store, the local user
 * data, achievements and the event log, and each unfollow first asks for confirmation in a dialog
 * that also rewires the back button. show() and close() animate the window in and out, and
 * dispose() releases the profile-photo textures that ownPhoto() created.
 */
package com.zalmetec.pixelart.views;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.async.AsyncExecutor;
import com.zalmetec.pixelart.PixelArtGame;
import com.zalmetec.pixelart.UI.FollowersList;
import com.zalmetec.pixelart.UI.ProfilePanel;
import com.zalmetec.pixelart.UI.ScreenView;
import com.zalmetec.pixelart.UI.TabbedBar;
import com.zalmetec.pixelart.UI.TagsBar;
import com.zalmetec.pixelart.UI.Toast;
import com.zalmetec.pixelart.UI.UserCard;
import com.zalmetec.pixelart.UI.UserProfileImageAdapter;
import com.zalmetec.pixelart.data.ImageInfo;
import com.zalmetec.pixelart.data.UserData;
import com.zalmetec.pixelart.listener.FirestoreListener;
import com.zalmetec.pixelart.popups.DialogPopUp;
import com.zalmetec.pixelart.utils.Params;

import java.util.ArrayList;
import java.util.Random;

public class UserProfileView extends ScreenView {
    Skin atlas;
    PixelArtGame game;

    private Window window;
    public ProfilePanel profilePanel;
    TabbedBar tabbedBar;
    TagsBar tagsBar;
    ArrayList<TabbedBar.Tab> tabsList;
    ScreenView galleryContainer = new ScreenView();
    final ScreenView followersContainer = new ScreenView(), followingContainer = new ScreenView(), createdContainer = new ScreenView();
    private float lastScrollY = 0;
    ScrollPane galleryScrollPane = null;
    private float profilePositionY = 0, tabsPositionY = 0, tagsPositionY = 0;
    /**
     * The two heights differ only by 165, the same height build() gives the tags bar.
     */
    private float scrollPaneHeight = Params.NAVCONTAINER_HEIGHT - 140 - 165 - 670, scrollPaneHeightWithoutTags = Params.NAVCONTAINER_HEIGHT - 140 - 670;
    ScrollPane followingScrollPane, followersScrollPane, createdScrollPane;
    Table galleryTable = new Table(), followersTable = new Table(), followingTable = new Table();
    private FollowersList followersList, followingList;
    private UserProfileImageAdapter galleryAdapter, createdAdapter;
    private String user_id;
    private UserData userData;
    /**
     * One worker thread, shared by both follower lists when they page their entries in buildPaged.
     */
    AsyncExecutor executor = new AsyncExecutor(1);
    /**
     * Lower cell of this table: it holds the loading spinner until data arrives, then the scroll
     * pane or container of whichever tab is active.
     */
    ScreenView placeholder = new ScreenView();
    /**
     * The most recent follow toast; a new one hides this one before replacing it.
     */
    public Toast toast;
    /**
     * Whether the current user follows the profile owner; the profile button reads it to choose
     * between follow and unfollow, and both paths update it.
     */
    private boolean following;

    /**
     * Textures created by ownPhoto(); dispose() releases each of them.
     */
    ArrayList<Texture> disposableTextures = new ArrayList<>();

    /**
     * Set once by close(); the data callback checks it so a reply that arrives after closing
     * changes nothing.
     */
    private boolean CLOSED = false;

    /**
     * Sizes the view to the full 1080 width and 20 above the navigation container height, then
     * builds every widget and starts the data requests.
     */
    public UserProfileView(final PixelArtGame game, Skin atlas, final String user_id, boolean following) {
        this.atlas = atlas;
        this.game = game;
        this.user_id = user_id;
        this.following = following;
        setSize(1080, Params.NAVCONTAINER_HEIGHT + 20);

        build();
    }

    /**
     * Creates the tab and tag bars, adapters, scroll panes and lists, wires their listeners, shows
     * the loading spinner, requests the data and wraps this table in a transparent, half-scaled
     * window. Touch stays disabled until the data callback enables it.
     */
    private void build() {
        tabbedBar = new TabbedBar(atlas);
        tabbedBar.addTab(game.textBundle.get("menu_profile_gallery"), 0);
        tabbedBar.addTab(game.textBundle.get("menu_profile_created"), 0);
        tabbedBar.addTab(game.textBundle.get("menu_profile_followers"), 0);
        tabbedBar.addTab(game.textBundle.get("menu_profile_following"), 0);
        profilePanel = new ProfilePanel(atlas, game, user_id);
        tabbedBar.build();
        // The first tab is active from the start, but its counters stay hidden until real counts
        // arrive.
        tabbedBar.setActiveTab(0);
        tabbedBar.setCountersVisible(false);
        tabsList = tabbedBar.getTabsList();

        tagsBar = new TagsBar(atlas);
        tagsBar.setSize(1080, 165);
        // Each tag receives a text and a number; the click listeners below filter by the tag's
        // index in the list, not by this number.
        tagsBar.addTag(game.textBundle.get("menu_profile_all"), -1);
        tagsBar.addTag(game.textBundle.get("menu_profile_finished"), 6);
        tagsBar.addTag(game.textBundle.get("menu_profile_pending"), 7);
        tagsBar.addTag(game.textBundle.get("menu_profile_favorite"), 8);
        tagsBar.build();
        ArrayList<TagsBar.Tag> tagsList = tagsBar.getTagsList();
        tagsBar.setActive(0);

        galleryAdapter = new UserProfileImageAdapter(atlas, game);
        createdAdapter = new UserProfileImageAdapter(atlas, game);

        galleryScrollPane = new ScrollPane(galleryAdapter);
        followersScrollPane = new ScrollPane(followersTable);
        followingScrollPane = new ScrollPane(followingTable);
        tabbedBar.updateCounter(1, createdAdapter.getCounter());
        createdScrollPane = new ScrollPane(createdAdapter);

        // finalI copies the loop index so each anonymous listener keeps its own tag index.
        for (int i = 0; i < tagsList.size(); i++) {
            int finalI = i;
            tagsList.get(i).addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Clicking a different tag filters the gallery by the new index and jumps to
                    // the top; clicking the active tag only sets it active again, so the list and
                    // the scroll position stay unchanged.
                    if (tagsBar.ACTIVE_TAG != finalI) {
                        tagsBar.setActive(finalI);
                        galleryAdapter.filter(tagsBar.ACTIVE_TAG);
                        galleryScrollPane.setScrollY(0);
                    } else {
                        tagsBar.setActive(finalI);
                    }
                }
            });
        }

        // First layout: tab bar on top and placeholder below, so the tabs show while loading.
        restorePanel();

        // Shared by both follower lists. isFollowing is the state requested by the row: false
        // means unfollow and goes through a confirmation dialog, true follows at once and shows a
        // toast.
        FollowersList.Callback callback = new FollowersList.Callback() {
            @Override
            public void follow(final String userName, final String userID, final boolean isFollowing, int index) {

                if (!isFollowing) {
                    final DialogPopUp dialogPopUp = new DialogPopUp(game, atlas, game.textBundle.get("menu_unfollow_title"), game.textBundle.format("menu_unfollow_text", userName), new DialogPopUp.Callback() {
                        @Override
                        public void onAction() {
                            game.firestoreInterface.updateFollowing(game.userData.getEmail(), userID, false);
                            game.userData.updateFollowing(userID, false);
                            game.achievementManager.incrementFollowingAchievements(false);
                            game.eventLogger.newUnfollower(userName);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });

                    Window window = dialogPopUp.getWindow();
                    // 540 is half the 1080 width, so the dialog is centred; a 600-wide dialog
                    // lands at x 240.
                    window.setPosition(540 - window.getWidth() / 2, Params.SCREEN_HEIGHT / 2 - window.getHeight() / 2);

                    game.stage.addActor(dialogPopUp.stageBackground);
                    game.stage.addActor(window);

                    game.sfxManager.popup();

                    // First back press closes the dialog and installs a second action, so the next
                    // press closes this view, releases its textures and clears the back action.
                    game.backButtonAction = new Runnable() {
                        @Override
                        public void run() {
                            dialogPopUp.close();
                            game.backButtonAction = new Runnable() {
                                @Override
                                public void run() {
                                    close();
                                    dispose();
                                    game.topBar.setStatusBar(6);
                                    game.backButtonAction = null;
                                }
                            };
                        }
                    };
                    // The dialog starts invisible; both its backdrop and its window fade in over
                    // 0.2 seconds.
                    dialogPopUp.stageBackground.addAction(Actions.fadeIn(0.2f));
                    window.addAction(Actions.fadeIn(0.2f));
                } else {
                    // Only one toast is shown at a time: the previous one is hidden before the new
                    // one is added.
                    if (toast != null) {
                        toast.hide();
                    }

                    toast = new Toast(game.textBundle.get("menu_followingtoast") + " " + userName, atlas, Toast.SOLID);
                    game.sfxManager.follow();

                    game.stage.addActor(toast);
                    toast.show();

                    game.firestoreInterface.updateFollowing(game.userData.getEmail(), userID, true);
                    game.userData.updateFollowing(userID, true);
                    game.achievementManager.incrementFollowingAchievements(true);
                    game.eventLogger.newFollower(userName);
                }
            }

            @Override
            public void update() {

            }
        };

        followersList = new FollowersList(atlas, callback);
        followersList.setWidth(tagsBar.getWidth());

        followingList = new FollowersList(atlas, callback);
        followingList.setWidth(tagsBar.getWidth());

        // The gallery tab resets both the filter and the tag bar to index 0, so any tag picked
        // earlier is dropped when returning to this tab.
        tabsList.get(0).addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                tabbedBar.setActiveTab(0);
                galleryAdapter.filter(0);
                tagsBar.setActive(0);
                placeholder.clear();
                placeholder.add(galleryScrollPane);
                galleryScrollPane.setScrollPercentY(0);
                galleryScrollPane.updateVisualScroll();
            }
        });
        // The other three tabs rebuild their content on every click, put their container in the
        // placeholder at full width, run layout() so the pane gets its size, and then reset the
        // scroll to the top.
        tabsList.get(1).addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                tabbedBar.setActiveTab(1);
                createdAdapter.build();
                placeholder.clear();
                placeholder.add(createdContainer).width(1080);
                layout();
                createdScrollPane.setScrollPercentY(0);
                createdScrollPane.updateVisualScroll();
            }
        });
        tabsList.get(2).addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                tabbedBar.setActiveTab(2);
                followersList.buildPaged(game, followersTable, executor);
                placeholder.clear();
                placeholder.add(followersContainer).width(1080);
                layout();
                followersScrollPane.setScrollPercentY(0);
                followersScrollPane.updateVisualScroll();
            }
        });
        tabsList.get(3).addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                tabbedBar.setActiveTab(3);
                followingList.buildPaged(game, followingTable, executor);
                placeholder.clear();
                placeholder.add(followingContainer).width(1080);
                layout();
                followingScrollPane.setScrollPercentY(0);
                followingScrollPane.updateVisualScroll();
            }
        });

        // galleryContainer stacks the profile panel above the tag bar and is handed to
        // galleryAdapter.build when the data arrives.
        galleryContainer.add(profilePanel).padTop(30).padBottom(30);
        galleryContainer.row();
        galleryContainer.add(tagsBar).padTop(30).padBottom(15);

        // Each scroll pane sits in its own container, aligned to the top, so the placeholder can
        // swap a container as one unit.
        createdContainer.add(createdScrollPane).top();
        followersContainer.add(followersScrollPane).top();
        followingContainer.add(followingScrollPane).top();


        placeholder.clear();
        Image image = new Image(atlas.getDrawable("loading"));
        // The spinner turns 360 degrees counter-clockwise every 1.5 seconds until
        // placeholder.clear() removes it; the origin is centred so it spins in place.
        image.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(-360, 1.5f)));
        image.setOrigin(Align.center);
        placeholder.add(image).expand();


        // The panel button toggles the follow state for the profile owner. Unfollowing waits for
        // the dialog's confirmation; following applies at once, refreshes the panel and lists and
        // shows a toast.
        profilePanel.getButton().addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                if (following) {
                    // The name in the dialog text comes from usernamesCache, which the data
                    // callback fills for this user.
                    final DialogPopUp dialogPopUp = new DialogPopUp(game, atlas, game.textBundle.get("menu_unfollow_title"), game.textBundle.format("menu_unfollow_text", game.usernamesCache.findName(user_id)), new DialogPopUp.Callback() {
                        @Override
                        public void onAction() {
                            // following is cleared before the calls below, so each of them
                            // receives false.
                            following = false;
                            game.firestoreInterface.updateFollowing(game.userData.getEmail(), user_id, following);
                            game.userData.updateFollowing(user_id, following);
                            game.achievementManager.incrementFollowingAchievements(following);
                            game.eventLogger.newUnfollower(game.usernamesCache.findName(user_id));

                            updateFollowing();
                            profilePanel.updateLayout(userData, following);
                        }

                        @Override
                        public void onCancel() {
                            // On cancel the followers list is refilled from userData and paged
                            // into followersTable again.
                            updateFollowers();

                            followersList.buildPaged(game, followersTable, executor);
                        }
                    });

                    Window window = dialogPopUp.getWindow();
                    window.setPosition(540 - window.getWidth() / 2, Params.SCREEN_HEIGHT / 2 - window.getHeight() / 2);

                    game.stage.addActor(dialogPopUp.stageBackground);
                    game.stage.addActor(window);

                    game.sfxManager.popup();

                    game.backButtonAction = new Runnable() {
                        @Override
                        public void run() {
                            dialogPopUp.close();
                            game.backButtonAction = new Runnable() {
                                @Override
                                public void run() {
                                    close();
                                    dispose();
                                    game.topBar.setStatusBar(6);
                                    game.backButtonAction = null;
                                }
                            };
                        }
                    };
                    dialogPopUp.stageBackground.addAction(Actions.fadeIn(0.2f));
                    window.addAction(Actions.fadeIn(0.2f));
                } else {
                    if (toast != null) {
                        toast.hide();
                    }

                    toast = new Toast(game.textBundle.get("menu_followingtoast") + " " + game.usernamesCache.findName(user_id), atlas, Toast.SOLID);
                    game.sfxManager.follow();

                    game.stage.addActor(toast);
                    // following is set before updateLayout and the remote calls, so all of them
                    // receive true.
                    following = true;
                    profilePanel.updateLayout(userData, following);

                    toast.show();

                    game.firestoreInterface.updateFollowing(game.userData.getEmail(), user_id, following);
                    game.userData.updateFollowing(user_id, following);
                    game.achievementManager.incrementFollowingAchievements(following);
                    game.eventLogger.newFollower(game.usernamesCache.findName(user_id));

                    updateFollowing();

                    // Pages the refreshed following list into its table at once, so the following
                    // tab shows the change without another click.
                    followingList.buildPaged(game, followingTable, executor);
                }
            }
        });

        // Two chained requests: the gallery is asked for only after the author info has arrived,
        // and both results are handled together in one runnable.
        game.firestoreInterface.getAuthorInfo(user_id, new FirestoreListener() {
            @Override
            public void onUserDataReceived(final UserData data) {

                game.firestoreInterface.getGallery(user_id, new FirestoreListener() {
                    @Override
                    public void onGalleryReceived(final ArrayList<ImageInfo> infoList) {

                        // postRunnable moves the widget changes onto the render thread, where
                        // scene2d actors are updated.
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                // Drops the result if the view was closed while the requests were
                                // in flight, or if the user has no profile to read.
                                if (CLOSED || data == null) {
                                    return;
                                }

                                // The view takes touches from here on; build() disables them until
                                // the data is in.
                                setTouchable(Touchable.enabled);

                                userData = data;
                                game.usernamesCache.setName(user_id, data.getFullName());
                                tabbedBar.updateCounter(0, infoList.size());
                                // The counters start from the raw list sizes; updateFollowers()
                                // then overwrites the followers counter with the total that
                                // includes anonymous followers.
                                tabbedBar.updateCounter(1, data.getCreated().size());
                                tabbedBar.updateCounter(2, data.getFollowers().size());
                                tabbedBar.updateCounter(3, data.getFollowing().size());


                                galleryAdapter.setList(infoList);
                                galleryAdapter.build(galleryContainer);
                                placeholder.clear();
                                placeholder.add(galleryScrollPane).width(1080);

                                ArrayList<ImageInfo> list = new ArrayList<>();

                                for (String created : data.getCreated()) {
                                    ImageInfo imageInfo = new ImageInfo();
                                    imageInfo.setFile(created + "_" + data.getEmail());
                                    imageInfo.setAuthor(user_id);
                                    list.add(imageInfo);
                                }

                                createdAdapter.setList(list);
                                updateFollowers();
                                updateFollowing();

                                tabbedBar.setCountersVisible(true);

                                profilePanel.updateLayout(data, following);

                                layout();

                                galleryScrollPane.setScrollPercentY(0);
                                galleryScrollPane.updateVisualScroll();

                                // Rebuilds this table with the tab bar and the placeholder that
                                // now holds the gallery pane, and scrolls it to the top.
                                restorePanel();
                            }
                        });

                    }
                });
            }
        });

        Window.WindowStyle style = new Window.WindowStyle();

        style.titleFont = atlas.getFont("semibold_25");
        // The window has an empty title and a white background; transform is turned on so the
        // scale actions in show() and close() take effect.
        window = new Window("", style);
        window.setBackground(atlas.getDrawable("white_texture"));

        float navBarHeight = Params.NAVCONTAINER_HEIGHT;

        // The window spans the full width and is 165 taller than the navigation container.
        window.setBounds(0, 0, 1080, navBarHeight + 165);
        window.setOrigin(Align.center);
        window.setTransform(true);

        window.add(this).expand().top();

        // Start state for show(): invisible and at half size around the centre origin.
        window.addAction(Actions.parallel(Actions.alpha(0), Actions.scaleTo(0.5f, 0.5f)));

        // keep the toast above the window on every touch
        window.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (toast != null) {
                    // Integer.MAX_VALUE moves the toast to the last slot among its siblings, so it
                    // draws above the window.
                    toast.setZIndex(Integer.MAX_VALUE);
                }
                // Returns the default ClickListener result, so the window's normal touch handling
                // is kept.
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        setTouchable(Touchable.disabled);
    }

    /**
     * The window that holds this view; callers add it to the stage and call show().
     */
    public Window getWindow() {
        return window;
    }

    /**
     * clear() drops every child and cell of this table, so calling it again does not stack a
     * second tab bar or placeholder.
     */
    private void restorePanel() {
        clear();

        add(tabbedBar).expand().top();
        row();
        add(placeholder).expand().center();
        galleryScrollPane.setScrollPercentY(0);
        galleryScrollPane.updateVisualScroll();
    }


    /**
     * Refills the followers list from the loaded profile and returns without change while userData
     * is still null. A follower who is also in the current user's following list gets a row marked
     * as followed.
     */
    public void updateFollowers() {
        System.out.println("updating followers");

        if (userData == null) {
            return;
        }

        followersList.clearList();

        for (String email : userData.getFollowers()) {

            boolean isFollowing = false;
            // Linear search of the current user's following list for each follower, so the work is
            // the product of the two list sizes.
            for (String myFollowing : game.userData.getFollowing()) {
                if (myFollowing.equals(email)) {
                    isFollowing = true;
                    break;
                }
            }

            // The current user's own entry uses the locally stored profile photo, the default one
            // while none was saved. A stored photo is loaded as a new texture on every call, and
            // all of them are released only in dispose().
            if (email.equals(game.userData.getEmail())) {
                // The current user's own entry goes in through addAnonymous, so it gets no follow
                // state in the list.
                UserCard userCard = new UserCard(atlas, game.usernamesCache.findName(email), ownPhoto());
                followersList.addAnonymous(userCard);

            } else {
                UserCard userCard = new UserCard(atlas, isFollowing, game.usernamesCache.findName(email));
                followersList.addUser(userCard, game.usernamesCache.findName(email), email, isFollowing);
            }

        }

        // The closing row counts anonymous followers with one of the ten drawables
        // default_profile_0 to default_profile_9, picked at random on each call.
        Random random = new Random();
        UserCard userCard = new UserCard(atlas, "+" + userData.getAnonymousFollowers() + " " + game.textBundle.get("menu_anonymous"), atlas.getDrawable("default_profile_" + random.nextInt(10)));
        followersList.addAnonymous(userCard);

        // The counter adds the named and anonymous followers: 3 named and 5 anonymous show 8.
        tabbedBar.updateCounter(2, userData.getFollowers().size() + userData.getAnonymousFollowers());
    }

    /**
     * Refills the following list of the profile owner in the same way as updateFollowers, and also
     * fades the table in again.
     */
    public void updateFollowing() {
        System.out.println("updateProgress following list");

        followingList.clearList();
        // The table is made transparent at once and the fade below then brings it back over 0.2
        // seconds, so the rebuilt rows appear without a jump.
        followingTable.addAction(Actions.alpha(0));

        for (String email : userData.getFollowing()) {
            boolean isFollowing = false;
            for (String myFollowing : game.userData.getFollowing()) {
                if (myFollowing.equals(email)) {
                    isFollowing = true;
                    break;
                }
            }

            // Two fixed identifiers get a fixed display name and a dedicated atlas image instead
            // of a name from the cache.
            if (email.equals("support@studio.example") || email.equals("zalmetec")) {
                UserCard customProjectile = new UserCard(atlas, isFollowing, "ZalmeTec");
                customProjectile.updateImage(atlas.getDrawable("zalmetec"));
                followingList.addUser(customProjectile, "ZalmeTec", email, isFollowing);

            } else if (email.equals(game.userData.getEmail())) {
                UserCard userCard = new UserCard(atlas, game.usernamesCache.findName(email), ownPhoto());
                followingList.addAnonymous(userCard);

            } else {
                UserCard userCard = new UserCard(atlas, isFollowing, game.usernamesCache.findName(email));
                followingList.addUser(userCard, game.usernamesCache.findName(email), email, isFollowing);
            }
        }

        followingTable.addAction(Actions.fadeIn(0.2f));

        // Unlike the followers counter, this one counts only the entries in the list.
        tabbedBar.updateCounter(3, userData.getFollowing().size());
    }

    /**
     * Releases the photo textures that ownPhoto() created; drawables built from them must not be
     * drawn afterwards.
     */
    public void dispose() {
        for (Texture texture : disposableTextures) {
            texture.dispose();
        }
    }

    /**
     * Unfollow confirmation for another user: on confirm it updates the remote store, the local
     * data and achievements, with no event log entry. Unlike the callback's dialog it is displayed
     * through dialogPopUp.show() and logs nothing.
     */
    private void makeDialog(String userName, final String userID, int index) {

        final DialogPopUp dialogPopUp = new DialogPopUp(game, atlas, game.textBundle.get("menu_unfollow_title"), game.textBundle.format("menu_unfollow_text", userName), new DialogPopUp.Callback() {
            @Override
            public void onAction() {
                game.firestoreInterface.updateFollowing(game.userData.getEmail(), userID, false);
                game.userData.updateFollowing(userID, false);
                game.achievementManager.incrementFollowingAchievements(false);
            }

            @Override
            public void onCancel() {

            }
        });

        Window window = dialogPopUp.getWindow();
        window.setPosition(540 - window.getWidth() / 2, Params.SCREEN_HEIGHT / 2 - window.getHeight() / 2);

        game.stage.addActor(dialogPopUp.stageBackground);
        game.stage.addActor(window);

        dialogPopUp.show();

        game.sfxManager.popup();

        // Same two-step back button handling as the other dialogs: close the dialog first, then
        // close this view on the next press.
        game.backButtonAction = new Runnable() {
            @Override
            public void run() {
                dialogPopUp.close();
                game.backButtonAction = new Runnable() {
                    @Override
                    public void run() {
                        close();
                        dispose();
                        game.topBar.setStatusBar(6);
                        game.backButtonAction = null;
                    }
                };
            }
        };
    }

    /**
     * Grows the window from the half size and zero alpha set in build() to full size and opacity
     * over 0.3 seconds.
     */
    public void show() {
        window.addAction(Actions.parallel(
                Actions.fadeIn(0.3f),
                Actions.scaleTo(1.0f, 1.0f, 0.3f, Interpolation.exp5Out)

        ));
    }

    /**
     * Runs once: later calls return at the guard. The window shrinks to half size and fades out
     * over 0.3 seconds, and only then is removed from its parent.
     */
    public void close() {
        if (CLOSED) {
            return;
        }

        CLOSED = true;

        window.addAction(Actions.sequence(
                Actions.parallel(
                        Actions.fadeOut(0.3f),
                        Actions.scaleTo(0.5f, 0.5f, 0.3f, Interpolation.exp5In)
                ),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Removal is skipped if the window has already been detached from its
                        // parent.
                        if (window.getParent() != null) {
                            window.getParent().removeActor(window);
                        }
                    }
                })
        ));
    }

    /**
     * The current user's photo: the local profile_photo.png, or the default one while none was saved.
     */
    private Drawable ownPhoto() {
        if (!Gdx.files.local("profile_photo.png").exists()) return atlas.getDrawable("profile_photo");
        // A new texture is read from local storage on every call, so each returned drawable has
        // its own texture.
        Texture texture = new Texture(Gdx.files.local("profile_photo.png"));
        disposableTextures.add(texture);
        // The sprite covers the whole texture, so the drawable has the image's own pixel size.
        return new SpriteDrawable(new Sprite(texture));
    }
}
