/*
 * Boots and runs the whole game, holding the shared services, data models, input routing and
 * tunable prices that every screen reads. create() builds cameras, viewports and stages, wires a
 * multiplexer that hands gestures, keys and touches to the current PixelArtScreen, then loads each
 * persisted model from Preferences, falling back to a fresh model when parsing fails, and attaches
 * callbacks that raise REQUEST_SAVE_* flags. render() draws the current screen and, once per
 * second, writes every flagged model back to disk and clears its flag. Store purchases, remote
 * config, profile sync and clock checks run inside create() and may update userData or the flags
 * later through callbacks.
 */
package com.zalmetec.pixelart;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.zalmetec.pixelart.UI.AchievementPopUp;
import com.zalmetec.pixelart.UI.ImageAdapter;
import com.zalmetec.pixelart.UI.TopBar;
import com.zalmetec.pixelart.ads.AdsInterface;
import com.zalmetec.pixelart.data.AchievementGO;
import com.zalmetec.pixelart.data.AchievementManager;
import com.zalmetec.pixelart.data.CreatedList;
import com.zalmetec.pixelart.data.ImageCollection;
import com.zalmetec.pixelart.data.ImageInfo;
import com.zalmetec.pixelart.data.LoginManager;
import com.zalmetec.pixelart.data.SessionData;
import com.zalmetec.pixelart.data.StickersCollection;
import com.zalmetec.pixelart.data.UserData;
import com.zalmetec.pixelart.data.UserProgressManager;
import com.zalmetec.pixelart.data.UsernamesCache;
import com.zalmetec.pixelart.iap.IAPInitListener;
import com.zalmetec.pixelart.iap.IAPInterface;
import com.zalmetec.pixelart.iap.IAPSKUQueryListener;
import com.zalmetec.pixelart.iap.ProductGO;
import com.zalmetec.pixelart.iap.PurchaseDataGO;
import com.zalmetec.pixelart.iap.SubscriptionGO;
import com.zalmetec.pixelart.interfaces.AuthInterface;
import com.zalmetec.pixelart.interfaces.FirestoreInterface;
import com.zalmetec.pixelart.interfaces.GalleryInterface;
import com.zalmetec.pixelart.interfaces.GameServicesInterface;
import com.zalmetec.pixelart.interfaces.GameServicesLoginInterface;
import com.zalmetec.pixelart.interfaces.IntentInterface;
import com.zalmetec.pixelart.interfaces.PermissionsInterface;
import com.zalmetec.pixelart.interfaces.RemoteConfigInterface;
import com.zalmetec.pixelart.interfaces.StorageInterface;
import com.zalmetec.pixelart.interfaces.TrackerInterface;
import com.zalmetec.pixelart.interfaces.VibrationInterface;
import com.zalmetec.pixelart.listener.Callback;
import com.zalmetec.pixelart.listener.FirestoreListener;
import com.zalmetec.pixelart.screens.CustomizerScreen;
import com.zalmetec.pixelart.screens.LoadingScreen;
import com.zalmetec.pixelart.screens.MainScreen;
import com.zalmetec.pixelart.utils.EventLogger;
import com.zalmetec.pixelart.utils.FileHelper;
import com.zalmetec.pixelart.utils.SFXManager;
import com.zalmetec.pixelart.views.CustomCamera;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;

/**
 * Extends the libGDX Game, so setScreen() and getScreen() track the active screen, and dispose()
 * first runs Game's own dispose before releasing the resources created here.
 */
public class PixelArtGame extends Game {




    /**
     * The global instances
     */
    public SpriteBatch batch;
    /**
     * Projects the HUD stage; create() also gives its combined matrix to the shared batch, so
     * batch drawing defaults to HUD coordinates.
     */
    public OrthographicCamera hudCamera;
    /**
     * Backs gameViewport and stage2, and is positioned separately from hudCamera so the game layer
     * can move without shifting the HUD.
     */
    public CustomCamera gameCamera;
    public AssetManager assetManager;
    public Viewport hudViewport;
    public Viewport gameViewport;
    /**
     * Shared HUD stage on hudViewport; it sits after the gesture detector in the multiplexer, so
     * gestures reach it only when the detector's callbacks return false, which all of them here
     * do.
     */
    public Stage stage;
    /**
     * Second stage on the game camera, receiving input after the HUD stage.
     */
    public Stage stage2;
    public LoginManager loginManager;
    public SFXManager sfxManager;





    /**
     * The IMPORTANT DATA MODELS and the parsers used to serialize then
     */
    public UserProgressManager userProgressManager;
    public UserData userData;
    public UsernamesCache usernamesCache;
    public SessionData sessionData;
    /**
     * Created here and never replaced; the saved copy is read into a temporary manager and its
     * progress copied in through loadProgress, so references other objects hold to this instance
     * stay valid.
     */
    public AchievementManager achievementManager = new AchievementManager();
    /**
     * Replaced in create() by the bundled data/stickers.json contents, so this default only lasts
     * until create() runs.
     */
    public StickersCollection stickersCollection = new StickersCollection();
    /**
     * One parser per persisted model; each save method serialises through its own parser and the
     * matching load in create() reads through the same one.
     */
    private Json createdParser = new Json();
    private Json userPrefsParser = new Json();
    private Json progressParser = new Json();
    private Json nameCacheParser = new Json();
    private Json sessionDataParser = new Json();
    private Json achievementsParser = new Json();


    /**
     * The UI elements and popup windows
     */
    public TopBar topBar;
    public AchievementPopUp achievementPopUp;












    /**
     * The Libgdx Preferences used to store the game data on disk and screens
     */
    public Preferences userPrefs;
    /**
     * Four separate Preferences files, each holding its own JSON string: user data, achievements
     * and created images in userPrefs, progress, the username cache and session data in the other
     * three.
     */
    public Preferences progressPrefs;
    public Preferences nameCachePrefs;
    public Preferences sessionDataPrefs;
    /**
     * Set from outside this class; the profile sync callback shows the summary window only when it
     * is non-null by then.
     */
    public MainScreen mainScreen;





    /**
     * The Localization fields
     */
    public String currentLang;
    /**
     * 0 es, 1 en, 2 fr, 3 de, 4 pt, as set in create(): the order of SettingsPopup.langStrings.
     */
    private int LANG_ID;
    /**
     * Rebuilt by reloadTextBundle() when the language changes; achievement titles and texts are
     * copied out of it, so they must be refreshed whenever it is replaced.
     */
    public I18NBundle textBundle;





    /**
     * The game categories for the gallery
     */
    public String[] categories = {"animals","art","food","pictures","places","nature","objects","characters","people"};
    /**
     * Paired by position with categories: both arrays hold nine entries and the two at the same
     * index belong together, so any edit must change both.
     */
    public int[] categoriesIndex = {1,2,3,5,6,7,8,9,10};






    /**
     * Timers related to save and tracking user stats globally
     */
    private float saveTimer = 0;
    /**
     * Seconds played since the last saveUserData(); that method adds them into the lifetime and
     * week or weekend totals and resets this to zero, so each second is counted once.
     */
    private float totalTimerCounter = 0;
    /**
     * Seconds in the current session, converted to minutes by saveSession() for the session
     * record.
     */
    public float sessionTimerCounter = 0;

    /**
     * Copied from userData near the end of create(); before that it stays 0.
     */
    public long lastDailyRewardDate = 0;
    /**
     * Milliseconds left on the daily pass, recomputed every frame while DAILY_PASS_ACTIVE is true.
     */
    public long dailyPassTimer = 0;


    /**
     * The global Libgdx input related instances
     */
    private InputMultiplexer multiplexer = new InputMultiplexer();
    /**
     * Created in create(); lockTouch() re-adds this together with both stages and inputProcessor
     * when unlocking, so it must exist before lockTouch(false) is called.
     */
    private GestureDetector gestureDetector;
    private InputProcessor inputProcessor;
    /**
     * Key-only processor installed alone by lockTouch(true): back and escape still reach the
     * screen while touches, gestures and typed characters are ignored.
     */
    private InputProcessor backKeyProcessor;



    /**
     * The adapter and collection for the image feed
     */
    public ImageAdapter adapter;
    public ImageCollection imageFeedCollection;







    /**
     * Boolean values for processing flow on demand
     */
    private boolean SUBMIT_CHEATER_USER;
    /**
     * Raised by model callbacks and checked once per second in render(); each save method clears
     * its own flag after writing, so many updates within one second cause a single disk write.
     */
    public boolean REQUEST_SAVE_ACHIEVEMENTS = false;
    public boolean REQUEST_SAVE_USERDATA = false;
    public boolean REQUEST_SAVE_PROGRESS = false;
    public boolean REQUEST_SAVE_SESSION = false;
    /**
     * Set by the subscription query callback when the store reports an owned weekly or monthly
     * subscription; nothing in this class clears them.
     */
    public boolean WEEKLY_SUB = false;
    public boolean MONTHLY_SUB = false;
    public boolean DAILY_PASS_ACTIVE = false;
    public boolean FACEBOOK_LOGIN_ENABLED = false;

    /**
     * The Interfaces
     */

    public FileHelper fileHelper;
    private TrackerInterface trackerInterface;
    public IntentInterface intentInterface;
    public AuthInterface authInterface;
    public GalleryInterface galleryOpener;
    public FirestoreInterface firestoreInterface;
    public StorageInterface storageInterface;
    public GameServicesInterface gameServicesInterface;
    public IAPInterface iapInterface;
    public AdsInterface adsInterface;
    public PermissionsInterface permissionsInterface;
    public RemoteConfigInterface remoteConfigInterface;
    public VibrationInterface vibrationInterface;

    /**
     *  IAP Related fields
     */

    public Array<String> productSKU = new Array<String>();
    /**
     * Filled in create() with five coin SKUs and two subscription SKUs for the running platform;
     * the restore code maps coin SKU indexes 0 to 4 to 100, 600, 1300, 3500 and 7500 coins, so the
     * order here must match those amounts.
     */
    public Array<String> subscriptionSKU = new Array<String>();
    /**
     * Display prices, pre-filled with "---" placeholders (seven for products, two for
     * subscriptions) and replaced by store prices sorted from cheapest to dearest once the query
     * succeeds.
     */
    public ArrayList<String> productPriceList = new ArrayList<String>();
    public ArrayList<String> subscriptionPriceList = new ArrayList<String>();
    public EventLogger eventLogger;
    public float adsTimer = 0;

    /**
     * Sum of coin amounts from purchases consumed during the product query, credited to userData
     * in one call.
     */
    int restoredPurchasesCoins;


    /**
     * Counters and timers
     */
    public float loadingTimer = -1;
    /**
     * Interval value read from remote config; create() and the config callback overwrite the
     * default when a config interface is present.
     */
    public float INTERSTITIAL_TIMER = 120;




    /**
     * PRICE LIST related fields
     */

    public int REWARDED_VIDEO_COINS = 10;
    public int FINISHED_REWARD_PARAM = 100;
    public int COLORED_REWARD_PARAM = 500;
    public int DAILY_SUBSCRIPTION_PRICE = 250;
    public int PAINTBRUSH_PRICE = 15;
    public int BUCKET_PRICE = 5;
    public int BOMB_PRICE = 12;
    public int PAINTROLLER_PRICE = 20;
    public int SPRAY_PRICE = 35;
    public int SHARE_IMAGE_COINS = 1;
    public int SHARE_IMAGE_PIXELS = 10;
    public int SHARE_GAME_COINS = 5;
    public int NEW_IMAGE_PARAM = 3;

    /**
     * Grey level of the clear colour; render() raises it by the frame delta once FIRST_RENDER is
     * false, so the background fades from black to white over about one second and then stays at
     * 1.
     */
    private float colorDelta = 0;
    public boolean FIRST_RENDER = true;




    /**
     * The launch date timestamp
     */
    public final long LAUNCH_DATE = 1544628804;



    /**
     * Stores the platform services handed in by the launcher and builds the file helper on the
     * storage service; nothing here touches Gdx, since create() runs later once the application is
     * ready.
     */
    public PixelArtGame(GalleryInterface galleryOpener, FirestoreInterface firestoreInterface,
                        StorageInterface storageInterface, AuthInterface authInterface,
                        IntentInterface intentInterface,
                        GameServicesInterface gameServicesInterface,
                        IAPInterface iapInterface,
                        AdsInterface adsInterface, PermissionsInterface permissionsInterface,
                        RemoteConfigInterface remoteConfigInterface,
                        TrackerInterface trackerInterface,
                        VibrationInterface vibrationInterface){

        this.galleryOpener = galleryOpener;
        this.firestoreInterface = firestoreInterface;
        this.storageInterface = storageInterface;
        this.authInterface = authInterface;
        this.intentInterface = intentInterface;
        this.gameServicesInterface = gameServicesInterface;
        this.iapInterface = iapInterface;
        this.adsInterface = adsInterface;
        this.permissionsInterface = permissionsInterface;
        this.remoteConfigInterface = remoteConfigInterface;
        this.trackerInterface = trackerInterface;
        this.vibrationInterface = vibrationInterface;

        this.fileHelper = new FileHelper(this.storageInterface);



    }

    /**
     * Runs once when libGDX starts the application, on its thread, and must finish building input,
     * models and callbacks before the LoadingScreen is set near its end.
     */
    @Override
    public void create () {



        // Sound files are looked up with this extension: mp3 on iOS, ogg everywhere else.
        if(Gdx.app.getType() == Application.ApplicationType.iOS){
            AUDIO_FORMAT = ".mp3";
        }else{
            AUDIO_FORMAT = ".ogg";
        }


        /**
         * Localization settings, check if the current lang is supported and set the default language
         */



        currentLang = Locale.getDefault().toString();
        // Only the language part of the default locale is kept: "pt_BR" splits into "pt", giving
        // LANG_ID 4, while an unsupported "it_IT" falls through to "en" with LANG_ID 1.
        String[] newLang = currentLang.split("_",2);
        currentLang = newLang[0];
        if(currentLang.equals("es")){
            LANG_ID = 0;
        }else if(currentLang.equals("en")){
            LANG_ID = 1;
        }else if(currentLang.equals("de")){
            LANG_ID = 3;
        }else if(currentLang.equals("fr")){
            LANG_ID = 2;
        }else if(currentLang.equals("pt")){
            LANG_ID = 4;
        }else{
            currentLang = "en";
            LANG_ID = 1;
        }



        /**
         * the base game instances creation start
         */


        batch = new SpriteBatch();
        assetManager = new AssetManager();
        imageFeedCollection = new ImageCollection();

        final float REF_WIDTH = 1080;
        // Keeps a fixed width of 1080 world units and scales the height to the screen's aspect
        // ratio: a 720 by 1600 screen gives 1080 × (1600 / 720) = 2400 units, a 1080 by 1920
        // screen gives 1920.
        final float REF_HEIGHT = REF_WIDTH * ( (float) Gdx.graphics.getHeight() / Gdx.graphics. getWidth());

        gameCamera = new CustomCamera(REF_WIDTH,REF_HEIGHT);

        hudCamera = new OrthographicCamera(REF_WIDTH, REF_HEIGHT);
        gameCamera.update();
        hudCamera.update();


        // The batch starts in HUD space; screens that draw with the game camera have to set their
        // own projection.
        batch.setProjectionMatrix(hudCamera.combined);



        // FillViewport with the same aspect ratio as the screen, so the world fills it exactly
        // with nothing cropped and no bars.
        gameViewport = new FillViewport(REF_WIDTH,REF_HEIGHT,gameCamera);
        hudViewport = new FillViewport(REF_WIDTH, REF_HEIGHT, hudCamera);


        stage = new Stage(hudViewport);
        stage2 = new Stage(gameViewport);


        // Centres both cameras on the world so its bottom-left corner is the screen's bottom-left
        // corner.
        gameCamera.position.set(REF_WIDTH/2,REF_HEIGHT/2,0);
        hudCamera.position.set(REF_WIDTH/2,REF_HEIGHT/2,0);


        /**
         *
         *
         * GESTURE DETECTOR CALLBACK IS IMPLEMENTED HERE
         *
         *
         */

        gestureDetector = new GestureDetector(new GestureDetector.GestureListener() {
            // Every callback below forwards to the active screen only when it is a PixelArtScreen
            // and returns false, so the event keeps travelling to the stages and the key and touch
            // processor.
            @Override
            public boolean touchDown(float x, float y, int pointer, int button) {

                return false;
            }

            @Override
            public boolean tap(float x, float y, int count, int button) {
                if(getScreen() != null && getScreen() instanceof PixelArtScreen){
                    ((PixelArtScreen)getScreen()).tap(x,y,count,button);
                }
                return false;
            }

            @Override
            public boolean longPress(float x, float y) {

                if(getScreen() != null && getScreen() instanceof PixelArtScreen){
                    ((PixelArtScreen)getScreen()).longPress(x,y);
                }

                return false;
            }

            @Override
            public boolean fling(float velocityX, float velocityY, int button) {


                if(getScreen() != null && getScreen() instanceof PixelArtScreen){
                    ((PixelArtScreen)getScreen()).fling(velocityX,velocityY,button);
                }

                return false;
            }

            @Override
            public boolean pan(float x, float y, float deltaX, float deltaY) {

                if(getScreen() != null && getScreen() instanceof PixelArtScreen){
                    ((PixelArtScreen)getScreen()).pan(x,y,deltaX,deltaY);
                }

                return false;
            }

            @Override
            public boolean panStop(float x, float y, int pointer, int button) {

                if(getScreen() != null && getScreen() instanceof PixelArtScreen){
                    ((PixelArtScreen)getScreen()).panStop(x,y,pointer,button);
                }

                return false;
            }

            @Override
            public boolean zoom(float initialDistance, float distance) {

                if(getScreen() != null && getScreen() instanceof PixelArtScreen){
                    ((PixelArtScreen)getScreen()).zoom(initialDistance, distance);
                }

                return false;
            }

            // Pinch is left unused here; two-finger scaling reaches screens through zoom above.
            @Override
            public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
                return false;
            }

            @Override
            public void pinchStop() {

            }
        });

        // Short hold time, so a press held for 0.15 s already counts as a long press.
        gestureDetector.setLongPressSeconds(0.15f);



        /**
         *
         * MULTIPLEXER STARTS HERE
         *
         */



        multiplexer.addProcessor(gestureDetector);
        // Processing order is gesture detector, HUD stage, game stage, then inputProcessor;
        // lockTouch(false) rebuilds this same order.
        multiplexer.addProcessor(stage);
        multiplexer.addProcessor(stage2);



        /**
         * INPUT PROCESSOR CALLBACK IN IMPLEMENTED HERE
         *
         */


        inputProcessor = new InputProcessor() {

            @Override
            public boolean keyDown(int keycode) {
                // Back and escape go to any screen, which is cast without a type check, so the
                // active screen must be a PixelArtScreen whenever this processor is installed.
                if(keycode == Input.Keys.ESCAPE|| keycode == Input.Keys.BACK){
                    ((PixelArtScreen)getScreen()).backButtonPressed();
                }else if(keycode == Input.Keys.DEL){
                    // Delete and typed characters are forwarded only on CustomizerScreen.
                    if(getScreen() != null && getScreen() instanceof CustomizerScreen){
                        ((PixelArtScreen)getScreen()).keyBack();
                    }
                }
                return false;
            }

            @Override
            public boolean keyUp(int keycode) {
                return false;
            }

            @Override
            public boolean keyTyped(char character) {
                if(getScreen() != null && getScreen() instanceof CustomizerScreen){
                    ((PixelArtScreen)getScreen()).keyTyped(character);
                }
                return false;
            }

            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                if(getScreen() != null && getScreen() instanceof  PixelArtScreen){
                    ((PixelArtScreen)getScreen()).touchDown(screenX, screenY, pointer, button);
                }
                return false;
            }

            @Override
            public boolean touchUp(int screenX, int screenY, int pointer, int button) {


                if(getScreen() != null && getScreen() instanceof  PixelArtScreen){
                    ((PixelArtScreen)getScreen()).touchUp(screenX, screenY, pointer, button);
                }

                return false;
            }

            @Override
            public boolean touchDragged(int screenX, int screenY, int pointer) {
                if(getScreen() != null && getScreen() instanceof  PixelArtScreen){
                    ((PixelArtScreen)getScreen()).touchDragged(screenX, screenY, pointer);
                }
                return false;
            }

            @Override
            public boolean mouseMoved(int screenX, int screenY) {
                return false;
            }

            // Only the vertical scroll amount is passed, truncated to an int, so a trackpad's
            // fractional scroll of 0.5 reaches the screen as 0.
            @Override
            public boolean scrolled(float amountX, float amountY) {
                if(getScreen() != null && getScreen() instanceof  PixelArtScreen){
                    ((PixelArtScreen)getScreen()).scroll((int) amountY);
                }
                return true;
            }
        };





        // Handles only back, escape and delete, the same way inputProcessor does; every other
        // event returns false and is dropped.
        backKeyProcessor = new InputProcessor() {

            @Override
            public boolean keyDown(int keycode) {

                if(keycode == Input.Keys.ESCAPE|| keycode == Input.Keys.BACK){
                    ((PixelArtScreen)getScreen()).backButtonPressed();
                }else if(keycode == Input.Keys.DEL){
                    if(getScreen() != null && getScreen() instanceof CustomizerScreen){
                        ((PixelArtScreen)getScreen()).keyBack();
                    }
                }

                return false;
            }

            @Override
            public boolean keyUp(int keycode) {
                return false;
            }

            @Override
            public boolean keyTyped(char character) {
                return false;
            }

            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {

                return false;
            }

            @Override
            public boolean touchUp(int screenX, int screenY, int pointer, int button) {



                return false;
            }

            @Override
            public boolean touchDragged(int screenX, int screenY, int pointer) {
                return false;
            }

            @Override
            public boolean mouseMoved(int screenX, int screenY) {
                return false;
            }

            @Override
            public boolean scrolled(float amountX, float amountY) {
                return false;
            }
        };






        multiplexer.addProcessor(inputProcessor);
        Gdx.input.setInputProcessor(multiplexer);
        // Stops Android's back key from closing the app so keyDown receives it instead.
        Gdx.input.setCatchBackKey(true);


        /**
         *
         * MULTIPLEXER ENDS HERE
         *
         */


        /**
         * Data models baking starts here.
         */








        if(productPriceList.size() == 0){
            // Placeholders sized to the price lists the UI reads, so indexing works before the
            // store replies; the query callbacks clear and refill them.
            for(int i = 0; i < 7; i++){
                productPriceList.add("---");
            }

            for(int i = 0; i < 2; i ++){
                subscriptionPriceList.add("---");
            }
        }









        // With no store interface the SKU lists stay empty and the prices keep their placeholders.
        if(iapInterface != null){




            if(Gdx.app.getType() == Application.ApplicationType.Android){


                productSKU.add("com.zalmetec.pixelart.100coins");
                productSKU.add("com.zalmetec.pixelart.600coins");
                productSKU.add("com.zalmetec.pixelart.1300coins");
                productSKU.add("com.zalmetec.pixelart.3500coins");
                productSKU.add("com.zalmetec.pixelart.7500coins");


                subscriptionSKU.add("com.zalmetec.pixelart.subscription");
                subscriptionSKU.add("com.zalmetec.pixelart.monthlysubscription");
            }

            if(Gdx.app.getType() == Application.ApplicationType.iOS){


                productSKU.add("com.zalmetec.pixelbook.100coins");
                productSKU.add("com.zalmetec.pixelbook.600coins");
                productSKU.add("com.zalmetec.pixelbook.1300coins");
                productSKU.add("com.zalmetec.pixelbook.3500coins");
                productSKU.add("com.zalmetec.pixelbook.7500coins");


                subscriptionSKU.add("com.zalmetec.pixelbook.weeksubs");
                subscriptionSKU.add("com.zalmetec.pixelbook.monthsubs");
            }





            // The product and subscription queries start only after the store connection reports
            // success; disconnection is only logged.
            iapInterface.init(new IAPInitListener() {
                @Override
                public void connected() {

                    System.out.println("#####IAP CONNECTED :)");



                    iapInterface.querySkus(productSKU, new IAPSKUQueryListener() {
                        @Override
                        public void queryOk(Array<ProductGO> products) {

                            System.out.println("#####IAP QUERY OK :)");



                            // Sorting by price_amount_micros ascending means the cheapest product
                            // price comes first in productPriceList.
                            products.sort(comparator);

                            // An empty result keeps the previous prices, so the placeholders stay
                            // visible.
                            if(products.size > 0){
                                productPriceList.clear();

                                for(ProductGO p : products){
                                    productPriceList.add(p.price);
                                }

                            }else{
                                System.out.println("###### IAP QUERY RETURNED ZERO PRODUCT LIST SIZE");
                            }

                            // Each purchase that consumeProduct accepts adds the coins of its SKU:
                            // one 600-coin and one 100-coin purchase give 700, credited once
                            // below.
                            Array<PurchaseDataGO> pList = iapInterface.getPurchases();
                            if(pList != null){
                                for(PurchaseDataGO p : pList){
                                    if(iapInterface.consumeProduct(p)){
                                        if(p.productId.equals(productSKU.get(0))){
                                            restoredPurchasesCoins += 100;
                                        }
                                        if(p.productId.equals(productSKU.get(1))){
                                            restoredPurchasesCoins += 600;
                                        }
                                        if(p.productId.equals(productSKU.get(2))){
                                            restoredPurchasesCoins += 1300;
                                        }
                                        if(p.productId.equals(productSKU.get(3))){
                                            restoredPurchasesCoins += 3500;
                                        }
                                        if(p.productId.equals(productSKU.get(4))){
                                            restoredPurchasesCoins += 7500;
                                        }
                                    }

                                }
                                System.out.println("restoring " + restoredPurchasesCoins+ " coins!" );

                                // userData is loaded later in create(), so coins are credited only
                                // if that load finished before the store replied.
                                if(userData != null){
                                    userData.increaseCoins(restoredPurchasesCoins);
                                }

                            }


                        }

                        @Override
                        public void queryError() {
                            System.out.println("#####IAP QUERY ERROR :'(");
                        }


                    });

                    iapInterface.querySubscriptionsSkus(subscriptionSKU, new IAPSKUQueryListener() {
                        @Override
                        public void queryError() {
                            System.out.println("#####IAP SUBS QUERY ERROR :'(");
                        }

                        @Override
                        public void subscriptionQueryOk(Array<SubscriptionGO> subscriptions) {
                            System.out.println("#####IAP SUBS QUERY OK :)");


                            // Sorted with the same price comparator as products, so
                            // subscriptionPriceList runs from cheapest to dearest.
                            subscriptions.sort(comparator);

                            if(subscriptions.size > 0){
                                subscriptionPriceList.clear();

                                for(SubscriptionGO s : subscriptions){
                                    subscriptionPriceList.add(s.price);
                                }

                            }else{
                                System.out.println("###### IAP SUBS QUERY RETURNED ZERO PRODUCT LIST SIZE");
                            }




                            Array<PurchaseDataGO> sList = iapInterface.getSubscriptions();
                            if(sList != null){
                                for(PurchaseDataGO p : sList){
                                    // Owning the first subscription SKU sets WEEKLY_SUB, the
                                    // second sets MONTHLY_SUB; both can be true at once.
                                    if(p.productId.equals(subscriptionSKU.get(0))) {

                                        System.out.println("Compro semana no hay ads ");


                                        WEEKLY_SUB = true;
                                    }
                                    if(p.productId.equals(subscriptionSKU.get(1))) {

                                        MONTHLY_SUB = true;
                                    }
                                }

                                // Returns quietly when the time since lastDailyRewardDate is not
                                // negative and the user is not flagged; otherwise the user is
                                // logged as a cheat and, during a sync, reported with whether any
                                // subscription or daily pass is active.
                                if(System.currentTimeMillis() - lastDailyRewardDate >= 0 && !userData.cheaterUser){

                                    return;
                                }else{

                                    System.out.println("OOPS! A CHEAT PLAYER HERE!");








                                    if(SUBMIT_CHEATER_USER) {
                                        eventLogger.cheaterDetected(userData.WEEKLY_SUBSCRIPTION_ACTIVE ||
                                                userData.MONTHLY_SUBSCRIPTION_ACTIVE || DAILY_PASS_ACTIVE);
                                    }


                                }





                            }else{
                                System.out.println(":::::::: cannot get subs details!");
                            }

                        }
                    });

                }

                @Override
                public void disconnected() {
                    System.out.println("#####IAP DISCONNECTED :'(");
                }
            });
        }







        // The tracker is set up before the event logger, which is built on it; the logger is
        // created even when the tracker is null.
        if(trackerInterface != null){
            trackerInterface.initTracker();
        }

        // Purchase hook: a buy in the first session marks a quick buyer, every buy marks a
        // spender, and a buy made when the weekly counter is already above 1 also marks a heavy
        // spender, before the counter goes up.
        eventLogger = new EventLogger(trackerInterface) {
            @Override
            public void onBuyCallback() {


                if(userData.FIRST_SESSION){
                    eventLogger.setQuickBuyerSessionProperty();
                }

                if(userData.weekPurchasesCounter > 1){
                    eventLogger.setSpenderPlusProperty();
                }
                userData.weekPurchasesCounter++;
                eventLogger.setSpenderProperty();



            }
        };





        userPrefs = Gdx.app.getPreferences("com.zalmetec.pixelart");
        progressPrefs = Gdx.app.getPreferences("com.zalmetec.pixelart_gallery");
        nameCachePrefs = Gdx.app.getPreferences("com.zalmetec.pixelart_namecache");
        sessionDataPrefs = Gdx.app.getPreferences("com.zalmetec.pixelart_sessiondata");




        try {
            // If the saved JSON throws while parsing, the crash is reported and a fresh UserData
            // is saved at once; a null result is handled below instead.
            userData = userPrefsParser.fromJson(UserData.class, userPrefs.getString("user_data"));
        }catch(Exception err){
            System.out.println("ERROR HERE, CLEARING USER DATA");
            if(trackerInterface != null){
                trackerInterface.logException("Error in User data",err);
            }
            userData = new UserData();
            saveUserData();
        }

        // A user saved as first-session is put into a bucket by play time in seconds, for example
        // 900 s falling in the 600 to 1199 range, and the flag is then turned off so this runs
        // once.
        if(userData != null){
            if(userData.FIRST_SESSION){
                if(userData.totalTimePlayed < 600){
                    eventLogger.setShortFirstSessionProperty(userData.totalTimePlayed);
                }else if(userData.totalTimePlayed < 1200 & userData.totalTimePlayed >= 600){
                    eventLogger.setMediumLongSessionProperty(userData.totalTimePlayed);
                }else{
                    eventLogger.setLongFirstSessionProperty(userData.totalTimePlayed);
                }
                userData.FIRST_SESSION = false;
            }
        }





        // Brand-new user: 50 starting coins, the detected language, audio and vibration on, and
        // FIRST_SESSION set so the bucket above is reported on the next launch.
        if(userData == null){
            userData = new UserData();

            userData.setCoins(50);
            userData.setCurrentLang(currentLang);
            userData.setLANG_ID(LANG_ID);
            userData.setAudioEnabled(true);
            userData.setVibrationEnabled(true);

            userData.FIRST_SESSION = true;

        }


        userData.sessionCounter++;
        userData.shareGameSessionCounter++;

        // The bundle follows the language stored in userData, not the freshly detected one, so a
        // language picked earlier in settings wins over the device locale.
        textBundle = I18NBundle.createBundle(Gdx.files.internal("Texts"),new Locale(userData.getCurrentLang()));






        try {
            // Same parse-or-reset pattern as user data, but the fresh cache is written straight to
            // its own Preferences.
            usernamesCache = nameCacheParser.fromJson(UsernamesCache.class, nameCachePrefs.getString("usernames_cache"));
        }catch(Exception err){
            System.out.println("ERROR HERE, CLEARING NAMECACHE DATA");
            if(trackerInterface != null){
                trackerInterface.logException("Error in NameCache data",err);
            }
            usernamesCache = new UsernamesCache();
            nameCachePrefs.putString("usernames_cache", nameCacheParser.toJson(usernamesCache));
            nameCachePrefs.flush();
        }

        if(usernamesCache == null){
            usernamesCache = new UsernamesCache();
        }






        try {
            sessionData = sessionDataParser.fromJson(SessionData.class, sessionDataPrefs.getString("session_data"));
        }catch (Exception err){
            System.out.println("ERROR HERE, CLEARING SESSION DATA");
            if(trackerInterface != null){
                trackerInterface.logException("Error in Session data",err);
            }
            sessionData = new SessionData();
            saveSession();
        }

        if(sessionData == null){
            sessionData = new SessionData();
        }



        // The session record is seeded from the current user totals each launch.
        sessionData.pixels = userData.getPixels();
        sessionData.followers = userData.getFollowers().size();
        sessionData.login = userData.activeSession;




        // Bundled stickers are read from the internal data file with a throwaway parser.
        stickersCollection = new Json().fromJson(StickersCollection.class,Gdx.files.internal("data/stickers.json"));







        AchievementManager am;

        try {
            // Parsed into a temporary manager; only its list is copied into achievementManager, so
            // a failed or empty load still leaves the built-in list in place.
            am = achievementsParser.fromJson(AchievementManager.class, userPrefs.getString("user_achievements"));
        }catch (Exception err){
            System.out.println("ERROR HERE, CLEARING ACHIEVEMENT DATA");
            if(trackerInterface != null){
                trackerInterface.logException("Error in Achievement data",err);
            }
            am = new AchievementManager();
            achievementManager.loadProgress(am.list);
            saveAchievements();
        }

        if(am == null){
            am = new AchievementManager();
            achievementManager.loadProgress(am.list);
            saveAchievements();
        }else{
            achievementManager.loadProgress(am.list);
        }







        /**
         * ATENCION PROGRESS MANAGER
         */
        try {
            userProgressManager = progressParser.fromJson(UserProgressManager.class, progressPrefs.getString("progress"));
        }catch(Exception err){
            if(trackerInterface != null){
                trackerInterface.logException("Error in UserProgress data",err);
            }
            System.out.println("ERROR HERE, CLEARING USER PROGRESS DATA");
            userProgressManager = new UserProgressManager();
            saveProgress();
        }

        if(userProgressManager == null) {
            userProgressManager = new UserProgressManager();
        }

        // Progress changes only raise a flag; the write happens on the next one-second save tick
        // in render().
        userProgressManager.addCallback(new Callback() {
            @Override
            public void onUpdate() {
                System.out.println("... onUpdate!");
                REQUEST_SAVE_PROGRESS = true;
            }
        });


        achievementManager.setUpdateCallback(new Callback() {
            @Override
            public void onUpdate() {
                REQUEST_SAVE_ACHIEVEMENTS = true;
            }
        });


        // Titles and texts come from the bundle by id, as "achievement_<id>_title" and
        // "achievement_<id>_text"; reloadTextBundle() repeats this after a language switch.
        for(AchievementGO ac : achievementManager.list){
            ac.setTexts(textBundle.get("achievement_" + ac.id + "_title"),textBundle.get("achievement_" + ac.id + "_text"));
        }


        // Unlike the other models, cache updates are written to disk at once instead of waiting
        // for the save tick.
        usernamesCache.addCallback(this,new Callback() {
            @Override
            public void onUpdate() {
                nameCachePrefs.putString("usernames_cache", nameCacheParser.toJson(usernamesCache));
                nameCachePrefs.flush();
            }
        });



        // Every user data change flags a save and, one second later, posts a check on the
        // application thread that unlocks the saver achievement when coins reach 300 or more.
        userData.addCallback(new Callback() {
            @Override
            public void onUpdate() {

                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {

                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {

                                if(userData.getCoins() >= 300){
                                    achievementManager.unlockSaver();
                                }

                            }
                        });


                    }
                }, 1);

                REQUEST_SAVE_USERDATA = true;
            }
        });






        // Connection results are only logged; saveUserData() checks isConnected() before each
        // leaderboard submit.
        if(gameServicesInterface != null){
            gameServicesInterface.login(new GameServicesLoginInterface() {
                @Override
                public void connected() {

                    System.out.println("#####connected");
                }

                @Override
                public void connectionFailed() {
                    System.out.println("#####failed to connect :'(");
                }

                @Override
                public void connectionSuspended() {

                }

                @Override
                public void achievementsDataObtained() {

                }
            });
        }





        // Sync work runs only when timeToSync() agrees: counters reset, achievements with progress
        // are pushed, the server profile is fetched and local data uploaded.
        if(userData.timeToSync()){
            SUBMIT_CHEATER_USER = true;
            userData.sharedToday = 0;
            System.out.println(":: DATA SYNC STARTED");
            for(AchievementGO ac : achievementManager.list){
                if(ac.currentSteps > 0){
                    // Sends progress for each started achievement, with state 1 or more marking it
                    // unlocked and state 2 marking the final state.
                    firestoreInterface.updateAchievement(userData.getEmail(),ac.id,ac.currentSteps,ac.state >= 1,ac.state == 2);
                }
            }




            firestoreInterface.getProfileInfo(userData.getEmail(), new FirestoreListener() {
                @Override
                public void onUserDataReceived(UserData ud) {


                    userData.setColoredPixels(ud.getColoredPixels());
                    userData.setColoredTimes(ud.getColoredTimes());
                    userData.setNewLikes(ud.getNewLikes());


                    // New followers are the growth in total followers, named plus anonymous:
                    // server 12 + 3 = 15 against local 10 + 2 = 12 records 3 new followers; a drop
                    // or no change records nothing.
                    int tfl = (ud.getFollowers().size() + ud.getAnonymousFollowers()) - (userData.getFollowers().size() + userData.getAnonymousFollowers());
                    if(tfl > 0){
                        userData.setNewFollowers(tfl);
                    }

                    userData.setAnonymousFollowers(ud.getAnonymousFollowers());
                    userData.setFollowers(ud.getFollowers());
                    userData.SUMMARY_UPDATED = true;

                    if(mainScreen != null){
                        mainScreen.showSummaryWindow();
                    }else{
                        System.out.println("oops, screen null!");
                    }



                }
            });

            uploadUserData();




            // The renew results only set flags on userData for other code to act on.
            if(userData.renewWeeklySubscription()) {


                userData.WEELY_RENEW = true;




            }



            if(userData.renewMonthlySubscription()) {


                userData.MONTHLY_RENEW = true;


            }





            firestoreInterface.getRemovedImages(userData.getEmail(), new FirestoreListener() {
                @Override
                public void onGalleryReceived(ArrayList<ImageInfo> deletedList) {


                    // Deleted images are stored on userData and also removed from the saved
                    // created list, which is rewritten and flushed before the server notification
                    // is cleared.
                    if(deletedList != null){


                        System.out.println("images updated, deleted " + deletedList.size());


                        userData.REMOVED_UPDATED = true;

                        userData.removedImages = deletedList;



                        /**
                         * Remove the deleted images from the saved creations list
                         */


                        Json parser = new Json();

                        CreatedList cl = parser.fromJson(CreatedList.class, userPrefs.getString("created"));

                        if(cl == null){
                            cl = new CreatedList();
                        }

                        for(ImageInfo info : deletedList){
                            cl.removeCreated(info.getFile());
                        }

                        userPrefs.putString("created",parser.toJson(cl));
                        userPrefs.flush();

                        userData.REMOVED_UPDATED = false;

                        firestoreInterface.removeDeletedNotification(userData.getEmail());





                        }


                }
            });


        }








        if(remoteConfigInterface != null){



            // Remote values replace the defaults now and again from the callback each time the
            // config updates, so code that reads these fields sees the latest value.
            INTERSTITIAL_TIMER = remoteConfigInterface.getInterstitialTimer();
            COLORED_REWARD_PARAM = remoteConfigInterface.getColoredReward();
            FINISHED_REWARD_PARAM = remoteConfigInterface.getFinishedReward();
            REWARDED_VIDEO_COINS = remoteConfigInterface.getVideoRewardCoins();
            DAILY_SUBSCRIPTION_PRICE = remoteConfigInterface.getDailySubscriptionPrice();
            FACEBOOK_LOGIN_ENABLED = remoteConfigInterface.getFacebookLoginEnabled();



            PAINTBRUSH_PRICE = remoteConfigInterface.getPaintBrushPrice();
            BUCKET_PRICE = remoteConfigInterface.getBucketPrice();
            BOMB_PRICE = remoteConfigInterface.getBombPrice();
            PAINTROLLER_PRICE = remoteConfigInterface.getPaintRollerPrice();
            SPRAY_PRICE =remoteConfigInterface.getSprayPrice();


            SHARE_GAME_COINS = remoteConfigInterface.getShareGameCoinsReward();
            SHARE_IMAGE_COINS = remoteConfigInterface.getShareImageCoinsReward();
            SHARE_IMAGE_PIXELS = remoteConfigInterface.getShareImagePixelsReward();

            remoteConfigInterface.setCallback(new Callback() {
                @Override
                public void onUpdate() {
                    INTERSTITIAL_TIMER = remoteConfigInterface.getInterstitialTimer();
                    COLORED_REWARD_PARAM = remoteConfigInterface.getColoredReward();
                    FINISHED_REWARD_PARAM = remoteConfigInterface.getFinishedReward();
                    REWARDED_VIDEO_COINS = remoteConfigInterface.getVideoRewardCoins();
                    DAILY_SUBSCRIPTION_PRICE = remoteConfigInterface.getDailySubscriptionPrice();
                    FACEBOOK_LOGIN_ENABLED = remoteConfigInterface.getFacebookLoginEnabled();


                    PAINTBRUSH_PRICE = remoteConfigInterface.getPaintBrushPrice();
                    BUCKET_PRICE = remoteConfigInterface.getBucketPrice();
                    BOMB_PRICE = remoteConfigInterface.getBombPrice();
                    PAINTROLLER_PRICE = remoteConfigInterface.getPaintRollerPrice();
                    SPRAY_PRICE =remoteConfigInterface.getSprayPrice();

                    SHARE_GAME_COINS = remoteConfigInterface.getShareGameCoinsReward();
                    SHARE_IMAGE_COINS = remoteConfigInterface.getShareImageCoinsReward();
                    SHARE_IMAGE_PIXELS = remoteConfigInterface.getShareImagePixelsReward();
                }
            });



        }





        // After five seconds the consecutive-days count is passed to the achievement manager.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {

                System.out.println("TAREA EJECUTADA " + userData.consecutiveDays());
                achievementManager.updateConsecutiveDaysAchievements(userData.consecutiveDays());


            }
        }, 5);










        // Switching screens before the daily pass block below means the LoadingScreen is shown
        // before DAILY_PASS_ACTIVE is decided.
        this.setScreen(new LoadingScreen(this));


        /**
         * Detect clock manipulation and init the DAILY PASS, which stays active for 24 hours after its start date
         */

        lastDailyRewardDate = userData.getLastClaimedBonusDate();




        // A negative gap means the clock now reads earlier than the last saved session time;
        // saveUserData() only moves that date forward, so winding the clock back shows up here.
        long timeSinceLastSession = System.currentTimeMillis() - userData.getLastSessionDate();
        if(timeSinceLastSession < 0){
            // Stepped hours come from the hour part modulo 24: a gap of -18,000,000 ms is -5
            // hours, -5 % 24 = -5, absolute 5, which is 3 or more and clears the pass and flags
            // the user.
            long hoursStepped = Math.abs(timeSinceLastSession/3600000 % 24);

            if(hoursStepped >= 3){
                System.out.println("clock stepped back in more than 3 hours");
                DAILY_PASS_ACTIVE = false;
                userData.setDailyPassDate(0);
                userData.cheaterUser = true;

            }
        }





        // The pass lasts 86,400,000 ms from its start: begun 10 hours ago leaves 14 hours and
        // stays active; a date of 0, as set just above, leaves a negative remainder and turns it
        // off.
        long lastTimeActive = System.currentTimeMillis() - userData.getDailyPassDate();
        long timeLeftMs = 24 * 60 * 60 * 1000 - lastTimeActive;

        if(timeLeftMs > 0){
            DAILY_PASS_ACTIVE = true;
        }else{

            DAILY_PASS_ACTIVE = false;
            userData.setDailyPassDate(0);
        }


    }

    /**
     * Orders products by price in micros, cheapest first, and returns 0 for equal prices.
     */
    private Comparator<ProductGO> comparator = new Comparator<ProductGO>() {
        @Override
        public int compare(ProductGO e1, ProductGO e2) {
            if (e1.price_amount_micros< e2.price_amount_micros) {
                return -1;
            }
            if (e1.price_amount_micros > e2.price_amount_micros) {
                return 1;
            }
            return 0;
        }
    };



    /**
     * Called every frame: draws the screen, advances the timers, saves flagged data once per
     * second and handles the daily pass and weekly reports.
     */
    @Override
    public void render () {






        // Pushes a visible achievement popup to the top z-index every frame so actors added later
        // cannot cover it.
        if(achievementPopUp != null){
            if(achievementPopUp.isVisible()){
                achievementPopUp.setZIndex(Integer.MAX_VALUE);
            }
        }





        float delta = Gdx.graphics.getDeltaTime();




        /**
         *
         * DIMMING LOGIC
         * SAVE DATA LOGIC
         *
         */

        Gdx.gl.glClearColor(colorDelta, colorDelta, colorDelta, 1);

        if(!FIRST_RENDER && colorDelta < 1){
            colorDelta += delta;
        }


        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);





        if(this.getScreen() != null){

            // An exception from the screen's render is swallowed, so the timers and saves below
            // still run that frame.
            try {
                this.getScreen().render(delta);
            }catch (Exception ignored){

            }

        }



        saveTimer += delta;

        adsTimer += delta;
        sessionTimerCounter += delta;
        totalTimerCounter += delta;

        // Runs once per accumulated second; subtracting 1 instead of zeroing keeps the leftover,
        // so a 1.2 s total carries 0.2 s into the next second.
        if(saveTimer >= 1){



            if(topBar != null){
                topBar.updateTimer();
            }

            // Either flag saves both achievements and user data together, and each save clears its
            // own flag.
            if(REQUEST_SAVE_ACHIEVEMENTS || REQUEST_SAVE_USERDATA){
                saveAchievements();
                saveUserData();
            }

            if(REQUEST_SAVE_PROGRESS){
                saveProgress();
            }

            if(REQUEST_SAVE_SESSION){
                saveSession();
            }

            saveTimer -= 1f;
        }


        // This advances once HomeView has set loadingTimer to 0, so the initial -1 leaves it idle.
        if(loadingTimer >= 0){

            loadingTimer += delta;

        }


        // Remaining pass time in milliseconds, read against the current clock each frame while the
        // pass is active.
        if(DAILY_PASS_ACTIVE){
            dailyPassTimer = (24 * 60 * 60 * 1000 - (System.currentTimeMillis() - userData.getDailyPassDate()));


            if(dailyPassTimer == 0){
                System.out.println("DAILY PASS FINISHED!");
            }
        }




        // Once a week elapses the week and weekend play times are reported and reset, the sync
        // time is set to now, and the weekly purchase counter is cleared after flagging a heavy
        // spender when it was above 1.
        if(userData.oneWeekElapsed()){

            System.out.println("sending TimePlayed event");

            eventLogger.timePlayed(userData.weekTimePlayed, userData.weekendTimePlayed);


            userData.weekTimePlayed = 0;
            userData.weekendTimePlayed = 0;

            userData.lastTimePlayedSync = System.currentTimeMillis();


            if(userData.weekPurchasesCounter > 1){
                eventLogger.setSpenderPlusProperty();
            }

            userData.weekPurchasesCounter = 0;

        }






    }



    /**
     * The save and load methods for the imp data
     */


    private void saveAchievements() {

        // Serialises the live achievementManager into userPrefs under the key create() reads, then
        // clears the request flag.
        System.out.println("PIXELARTGAME : ACHIEVEMENTS DATA SAVED");



        userPrefs.putString("user_achievements", achievementsParser.toJson(achievementManager));
        userPrefs.flush();

        REQUEST_SAVE_ACHIEVEMENTS = false;
    }


    /**
     * Besides writing user data, this folds pending play time into the totals, reports pixel
     * milestones and submits the leaderboard score, so every call has those side effects.
     */
    private void saveUserData(){




        System.out.println("PIXELARTGAME : USER DATA SAVED");


        /**
         *
         * ACCUMULATING PLAYED SESSION TIME
         */
        userData.totalTimePlayed += totalTimerCounter;
        // Pending seconds all go into one bucket based on the day at save time; with saves every
        // second the split stays close to actual play.
        if(userData.isWeekDay()){
            userData.weekTimePlayed += totalTimerCounter;
        }else{
            userData.weekendTimePlayed += totalTimerCounter;
        }
        totalTimerCounter = 0;







        // Each milestone of 500,000, 750,000 and 1,000,000 pixels is reported once, guarded by its
        // own flag stored with the user data.
        if(userData.getPixels() > 500000 & !userData.experiencedPlayer1){
            eventLogger.experiencedPlayer();
            userData.experiencedPlayer1 = true;
        }

        if(userData.getPixels() > 750000 & !userData.experiencedPlayer2){
            eventLogger.experiencedPlayer2();
            userData.experiencedPlayer2 = true;
        }

        if(userData.getPixels() > 1000000 & !userData.experiencedPlayer3){
            eventLogger.experiencedPlayer3();
            userData.experiencedPlayer3 = true;
        }



        // The last session date only moves forward, never back, which is what lets create() spot a
        // clock wound back on the next launch.
        if(System.currentTimeMillis() > userData.getLastSessionDate()){
            userData.setLastSessionDate(System.currentTimeMillis());
        }

        userPrefs.putString("user_data", userPrefsParser.toJson(userData));
        userPrefs.flush();


        if(gameServicesInterface != null){
            if(gameServicesInterface.isConnected()){
                // Submits the pixel total to the leaderboard with that id only while game services
                // report a connection.
                gameServicesInterface.updateLeaderboardScore("CgkI9Zjhk_ABEAIQAQ",userData.getPixels());
            }
        }



        REQUEST_SAVE_USERDATA = false;
    }

    private void saveProgress() {



        System.out.println("PIXELARTGAME : PROGRESS DATA SAVED");

        // Writes the progress model to its own Preferences file under "progress" and clears its
        // flag.
        progressPrefs.putString("progress", progressParser.toJson(userProgressManager));
        progressPrefs.flush();
        REQUEST_SAVE_PROGRESS = false;
    }

    private void saveSession() {

        System.out.println("PIXELARTGAME : SESSION DATA SAVED");

        // Stores session screen time in minutes: 900 seconds of counter become 15.0.
        sessionData.screen_time = sessionTimerCounter / 60f;

        sessionData.lastUpdate = System.currentTimeMillis();

        sessionDataPrefs.putString("session_data", sessionDataParser.toJson(sessionData));
        sessionDataPrefs.flush();
        REQUEST_SAVE_SESSION = false;

        // Saving a session also saves user data, so the play time is folded in at the same moment.
        saveUserData();


    }



    /**
     * Methods for the localization management
     */
    public void reloadTextBundle(){
        // Rebuilds the bundle from the language now stored in userData and reapplies the
        // achievement texts; topBar is cleared, and the save tick skips it until something sets it
        // again.
        textBundle = I18NBundle.createBundle(Gdx.files.internal("Texts"),new Locale(userData.getCurrentLang()));

        for(AchievementGO ac : achievementManager.list){
            ac.setTexts(textBundle.get("achievement_" + ac.id + "_title"),textBundle.get("achievement_" + ac.id + "_text"));
        }


        topBar = null;
    }








    /**
     * The standard Libgdx dispose method for releasing the resources
     */
    @Override
    public void dispose () {



        // Releases the batch, both stages and the asset manager after Game's own dispose.
        super.dispose();
        batch.dispose();
        stage.dispose();
        stage2.dispose();
        assetManager.dispose();


    }

    /**
     * Set in create() to ".mp3" on iOS and ".ogg" elsewhere; empty until then.
     */
    public String AUDIO_FORMAT;


    public Runnable backButtonAction;




    /**
     * Uploads only for a logged-in user: the created images saved in userPrefs are attached to
     * userData, with an empty list when none are stored, before the update is sent.
     */
    public void uploadUserData() {



        if(userData.activeSession){

            CreatedList created = createdParser.fromJson(CreatedList.class, userPrefs.getString("created"));



            if (created == null){
                created = new CreatedList();
            }




            userData.setCreated(created.getStringList());
            firestoreInterface.updateUser(userData);

            System.out.println("updated");
        }




    }


    /**
     * Reports the current session and starts a new one: the record is sent, replaced by an empty
     * SessionData and its saved copy removed, so it is counted only once.
     */
    public void submitSessionEvent() {


        if(userData.activeSession){
            sessionData.userEmail = userData.getEmail();
        }


        // Counts the user as a subscriber when the weekly or monthly subscription is active or a
        // daily pass runs.
        sessionData.subscriber =  (userData.WEEKLY_SUBSCRIPTION_ACTIVE
                || userData.MONTHLY_SUBSCRIPTION_ACTIVE
                || DAILY_PASS_ACTIVE);







        long timeSinceLastSessionInMiliseconds = (System.currentTimeMillis() - sessionData.lastUpdate);


        // Minutes since the record was last saved: 5,400,000 ms is 5400 s, which is 90 minutes,
        // with integer division dropping any partial minute.
        sessionData.last_session_interval = (timeSinceLastSessionInMiliseconds/1000)/60;



        eventLogger.sessionInfo(sessionData);


        sessionData = new SessionData();
        sessionDataPrefs.remove("session_data");
        sessionDataPrefs.flush();








    }

    /**
     * Swaps the input chain: locked leaves only the back-key processor, unlocked restores the four
     * processors in their original order; calling it twice with the same value only rebuilds the
     * same chain.
     */
    public void lockTouch(boolean locked) {

        if(locked){
            multiplexer.clear();
            multiplexer.addProcessor(backKeyProcessor);
        }else{
            multiplexer.clear();
            multiplexer.addProcessor(gestureDetector);
            multiplexer.addProcessor(stage);
            multiplexer.addProcessor(stage2);
            multiplexer.addProcessor(inputProcessor);
        }
    }
}
