/*
 * Lays out image cards in a two-column scene2d Table, taking them from a remote feed collection
 * and a local collection and skipping images the user has already finished or downloaded. build
 * runs once both collections are set: it merges each entry with the saved progress and creates an
 * ImageCard for each entry that remains. category and filterTag then choose between a main-feed
 * layout of ten-card blocks and filtered lists laid out as plain rows. The layout methods share
 * cursor fields into the card lists, so repeated calls append only cards not yet placed, and
 * resetCounters rewinds them all. When too few cards are ready, requestUpdate asks for more
 * through updateCallback; once the retry limit is reached, the adapter lays out whatever remains.
 * The badge, tags-bar and update callbacks and the loading pane are used without null checks, so
 * they must be set before the collections arrive or filter runs.
 */
package com.zalmetec.pixelart.UI;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.async.AsyncExecutor;
import com.zalmetec.pixelart.PixelArtGame;
import com.zalmetec.pixelart.data.ImageCollection;
import com.zalmetec.pixelart.data.ImageInfo;
import com.zalmetec.pixelart.listener.BadgeCallback;
import com.zalmetec.pixelart.listener.Callback;
import com.zalmetec.pixelart.listener.TagsBarCallback;
import com.zalmetec.pixelart.popups.InfoPopup;
import com.zalmetec.pixelart.utils.GameLoadManager;
import com.zalmetec.pixelart.utils.Params;
import com.zalmetec.pixelart.views.EmptyView;
import com.zalmetec.pixelart.views.UserProfileView;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Each card or grid goes directly into a cell of this table, two cells per row, below a spacer row
 * at the top, with a spinner footer at the bottom while more cards may still load.
 */
public class ImageAdapter extends Table {

    /**
     * feedCollection holds the remote entries and zalmetecCollection the local ones; build needs
     * both to be non-null.
     */
    private ImageCollection feedCollection, zalmetecCollection;

    /**
     * Chooses the layout: ALL (-1) gives the main feed, FOLLOWING (0) gives the followed-authors
     * list, and any other value is compared with each card's getCategory().
     */
    private int category;
    /**
     * Set by filter(); the switches act on RECENTS, POPULAR (more than 50 likes), EASY and HARD,
     * and a tag that matches none of these cases adds no cards.
     */
    public int filterTag;
    /**
     * RECENTS and FOLLOWING are both 0 but do not clash, since RECENTS is only compared with
     * filterTag and FOLLOWING only with category.
     */
    public static final int RECENTS = 0;
    public static final int POPULAR = 1;
    public static final int EASY = 2;
    public static final int HARD = 3;
    public static final int FINISHED = 6;
    public static final int INCOMPLETED = 7;
    public static final int FOLLOWING = 0;
    public static final int LIKED = 8;
    public static final int ALL = -1;

    /**
     * loadingFooter is a spinner created in build(); loadingPane comes in through setLoadingPane,
     * and filter() shows it until buildFilteredList removes it.
     */
    private Image loadingFooter, loadingPane;

    /**
     * filteredList gathers the cards chosen for the current filter across update rounds;
     * feedCardList and zalmetecCardList cache the cards built from the remote and local
     * collections so later layouts reuse them.
     */
    private ArrayList<ImageCard> filteredList = new ArrayList<ImageCard>();
    private ArrayList<ImageCard> feedCardList = new ArrayList<ImageCard>();
    private ArrayList<ImageCard> zalmetecCardList= new ArrayList<ImageCard>();
    private BadgeCallback badgeCallback;
    private Callback paneClickCallback;
    private Callback updateCallback;
    /**
     * Card scales for the grids: small cards are 0.64 × 495 = 316.8 px square and highlighted ones
     * 1.35 × 495 = 668.25 px.
     */
    private float minScale = 0.64f, magScale = 1.35f;
    /**
     * currentDate is fixed when the adapter is constructed, so the new mark is judged against that
     * moment; imageDate is scratch state reused by newImageCard.
     */
    private GregorianCalendar currentDate = new GregorianCalendar(), imageDate = new GregorianCalendar();

    /**
     * A single worker thread, passed to every card this adapter creates.
     */
    private AsyncExecutor executor = new AsyncExecutor(1);;
    /**
     * Public flag; unlockPane() clears it so another card tap can start a load.
     */
    public boolean PANE_LOCK = false;
    /**
     * Counts the cards placed since the table was last cleared. Zero tells the layout methods to
     * clear the table and add the top spacer first, and each even value ends a row.
     */
    private int addedCounter = 0;

    /**
     * How many feedCollection entries have already been turned into cards; updateCollection
     * converts only the entries from this index on.
     */
    private int last_feed_update_size = 0;

    /**
     * main_feed_counter is the next unplaced card in feedCardList for the main feed;
     * local_feed_counter is the next unread entry in zalmetecCollection.
     */
    private int main_feed_counter = 0;
    private int local_feed_counter = 0;

    /**
     * Filter cursors: the next feed card to test, the local cursor bound, and the first
     * filteredList entry not yet placed in the table.
     */
    private int last_feed_filtered = 0;
    private int last_local_filtered = 0;
    private int last_filtered_index = 0;

    /**
     * Counts updates that brought no new feed entries; once it reaches 6, requestUpdate stops
     * asking and marks the limit as reached.
     */
    private int retry_counter = 0;

    /**
     * The side the big card of the next highlight grid takes; it is toggled after each block so
     * the blocks alternate.
     */
    private boolean leftGrid = true;

    Skin atlas;
    private PixelArtGame game;
    private TagsBarCallback tagsBarCallback;
    private EmptyView emptyView;

    /**
     * OFFLINE_MODE is set only by setOfflineMode, after which layouts read only the local
     * collection. init turns true on the first build. UPDATE_LIMIT_REACHED is only ever set to
     * true. added_from_feed and added_from_zalmetec track progress toward a filtered page and
     * survive between update rounds until a page is built.
     */
    public boolean OFFLINE_MODE;
    public boolean init = false;
    private boolean UPDATE_LIMIT_REACHED = false;
    private int added_from_feed = 0;
    private boolean added_from_zalmetec = false;

    /**
     * Only stores the skin and game and stamps currentDate; nothing is laid out until both
     * collections are supplied.
     */
    public ImageAdapter(Skin atlas, PixelArtGame game) {

        this.atlas = atlas;
        this.game = game;
        currentDate.setTime(new Date(System.currentTimeMillis()));

    }

    public void build(){
        // On later calls the cached cards are reused: switching to ALL and filtering by RECENTS
        // rebuilds the main feed from its first card.
        if(init){

            //force to show all items from cache
            setCategory(ALL);
            // filter clears the table and resets the counters again, so the layout setCategory has
            // just made is replaced by this one.
            filter(RECENTS);

            // Badges are announced again for every cached feed card that is still new, since these
            // cards are not recreated here and newImageCard does not run.
            for(ImageCard card:feedCardList){
                if(card.isNew()) badgeCallback.notifyBadge(card.getCategory(), game.userData.isFollowingTo(card.getAuthor_id()));
            }

        }
        else{
            System.out.println("building imageAdapter");

            init = true;
            emptyView = new EmptyView(atlas,
                    game.textBundle.get("menu_empty_title"),
                    game.textBundle.get("menu_empty_text"));

            // The spinner turns -360 degrees every 1.5 s forever; its origin is centred so it
            // rotates in place.
            loadingFooter = new Image(atlas.getDrawable("loading"));
            loadingFooter.setScaling(Scaling.none);

            loadingFooter.addAction(Actions.repeat(RepeatAction.FOREVER,
                    Actions.rotateBy(-360,1.5f)));
            loadingFooter.setOrigin(Align.center);

            feedCardList.clear();
            addedCounter = 0;

            if (feedCollection != null) {
                System.out.println("        feedCollection initial size " + feedCollection.size());
                // Each feed entry first takes the bytes, finished and liked flags of the saved
                // progress entry with the same file; only entries that are neither finished nor
                // downloaded (null bytes) get a card.
                for (int x = 0; x < feedCollection.size(); x++) {
                    ImageInfo info = feedCollection.get(x);

                    //update download state using local data
                    for (ImageInfo localInfo : game.userProgressManager.getProgress()) {
                        if (localInfo.getFile() != null && localInfo.getFile().equals(info.getFile())) {
                            info.setBytes(localInfo.getBytes());
                            info.setFinished(localInfo.isFinished());
                            info.setLiked(localInfo.isLiked());
                            break;
                        }
                    }
                    //if image is not completed
                    if (!info.isFinished() && info.getBytes()==null)
                        feedCardList.add(newImageCard(info));
                }
            }

            // zalmetecCollection must already be set here; the two collection setters call build
            // only once both are present.
            System.out.println("        local feedCollection size " + zalmetecCollection.size());

            if(feedCollection!= null) last_feed_update_size = feedCollection.size();

            System.out.println("::last feed update : "+last_feed_update_size);

            // A tab opened while the feed was loading is laid out as the tab itself does.
            if(category==ALL) mainFeedList();
            else filter(filterTag);


        }
    }

    /**
     * Offline, appends more local cards to the current category tab, placing each straight into
     * the table instead of going through filteredList. Returns at once for FOLLOWING (0).
     */
    public void updateOfflineCollection(){
        if(category==0) return;

        System.out.println("OFFLINE UPDATING");

        // The bound is fixed from the cursor on entry, so at most 12 calls to getNextLocalImage
        // are made, even though one call can skip several finished entries. For example, cursor 20
        // and 25 entries allow 5 calls.
        int limit = Math.min(zalmetecCollection.size(), local_feed_counter+12);
        for(int x=local_feed_counter; x<limit;x++){
            ImageCard card = getNextLocalImage();
            if(card != null){
                // Comparing the cell count before and after the switch shows whether the card
                // passed the filter; addedCounter advances only then, which keeps the row breaks
                // on even counts.
                int cells = getCells().size;
                if(category==-1 || card.getCategory()==category)
                switch (filterTag) {
                    case RECENTS:
                        add(card).size(495).expand(true, false).left().pad(15);
                        break;
                    case POPULAR:
                        if (card.getLikes()>50) add(card).size(495).expand(true, false).left().pad(15);
                        break;
                    case EASY:
                        if (card.isEasy())
                            add(card).size(495).expand(true, false).left().pad(15);
                        break;
                    case HARD:
                        if (!card.isEasy())
                            add(card).size(495).expand(true, false).left().pad(15);
                        break;
                }
                if(getCells().size > cells) {
                    addedCounter++;
                    if(addedCounter%2==0) row();
                }

            }else return;
        }
    }

    /**
     * Runs after new feed data arrives. Offline, it extends the local layout. Online, it turns new
     * feed entries into cards and reruns the current layout, whose cursors make it append rather
     * than redraw. Does nothing before the first build.
     */
    public void updateCollection(){
        if(!init) return;
        if(OFFLINE_MODE){
            if(category==-1) mainFeedList();
            else updateOfflineCollection();
            return;
        }
        // An unchanged size counts as a fruitless retry, which requestUpdate checks against its
        // limit of 6.
        if(last_feed_update_size == game.imageFeedCollection.size()) {
            System.out.println("NO NEW IMAGES ADDED");
            retry_counter++;
        }else{

            System.out.println("BEGIN UPDATE - "+last_feed_update_size+" to "+game.imageFeedCollection.size());
            // Only the entries past last_feed_update_size are new; they get the same progress
            // merge and skip rule as in build().
            for(int x=last_feed_update_size; x<feedCollection.size();x++){
                ImageInfo info = feedCollection.get(x);

                //update download state using local data
                for(ImageInfo localInfo : game.userProgressManager.getProgress()) {
                    if (localInfo.getFile()!=null && localInfo.getFile().equals(info.getFile())){
                        info.setBytes(localInfo.getBytes());
                        info.setFinished(localInfo.isFinished());
                        info.setLiked(localInfo.isLiked());
                        break;
                    }
                }
                //if image is not completed
                if(!info.isFinished() && info.getBytes()==null)
                    feedCardList.add(newImageCard(info));

            }

            System.out.println("UPDATE COMPLETED: "+last_feed_update_size);
            last_feed_update_size = feedCollection.size();
        }

        if(category==ALL) mainFeedList();
        else if(category==FOLLOWING) followingFilterList();
        else categoryFilterList();
    }

    /**
     * Starts a fresh layout for the tag under the current category: it empties filteredList,
     * rewinds every cursor and shows loadingPane below the 165 px spacer until cards are placed.
     */
    public void filter(int tag){
        filteredList.clear();
        resetCounters();

        setTouchable(Touchable.enabled);

        filterTag = tag;
        clear();
        add().colspan(2).height(165).width(1020);
        row();
        // The pane spans the container height minus 140 px, and its origin is centred for any
        // rotation action it carries.
        add(loadingPane).size(1080,Params.NAVCONTAINER_HEIGHT-140).expand().center();

        loadingPane.setOrigin(Align.center);

        if(category==ALL) mainFeedList();
        else if(category==FOLLOWING) followingFilterList();
        else {
            categoryFilterList();

            // After a successful build every filtered card is already placed, so the difference is
            // 0 and another page is requested straight away. The same happens when
            // categoryFilterList stopped short, since it then holds fewer than 10 cards.
            if(!OFFLINE_MODE && filteredList.size()-last_filtered_index<10) {
                System.out.println("INSUFFICIENT ITEMS; REQUESTING MORE");
                requestUpdate();
            }
        }
    }

    /**
     * Collects cards by followed authors from feedCardList into filteredList, six per page.
     * added_from_feed carries over between calls, so when the feed runs out before six are found,
     * the next updateCollection resumes from last_feed_filtered.
     */
    private void followingFilterList(){
        //nothing to filter if the signed-in user follows nobody
        if(game.userData.activeSession && game.userData.getFollowing().size()==0){
            // When filteredList holds no cards, buildFilteredList shows the empty view.
            buildFilteredList();
            added_from_feed = 0;
            return;
        }

        tagsBarCallback.show();
        // Stops at six matches or at the end of the cached feed, whichever comes first; cards by
        // other authors only advance the cursor.
        while(added_from_feed < 6 && feedCardList.size()>last_feed_filtered){
            ImageCard card = feedCardList.get(last_feed_filtered);
            last_feed_filtered++;
            if(game.userData.isFollowingTo(card.getAuthor_id())){
                switch (filterTag) {
                    case RECENTS:
                        filteredList.add(card);
                        added_from_feed++;
                        break;
                    case POPULAR:
                        if (card.getLikes()>50){
                            filteredList.add(card);
                            added_from_feed++;
                        }
                        break;
                    case EASY:
                        if (card.isEasy()){
                            filteredList.add(card);
                            added_from_feed++;
                        }
                        break;
                    case HARD:
                        if (!card.isEasy()){
                            filteredList.add(card);
                            added_from_feed++;
                        }
                        break;
                }
            }
        }

        System.out.println("loop finished, added from feed: "+added_from_feed);

        // Page complete: the count is reset before building so the next round collects a fresh
        // six.
        if(added_from_feed == 6){
            System.out.println("building filtered");

            added_from_feed = 0;
            buildFilteredList();
        }else {
            //request updating to fill enough cards
            if (UPDATE_LIMIT_REACHED) {
                // With no more updates coming, every remaining feed card is tested and whatever
                // passes is placed, even if fewer than six.
                System.out.println("filtering all filtered feed list (last feed:" + last_feed_filtered + ", feedsize:" + feedCardList.size());
                for (int x = last_feed_filtered; x < feedCardList.size(); x++) {
                    // Reads at last_feed_filtered, which advances in step with x, so each
                    // remaining card is visited once.
                    ImageCard card = feedCardList.get(last_feed_filtered);
                    last_feed_filtered++;
                    if (card == null) break;
                    if (game.userData.isFollowingTo(card.getAuthor_id())) {
                        switch (filterTag) {
                            case RECENTS:
                                filteredList.add(card);
                                break;
                            case POPULAR:
                                if (card.getLikes() > 50)
                                    filteredList.add(card);
                                break;
                            case EASY:
                                if (card.isEasy())
                                    filteredList.add(card);
                                break;
                            case HARD:
                                if (!card.isEasy())
                                    filteredList.add(card);
                                break;
                        }
                    }
                }
                buildFilteredList();
                added_from_feed = 0;
                return;
            }
            // Otherwise more feed is requested; the partial page stays in filteredList for the
            // next round.
            requestUpdate();
        }
    }

    /**
     * Fills filteredList for a category tab. Online, a page is six cards: each pass of the first
     * loop adds at most one local card, then feed cards of the category are added until there are
     * five (if a local card joined) or six. Offline, every local entry is tested in one go.
     */
    private void categoryFilterList(){

        tagsBarCallback.show();
        System.out.println("... building filtered lists");

        if (OFFLINE_MODE) {
            // A fresh offline layout clears the table and puts back the 165 px spacer before cards
            // are placed.
            if (addedCounter == 0) {
                clear();
                add().colspan(2).height(165).width(1020);
                row();
            }
            System.out.println("building on offline mode");
            // Loops size() times and each call consumes at least one local entry, so the whole
            // local collection is read; cards outside the category are dropped.
            for (int x = 0; x < zalmetecCollection.size(); x++) {
                ImageCard card = getNextLocalImage();
                if (card != null && (category==-1 || card.getCategory()==category)) {
                    switch (filterTag) {
                        case RECENTS:
                            filteredList.add(card);
                            break;
                        case POPULAR:
                            if (card.getLikes()>50)
                                filteredList.add(card);
                            break;
                        case EASY:
                            if (card.isEasy())
                                filteredList.add(card);
                            break;
                        case HARD:
                            if (!card.isEasy())
                                filteredList.add(card);
                            break;
                    }
                }
            }
            buildFilteredList();
            return;
        }


        //use zalmetec items
        if(zalmetecCardList.size() - last_local_filtered > 0) {
            // The bound is the number of local cards already created, while the cards themselves
            // are drawn through getNextLocalImage; the loop breaks at the first card that passes
            // the category and tag test.
            for (int x = last_local_filtered; x < zalmetecCardList.size(); x++) {
                last_local_filtered++;
                ImageCard card = getNextLocalImage();

                if (card == null) break;

                if (category==-1 || card.getCategory()==category) {
                    boolean exit = false;
                    switch (filterTag) {
                        case RECENTS:
                            filteredList.add(card);
                            exit = true;
                            break;
                        case POPULAR:
                            if (card.getLikes()>50){
                                filteredList.add(card);
                                exit = true;
                            }
                            break;
                        case EASY:
                            if (card.isEasy()){
                                filteredList.add(card);
                                exit = true;
                            }
                            break;
                        case HARD:
                            if (!card.isEasy()){
                                filteredList.add(card);
                                exit = true;
                            }
                            break;
                    }
                    if(exit) {
                        added_from_zalmetec = true;
                        break;
                    }
                }
            }
        }

        //use feedCardList(remote data) to fill filteredList if insufficient zalmetec items
        while(added_from_feed < (added_from_zalmetec?5:6) && feedCardList.size()>last_feed_filtered){
            // Feed cards are matched by exact category, with no ALL case, since ALL never reaches
            // this method through filter or updateCollection.
            ImageCard card = feedCardList.get(last_feed_filtered);
            last_feed_filtered++;
            if(card.getCategory()==category){
                switch (filterTag) {
                    case RECENTS:
                        filteredList.add(card);
                        added_from_feed++;
                        break;
                    case POPULAR:
                        if (card.getLikes()>50){
                            filteredList.add(card);
                            added_from_feed++;
                        }
                        break;
                    case EASY:
                        if (card.isEasy()){
                            filteredList.add(card);
                            added_from_feed++;
                        }
                        break;
                    case HARD:
                        if (!card.isEasy()){
                            filteredList.add(card);
                            added_from_feed++;
                        }
                        break;
                }
            }
        }

        // Example: one local card joined, so the target is 5; if only three matching feed cards
        // remain, added_from_feed stops at 3 and an update is requested instead of a build.
        if(added_from_feed == (added_from_zalmetec?5:6)){
            System.out.println("building");

            added_from_feed = 0;
            added_from_zalmetec = false;
            buildFilteredList();
        }else {
            //need enough items to build; request updating
            if(!UPDATE_LIMIT_REACHED){
                // The partial page stays in filteredList and the counts survive until the next
                // round.
                requestUpdate();
                return;
            }

            //build with whatever is left if update limit was reached

            added_from_feed = 0;
            // The page counts are reset so any later round starts clean.
            added_from_zalmetec = false;

            System.out.println("filtering all pocketlandcardlist (last local:" + last_local_filtered + ", pocketlandsize:" + zalmetecCardList.size());
            // All remaining local entries are tested, and the ones that match are placed together
            // with the partial feed page.
            for (int x = last_local_filtered; x < zalmetecCollection.size(); x++) {
                last_local_filtered++;
                ImageCard card = getNextLocalImage();

                if (card == null) break;

                if (category==-1 || card.getCategory()==category) {

                    switch (filterTag) {
                        case RECENTS:
                            filteredList.add(card);
                            break;
                        case POPULAR:
                            if (card.getLikes() > 50)
                                filteredList.add(card);
                            break;
                        case EASY:
                            if (card.isEasy())
                                filteredList.add(card);
                            break;
                        case HARD:
                            if (!card.isEasy())
                                filteredList.add(card);
                            break;
                    }
                }
            }

            buildFilteredList();
        }
    }

    /**
     * Lays out the ALL view in blocks of ten cards: a highlight grid (one big card beside two
     * small ones), two rows of two full-size cards, then a row of three small cards. Online, each
     * block uses one local card for the big slot when one is available, plus nine feed cards. With
     * fewer than ten feed cards left it requests more, or, once the update limit is reached,
     * finishes with what remains of both lists.
     */
    private void mainFeedList(){
        tagsBarCallback.hide();

        //if offline mode
        if(OFFLINE_MODE){
            // addedCounter of 0 means a fresh layout: the table is cleared and a 30 px spacer
            // spans both columns.
            if(addedCounter==0){
                clear();
                add().colspan(2).height(30).width(1020);
                row();
            }

            System.out.println("building on offline mode");
            ArrayList<ImageCard> smallBatch = new ArrayList<>();


            // Gathers up to ten local cards, enough for one block per call; finished or downloaded
            // entries are skipped inside getNextLocalImage.
            while(smallBatch.size()<10 && zalmetecCollection.size()>local_feed_counter){
                ImageCard card = getNextLocalImage();
                if(card != null) {
                    smallBatch.add(card);
                }
            }

            if(smallBatch.size()>=10){
                add(highlightGrid(smallBatch.get(0),smallBatch.get(1),smallBatch.get(2),leftGrid)).colspan(2).expand(true, false).padBottom(10);
                leftGrid = !leftGrid;
                row();
                add(smallBatch.get(3)).size(495).expand(true, false).left().pad(15);
                add(smallBatch.get(4)).size(495).expand(true, false).left().pad(15);
                row();
                add(smallBatch.get(5)).size(495).expand(true, false).left().pad(15);
                add(smallBatch.get(6)).size(495).expand(true, false).left().pad(15);
                row();
                add(smallGrid(smallBatch.get(7),smallBatch.get(8),smallBatch.get(9))).colspan(2).expand(true, false).padBottom(10);
                row();

                main_feed_counter += 9;
                addedCounter+=10;
            }else{
                // Fewer than ten cards fill a plain two-column list, with a row break on each even
                // count.
                for(ImageCard card:smallBatch){
                    add(card).size(495).expand(true, false).left().pad(15);
                    addedCounter++;
                    if(addedCounter%2==0) row();
                }
            }

            return;
        }

        // Ten unplaced feed cards are enough for a block even when no local card is left, because
        // the big slot then takes one feed card and the block still needs nine more.
        if(feedCardList.size()-main_feed_counter>=10) {
            // The footer is taken out so it can be added again below the new blocks.
            removeActor(loadingFooter);

            if(addedCounter==0){
                clear();
                add().colspan(2).height(30).width(1020);
                row();
            }

            // Example: 25 feed cards, counter 0 and local cards available. The first block uses
            // feed cards 0–8 (counter 9), the second uses 9–17 (counter 18), then 7 remain and the
            // loop stops, leaving the footer visible.
            while(feedCardList.size()-main_feed_counter>=10){
                ImageCard localCard = getNextLocalImage();

                if(localCard == null){
                    localCard = feedCardList.get(main_feed_counter);
                    main_feed_counter++;
                }
                int x = main_feed_counter;
                add(highlightGrid(localCard, feedCardList.get(x),feedCardList.get(x+1),leftGrid)).colspan(2).expand(true, false).padBottom(10);
                leftGrid = !leftGrid;
                row();
                add(feedCardList.get(x+2)).size(495).expand(true, false).left().pad(15);
                add(feedCardList.get(x+3)).size(495).expand(true, false).left().pad(15);
                row();
                add(feedCardList.get(x+4)).size(495).expand(true, false).left().pad(15);
                add(feedCardList.get(x+5)).size(495).expand(true, false).left().pad(15);
                row();
                add(smallGrid(feedCardList.get(x+6),
                        feedCardList.get(x+7), feedCardList.get(x+8))).colspan(2).expand(true, false).padBottom(10);
                row();

                main_feed_counter += 9;
                addedCounter+=10;
            }
            //add loading footer
            add(loadingFooter).colspan(2);
            row();
        }else{
            // Fewer than ten left: more are requested until the limit is reached; after that the
            // final cards are built from both lists.
            if(!UPDATE_LIMIT_REACHED) requestUpdate();
            else{
                //build using remaining remote feedCardlist and complete grid using local items
                System.out.println("BUILDING ON END OF FEEDLIST");

                // Counts the remaining local entries, including finished ones that
                // getNextLocalImage will skip, so the batch can still fall short below.
                if(feedCardList.size()-main_feed_counter +
                        (zalmetecCollection.size()-local_feed_counter)>=10){
                    ArrayList<ImageCard> batch = new ArrayList<>();

                    ImageCard localCard = getNextLocalImage();

                    if(localCard!=null) batch.add(localCard);

                    // Up to nine feed cards follow the optional local card.
                    for(int x=0; x< Math.min(feedCardList.size()-main_feed_counter,9);x++){
                        batch.add(feedCardList.get(main_feed_counter));
                        main_feed_counter++;
                    }

                    //if batch size is less than necessary fill remainder with local items
                    if(batch.size()<10){
                        // Example: a local card plus 6 feed cards gives 7, so 3 more local cards
                        // are drawn. If local cards run out first, the batch is placed as plain
                        // pairs without a footer and the method returns.
                        int remaining = 10-batch.size();
                        for(int x=0;x<remaining;x++){
                            ImageCard card = getNextLocalImage();
                            if(card == null) {
                                removeActor(loadingFooter);
                                for(ImageCard c:batch){
                                    add(c).size(495).expand(true, false).left().pad(15);
                                    addedCounter++;
                                    if(addedCounter%2 == 0) row();
                                }
                                return;
                            }
                            batch.add(card);
                        }
                    }

                    removeActor(loadingFooter);
                    if(addedCounter==0){
                        clear();
                        add().colspan(2).height(30).width(1020);
                        row();
                    }

                    int x = 0;
                    add(highlightGrid(batch.get(x),batch.get(x+1),batch.get(x+2),leftGrid)).colspan(2).expand(true, false).padBottom(10);
                    leftGrid = !leftGrid;
                    row();
                    add(batch.get(x+3)).size(495).expand(true, false).left().pad(15);
                    add(batch.get(x+4)).size(495).expand(true, false).left().pad(15);
                    row();
                    add(batch.get(x+5)).size(495).expand(true, false).left().pad(15);
                    add(batch.get(x+6)).size(495).expand(true, false).left().pad(15);
                    row();
                    add(smallGrid(batch.get(x+7),
                            batch.get(x+8), batch.get(x+9))).colspan(2).expand(true, false).padBottom(10);
                    row();

                    // main_feed_counter was already advanced while the batch was filled.
                    addedCounter+=10;
                }else{
                    removeActor(loadingFooter);

                    //add up to 6 remaining feed items
                    int limit = Math.min(feedCardList.size(),main_feed_counter+6);
                    // Up to six remaining feed cards are placed as plain pairs, each restored
                    // first.
                    for(int x=main_feed_counter;x< limit;x++){
                        feedCardList.get(main_feed_counter).restore();
                        add(feedCardList.get(main_feed_counter)).size(495).expand(true, false).left().pad(15);
                        addedCounter++;
                        if(addedCounter%2 == 0) row();
                        main_feed_counter++;
                    }

                    //fill rest with local items
                    for(int x=local_feed_counter;x< Math.min(zalmetecCollection.size(), local_feed_counter+6);x++){
                        // Then up to six more local reads follow; the bound is fixed on entry,
                        // while getNextLocalImage advances local_feed_counter itself.
                        ImageCard card = getNextLocalImage();

                        if (card == null){
                            System.out.println("returning here");
                            return;
                        }

                        add(card).size(495).expand(true, false).left().pad(15);
                        addedCounter++;
                        if(addedCounter%2 == 0) row();

                    }

                }
            }
        }

    }

    /**
     * Places filteredList entries from last_filtered_index onward as two-column cells, so repeated
     * calls append only new cards; the footer and loading pane are removed first.
     */
    private void buildFilteredList(){
        removeActor(loadingFooter);
        removeActor(loadingPane);

        if(addedCounter==0){
            clear();
            add().height(165).width(1020).colspan(2);
            row();
        }

        // An empty result replaces the table with the spacer and emptyView, which is sized to fill
        // the rest of the container height.
        if(filteredList.size()==0) {
            clear();
            add().height(165).width(1020);
            row();
            add(emptyView).center().height(Params.NAVCONTAINER_HEIGHT-165-140);
            return;
        }

        for(int x=last_filtered_index;x<filteredList.size();x++){
            // Reads at last_filtered_index, which moves along with x.
            add(filteredList.get(last_filtered_index)).size(495).expand(true, false).left().pad(15);
            addedCounter++;
            if(addedCounter%2 == 0) row();
            last_filtered_index++;
        }

        // The footer is added only after a full row, and only while more pages can still arrive.
        if(addedCounter%2 == 0 && !UPDATE_LIMIT_REACHED) {
            add(loadingFooter).colspan(2);
            row();
        }
    }

    /**
     * Builds the head of a block: the big card at 668.25 px square and a column of two small cards
     * at 316.8 px with a 30 px gap (2 × 316.8 + 30 = 663.6 px, close to the big card's height).
     * With leftExpand the big card comes first; otherwise the small column does. The badges are
     * switched to the large and small versions to suit the sizes.
     */
    private Table highlightGrid(final ImageCard card, ImageCard topCard, ImageCard bottomCard, boolean leftExpand){
        Table container = new Table(), bigCardContainer = new Table(), miniCardContainerRight = new Table();

        card.setLargeBadge();
        bigCardContainer.add(card).size(magScale*495,magScale*495);

        topCard.setSmallBadge();
        bottomCard.setSmallBadge();

        miniCardContainerRight.add(topCard).size(minScale*495,minScale*495);
        miniCardContainerRight.row();
        miniCardContainerRight.add().height(30);
        miniCardContainerRight.row();
        miniCardContainerRight.add(bottomCard).size(minScale*495,minScale*495);

        if(leftExpand){
            container.add(bigCardContainer).expand().left();
            container.add(miniCardContainerRight).expand().right().padLeft(30);
        }else{
            container.add(miniCardContainerRight).expand().left();
            container.add(bigCardContainer).expand().right().padLeft(30);
        }


        return container;
    }

    /**
     * Three small cards in one row; with their 15 px paddings the row is 3 × 316.8 + 60 = 1010.4
     * px wide, just under the 1020 px spacer.
     */
    private Table smallGrid(ImageCard card1, ImageCard card2, ImageCard card3){
        Table container = new Table();
        //add elements
        card1.setSmallBadge();
        card2.setSmallBadge();
        card3.setSmallBadge();

        container.add(card1).size(minScale*495,minScale*495).padRight(15).padTop(15).padBottom(15);
        container.add(card2).size(minScale*495,minScale*495).padLeft(15).padRight(15);
        container.add(card3).size(minScale*495,minScale*495).padLeft(15);

        return container;
    }

    /**
     * Creates a card for imageInfo with its info, like and tap listeners. The card is marked new
     * when its date plus game.NEW_IMAGE_PARAM days is later than currentDate; with 3 days, for
     * example, an image dated two days before the adapter was built is still new. Each new card
     * notifies badgeCallback once here.
     */
    private ImageCard newImageCard(ImageInfo imageInfo){

        // imageDate is shared state, so it is set from the image date first; an image with no date
        // is never marked new.
        if(imageInfo.getDate()!=null) imageDate.setTime(imageInfo.getDate());
        //add some days to mark image as new for 'recents'
        imageDate.add(GregorianCalendar.DAY_OF_YEAR, game.NEW_IMAGE_PARAM);


        ImageCard card = new ImageCard(game, atlas,
                imageInfo,
                imageInfo.getDate()!=null && (imageDate.compareTo(currentDate)>0),
                executor) {
            @Override
            public void putListener() {

                info.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // The info button opens an InfoPopup showing the card's pixels, colors and
                        // likes and whether the user follows the author.
                        final InfoPopup popup = new InfoPopup(game,atlas,
                                getPixels(), getColors(), getLikes()
                                , getAuthor_id(),
                                game.userData.isFollowingTo(getAuthor_id()));

                        // For images by other users, tapping the popup closes it and opens the
                        // author's profile; the back button then sets status bar 6 and closes and
                        // disposes the profile.
                        if(!imageInfo.getAuthor().equals(game.userData.getEmail())){
                            popup.addListener(new ClickListener(){
                                @Override
                                public void clicked(InputEvent event, float x, float y) {
                                    popup.close();

                                    UserProfileView userView = new UserProfileView(game, atlas,
                                                    getAuthor_id(), popup.following);
                                    Window userWin = userView.getWindow();

                                    game.stage.addActor(userWin);
                                    userView.show();
                                    game.topBar.setStatusBar(5);

                                    game.topBar.backButton.addListener(new ClickListener(){
                                        @Override
                                        public void clicked(InputEvent event, float x, float y) {
                                            game.topBar.setStatusBar(6);
                                            userView.close();
                                            userView.dispose();
                                        }
                                    });
                                    game.topBar.putBackActions();
                                }
                            });
                        }

                        final Window win = popup.getWindow();

                        // Centres the window in the HUD camera's viewport.
                        win.setPosition((game.hudCamera.viewportWidth /2)-(win.getWidth()/2),
                                (game.hudCamera.viewportHeight /2)-(win.getHeight()/2));

                        game.stage.addActor(popup.stageBackground);
                        game.stage.addActor(win);

                        win.addListener(new ClickListener(){
                            @Override
                            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                                // Touching the window raises it just above its own background.
                                win.setZIndex(popup.stageBackground.getZIndex()+1);
                                return super.touchDown(event, x, y, pointer, button);
                            }
                        });

                        popup.stageBackground.addAction(Actions.fadeIn(0.2f));
                        win.addAction(Actions.fadeIn(0.2f));
                        game.sfxManager.popup();
                    }
                });
                
                like.addListener(new ClickListener(){
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        System.out.println("LIKEDDDDDD");
                        // While the button is locked, the click's toggle is undone so the button
                        // keeps its state and nothing is recorded.
                        if(likeButtonLocked){
                            like.setChecked(!like.isChecked());
                            return;
                        }
                        like.setOrigin(Align.center);
                        if(like.isChecked()) like.addAction(Actions.sequence(Actions.scaleTo(1.2f,1.2f,0.1f), Actions.scaleTo(1,1,0.1f)));

                        ImageInfo selectedInfo = null;

                        // Finds the saved progress entry for this file.
                        for(ImageInfo info:game.userProgressManager.getProgress()){
                            if(info.getFile().equals(getFile())){
                                selectedInfo = info;
                                break;
                            }
                        }

                        //create a progress entry if this image has none yet
                        if(selectedInfo==null){
                            // A newly created entry adds one to the shown like count.
                            selectedInfo = new ImageInfo();
                            selectedInfo.setFile(getFile());
                            selectedInfo.setLiked(like.isChecked());
                            game.userProgressManager.getProgress().add(selectedInfo);
                            setLikes(getLikes()+1);
                        }
                        else {
                            selectedInfo.setLiked(like.isChecked());

                            // An existing entry moves both the saved and the shown like counts by
                            // one in the toggle's direction.
                            if(like.isChecked()){
                                selectedInfo.setLikes(selectedInfo.getLikes()+1);
                                int num = getLikes();
                                num++;
                                setLikes(num);
                            }else {
                                selectedInfo.setLikes(selectedInfo.getLikes()-1);
                                int num = getLikes();
                                num--;
                                setLikes(num);
                            }
                        }

                        selectedInfo.setAuthor(getAuthor_id());

                        // The remote counter is updated only when a Firestore interface is
                        // present; the local progress is saved in either case.
                        if(game.firestoreInterface != null)
                        game.firestoreInterface.updateLikeCounter(getFile(), like.isChecked());
                        game.userProgressManager.updateProgress();

                        if(like.isChecked()){
                            System.out.println("LIKED");
                            System.out.println("dato "+game.sessionData.likes_given);

                            // likes_given follows the toggle, and REQUEST_SAVE_SESSION flags the
                            // session for saving.
                            game.sessionData.likes_given++;

                            game.REQUEST_SAVE_SESSION = true;

                            game.eventLogger.like(getFile());
                            game.sfxManager.liked();
                        }else {
                            System.out.println("UNLIKED");
                            System.out.println("LIKED archivo "+getFile());

                            game.sessionData.likes_given--;
                            game.REQUEST_SAVE_SESSION = true;
                            game.eventLogger.dislike(getFile());
                        }
                        //prevent repeated likes within a short time lapse
                        like.addAction(Actions.sequence(Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                likeButtonLocked = true;
                            }
                        }),Actions.delay(0.5f), Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                likeButtonLocked = false;
                            }
                        })));
                    }
                });
                
                // Press feedback: the card shrinks to 0.9 over 0.1 s on touch down and returns to
                // 1 on release.
                imageStack.addListener(new ClickListener(){
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        setOrigin(Align.center);
                        ScaleToAction action = Actions.scaleTo(0.9f,0.9f,0.1f);
                        addAction(action);

                        return super.touchDown(event, x, y, pointer, button);
                    }

                    @Override
                    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                        ScaleToAction action = Actions.scaleTo(1f,1f,0.1f);
                        addAction(action);

                        super.touchUp(event, x, y, pointer, button);
                    }

                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // A tap while PANE_LOCK is set is ignored. MODIFIED marks the card so that
                        // reloadDrawables refreshes its image later.
                        if(PANE_LOCK) return;
                        MODIFIED = true;

                        PANE_LOCK = true;
                        // The load runs as an action alongside the scale-back: the stack stays
                        // untouchable for 0.5 s, after which PANE_LOCK clears. paneClickCallback
                        // is told, and a GameLoadManager is created with the image and the
                        // imagecache/ folder.
                        RunnableAction run = Actions.run(new Runnable() {
                            @Override
                            public void run() {

                                imageStack.setTouchable(Touchable.disabled);
                                imageStack.addAction(Actions.sequence(Actions.delay(0.5f), Actions.touchable(Touchable.enabled),
                                        Actions.run(new Runnable(){
                                            @Override
                                            public void run() {
                                                PANE_LOCK = false;

                                            }
                                        })));

                                if(paneClickCallback!=null) paneClickCallback.onPaneLock();

                                game.eventLogger.setImageSource("menu");
                                new GameLoadManager(game, imageInfo,"imagecache/");
                            }
                        });

                        ParallelAction parallel= Actions.parallel(Actions.scaleTo(1f,1f,0.1f),run);

                        addAction(parallel);

                    }
                });
            }
        };

        if(card.isNew()) badgeCallback.notifyBadge(card.getCategory(), game.userData.isFollowingTo(card.getAuthor_id()));

        return card;
    }

    /**
     * Builds an AdCard that shares the adapter's single-thread executor.
     */
    private AdCard newAdCard(){
        return new AdCard(game,atlas,"",executor);
    }

    /**
     * Drops the first card whose file matches, searching the feed cards first; a local match is
     * also removed from zalmetecCollection. Returning right after remove ends the loop over the
     * list being changed.
     */
    public void removeFromCollection(String file){
        for(ImageCard card:feedCardList){
            if(card.getFile().equals(file)){
                feedCardList.remove(card);
                return;
            }
        }

        for(ImageCard card:zalmetecCardList){
            if(card.getFile().equals(file)){
                zalmetecCardList.remove(card);
                zalmetecCollection.removeFromCollection(file);
                return;
            }
        }
    }

    /**
     * Resets the cursors; ALL lays out the main feed at once, while other categories wait for
     * filter().
     */
    public void setCategory(int category) {
        this.category = category;
        resetCounters();
        if(category == -1) mainFeedList();
    }

    public int getCategory() {
        return category;
    }

    /**
     * build runs only once, when the second of the two collections arrives.
     */
    public void setFeedCollection(ImageCollection imageFeedCollection) {
        this.feedCollection = imageFeedCollection;
        if(zalmetecCollection!=null && !init) build();
    }

    public void setZalmetecCollection(ImageCollection imageZalmetecCollection) {
        this.zalmetecCollection = imageZalmetecCollection;
        if(feedCollection!=null && !init) build();
    }


    public void setBadgeCallback(BadgeCallback callback) {
        this.badgeCallback = callback;
    }

    public void setPaneClickCallback(Callback callback) {
        this.paneClickCallback = callback;
    }

    /**
     * Walks zalmetecCollection from local_feed_counter, consuming each entry it reads. It returns
     * the next card for an image not yet finished or downloaded, or null once the collection is
     * exhausted. Example: entries A (finished) and B (new) with the cursor at 0: A is skipped, B
     * becomes a card, and the cursor ends at 2.
     */
    private ImageCard getNextLocalImage(){
        while (zalmetecCollection.size()>local_feed_counter){
            ImageInfo Linfo = zalmetecCollection.get(local_feed_counter);
            local_feed_counter++;
            //local image collection exists in zalmetecCardlist already; return saved card
            for(ImageCard card:zalmetecCardList){
                // A card already made for this file is returned as it is, so local cards survive
                // resetCounters and are reused.
                if(card.getFile().equals(Linfo.getFile())) {
                    return card;
                }
            }
            //search download state in user data
            for(ImageInfo info:game.userProgressManager.getProgress()){
                // Takes the bytes, finished and liked flags from the saved progress entry with the
                // same file.
                if(info.getFile()!=null && info.getFile().equals(Linfo.getFile())){
                    Linfo.setBytes(info.getBytes());
                    Linfo.setFinished(info.isFinished());
                    Linfo.setLiked(info.isLiked());
                    break;
                }
            }
            //if searched card is not completed add to adapter
            if(!Linfo.isFinished() && Linfo.getBytes()==null){
                ImageCard card = newImageCard(Linfo);
                zalmetecCardList.add(card);
                return card;
            }
        }
        return null;
    }

    /**
     * While fewer than six fruitless updates have been counted, asks for more feed through
     * updateCallback. Otherwise it sets the limit flag and runs updateCollection, whose layout,
     * with the flag set, places what remains instead of requesting again.
     */
    private void requestUpdate(){
        System.out.println(":: REQUESTING UPDATE");

        if(retry_counter < 6) updateCallback.onUpdate();
        else{
            System.out.println("LIMIT REACHED");
            UPDATE_LIMIT_REACHED = true;
            updateCollection();
        }
    }

    public void setUpdateCallback(Callback updateCallback) {
        this.updateCallback = updateCallback;
    }

    /**
     * A one-way switch: later layouts read only zalmetecCollection.
     */
    public void setOfflineMode(){
        System.out.println("working in offline mode");
        OFFLINE_MODE = true;
    }

    public boolean isOfflineMode() {
        return OFFLINE_MODE;
    }

    /**
     * Updates the empty view's text and every cached card's new label from the current text
     * bundle.
     */
    public void langUpdate(){
        if(emptyView!=null) emptyView.updateLang(
                game.textBundle.get("menu_empty_title")
                , game.textBundle.get("menu_empty_text"));

        for(ImageCard card:feedCardList) card.updateLang(game.textBundle.get("menu_info_new"));
        for(ImageCard card:zalmetecCardList) card.updateLang(game.textBundle.get("menu_info_new"));
        for(ImageCard card:filteredList) card.updateLang(game.textBundle.get("menu_info_new"));
    }

    /**
     * Rewinds every layout cursor and the retry count so the next layout starts from the first
     * card. added_from_feed, added_from_zalmetec, filteredList and UPDATE_LIMIT_REACHED are left
     * as they are. Every cached card is restored before it can be placed again.
     */
    private void resetCounters(){
        retry_counter = 0;
        last_local_filtered = 0;
        last_feed_filtered = 0;
        main_feed_counter = 0;
        local_feed_counter = 0;
        last_filtered_index = 0;
        addedCounter = 0;
        leftGrid = true;
        for(ImageCard card:feedCardList) card.restore();
        for(ImageCard card:zalmetecCardList) card.restore();
    }

    public int getRetry_counter() {
        return retry_counter;
    }

    public void setTagsBarCallback(TagsBarCallback tagsBarCallback) {
        this.tagsBarCallback = tagsBarCallback;
    }

    /**
     * Refreshes the image of each card flagged MODIFIED (set when it was tapped to open) from its
     * saved progress entry; the flag is cleared even when no entry matches.
     */
    public void reloadDrawables() {
        for(ImageCard card:zalmetecCardList) {
            if(card.MODIFIED){
                card.MODIFIED = false;
                for(ImageInfo info:game.userProgressManager.getProgress()){
                    if(info.getFile()!=null && info.getFile().equals(card.getFile())){
                        card.reloadDrawable(info);
                        break;
                    }
                }
            }
        }
        for(ImageCard card:feedCardList) {
            if(card.MODIFIED){
                card.MODIFIED = false;
                for(ImageInfo info:game.userProgressManager.getProgress()){
                    if(info.getFile()!=null && info.getFile().equals(card.getFile())){
                        card.reloadDrawable(info);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Must be set before filter(), which adds this pane and centres its origin.
     */
    public void setLoadingPane(Image loadingPane) {
        this.loadingPane = loadingPane;
    }

    public void unlockPane() {
        PANE_LOCK = false;
    }
}
