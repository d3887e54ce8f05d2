/*
 * Lays out the user's saved progress images as a two-column grid of cards beneath a full-width
 * container view, and wires each card's taps to opening the image, an info popup, liking, removal
 * and reset. build reads the progress list from the game's progress manager and reuses any card
 * from the previous build whose file matches. build must run before filter, getCounter or the
 * fades, since those work only on the cards it stored in cardList. filter lays out those same
 * cards again without rebuilding them. All cards share one single-thread executor and the
 * PANE_LOCK flag, so only one card open can be in flight across the grid, and the remove and reset
 * actions end by calling onUpdate.
 */
package com.zalmetec.pixelart.UI;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.async.AsyncExecutor;
import com.zalmetec.pixelart.PixelArtGame;
import com.zalmetec.pixelart.data.ImageInfo;
import com.zalmetec.pixelart.listener.Callback;
import com.zalmetec.pixelart.listener.FirestoreListener;
import com.zalmetec.pixelart.popups.InfoPopup;
import com.zalmetec.pixelart.utils.GameLoadManager;
import com.zalmetec.pixelart.views.UserProfileView;

import java.util.ArrayList;
import java.util.Map;

public class ProfileImageAdapter extends Table{

    private ScreenView galleryContainer;

    /**
     * Filter codes accepted by filter; any other value matches no card, leaving only the container
     * row.
     */
    private final int ALL           = 0;
    private final int FINISHED      = 1;
    private final int PENDING       = 2;
    private final int LIKED         = 3;
    /**
     * Count of cards placed in the current layout pass; every even count ends a row, which is what
     * gives two cards per row.
     */
    private int addedCounter        = 0;

    /**
     * Cards matching the last filter call, rebuilt from cardList on each call.
     */
    private ArrayList<GalleryImageCard> filteredList = new ArrayList<>();
    /**
     * Cards made by the last build, in progress-list order; getCounter and the fades act on this
     * list whatever filter is shown.
     */
    private ArrayList<GalleryImageCard> cardList     = new ArrayList<>();
    private ArrayList<GalleryImageCard> tempList     = new ArrayList<>();    //previous cards, kept to be re-used on rebuild

    /**
     * Single worker thread handed to every card built here, so any tasks the cards submit to it
     * run one at a time.
     */
    private AsyncExecutor executor = new AsyncExecutor(1);

    /**
     * Pane lock prevents opening another image while a card click is being handled.
     * */
    private boolean PANE_LOCK = false;

    Skin atlas;
    private PixelArtGame game;
    private Table table;

    public ProfileImageAdapter(Skin atlas, PixelArtGame game, Table table) {
        this.atlas = atlas;
        this.game = game;
        this.table = table;
    }

    /**
     * Rebuilds the grid from the current progress list. Cards from the last build are moved to
     * tempList so buildCard can hand back a matching one instead of creating a new one, and
     * whatever is left in tempList afterwards is dropped.
     */
    public void build(final ScreenView galleryContainer) {
        this.galleryContainer = galleryContainer;

        System.out.println("building ...");

        // Reset here so a lock left set by an earlier open cannot block taps on the rebuilt grid.
        PANE_LOCK = false;

        // Removes all cells, the container included, so the container is added again as the first
        // row.
        clear();

        // The container spans both card columns at a fixed 1020 width.
        add(galleryContainer).colspan(2).width(1020f);
        row();

        // Must come before cardList.clear(), or the previous cards would be lost and buildCard
        // would always create new ones.
        tempList.addAll(cardList);
        cardList.clear();

        addedCounter = 0;

        for (ImageInfo imageInfo : game.userProgressManager.getProgress()) {

            final GalleryImageCard card = buildCard(imageInfo);

            // Set on every card built in this pass, reused ones included, bound to this pass's
            // imageInfo.
            card.setOnErrorCallback(new Callback() {
                @Override
                public void onError() {

                    /*
                     * Loading errors are counted per image; after 3 errors the image is removed from the gallery.
                     * The flag isOfflineMode is used to detect if we are in local mode.
                     * */

                    if( game.adapter != null && !game.adapter.isOfflineMode() ){

                        // Errors are counted only when an adapter exists and is not in offline
                        // mode, so offline failures leave the count unchanged. The count lives on
                        // imageInfo, and the game's progress-save request flag is raised so it
                        // gets stored.
                        imageInfo.errorLoadingCounter++;

                        game.REQUEST_SAVE_PROGRESS = true;

                        System.out.println("error ("+imageInfo.errorLoadingCounter+") on image");

                        // With >= the image is dropped on the third counted error: counts 1 and 2
                        // only log, count 3 removes it from the gallery. When a session is active,
                        // the removal is also sent to Firestore with a null author and all flags
                        // false.
                        if( imageInfo.errorLoadingCounter >= 3 ){

                            game.userProgressManager.removeFromGallery(imageInfo.getFile());

                            if( game.firestoreInterface != null && game.userData.activeSession ){
                                game.firestoreInterface.updateUserGallery(game.userData.getEmail(), imageInfo.getFile(),null, false, false, false);
                            }

                        }
                    }

                }
            });

            // Each card cell is 495 square with 15 padding, left-aligned in a column that grows
            // horizontally.
            add(card).size(495f, 495f).expand(true, false).left().pad(15f);

            addedCounter++;
            // Counter 1 leaves the card in the current row, 2 closes the row, 3 starts the next
            // one; an odd total leaves the last row with a single card.
            if ((addedCounter % 2) == 0) {
                row();
            }

            cardList.add(card);
        }

        /*
         * drop the remaining unused cards (delete references to help the GC).
         * */
        tempList.clear();

    }

    /**
     * Lays out again the cards from the last build that match filterType, without rebuilding or
     * reloading them. Cards are walked from last to first, so with filter ALL and progress files
     * A, B, C the grid shows C, B, A.
     */
    public void filter( int filterType ){

        System.out.println("filter ...");

        filteredList.clear();
        clear();

        add(galleryContainer).colspan(2).width(1020f);
        row();

        addedCounter = 0;

        for(int i=cardList.size()-1; i>=0; i-- ){
            GalleryImageCard card = cardList.get(i);

            switch (filterType){
                case ALL:       filteredList.add(card);                                        break;
                case FINISHED:  if(card.isFinished())     filteredList.add(card);              break;
                case PENDING:   if(card.isFinished()==false)  filteredList.add(card);          break;
                case LIKED:     if(card.isLiked())        filteredList.add(card);              break;
            }

        }

        // Same two-per-row placement as build, so a filtered list of 3 gives rows of 2 and 1.
        for(int i=0; i<filteredList.size(); i++ ){
            add( filteredList.get(i) ).size(495f, 495f).expand(true, false).left().pad(15f);
            addedCounter++;
            if ((addedCounter % 2) == 0) {
                row();
            }
        }

    }

    /**
     * Returns the previous card for the same file, refreshed with imageInfo, or else a new card
     * whose putListener wires its image and buttons to imageInfo.
     */
    private GalleryImageCard buildCard( final ImageInfo imageInfo ){

        for(GalleryImageCard card : tempList ){
            if( card.getFile().equals(imageInfo.getFile()) ){
                card.updateImageCard(imageInfo);
                return card;
            }
        }

        return new GalleryImageCard( game, atlas, imageInfo, executor ){

            @Override
            public void putListener() {

                /*
                    Handles the card events (open, info, like, remove, reset) using the imageInfo object and the buttons of the image card.
                * */

                imageStack.addListener( new ClickListener(){

                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        // Origin 1 is center alignment, so a press shrinks the card to 90% around
                        // its middle over 0.1 s, and touchUp scales it back.
                        setOrigin(1);
                        ScaleToAction action    = Actions.scaleTo(0.9f, .9f, 0.1f);
                        addAction(action);

                        return super.touchDown(event, x, y, pointer, button);
                    }

                    @Override
                    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                        ScaleToAction action    = Actions.scaleTo(1f, 1f, 0.1f);
                        addAction(action);
                        super.touchUp(event, x, y, pointer, button);

                    }

                    @Override
                    public void clicked(InputEvent event, float x, float y) {

                        // The lock is shared by all cards of this adapter, so a tap on any card is
                        // ignored until the delayed action below clears it or the next build
                        // resets it.
                        if( PANE_LOCK ){
                            return;
                        }

                        PANE_LOCK = true;

                        setOrigin(1);

                        // Scaling back to full size and starting the load run in parallel, so
                        // loading does not wait for the animation.
                        ParallelAction action    = Actions.parallel( Actions.scaleTo(1f, 1f, 0.1f),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {

                                        /*
                                         * Calling setTouchable(Touchable.disabled) prevents multiple touches on the image card.
                                         * Touch input and the pane lock are restored after a short delay.
                                         *
                                         * */

                                        imageStack.setTouchable( Touchable.disabled );    //fix multiple touch.

                                        // After 0.5 s touch on the image is re-enabled and the
                                        // shared lock cleared, in that order.
                                        imageStack.addAction( Actions.sequence(
                                                Actions.delay(0.5f),
                                                Actions.touchable(Touchable.enabled),
                                                Actions.run(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        PANE_LOCK = false;
                                                    }
                                                })));

                                        // The manager is created only for its constructor's work;
                                        // no reference is kept. It is given the imagecache/ path
                                        // prefix.
                                        new GameLoadManager(game, imageInfo, "imagecache/" );
                                        // Records menu as the image source for the event logger.
                                        game.eventLogger.setImageSource("menu");
                                    }
                                }));
                        addAction( action );
                    }
                });

                info.addListener( new ClickListener(){

                    @Override
                    public void clicked(InputEvent event, float x, float y) {

                        final InfoPopup popup = new InfoPopup(game, atlas, getPixels(), getColors(), getLikes(), getAuthor_id(), game.userData.isFollowingTo( getAuthor_id() ) );

                        // A like count of zero is treated as not yet known and is fetched from
                        // Firestore; the reply updates imageInfo, the open popup and the card. The
                        // cast throws ClassCastException if the map's likes value is not an
                        // Integer.
                        if( imageInfo.getLikes() == 0 && game.firestoreInterface != null ){
                            game.firestoreInterface.getImageInfo(getFile(), new FirestoreListener() {

                                @Override
                                public void onInfoReceived(Map map) {

                                    imageInfo.setLikes( (Integer) map.get("likes") );

                                    popup.updateData( imageInfo.getLikes() );
                                    setLikes( imageInfo.getLikes() );
                                }

                            });
                        }

                        // Only images by someone other than the signed-in email turn the popup
                        // into a link to the author's profile; the user's own images get no such
                        // listener.
                        if( !imageInfo.getAuthor().equals( game.userData.getEmail() ) ){

                            popup.addListener( new ClickListener(){
                                @Override
                                public void clicked(InputEvent event, float x, float y) {
                                    popup.close();

                                    final UserProfileView profileView = new UserProfileView(game, atlas, getAuthor_id(), popup.following);
                                    final Window profileWindow  = profileView.getWindow();

                                    game.stage.addActor( profileWindow );

                                    profileView.show();

                                    // Status bar 5 is shown while the profile view is open; the
                                    // back button restores 6 and then closes and disposes the
                                    // view.
                                    game.topBar.setStatusBar(5);

                                    game.topBar.backButton.addListener( new ClickListener(){
                                        @Override
                                        public void clicked(InputEvent event, float x, float y) {
                                            game.topBar.setStatusBar( 6 );
                                            profileView.close();
                                            profileView.dispose();
                                        }
                                    });

                                    game.topBar.putBackActions();
                                }
                            });

                        }

                        Window window   = popup.getWindow();
                        // Centers the window on the HUD camera, e.g. a 1080-wide viewport and a
                        // 900-wide window give x = 540 - 450 = 90.
                        window.setPosition((game.hudCamera.viewportWidth/2)-(window.getWidth()/2), (game.hudCamera.viewportHeight/2)-(window.getHeight()/2));

                        game.stage.addActor( popup.stageBackground );
                        game.stage.addActor( window );

                        // Keeps the window drawn just above the dimming background whenever it is
                        // touched.
                        window.addListener(new ClickListener(){
                            @Override
                            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                                window.setZIndex( popup.stageBackground.getZIndex()+1 );
                                return super.touchDown(event, x, y, pointer, button);
                            }
                        });

                        // Background and window fade in together over 0.2 s.
                        popup.stageBackground.addAction(Actions.fadeIn(0.2f));
                        window.addAction(Actions.fadeIn(0.2f));

                        game.sfxManager.popup();
                    }
                });

                like.addListener( new ClickListener(){

                    @Override
                    public void clicked(InputEvent event, float x, float y) {

                        // While the lock is held, the button's toggle is flipped back, so a tap
                        // within 0.5 s of the last one leaves the like state as it was.
                        if( likeButtonLocked){
                            like.setChecked(!like.isChecked());
                            return;
                        }

                        like.setOrigin(1);

                        // Only a new like gets the pop to 1.2 and back.
                        if( like.isChecked() ) {
                            like.addAction(Actions.sequence(
                                    Actions.scaleTo(1.2f, 1.2f, 0.1f),
                                    Actions.scaleTo(1f, 1f, 0.1f)));
                        }

                        // Both the progress entry and the card take the button's new state before
                        // it is sent to Firestore and progress is updated.
                        imageInfo.setLiked( like.isChecked() );
                        setLiked( like.isChecked() );

                        if( game.firestoreInterface != null ) {
                            game.firestoreInterface.updateLikeCounter(getFile(), like.isChecked());

                        }

                        // update progress when we give a like
                        game.userProgressManager.updateProgress();

                        // The session like count moves by one either way and the session save flag
                        // is raised; only a like plays a sound.
                        if( like.isChecked() )  {  // if liked ...

                            game.sessionData.likes_given++;
                            game.REQUEST_SAVE_SESSION =true;

                            game.sfxManager.liked();
                            game.eventLogger.like(getFile());

                        }
                        else{

                            game.sessionData.likes_given--;
                            game.REQUEST_SAVE_SESSION =true;

                            game.eventLogger.dislike(getFile());

                        }

                        /* delay actor to protect the push button with a temporal lock (likeButtonLocked) */
                        like.addAction( Actions.sequence( Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                likeButtonLocked = true;
                            }
                        }),    Actions.delay(0.5f), Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                likeButtonLocked = false;
                            }
                        })));
                    }
                });

                remove.addListener( new ClickListener(){

                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Shows the confirmation first; the removal itself runs only when its
                        // confirm button is clicked.
                        addRemoveConfirmation();

                        confirmationButton.addListener(new ClickListener(){
                            @Override
                            public void clicked(InputEvent event, float x, float y) {

                                setOrigin(1);
                                // Transform must be on for the scale to zero to shrink the whole
                                // card, since a Table applies scale only when transform is
                                // enabled.
                                setTransform(true);

                                // The gallery entry is removed only after the 0.2 s shrink ends;
                                // then progress is updated and onUpdate lets the owner refresh.
                                addAction(Actions.sequence( Actions.scaleTo(0, 0, 0.2f), Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        game.userProgressManager.removeFromGallery( imageInfo.getFile() );

                                        // Sends the image's author, finished and liked state with
                                        // a final false; reset sends true in the same slot.
                                        if( game.userData.activeSession && game.firestoreInterface != null ) {
                                            game.firestoreInterface.updateUserGallery(game.userData.getEmail(), imageInfo.getFile(), imageInfo.getAuthor(), imageInfo.isFinished(), imageInfo.isLiked(), false);
                                        }

                                        game.userProgressManager.updateProgress();
                                        ProfileImageAdapter.this.onUpdate();
                                    }
                                })));

                            }
                        });
                    }
                });

                reset.addListener( new ClickListener(){

                    @Override
                    public void clicked(InputEvent event, float x, float y) {

                        addResetConfirmation();

                        confirmationButton.addListener( new ClickListener(){
                            @Override
                            public void clicked(InputEvent event, float x, float y) {

                                // Reset clears the finished flag and drops the stored bytes, then
                                // syncs, refreshes and closes the confirmation; the card itself
                                // stays in the grid.
                                imageInfo.setFinished(false);
                                imageInfo.setBytes( null );

                                if( game.userData.activeSession && game.firestoreInterface != null ) {
                                    game.firestoreInterface.updateUserGallery(game.userData.getEmail(), imageInfo.getFile(), imageInfo.getAuthor(), imageInfo.isFinished(), imageInfo.isLiked(), true);
                                }

                                game.userProgressManager.updateProgress();
                                ProfileImageAdapter.this.onUpdate();
                                closeConfirmation();

                            }
                        });
                    }
                });


            }
        };
    }

    /**
     * Empty hook called after a remove or reset; a subclass overrides it to react, for example by
     * rebuilding.
     */
    public void onUpdate(){

    }

    /**
     * Number of cards from the last build, not the number shown by the current filter.
     */
    public int getCounter(){
        return cardList.size();
    }

    /**
     * Fades only the cards; the container row is not faded.
     */
    public void fadeOut(){
        for(GalleryImageCard card : cardList ){
            card.addAction( Actions.fadeOut( 0.1f ) );
        }
    }

    public void fadeIn(){
        for(GalleryImageCard card : cardList ){
            // Clearing actions first keeps a fade-out that is still running from overriding the
            // fade-in; it also cancels any other action on the card, such as a pending scale.
            card.clearActions();
            card.addAction( Actions.fadeIn( 0.1f ) );
        }
    }

}
