/*
 * Builds the home screen: a row of tabs (All, Following, then one per category), a row of filter
 * tags, and a scrolling image list backed by an ImageAdapter that is kept on the game object, so
 * it outlives this view. Tab and tag clicks fade the list out, change the adapter's category or
 * filter, and fade it back in. On each frame the scroll pane calls processScrolling, which slides
 * the tags bar away as the list scrolls and asks for another feed page near the bottom. Feed pages
 * arrive through game.firestoreInterface callbacks whose collection changes are posted to the
 * render thread, with the bundled images.json as the offline source. The updatingFeed and
 * endOfFeed flags gate page requests.
 */
package com.zalmetec.pixelart.views;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.Scaling;
import com.zalmetec.pixelart.PixelArtGame;
import com.zalmetec.pixelart.UI.ImageAdapter;
import com.zalmetec.pixelart.UI.ScreenView;
import com.zalmetec.pixelart.UI.TabbedBar;
import com.zalmetec.pixelart.UI.TagsBar;
import com.zalmetec.pixelart.UI.Toast;
import com.zalmetec.pixelart.data.ImageCollection;
import com.zalmetec.pixelart.data.ImageCollectionList;
import com.zalmetec.pixelart.data.ImageInfo;
import com.zalmetec.pixelart.listener.BadgeCallback;
import com.zalmetec.pixelart.listener.Callback;
import com.zalmetec.pixelart.listener.FirestoreListener;
import com.zalmetec.pixelart.listener.TagsBarCallback;
import com.zalmetec.pixelart.utils.Params;

import java.util.ArrayList;
import java.util.Collections;

public class HomeView extends ScreenView {

    private PixelArtGame game;
    public TabbedBar tabbedBar;
    private TagsBar tagsBar;
    Skin atlas;
    ImageAdapter adapter;
    private Table listTable;
    private Table placeholder;
    public ScrollPane scrollPane;
    /**
     * Scroll position seen on the previous pass; processScrolling does nothing until the pane's
     * scrollY differs from it.
     */
    private float lastPaneScroll;
    /**
     * Zero means not yet measured. On the first frame processScrolling sets it to the tags bar's
     * laid-out Y minus its 165-unit height, and the hide, show and scroll code all place the bar
     * relative to it.
     */
    private float tagsInitPosition = 0;
    /**
     * Visible list height: the nav container minus the 140-unit tab row and the 165-unit tag row.
     * Content shorter than this never triggers page loading or tag sliding.
     */
    private float scrollPaneHeight;
    boolean updatingFeed = false;
    boolean endOfFeed = false;
    Image loadingImage;
    private ArrayList<TabbedBar.Tab> tabsList;

    public HomeView(PixelArtGame game, Skin atlas) {
        this.lastPaneScroll = 0;
        this.scrollPaneHeight = Params.NAVCONTAINER_HEIGHT -140-165;
        this.atlas = atlas;
        this.game = game;

        // Tab order matters to the click handlers: index 0 is All, 1 is Following, and categories
        // start at 2.
        tabbedBar = new TabbedBar(atlas);
        tabbedBar.addTab(game.textBundle.get("menu_all"));
        tabbedBar.addTab(game.textBundle.get("menu_following"));
        // One tab per entry of categoriesIndex, labelled from the categories entry at the same
        // index, so categories must be at least as long as categoriesIndex.
        for (int i = 0; i < game.categoriesIndex.length; i++) {
            tabbedBar.addTab(game.textBundle.get("category_" + game.categories[i]));
        }
        tabbedBar.build();
        tabsList = tabbedBar.getTabsList();

        // The adapter is created only once and stored on game, so later HomeViews reuse it with
        // its loaded content. A new adapter starts with a single spinner cell until data arrives.
        if (game.adapter == null) {
            game.adapter = new ImageAdapter(atlas, game);
            loadingImage = new Image(atlas.getDrawable("loading"));
            loadingImage.setScaling(Scaling.none);
            // repeat(-1) loops forever, turning the spinner one full turn clockwise every 1.5 s.
            // Origin 1 is centre alignment, so it spins in place.
            loadingImage.addAction(Actions.repeat(-1,
                    Actions.rotateBy(-360, 1.5f)
            ));
            loadingImage.setSize(1080, Params.NAVCONTAINER_HEIGHT-140);
            loadingImage.setOrigin(1);
            game.adapter.setLoadingPane(loadingImage);
            game.adapter.add(loadingImage).size(1080, Params.NAVCONTAINER_HEIGHT-140).expand().center();
        }

        adapter = game.adapter;
        // Marks the matching category tab and the All tab, plus Following when isFollowing is
        // true. Positions below 5 map to tab position+1, and from 5 on one is subtracted first.
        // For example, position 3 marks tab 4, while positions 4 and 5 both mark tab 5.
        adapter.setBadgeCallback(new BadgeCallback() {
            @Override
            public void notifyBadge(int position, boolean isFollowing) {
                int i = position;
                if (position >= 5) i--;
                tabsList.get(i+1).setBadge();
                tabsList.get(0).setBadge();
                if (isFollowing) tabsList.get(1).setBadge();
            }
        });

        // Offline, the adapter only refreshes from what it already holds. Online, at most one
        // updateFeed runs at a time, and requests that arrive while updatingFeed is set are
        // dropped.
        adapter.setUpdateCallback(new Callback(){
            @Override
            public void onUpdate(){
                System.out.println("UPDATE REQUESTED FROM ADAPTER");
                if (adapter.OFFLINE_MODE) {
                    adapter.updateCollection();
                }else {
                    if (!updatingFeed){
                        System.out.println("time to update ! endoffeed " + endOfFeed);
                        updatingFeed = true;
                        updateFeed();
                    }else{
                        System.out.println("already updating feed");
                    }
                }
            }
        });

        adapter.setTagsBarCallback(new TagsBarCallback() {
            @Override
            public void hide() {
                // hide is posted to the render thread, but show below runs directly on the
                // caller's thread. Hiding lifts the bar a full 165 units above its resting place,
                // disables touch and makes it transparent. The lift is skipped while the rest
                // position is still unmeasured.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        tagsBar.HIDDEN = true;
                        if (tagsInitPosition != 0) tagsBar.setPosition(tagsBar.getX(), tagsInitPosition + 165);
                        tagsBar.setTouchable(Touchable.disabled);
                        tagsBar.getColor().a = 0;
                    }
                });
            }

            @Override
            public void show() {
                tagsBar.HIDDEN = false;
                tagsBar.setPosition(tagsBar.getX(), tagsInitPosition);
                tagsBar.setTouchable(Touchable.enabled);
                tagsBar.getColor().a = 1;
            }
        });

        // Overrides act so the scroll checks run every frame, after the pane has applied its own
        // scroll update.
        scrollPane = new ScrollPane(adapter){
            @Override
            public void act (float delta) {
                super.act(delta);
                processScrolling(this);
            }
        };

        tagsBar = new TagsBar(atlas);
        tagsBar.setPosition(0,Params.SCREEN_HEIGHT-445);
        tagsBar.addTag(game.textBundle.get("menu_filter_new"), 0);
        tagsBar.addTag(game.textBundle.get("menu_filter_popular"), 1);
        tagsBar.addTag(game.textBundle.get("menu_filter_easy"), 2);
        tagsBar.addTag(game.textBundle.get("menu_filter_hard"), 3);
        tagsBar.build();
        // Starts transparent; processScrolling or the show callback makes it opaque.
        tagsBar.getColor().a = 0;

        ArrayList<TagsBar.Tag> tagsList = tagsBar.getTagsList();
        // Tag 0 is active at start and again after every tab change.
        tagsBar.setActive(0);

        listTable = new Table();
        placeholder = new Table();
        for(int i = 0; i < tagsList.size(); i++) {
            final int finalI = i;
            tagsList.get(i).addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Clicking the already-active tag only re-marks it. A different tag fades the
                    // list out for 0.1 s, filters by the new tag, then fades back in, so the
                    // content swap happens while the list is hidden.
                    if (tagsBar.ACTIVE_TAG != finalI) {
                        tagsBar.setActive(finalI);
                        placeholder.addAction(Actions.sequence(
                                Actions.fadeOut(0.1f),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.filter(tagsBar.ACTIVE_TAG);
                                        placeholder.addAction(Actions.fadeIn(0.1f));
                                    }
                                })
                        ));
                    }else{
                        tagsBar.setActive(finalI);
                    }
                }
            });
        }

        for(int i = 0; i < tabsList.size(); i++) {
            final int index = i;
            tabsList.get(i).addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {

                    // All work runs after the 0.1 s fade-out. Tab 0 calls setCategory(-1) without
                    // filtering, and tab 1 calls setCategory(0) and filters. Tab k of 2 or more
                    // uses categoriesIndex[k-2]; for example, tab 3 uses categoriesIndex[1].
                    placeholder.addAction(
                        Actions.sequence(
                                Actions.fadeOut(0.1f),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        tabbedBar.setActiveTab(index);
                                        tagsBar.setActive(0); // reset active tag


                                        if (index > 1) {
                                            // CATEGORIES FILTER (PLUS ALL AND FOLLOWING OFFSET BY 2)
                                            adapter.setCategory(
                                                    game.categoriesIndex[index - 2]
                                            );
                                            System.out.println("filtering by " + (index - 1));
                                            adapter.filter(tagsBar.ACTIVE_TAG);
                                        } else if (index == 1) {
                                            // FOLLOWING FILTER
                                            adapter.setCategory(index - 1);
                                            System.out.println("filtering by following");
                                            adapter.filter(tagsBar.ACTIVE_TAG);
                                        } else {
                                            adapter.setCategory(index - 1);
                                        }
                                        // Jumps back to the top. cancel stops any fling in
                                        // progress, and updateVisualScroll moves the visible
                                        // position at once instead of easing to it.
                                        scrollPane.setScrollY(0);
                                        scrollPane.cancel();
                                        scrollPane.updateVisualScroll();
                                        placeholder.addAction(Actions.fadeIn(0.1f));

                                    }
                                })
                        )
                    );
                }
            });
        }

        placeholder.add(scrollPane).expand().top();
        add(tabbedBar).expand().size(1080, 140);
        row();
        add(tagsBar).expand().size(1080, 165).top();
        row();
        // padTop(-165) pulls the list up under the tag row, so the tags bar overlays the top of
        // the list and can slide off to reveal it. The z-index calls keep the tabs above the tags
        // and the tags above the list.
        add(placeholder).expand().top().padTop(-165);
        tagsBar.setZIndex(placeholder.getZIndex() + 1);
        tabbedBar.setZIndex(tagsBar.getZIndex() + 1);

        // The feed lives on game. If it is empty it is fetched; if it already has items, as when
        // the screen is reopened, the adapter is built from it directly.
        if (game.imageFeedCollection.size() == 0) {

            getImagesFromServer();
        } else {
            build();
        }

        // -1 is the category the All tab sets, matching tab 0 being active.
        adapter.setCategory(-1);
    }

    private void processScrolling(ScrollPane pane) {
        if (tagsInitPosition == 0)
            tagsInitPosition = tagsBar.getY() -165;

        if (pane.getScrollHeight() < scrollPaneHeight) {
            return; //stop searching if the scrollpane is too small
        }

        // Acts only when the scroll moved and is not pulled past the bottom; overscroll beyond
        // maxY is ignored.
        if (lastPaneScroll != pane.getScrollY() && pane.getScrollY() <= pane.getMaxY()){
            lastPaneScroll = pane.getScrollY();

            // Triggers when within 1500 units of the bottom; for example, maxY 6000 and scrollY
            // 4600 give 1400, so loading starts. Online and idle, a page is requested while the
            // adapter's retry counter is below 3. From 3 on, the adapter only refreshes locally.
            if (pane.getMaxY()- pane.getScrollY() < 1500){
                if (adapter.OFFLINE_MODE){
                    adapter.updateCollection();
                }else {
                    if (!updatingFeed){
                        if (adapter.getRetry_counter() < 3) {
                            System.out.println("time to update !");
                            updatingFeed = true;
                            updateFeed();
                        }else{
                            adapter.updateCollection();
                        }
                    }
                }
            }

            // While the adapter has hidden the tags bar, scrolling leaves its position alone.
            if (tagsBar.HIDDEN) return;

            // The bar slides up with the first 165 units of scroll; for example, scrollY 60 puts
            // it at rest+60. From 165 on it sits a full height up, transparent and invisible.
            if (pane.getScrollY() < 165) {
                if (lastPaneScroll > 0)tagsBar.setPosition(tagsBar.getX(), tagsInitPosition + Math.min(lastPaneScroll, 165));
                else tagsBar.setPosition(tagsBar.getX(), tagsInitPosition);
                tagsBar.getColor().a = 1;
                tagsBar.setVisible(true);
            } else {
                tagsBar.setPosition(tagsBar.getX(), tagsInitPosition + 165);
                tagsBar.getColor().a = 0;
                tagsBar.setVisible(false);
            }
        }
    }

    @Override
    public void act(float delta){
        super.act(delta);

        // Once game.loadingTimer passes 10, this shows the offline toast and loads the bundled
        // images. The timer is set to 0 when the server request starts and to -1 when the curated
        // feed answers. Setting -1 here drops it back below the threshold.
        if (game.loadingTimer > 10) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    Toast toast = new Toast(game.textBundle.get("menu_offline"),atlas, Toast.SOLID);
                    game.stage.addActor(toast);
                    toast.show();
                    game.loadingTimer = -1;
                    getStockImages();
                    build();
                }
            });

        }
    }

    /**
     * Sends two requests: the curated feed, which seeds the adapter's curated collection, and the
     * first page of the paged feed. Without an interface it goes straight to the bundled images.
     */
    private void getImagesFromServer(){

        if (game.firestoreInterface != null) {

            game.loadingTimer = 0;

            game.firestoreInterface.getZalmetecImageFeed(new FirestoreListener(){
                @Override public void getImageList(ArrayList<ImageInfo> imageList) {
                    // Any answer disarms the offline fallback in act. An empty list falls back to
                    // the stock images; otherwise the list is shuffled into a new collection for
                    // the adapter.
                    game.loadingTimer = -1;
                    if (imageList.size() == 0){
                        System.out.println("zalmetec image feed size 0");
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                getStockImages();
                            }
                        });
                    }else{
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                ImageCollection collection = new ImageCollection();
                                Collections.shuffle(imageList);
                                collection.addAll(imageList);
                                game.adapter.setZalmetecCollection(collection);
                            }
                        });
                    }
                }
            });

            // Marks the first page as pending, so scrolling does not request another page before
            // it arrives.
            updatingFeed = true;

            game.firestoreInterface.getPagedImageFeed(new FirestoreListener() {
                @Override
                public void getImageList(ArrayList<ImageInfo> images) {
                    // The flag is cleared at once in the callback, while the collection change is
                    // posted to the render thread.
                    updatingFeed = false;
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            // a null list marks the end of the feed
                            if (images != null)
                                game.imageFeedCollection.addAll(images);
                            else
                                endOfFeed = true;
                            adapter.setFeedCollection(
                                    game.imageFeedCollection
                            );
                        }
                    });
                }
            });
        }else{
            getStockImages();
            build();
        }
    }

    /**
     * Fetches the next page unless the feed has ended or there is no interface. updatingFeed is
     * cleared only after the page is appended on the render thread, then updateCollection shows
     * the new items. When no request is made, the flag is cleared and the adapter refreshes at
     * once.
     */
    private void updateFeed(){
        if (game.firestoreInterface != null && !endOfFeed) {
            game.firestoreInterface.getPagedImageFeed(new FirestoreListener() {
                @Override
                public void getImageList(ArrayList<ImageInfo> images) {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            // a null list marks the end of the feed
                            if (images != null)
                                game.imageFeedCollection.addAll(images);
                            else{
                                System.out.println("end of feed received");
                                endOfFeed = true;
                            }
                            updatingFeed = false;
                            adapter.updateCollection();
                        }
                    });
                }
            });
        }else{
            updatingFeed = false;
            adapter.updateCollection();
        }
    }

    private void getStockImages(){
        Json json = new Json();
        ImageCollectionList collection;
        // Reads the bundled asset and overwrites each entry's author with one fixed support value.
        collection = json.fromJson(ImageCollectionList.class, Gdx.files.internal("data/images.json"));

        for (ImageInfo i: collection.getImageList()){

            i.setAuthor("support@studio.example");
        }

        ImageCollection _zalmetecCollection = new ImageCollection();
        _zalmetecCollection.addAll(collection.getImageList());

        // The update paths branch on adapter.OFFLINE_MODE; once offline they refresh locally
        // instead of calling updateFeed.
        adapter.setZalmetecCollection(_zalmetecCollection);
        adapter.setOfflineMode();
    }

    private void build(){
        adapter.build();
    }

}
