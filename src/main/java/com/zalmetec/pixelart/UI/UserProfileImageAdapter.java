/*
 * Shows a user's gallery as a two-column grid of GalleryImageCard actors below a header cell.
 * setList must be called before either build overload. The first build turns each ImageInfo into a
 * card and adds the cards, and later build calls do nothing. filter rebuilds the grid from those
 * same cards to show a subset. Each card gets listeners that scale it on press and open the image
 * behind a lock shared by every card. They also show an info popup filled from Firestore, or
 * toggle a like and update the counters.
 */
package com.zalmetec.pixelart.UI;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.async.AsyncExecutor;
import com.zalmetec.pixelart.PixelArtGame;
import com.zalmetec.pixelart.data.ImageInfo;
import com.zalmetec.pixelart.listener.DownloadListener;
import com.zalmetec.pixelart.listener.FirestoreListener;
import com.zalmetec.pixelart.popups.InfoPopup;
import com.zalmetec.pixelart.utils.GameLoadManager;

import java.util.ArrayList;
import java.util.Map;

public class UserProfileImageAdapter extends Table {

    private Table galleryContainer;
    private ArrayList<ImageInfo> galleryList;

    /**
     * Values accepted by filter; any other value leaves the grid with only the header.
     */
    private final int ALL = 0, FINISHED = 1, PENDING = 2, LIKED = 3;
    /**
     * Counts the cards placed so far so that a new table row starts after every second card.
     */
    private int addedCounter = 0;
    private int lastUpdateSize = 0;

    /**
     * Cards shown by the last filter call; cleared and refilled on each call.
     */
    private ArrayList<GalleryImageCard> filteredList = new ArrayList<>();
    /**
     * Every card built by build, in the order of galleryList; filter always selects from this
     * list.
     */
    private ArrayList<GalleryImageCard> cardList = new ArrayList<>();

    /**
     * A single-thread executor passed to every card, so their background work runs one task at a
     * time.
     */
    private AsyncExecutor executor = new AsyncExecutor(1);
    private ArrayList<Texture> disposableTextures = new ArrayList<>();

    /**
     * Makes build run only once per adapter; a new list given later through setList is not built.
     */
    private boolean init = false;

    Skin atlas;
    /**
     * Shared by all cards; while true, clicks on any card's image are ignored, so only one image
     * opens at a time.
     */
    private boolean PANE_LOCK = false;
    private final PixelArtGame game;

    public UserProfileImageAdapter(Skin atlas, PixelArtGame game){
        this.atlas = atlas;
        this.game = game;
    }

    public void setList(ArrayList<ImageInfo> galleryList){
        this.galleryList = galleryList;
    }

    public void build(){
        if(init) return;
        init = true;

        clear();
        // The 1050 width equals two card cells: (495 + 15 + 15) × 2. This keeps the header as wide
        // as the grid below it.
        add().colspan(2).width(1050);
        row();

        cardList.clear();
        addedCounter = 0;
        System.out.println("building with "+galleryList.size());
        for(ImageInfo info : galleryList){
            cardList.add(buildCard(info));
        }

        // Cards are placed in reverse list order. For three cards, indices 2 and 1 fill the first
        // row and index 0 starts the second.
        for(int i = cardList.size()-1; i >= 0; i--){
            System.out.println("...add");
            add(cardList.get(i)).size(495f, 495f).left().pad(15);
            addedCounter++;
            if(addedCounter % 2 == 0) row();
        }
    }

    public void build(Table galleryContainer){
        // Stored before the init check, so a later call updates the header that filter re-adds
        // even when the grid is already built.
        this.galleryContainer = galleryContainer;
        if(init) return;
        init = true;

        clear();
        add(galleryContainer).colspan(2).width(1050);
        row();

        cardList.clear();
        addedCounter = 0;
        System.out.println("building with "+galleryList.size());
        for(ImageInfo info : galleryList){
            cardList.add(buildCard(info));
        }

        for(int i = cardList.size()-1; i >= 0; i--){
            System.out.println("...add");
            add(cardList.get(i)).size(495f, 495f).left().pad(15);
            addedCounter++;
            if(addedCounter % 2 == 0) row();
        }
    }

    /**
     * Rebuilds the table from cardList in forward order, unlike build. It re-adds the header from
     * galleryContainer, which only build(Table) sets.
     */
    public void filter(int filter){
        filteredList.clear();
        clear();
        add(galleryContainer).colspan(2).width(1050);
        row();

        addedCounter = 0;
        for(int i = 0; i < cardList.size(); i++){
            GalleryImageCard card = cardList.get(i);
            switch (filter){
                case ALL:
                    filteredList.add(card);
                    break;
                case FINISHED:
                    if(card.isFinished()) filteredList.add(card);
                    break;
                case PENDING:
                    if(!card.isFinished()) filteredList.add(card);
                    break;
                case LIKED:
                    if(card.isLiked()) filteredList.add(card);
                    break;
            }
        }

        for(int i = 0; i < filteredList.size(); i++){
            // Unlike build, cells here expand horizontally so the two columns share the spare
            // width.
            add(filteredList.get(i)).size(495f, 495f).expand(true, false).left().pad(15);
            addedCounter++;
            if(addedCounter % 2 == 0) row();
        }
        // Lays out the table at once so the new grid has positions right away, not only at the
        // next frame.
        layout();
    }

    public void onUpdate(){

    }

    private GalleryImageCard buildCard(ImageInfo imageInfo){
        boolean finished = imageInfo.isFinished();
        boolean liked = imageInfo.isLiked();
        return new GalleryImageCard(game, atlas,
                imageInfo.getFile(), null,
                null, imageInfo.getLikes(),
                imageInfo.getAuthor(),
                imageInfo.getPixels(),
                finished, liked, executor){
            // Adds all interaction to the card's imageStack, info and like actors after the card
            // has been built.
            public void putListener(){
                imageStack.addListener(new ClickListener(){
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        // Scaling around the center makes the card shrink to 90% in place.
                        // Returning super.touchDown keeps ClickListener tracking the press so
                        // clicked can fire.
                        setOrigin(Align.center);
                        ScaleToAction scaleTo = Actions.scaleTo(0.9f, 0.9f, 0.1f);
                        addAction(scaleTo);
                        return super.touchDown(event, x, y, pointer, button);
                    }

                    @Override
                    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                        ScaleToAction scaleTo = Actions.scaleTo(1f, 1f, 0.1f);
                        addAction(scaleTo);
                        super.touchUp(event, x, y, pointer, button);
                    }

                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Check and set the shared lock before anything else, so a second tap on
                        // any card during the open is dropped.
                        if(UserProfileImageAdapter.this.PANE_LOCK) return;
                        UserProfileImageAdapter.this.PANE_LOCK = true;

                        setOrigin(Align.center);
                        ParallelAction parallelAction = Actions.parallel(
                                Actions.scaleTo(1f, 1f, 0.1f),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Image touches stay disabled for 0.5 seconds. The delayed
                                        // sequence then turns them back on and clears the shared
                                        // lock, which only this action resets.
                                        imageStack.setTouchable(Touchable.disabled);
                                        imageStack.addAction(Actions.sequence(Actions.delay(0.5f),
                                                Actions.touchable(Touchable.enabled),
                                                Actions.run(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        UserProfileImageAdapter.this.PANE_LOCK = false;
                                                    }
                                                })));

                                        game.eventLogger.setImageSource("user_profile");
                                        // Hands the image info and the imagecache/ folder to a
                                        // GameLoadManager; the event source above is set first.
                                        GameLoadManager gameLoadManager = new GameLoadManager(game, imageInfo, "imagecache/");
                                    }
                                })
                        );
                        addAction(parallelAction);
                    }
                });

                info.addListener(new ClickListener(){
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // The popup is built at once from data the card already has, including
                        // whether the user follows the author. Firestore data fills it in later.
                        final InfoPopup popup = new InfoPopup(game, atlas, getPixels(), getColors(), getAuthor_id(), game.userData.isFollowingTo(getAuthor_id()));

                        FirestoreListener firestoreListener = new FirestoreListener() {
                            @Override
                            public void onInfoReceived(Map data) {
                                // The callback may come after the popup is shown; null data leaves
                                // the popup as first built.
                                if(data == null) return;

                                String authorName = game.usernamesCache.findName((String) data.get("author"));

                                // These two author ids get a fixed studio name and no photo. Other
                                // authors' photos are downloaded first and the popup updates only
                                // when the download completes.
                                if (getAuthor_id().equals("support@studio.example") || getAuthor_id().equals("zalmetec")) {
                                    // The likes value must be an Integer in the map, or the cast
                                    // throws.
                                    popup.updateData("Pixel Studio", ((Integer) data.get("likes")).intValue(), null);
                                }else {
                                    game.fileHelper.getProfilePhoto((String)data.get("author"), new DownloadListener() {
                                        @Override
                                        public void onDownloadCompleted(Texture texture) {
                                            popup.updateData(game.usernamesCache.findName((String) data.get("author")), ((Integer)data.get("likes")).intValue(), texture);
                                        }

                                        @Override
                                        public void onDownloadError() {
                                            System.out.println("ERROR BUILDING CARD!");
                                        }
                                    });
                                }
                            }
                        };
                        game.firestoreInterface.getImageInfo(getFile(), firestoreListener);

                        Window info = popup.getWindow();
                        // Centers the window in the HUD viewport: with a 1080-wide viewport and a
                        // 900-wide window, x is 540 − 450 = 90.
                        info.setPosition(game.hudCamera.viewportWidth/2f - info.getWidth()/2f,
                                game.hudCamera.viewportHeight/2f - info.getHeight()/2f);

                        // The background goes on the stage before the window so that it is drawn
                        // beneath it.
                        game.stage.addActor(popup.stageBackground);
                        game.stage.addActor(info);

                        popup.stageBackground.addAction(Actions.fadeIn(0.2f));
                        info.addAction(Actions.fadeIn(0.2f));

                        game.sfxManager.popup();
                    }
                });

                like.addListener(new ClickListener(){
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // By the time this runs, the button has already toggled its checked state.
                        // Flipping it back undoes a tap made during the 0.5-second lock.
                        if(likeButtonLocked) {
                            like.setChecked(!like.isChecked());
                            return;
                        }

                        like.setOrigin(Align.center);
                        if(like.isChecked()) {
                            like.addAction(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 0.1f), Actions.scaleTo(1f, 1f, 0.1f)));
                        }

                        // The checked state after the tap is the new like state. It drives the
                        // stored ImageInfo, the remote counter and the session count, so they move
                        // together.
                        imageInfo.setLiked(like.isChecked());

                        // The remote like counter is updated only when a Firestore interface
                        // exists; the local updates below run either way.
                        if(game.firestoreInterface != null){
                            game.firestoreInterface.updateLikeCounter(getFile(), like.isChecked());
                        }

                        game.userProgressManager.updateProgress();

                        if(like.isChecked()){
                            // likes_given moves by one in each direction, and the session is
                            // marked for saving in both branches.
                            game.sessionData.likes_given++;
                            game.REQUEST_SAVE_SESSION = true;
                            game.sfxManager.liked();
                            game.eventLogger.like(getFile());
                        }else {
                            game.sessionData.likes_given--;
                            game.REQUEST_SAVE_SESSION = true;
                            game.eventLogger.dislike(getFile());
                        }

                        // Locks the like button for 0.5 seconds after each accepted tap, which
                        // limits how fast likes can be toggled.
                        like.addAction(Actions.sequence(
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        likeButtonLocked = true;
                                    }
                                }),
                                Actions.delay(0.5f),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        likeButtonLocked = false;
                                    }
                                })));
                    }
                });
            }
        };
    }

    /**
     * Counts all built cards, not the ones the current filter shows.
     */
    public int getCounter() {
        return cardList.size();
    }
}
