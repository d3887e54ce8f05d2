/*
 * Builds and keeps up a four-tab profile screen inside a scene2d table, with tabs for gallery,
 * created images, followers and following. Nothing is built until the first refresh runs build on
 * the render thread. Later refreshes, and most tab clicks, call restorePanel, which lays the table
 * out again as the tab bar over a placeholder cell holding the active tab's scroll pane, then
 * rebuilds each list and its tab counter. Follow and unfollow choices pass through confirmation
 * popups and are written to the user data, the remote store and the achievement counters. Textures
 * created here are tracked so that dispose can free them.
 */
package com.zalmetec.pixelart.views;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.async.AsyncExecutor;
import com.zalmetec.pixelart.PixelArtGame;
import com.zalmetec.pixelart.UI.CreatedImageAdapter;
import com.zalmetec.pixelart.UI.FollowersList;
import com.zalmetec.pixelart.UI.FollowingList;
import com.zalmetec.pixelart.UI.ProfileImageAdapter;
import com.zalmetec.pixelart.UI.ProfilePanel;
import com.zalmetec.pixelart.UI.ScreenView;
import com.zalmetec.pixelart.UI.TabbedBar;
import com.zalmetec.pixelart.UI.TagsBar;
import com.zalmetec.pixelart.UI.Toast;
import com.zalmetec.pixelart.UI.UserCard;
import com.zalmetec.pixelart.listener.BadgeCallback;
import com.zalmetec.pixelart.listener.DownloadListener;
import com.zalmetec.pixelart.popups.DialogPopUp;
import com.zalmetec.pixelart.screens.EditorScreen;
import com.zalmetec.pixelart.utils.Params;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Most fields stay null or empty until build runs. restorePanel checks init and updateVisualScroll
 * checks for null panes so that they can run before then.
 */
public class ProfileView extends ScreenView {
    Skin atlas;

    /**
     * Holds the profile panel and the tags bar. It is handed to galleryAdapter.build each time
     * updateGalleryCollection runs.
     */
    private ScreenView galleryContainer = new ScreenView();
    public ScrollPane galleryScrollPane = null;
    private Table galleryTable = new Table();
    private Table createdTable = new Table();
    private Table followersTable = new Table();
    private Table followingTable = new Table();

    private FollowersList followersList;
    private FollowingList followingList;
    /**
     * The single cell under the tab bar; each tab listener clears it and puts in that tab's pane
     * or container.
     */
    private ScreenView placeholder = new ScreenView();
    private ProfileImageAdapter galleryAdapter;
    private CreatedImageAdapter createdAdapter;
    private TagsBar tagsBar;
    private TabbedBar tabbedBar;
    private Toast toast;
    private EditProfileView editProfileView;

    private PixelArtGame game;
    private final ScreenView followersContainer = new ScreenView();
    private final ScreenView followingContainer = new ScreenView();
    private final ScreenView createdContainer = new ScreenView();

    CreateView createView;
    LoginView createLoginView;
    public ScrollPane createdScrollPane;
    public ScrollPane followersScrollPane;
    public ScrollPane followingScrollPane;

    ArrayList<TabbedBar.Tab> tabsList;

    /**
     * Textures this view creates: the edited profile photo and each downloaded photo of a followed
     * user. dispose frees them.
     */
    ArrayList<Texture> disposableTextures = new ArrayList<>();
    /**
     * Maps a followed user ID to its downloaded photo, so later updateFollowing calls reuse the
     * texture instead of downloading it again. Each value is also in disposableTextures.
     */
    private final HashMap<String, Texture> followingPhotos = new HashMap<>();
    private BadgeCallback badgeCallback;
    public ProfilePanel profilePanel;
    public LoginView loginView;
    Window loginWindow;
    Window editWindow;

    /**
     * Set by the first refresh just before build; restorePanel does nothing while it is false.
     */
    public boolean init = false;
    /**
     * A single-thread executor, so the paged list builds handed to it run one at a time.
     */
    AsyncExecutor executor = new AsyncExecutor(1);
    /**
     * Lets updateFollowers rebuild the followers list only once; restorePanel(true) clears it.
     */
    boolean followersInit = false;

    /**
     * Only stores references; all widgets are created later in build.
     */
    public ProfileView(final PixelArtGame game, Skin atlas, BadgeCallback badgeCallback) {
        this.atlas = atlas;
        this.game = game;
        this.badgeCallback = badgeCallback;
    }

    private void build() {
        System.out.println("building profileView");

        // The toast is added straight to the stage, so it shows over whatever screen is current.
        if (game.userData.APPROVED_IMAGES) {
            Toast toast = new Toast(game.textBundle.get("menu_approvedimages"), atlas, Toast.SOLID);
            game.stage.addActor(toast);
            toast.show();
        }

        tabbedBar = new TabbedBar(atlas);
        tabbedBar.addTab(game.textBundle.get("menu_profile_gallery"), 0);
        tabbedBar.addTab(game.textBundle.get("menu_profile_created"), 0);
        tabbedBar.addTab(game.textBundle.get("menu_profile_followers"), 0);
        tabbedBar.addTab(game.textBundle.get("menu_profile_following"), 0);

        loginView = new LoginView(game, atlas, game.loginManager);

        profilePanel = new ProfilePanel(atlas, game);

        tabbedBar.build();
        tabbedBar.setActiveTab(0);
        // Indexes 0 to 3 follow the addTab order above, and the onUpdate overrides and tab
        // listeners below rely on that.
        tabsList = tabbedBar.getTabsList();
        tagsBar = new TagsBar(atlas);
        tagsBar.setSize(1080, 165);
        // The second argument of each addTag is passed on to TagsBar as given.
        tagsBar.addTag(game.textBundle.get("menu_profile_all"), -1);
        tagsBar.addTag(game.textBundle.get("menu_profile_finished"), 6);
        tagsBar.addTag(game.textBundle.get("menu_profile_pending"), 7);
        tagsBar.addTag(game.textBundle.get("menu_profile_favorite"), 8);
        tagsBar.build();

        ArrayList<TagsBar.Tag> tagsList = tagsBar.getTagsList();
        tagsBar.setActive(0);

        // The anonymous subclass hooks the adapter's update back into this view: it rebuilds the
        // gallery, copies the adapter's counter to tab 0 and scrolls the pane to the top.
        galleryAdapter = new ProfileImageAdapter(atlas, game, galleryTable) {
            @Override
            public void onUpdate() {
                updateGalleryCollection();
                tabsList.get(0).setCounter(galleryAdapter.getCounter());
                galleryScrollPane.setScrollPercentY(0f);
            }
        };

        createdAdapter = new CreatedImageAdapter(atlas, game) {
            @Override
            public void onUpdate() {
                updateCreatedCollection();
                tabsList.get(1).setCounter(createdAdapter.getCounter());
                createdScrollPane.setScrollPercentY(0f);
            }
        };

        // The profile panel and tags bar sit in galleryContainer, apart from the scroll pane, so
        // they are not part of the scrolled content.
        galleryContainer.add(profilePanel).padTop(30).padBottom(30);
        galleryContainer.row();
        galleryContainer.add(tagsBar).padTop(30.0f).padBottom(15.0f);
        galleryScrollPane = new ScrollPane(galleryAdapter);

        followersScrollPane = new ScrollPane(followersTable);
        followingScrollPane = new ScrollPane(followingTable);

        // Picks what the created tab shows: an invitation to create when signed in with no images,
        // the created table when there are images, or an inline login form when signed out.
        // rebuildCreatedView makes the same choice again on every restorePanel.
        if (game.userData.activeSession) {
            if (createdAdapter.getCounter() == 0) {
                createView = new CreateView(atlas, game.textBundle.get("menu_create_title"), game.textBundle.get("menu_create_text"));
                createView.create.addListener(new ClickListener() {

                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        if (!game.userData.activeSession) {
                            // Starts the window transparent at half size, then fades it in over
                            // 0.3 s while scaling to full size with an exp5Out curve.
                            loginWindow.addAction(Actions.parallel(Actions.alpha(0f), Actions.scaleTo(0.5f, 0.5f)));
                            game.stage.addActor(loginWindow);
                            loginWindow.addAction(Actions.parallel(Actions.fadeIn(0.3f), Actions.scaleTo(1f, 1f, 0.3f, Interpolation.exp5Out)));

                        } else {
                            // The stage is cleared before the editor screen takes over, and
                            // dispose then frees this view's textures.
                            game.stage.clear();
                            game.setScreen(new EditorScreen(game));
                            dispose();
                        }
                    }
                });
                createdScrollPane = new ScrollPane(createView);
            } else {
                System.out.println("CREATING ADAPTER WITH " + createdAdapter.getCounter());
                tabbedBar.updateCounter(1, createdAdapter.getCounter());
                createdScrollPane = new ScrollPane(createdTable);
            }
        } else {
            createLoginView = new LoginView(game, atlas, game.loginManager, true);
            createdScrollPane = new ScrollPane(createLoginView);
        }

        for (int i = 0; i<tagsList.size(); i++) {
            // Copied into a final local so each listener keeps its own tag index.
            final int finalI = i;
            tagsList.get(i).addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (tagsBar.ACTIVE_TAG != finalI) {
                        tagsBar.setActive(finalI);
                        // Fades the grid out, waits 0.1 s so the fade can play, then filters,
                        // scrolls to the top and fades back in.
                        galleryAdapter.addAction(Actions.sequence(Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                galleryAdapter.fadeOut();
                            }
                        }), Actions.delay(0.1f), Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                galleryAdapter.filter(tagsBar.ACTIVE_TAG);
                                galleryScrollPane.setScrollY(0);
                                galleryAdapter.fadeIn();
                            }
                        })));
                    } else {
                        // A click on the tag that is already active only sets it active again,
                        // with no filtering or animation.
                        tagsBar.setActive(finalI);
                    }
                }
            });
        }

        followersList = new FollowersList(atlas, new FollowersList.Callback() {
            @Override
            public void update() {
                updateFollowing();
                followingList.buildPaged(game, followingTable, executor);
            }

            @Override
            public void follow(final String userName, final String userID, boolean isChecked, final int cardIndex) {
                // isChecked false means the follow button was just unchecked, so the unfollow has
                // to be confirmed first.
                if (!isChecked) {
                    final DialogPopUp popUp = new DialogPopUp( game,  atlas, game.textBundle.get("menu_unfollow_title"), game.textBundle.format("menu_unfollow_text", userName), new DialogPopUp.Callback() {
                        @Override
                        public void onAction() {
                            // Keeps the button unchecked and then writes the unfollow everywhere:
                            // remote store, local user data, achievements and event log.
                            followersList.usersList.get(cardIndex).followButton.setChecked(false);
                            game.firestoreInterface.updateFollowing(game.userData.getEmail(), userID, false);
                            game.userData.updateFollowing(userID, false);
                            game.achievementManager.incrementFollowingAchievements(false);
                            game.eventLogger.newUnfollower(userName);
                            updateFollowing();
                        }

                        @Override
                        public void onCancel() {
                            // Cancelling rechecks the button and rebuilds the page, though
                            // updateFollowers returns at once while followersInit is set.
                            followersList.usersList.get(cardIndex).followButton.setChecked(true);
                            updateFollowers();
                            followersList.buildPaged(game, followersTable, executor);
                        }
                    });
                    Window window = popUp.getWindow();
                    // Centres the window on a 1080-wide layout; a window 600 wide, for example, is
                    // placed at x = 540 − 300 = 240.
                    window.setPosition(540f-window.getWidth()/2f, Params.SCREEN_HEIGHT/2-window.getHeight()/2f);
                    popUp.stageBackground.addAction(Actions.fadeIn(0.2f));
                    game.stage.addActor(popUp.stageBackground);
                    game.stage.addActor(window);
                    popUp.show();
                    game.sfxManager.popup();
                    // While the popup is open the back button closes it, and the action then
                    // clears itself.
                    game.backButtonAction = new Runnable() {
                        @Override
                        public void run() {
                            popUp.close();
                            game.backButtonAction = null;
                        }
                    };
                } else {
                    // Any earlier follow toast is hidden so that toasts do not pile up.
                    if (toast != null) toast.hide();
                    toast = new Toast(game.textBundle.get("menu_followingtoast") + " " + userName, atlas, Toast.SOLID);
                    game.sfxManager.follow();
                    game.stage.addActor(toast);
                    toast.show();
                    game.firestoreInterface.updateFollowing(game.userData.getEmail(), userID, true);
                    game.userData.updateFollowing(userID, true);
                    game.achievementManager.incrementFollowingAchievements(true);
                    game.eventLogger.newFollower(userName);
                    updateFollowing();
                    // The following list is rebuilt at once so the new follow shows there.
                    followingList.buildPaged(game, followingTable, executor);
                }
            }
        });
        // Matches the 1080 width of the tags bar, the same width the followers and following
        // containers get in the tab listeners.
        followersList.setWidth(tagsBar.getWidth());

        followingList = new FollowingList(atlas, new FollowingList.Callback() {
            @Override
            public void update() {
                updateFollowing();
                followingList.buildPaged(game, followingTable, executor);
            }

            @Override
            public void unfollow(String userName, final String userID, final int cardIndex) {
                    makeDialog(userName, userID, cardIndex);
            }
        });
        followingList.setWidth(tagsBar.getWidth());
        // Fills the lists and counters before the first layout. This call also sets followersInit,
        // so later updateFollowers calls return early until a reset.
        updateFollowers();
        updateFollowing();
        updateCreatedCollection();

        // The gallery tab shows the tags bar again and resets it to the first tag.
        tabsList.get(0).addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                tabbedBar.setActiveTab(0);
                tagsBar.setActive(0);
                tagsBar.setVisible(true);
                placeholder.clear();
                placeholder.add(galleryScrollPane);
                // restorePanel rebuilds the table around the placeholder whose content was just
                // set, and it refreshes every list.
                restorePanel(false);
            }
        });

        tabsList.get(1).addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                tabbedBar.setActiveTab(1);
                tagsBar.setVisible(false);
                // The created collection is rebuilt before it is shown, so the tab counter is up
                // to date.
                updateCreatedCollection();

                placeholder.clear();
                placeholder.add(createdScrollPane);
                restorePanel(false);

            }
        });

        tabsList.get(2).addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                tabbedBar.setActiveTab(2);
                // The rebuild only happens if followersInit has been reset since the last build.
                updateFollowers();
                tagsBar.setVisible(false);
                followersList.buildPaged(game, followersTable, executor);
                placeholder.clear();
                placeholder.add(followersContainer).width(1080);
                restorePanel(false);
                // The table is laid out before scrolling because the pane's scroll range is only
                // known after layout; updateVisualScroll then jumps to the top without animating.
                layout();
                followersScrollPane.setScrollPercentY(0f);
                followersScrollPane.updateVisualScroll();
            }
        });

        // Unlike the other tabs, this listener does not call restorePanel; it only swaps the
        // placeholder content and lays out.
        tabsList.get(3).addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                tabbedBar.setActiveTab(3);
                tagsBar.setVisible(false);
                updateFollowing();
                followingList.buildPaged(game, followingTable, executor);
                placeholder.clear();
                placeholder.add(followingContainer).width(1080);
                layout();
                followingScrollPane.setScrollPercentY(0f);
                followingScrollPane.updateVisualScroll();
            }
        });

        // Each list's scroll pane is wrapped in its own container so it can be given a fixed width
        // when placed.
        followersContainer.add(followersScrollPane).top();
        followingContainer.add(followingScrollPane).top();
        placeholder.clear();
        placeholder.add(galleryScrollPane);

        // Logging out removes the session, the local photo, the created and progress preferences
        // and the in-memory progress, then rebuilds every view part from the emptied data.
        editProfileView = new EditProfileView(atlas, game) {
            @Override
            public void onLogout() {
                editProfileView.close();
                game.authInterface.signOut();
                game.fileHelper.deleteLocalProfilePhoto();
                game.userData.onLogout();
                game.achievementManager.onLogout();
                game.userPrefs.remove("created");
                game.userPrefs.flush();
                game.progressPrefs.remove("progress");
                game.progressPrefs.flush();
                game.userProgressManager.getProgress().clear();
                profilePanel.updateLayout(null);
                updateCreatedCollection();
                updateGalleryCollection();
                // updateFollowers returns early here while followersInit is still set; the
                // restorePanel(true) call below clears the flag so the followers list is rebuilt.
                updateFollowers();
                updateFollowing();
                game.topBar.setCurrentPixels(game.userData.getPixels());
                game.topBar.setCurrentCoins(game.userData.getCoins());
                restorePanel(true);

                Gdx.input.setOnscreenKeyboardVisible(false);
                game.topBar.setStatusBar(6);
            }

            @Override
            public void onDataModified() {
                game.userData.setFullName(editProfileView.getName());
                game.userData.setBio(editProfileView.getBio());
                String webUrl = editProfileView.getWeb().replace("http://", "").replace("https://", "");
                game.userData.setWeb(webUrl);
                game.userData.saveData();
                profilePanel.updateLayout(game.userData);
                // A new texture is built from the local photo each time the data is saved, and
                // each one is added to disposableTextures.
                if (Gdx.files.local("profile_photo.png").exists()) {
                    Pixmap pixmap = new Pixmap(Gdx.files.local("profile_photo.png"));
                    Texture texture = new Texture(pixmap);
                    disposableTextures.add(texture);
                    profilePanel.updatePhoto(new SpriteDrawable(new Sprite(texture)));
                    // The Pixmap can be disposed once the Texture has been created from it, since
                    // the texture holds its own copy of the pixels.
                    pixmap.dispose();
                }
                restorePanel(false);
                game.topBar.setStatusBar(6);
            }
        };

        profilePanel.getButton().addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.sfxManager.click();
                if (game.userData.activeSession) {
                    // A null bio or web value is passed as an empty string.
                    editProfileView.setData(game.userData.getFullName(), game.userData.getBio() == null ? "" : game.userData.getBio(), game.userData.getWeb() == null ? "" : game.userData.getWeb());
                    editWindow = editProfileView.getWindow();
                    game.stage.addActor(editWindow);
                    editProfileView.show();
                    game.backButtonAction = new Runnable() {
                        @Override
                        public void run() {
                            editProfileView.close();
                            game.topBar.setStatusBar(6);
                            restorePanel(false);
                            game.backButtonAction = null;
                        }
                    };
                    game.topBar.setNavigationBar(5, 0, 3);
                    // New ok and back listeners are attached to the top bar each time the edit
                    // window opens. Ok saves through onDataModified; back closes without saving.
                    game.topBar.okButton.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            editProfileView.resizePhoto(false);
                            Gdx.input.setOnscreenKeyboardVisible(false);
                            editProfileView.close();
                            restorePanel(false);
                            editProfileView.onDataModified();
                            game.topBar.setStatusBar(6);
                        }
                    });
                    game.topBar.putOkActions();
                    game.topBar.backButton.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            editProfileView.resizePhoto(false);
                            Gdx.input.setOnscreenKeyboardVisible(false);
                            editProfileView.close();
                            restorePanel(false);
                            game.topBar.setStatusBar(6);
                        }
                    });
                    game.topBar.putBackActions();
                } else {
                    // Without a session the button opens the login window instead, and this
                    // assigns the loginWindow field used by the create button's listener.
                    loginWindow = loginView.getLoginWindow();
                    game.stage.addActor(loginWindow);
                    loginView.show();
                }
            }
        });

        // The final restorePanel does work only because refresh sets init before calling build.
        layout();
        restorePanel(false);
    }

    /**
     * Makes the same choice of content as build but swaps the actor inside the existing
     * createdScrollPane, so the placeholder keeps pointing at the same pane.
     */
    private void rebuildCreatedView() {
        if (game.userData.activeSession) {
            if (createdAdapter.getCounter() == 0) {
                createView = new CreateView(atlas, game.textBundle.get("menu_create_title"), game.textBundle.get("menu_create_text"));
                createView.create.addListener(new ClickListener() {

                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        if (!game.userData.activeSession) {
                            loginWindow.addAction(Actions.parallel(Actions.alpha(0f), Actions.scaleTo(0.5f, 0.5f)));
                            game.stage.addActor(loginWindow);
                            loginWindow.addAction(Actions.parallel(Actions.fadeIn(0.3f), Actions.scaleTo(1f, 1f, 0.3f, Interpolation.exp5Out)));

                        } else {
                            game.stage.clear();
                            game.setScreen(new EditorScreen(game));
                            dispose();
                        }
                    }
                });
                createdScrollPane.setActor(createView);
            } else {
                System.out.println("CREATING ADAPTER WITH " + createdAdapter.getCounter());
                tabbedBar.updateCounter(1, createdAdapter.getCounter());
                createdScrollPane.setActor(createdTable);
            }
        } else {
            // The inline login view is created only once and rebuilt on each later call.
            if (createLoginView == null) createLoginView = new LoginView(game, atlas, game.loginManager, true);
            createLoginView.rebuild();
            createdScrollPane.setActor(createLoginView);
        }
    }

    /**
     * Rebuilds this table as the tab bar (1080×140, at the top) over the placeholder, then
     * refreshes every collection and counter. reset = true makes the followers list rebuild.
     */
    public void restorePanel(boolean reset) {
        if (!init) return;
        if (reset) followersInit = false;
        System.out.println("restoring");
        // Clearing removes every earlier cell, so repeated calls do not stack copies of the tab
        // bar.
        clear();
        row();
        add(tabbedBar).size(1080, 140).expand().top();
        row();
        add(placeholder).expand().center();
        galleryScrollPane.setScrollPercentY(0f);
        galleryScrollPane.updateVisualScroll();
        updateCreatedCollection();
        updateFollowers();
        updateFollowing();
        updateGalleryCollection();

        // Runs last so that it sees the counter updateCreatedCollection set just above.
        rebuildCreatedView();
    }

    /**
     * Rebuilds the gallery and always goes back to filter 0 and the first tag, so calling it drops
     * any tag filter that was chosen.
     */
    public void updateGalleryCollection() {
        galleryAdapter.build(galleryContainer);
        galleryAdapter.filter(0);
        tagsBar.setActive(0);
        tabbedBar.updateCounter(0, galleryAdapter.getCounter());
    }

    /**
     * Rebuilds the created grid into createdTable and copies the adapter's counter to tab 1.
     */
    public void updateCreatedCollection() {
        createdAdapter.build(createdTable);
        tabbedBar.updateCounter(1, createdAdapter.getCounter());

    }

    public void updateFollowers() {
        // only rebuilt once until restorePanel(true) resets the flag
        if (followersInit) return;
        // The flag is set before the session check, so a call while signed out also blocks later
        // rebuilds until a reset.
        followersInit = true;
        System.out.println("updating followers");
        if (game.userData.activeSession) {
            // The list is rebuilt only when the total differs from the card count. For example, 3
            // followers plus 2 anonymous gives 5, and nothing is rebuilt if usersList already
            // holds 5 cards.
            if (game.userData.getFollowers().size() + game.userData.getAnonymousFollowers() != followersList.usersList.size()) {
                followersList.clearList();
                for (String userID : game.userData.getFollowers()) {
                    boolean isFollowing = false;
                    // A linear scan of the following list decides the initial state of each card's
                    // follow button.
                    for (String followingId : game.userData.getFollowing()) {
                        if (followingId.equals(userID)) {
                            isFollowing = true;
                            break;
                        }
                    }

                    final UserCard card = new UserCard(atlas, isFollowing, game.usernamesCache.findName(userID));
                    followersList.addUser(card, game.usernamesCache.findName(userID), userID, isFollowing);
                }
                Random random = new Random();
                // The anonymous card's label is "+count" plus the localized word, and its image is
                // a random default_profile_0 to default_profile_9 drawable. It is added whatever
                // the count is.
                UserCard anonymousUsersCard = new UserCard(atlas, "+" + game.userData.getAnonymousFollowers() + " " + game.textBundle.get("menu_anonymous"), atlas.getDrawable("default_profile_" + random.nextInt(10)));
                followersList.addAnonymous(anonymousUsersCard);
                tabbedBar.updateCounter(2, game.userData.getFollowers().size() + game.userData.getAnonymousFollowers());
            }
        } else {
            // When signed out the list is emptied and the followers counter shows 0.
            followersList.clearList();
            tabbedBar.updateCounter(2, 0);
        }
    }

    public void updateFollowing() {
        System.out.println("updateProgress following list");
        // Unlike updateFollowers, this has no guard: each call clears and rebuilds every card.
        followingList.clearList();
        // The table is made transparent at once and faded back in by the action queued in the
        // loop.
        followingTable.addAction(Actions.alpha(0f));
        for (final String userID : game.userData.getFollowing()) {
            // These two IDs get a fixed card with a name and image from the atlas instead of a
            // download.
            if (userID.equals("support@studio.example") || userID.equals("zalmetec")) {
                UserCard zalmetecCard = new UserCard(atlas, "PixelStudio");
                zalmetecCard.updateImage(atlas.getDrawable("zalmetec"));
                followingList.addUser(zalmetecCard, "PixelStudio", userID);
            } else {
                final UserCard userCard = new UserCard(atlas, game.usernamesCache.findName(userID));
                // A cached texture is reused directly; otherwise the photo is downloaded and the
                // card gets it when the download ends.
                Texture cachedPhoto = followingPhotos.get(userID);
                if (cachedPhoto != null) {
                    userCard.updateImage(new SpriteDrawable(new Sprite(cachedPhoto)));
                } else game.fileHelper.getProfilePhoto(userID, new DownloadListener() {
                    @Override
                    public void onDownloadCompleted(Texture photo) {
                        // The name is set again because the name cache may have filled in while
                        // the download ran.
                        userCard.updateName(game.usernamesCache.findName(userID));
                        // If another download for the same user stored a texture first, the new
                        // one is disposed and the stored one is used, so there is only one texture
                        // per user.
                        Texture known = followingPhotos.get(userID);
                        if (known != null) {
                            photo.dispose();
                            photo = known;
                        } else {
                            followingPhotos.put(userID, photo);
                            disposableTextures.add(photo);
                        }
                        userCard.updateImage(new SpriteDrawable(new Sprite(photo)));
                    }
                });
                followingList.addUser(userCard, game.usernamesCache.findName(userID), userID);
            }
            // The fade-in is queued once per followed user, inside the loop, so with no followed
            // users none is queued and the table stays at alpha 0.
            followingTable.addAction(Actions.fadeIn(0.2f));
        }
        // The count includes the two fixed IDs handled above.
        tabbedBar.updateCounter(3, game.userData.getFollowing().size());
    }

    /**
     * Frees the textures collected in disposableTextures. The view stays in use afterwards (the
     * main screen shows it again), so the freed photos are forgotten and downloaded anew.
     */
    public void dispose() {
        for (Texture texture : disposableTextures)
            texture.dispose();
        followingPhotos.clear();

    }

    /**
     * Confirms an unfollow from the following tab. On confirm it removes the card at cardIndex and
     * writes the change to the store, user data and achievements, but it does not call
     * updateFollowing or change the tab counter.
     */
    private void makeDialog(String userName, final String userID, final int cardIndex) {
        final DialogPopUp popUp = new DialogPopUp( game,  atlas, game.textBundle.get("menu_unfollow_title"), game.textBundle.format("menu_unfollow_text", userName), new DialogPopUp.Callback() {
            @Override
            public void onAction() {
                followingList.removeUserCard(cardIndex);
                game.firestoreInterface.updateFollowing(game.userData.getEmail(), userID, false);
                game.userData.updateFollowing(userID, false);
                game.achievementManager.incrementFollowingAchievements(false);
            }

            @Override
            public void onCancel() {

            }
        });
        Window window = popUp.getWindow();
        // Centred on the 1080-wide layout the same way as the followers popup.
        window.setPosition(540f-window.getWidth()/2f, Params.SCREEN_HEIGHT/2-window.getHeight()/2f);
        popUp.stageBackground.addAction(Actions.fadeIn(0.2f));
        game.stage.addActor(popUp.stageBackground);
        game.stage.addActor(window);
        popUp.show();
        game.sfxManager.popup();
        game.backButtonAction = new Runnable() {
            @Override
            public void run() {
                popUp.close();
                game.backButtonAction = null;
            }
        };
    }

    /**
     * Makes each scroll pane show its target position at once; panes not yet built are skipped.
     */
    public void updateVisualScroll() {
        if (galleryScrollPane != null) galleryScrollPane.updateVisualScroll();
        if (createdScrollPane != null) createdScrollPane.updateVisualScroll();
        if (followersScrollPane != null) followersScrollPane.updateVisualScroll();
        if (followingScrollPane != null) followingScrollPane.updateVisualScroll();
    }

    @Override
    public void refresh(final boolean reload) {
        System.out.println("refreshingggg");
        // The work is posted to run on the render thread on the next frame, so refresh may be
        // called from another thread.
        Gdx.app.postRunnable(new Runnable() {

            @Override
            public void run() {

                // init is set before build because build ends with restorePanel(false), which does
                // nothing while init is false. The first call only builds.
                if (!init) {
                    init = true;
                    build();
                    return;
                }

                if (galleryAdapter != null) {
                    updateGalleryCollection();
                    // Touch input is turned back on for the gallery grid after its rebuild.
                    galleryAdapter.setTouchable(Touchable.enabled);
                }

                // Each pane is scrolled to the top and snapped there, so a refresh always starts
                // at the top of every tab.
                if (galleryScrollPane != null) galleryScrollPane.setScrollY(0f);
                if (createdScrollPane != null) createdScrollPane.setScrollY(0f);
                if (followersScrollPane != null) followersScrollPane.setScrollY(0f);
                if (followingScrollPane != null) followingScrollPane.setScrollY(0f);
                updateVisualScroll();
                // reload is passed on as the reset flag, so refresh(true) also rebuilds the
                // followers list.
                restorePanel(reload);
            }
        });
    }
}
