/*
 * Builds a full-screen settings window on the libGDX scene2d stage and ties its buttons to the
 * game's stored user preferences. The constructor reads the language, audio and vibration state
 * from game.userData, builds styled image buttons with localized labels, and attaches click
 * listeners. Those listeners call onLangChanged, onAudioChanged, onVibrationChanged and
 * onSubscriptionCanceled, which swap button images, write the new value back to userData and set
 * game.REQUEST_SAVE_USERDATA. The owner adds stageBackground and getWindow() to the stage; both
 * start fully transparent. Closing goes through closeAndApplyLanguage: if the language is
 * unchanged the popup fades out through close, and if it changed, MainScreen is rebuilt so the
 * whole game picks up the new text.
 */
package com.zalmetec.pixelart.popups;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.zalmetec.pixelart.PixelArtGame;
import com.zalmetec.pixelart.screens.MainScreen;
import com.zalmetec.pixelart.utils.Params;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class SettingsPopup {

    /**
     * Index i of every string table below is the same language as langStrings[i]. Each langStrings
     * entry holds a code before the underscore and a display name after it: "fr_Français" splits
     * into "fr", used for drawable names and URL choice, and "Français", used for the label.
     */
    private String langStrings[] = {"es_Español","en_English","fr_Français","de_Deutsch","pt_Português"};
    /**
     * Every table has five entries and is indexed directly by langID, so langID must stay in 0..4
     * or label creation throws ArrayIndexOutOfBoundsException.
     */
    private String audioStrings[] = {"Audio","Audio","Audio","Audio","Audio"};
    private String vibrationStrings[] = {"Vibración","Vibration","Vibreur","Vibration","Vibração"};
    private String rateStrings[] = {"Califícanos","Rate Us","Notez-nous","Bewerten Sie uns","Avalie-nos"};
    private String contactStrings[] = {"Contacto","Contact us","Nous contacter","Kontaktiere sie uns","Fale conosco"};
    private String subscriptionStrings[] = {"Anular Suscripción","Cancel subscription","Annuler inscription","Melden sie sich ab","Cancelar assinatura"};
    private String politStrings[] = {"Política de Privacidad","Privacy Policy","Politique de confidentialité","Datenschutzrichtlinie","Política de privacidade"};
    private String conStrings[] = {"Condiciones de uso","Terms of use","Conditions d'utilisation","Nutzungsbedingungen","Termos de uso"};

    /**
     * Set by close() so that repeated close requests run the fade-out and removal only once;
     * show() clears it again.
     */
    private boolean CLOSED = false;
    private PixelArtGame game;
    private Skin atlas;

    /**
     * Holds only the code part of the selected language, such as "es". onLangChanged stores it,
     * and the policy and terms links branch on it.
     */
    private String currentLang;
    /**
     * Snapshot taken when the popup opens. closeAndApplyLanguage compares it against currentLang
     * to decide between a plain close and a full screen reload.
     */
    private String previousLang;
    private int langID;

    /**
     * Public so the owner can put this dimming layer on the stage beneath the window.
     */
    public Image stageBackground;
    private Window window;

    private ImageButton.ImageButtonStyle langStyle;
    private ImageButton lang;

    private ImageButton.ImageButtonStyle audioStyle;
    private ImageButton audio;

    private ImageButton.ImageButtonStyle vibrationStyle;
    private ImageButton vibration;

    private ImageButton rate;
    private ImageButton contact;
    private ImageButton subscription;

    private Label langLabel;
    private Label audioLabel;
    private Label vibrationLabel;
    private Label rateLabel;
    private Label contactLabel;
    private Label subscriptionLabel;

    /**
     * The privacy policy and terms buttons keep their labels in fields so that onLangChanged can
     * retext them in place.
     */
    private Button bot;
    private Label buttont;

    private Button bot2;
    private Label buttont2;

    public SettingsPopup(final PixelArtGame game, Skin atlas) {
        super();
        this.game = game;
        this.atlas = atlas;

        //STORE DATA
        currentLang = game.userData.getCurrentLang();
        // Read a second time on purpose: currentLang changes with each language tap, but
        // previousLang must keep the value from when the popup opened.
        previousLang = game.userData.getCurrentLang();
        langID = game.userData.getLANG_ID();

        //STAGE BACKGROUND
        stageBackground = new Image(atlas.getDrawable("background_solid"));
        // 1080 is the layout width used throughout; the subscription dialog is later centered on x
        // = 540, half of it.
        stageBackground.setSize(1080f,Params.SCREEN_HEIGHT);
        // The background starts invisible so it can be faded in instead of popping onto the
        // screen.
        stageBackground.getColor().a = 0;

        //WINDOW
        Window.WindowStyle style = new Window.WindowStyle();
        style.titleFont = atlas.getFont("semibold_35");

        window = new Window("",style);

        final Table table = new Table();
        table.setSize(1080f,Params.SCREEN_HEIGHT);
        window.setSize(1080f,Params.SCREEN_HEIGHT);

        //CLOSE BUTTON
        final Button closeButton = new Button(atlas.getDrawable("close"),atlas.getDrawable("close_down"));
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The close button goes through closeAndApplyLanguage rather than close, so a
                // language picked here takes effect when the popup is dismissed.
                closeAndApplyLanguage();
            }
        });

        //BUTTONS
        langStyle = new ImageButton.ImageButtonStyle();
        langStyle.up = atlas.getDrawable("settings_button");
        langStyle.down = atlas.getDrawable("settings_button_down");

        // The language icon drawable is named from the code, for example "settings_es" and
        // "settings_es_down", so the atlas needs one such pair for every code in langStrings.
        langStyle.imageUp = atlas.getDrawable("settings_"+currentLang);
        langStyle.imageDown = atlas.getDrawable("settings_"+currentLang+"_down");
        lang = new ImageButton(langStyle);

        audioStyle = new ImageButton.ImageButtonStyle();
        audioStyle.up = atlas.getDrawable("settings_button");
        audioStyle.down = atlas.getDrawable("settings_button_down");
        // The on or off icon follows the saved state. onAudioChanged repeats this same mapping
        // whenever the setting is toggled.
        if (game.userData.isAudioEnabled()){
            audioStyle.imageUp = atlas.getDrawable("settings_audio");
            audioStyle.imageDown = atlas.getDrawable("settings_audio_down");
        }
        else {
            audioStyle.imageUp = atlas.getDrawable("settings_audio_off");
            audioStyle.imageDown = atlas.getDrawable("settings_audio_off_down");
        }
        audio = new ImageButton(audioStyle);

        vibrationStyle = new ImageButton.ImageButtonStyle();
        vibrationStyle.up = atlas.getDrawable("settings_button");
        vibrationStyle.down = atlas.getDrawable("settings_button_down");
        if (game.userData.isVibrationEnabled()){
            vibrationStyle.imageUp = atlas.getDrawable("settings_vibration");
            vibrationStyle.imageDown = atlas.getDrawable("settings_vibration_down");
        }
        else {
            vibrationStyle.imageUp = atlas.getDrawable("settings_vibration_off");
            vibrationStyle.imageDown = atlas.getDrawable("settings_vibration_off_down");
        }
        vibration = new ImageButton(vibrationStyle);

        ImageButton.ImageButtonStyle rateStyle = new ImageButton.ImageButtonStyle();
        rateStyle.up = atlas.getDrawable("settings_button");
        rateStyle.down = atlas.getDrawable("settings_button_down");
        rateStyle.imageUp = atlas.getDrawable("settings_rate");
        rateStyle.imageDown = atlas.getDrawable("settings_rate_down");

        rate = new ImageButton(rateStyle);

        ImageButton.ImageButtonStyle contactStyle = new ImageButton.ImageButtonStyle();
        contactStyle.up = atlas.getDrawable("settings_button");
        contactStyle.down = atlas.getDrawable("settings_button_down");
        contactStyle.imageUp = atlas.getDrawable("settings_contact");
        contactStyle.imageDown = atlas.getDrawable("settings_contact_down");

        contact = new ImageButton(contactStyle);

        ImageButton.ImageButtonStyle subscriptionStyle = new ImageButton.ImageButtonStyle();
        subscriptionStyle.up = atlas.getDrawable("settings_button");
        subscriptionStyle.down = atlas.getDrawable("settings_button_down");
        subscriptionStyle.imageUp = atlas.getDrawable("settings_cancel");
        subscriptionStyle.imageDown = atlas.getDrawable("settings_cancel_down");

        subscription = new ImageButton(subscriptionStyle);

        //LABELS
        Label.LabelStyle labelStyle = new Label.LabelStyle(atlas.get("semibold_35_white", Label.LabelStyle.class));

        // Index 1 of the split is the display name, so langID 1 shows "English".
        langLabel = new Label(langStrings[langID].split("_")[1],labelStyle);
        langLabel.setAlignment(Align.center);

        audioLabel = new Label(audioStrings[langID],labelStyle);
        audioLabel.setAlignment(Align.center);

        vibrationLabel = new Label(vibrationStrings[langID],labelStyle);
        vibrationLabel.setAlignment(Align.center);

        rateLabel = new Label(rateStrings[langID],labelStyle);
        rateLabel.setAlignment(Align.center);

        contactLabel = new Label(contactStrings[langID],labelStyle);
        contactLabel.setAlignment(Align.center);


        subscriptionLabel = new Label(subscriptionStrings[langID],labelStyle);
        subscriptionLabel.setAlignment(Align.center);
        // Wrapping lets the longer subscription texts break inside the fixed 330-wide cell instead
        // of widening the column.
        subscriptionLabel.setWrap(true);

        //TABLES
        final Table buttonTable = new Table();
        table.setSize(1080f,Params.SCREEN_HEIGHT);
        // The medium button drawables come from a second skin held by the asset manager, which
        // throws if "atlas/ui.json" has not finished loading.
        Skin skin  = game.assetManager.get("atlas/ui.json", Skin.class);
        new Label("", labelStyle);
        game.textBundle.get("button_ok");

        //********** Boton mas pequeño
        bot = new Button(skin.getDrawable("button_medium_filled"), skin.getDrawable("button_medium_filled_down"));
        //inicio - texto boton mas pequeño
        buttont = new Label(politStrings[langID], atlas.get("semibold_25_dark", Label.LabelStyle.class));
        //final - texto boton mas pequeño
        bot.setWidth(bot.getWidth()/3f);
        // The label becomes the button's single cell; onLangChanged later changes buttont's text
        // without rebuilding the button.
        bot.add(buttont);//aqij metes el texto


        //********* Boton mas pequeño 2
        bot2 = new Button(skin.getDrawable("button_medium_filled"), skin.getDrawable("button_medium_filled_down"));
        //inicio - texto boton mas pequeño 2
        buttont2 = new Label(conStrings[langID], atlas.get("semibold_25_dark", Label.LabelStyle.class));
        //final - texto boton mas pequeño 2
        bot2.setWidth(bot2.getWidth()/3f);
        bot2.add(buttont2);//aqij metes el texto

        //BUILDING
        buttonTable.add(bot);
        buttonTable.add(bot2);

        // The first row holds three icons and the next row holds their labels. The three 330-wide
        // label cells take 990 of the 1080 width.
        table.add(lang);
        table.add(audio);
        table.add(vibration);
        // row().padTop applies the padding to the row that starts here, which spaces the labels
        // below their icons.
        table.row().padTop(20);
        table.add(langLabel).width(330f);
        table.add(audioLabel).width(330f);
        table.add(vibrationLabel).width(330f);


        // In the second group, the subscription button and its label are added only on Android; on
        // other platforms both of these rows have two columns.
        table.row().padTop(60);
        table.add(rate);
        table.add(contact);
        if (Gdx.app.getType() == Application.ApplicationType.Android){
            table.add(subscription);
        }
        table.row().padTop(20);
        table.add(rateLabel).width(330f);
        table.add(contactLabel).width(330f);
        if (Gdx.app.getType() == Application.ApplicationType.Android){
            table.add(subscriptionLabel).width(330f);
        }

        //WINDOW
        window.add(closeButton).top().left().padTop(30).padLeft(10);
        window.row();
        window.add(table).expand().center().padTop(-100);
        window.row();
        window.add(bot).padBottom(20);
        window.row();
        window.add(bot2).padBottom(200);
        // The window also starts at alpha 0, matching stageBackground.
        window.addAction(alpha(0));

        System.out.println("Lenguaje Actual " + currentLang);

        // The "es" and "fr" codes each get their own policy page, and every other code (en, de,
        // pt) falls to the last branch. Because currentLang changes on each language tap, the link
        // follows the language chosen even before the popup is closed.
        bot.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.sfxManager.click();

                if(currentLang.equalsIgnoreCase("es")){
                   Gdx.net.openURI("https://studio.example/prives");
                }else if(currentLang.equalsIgnoreCase("fr")) {
                    Gdx.net.openURI("https://studio.example/privfr");
                }else {
                    Gdx.net.openURI("https://studio.example/priven");
                }
            }
        });

        // Chooses the terms-of-use page the same way the privacy policy button chooses its page: a
        // page for "es", one for "fr", and the last branch for the rest.
        bot2.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.sfxManager.click();

                if(currentLang.equalsIgnoreCase("es")){
                    Gdx.net.openURI("https://studio.example/condies");
                }else if(currentLang.equalsIgnoreCase("fr")) {
                    Gdx.net.openURI("https://studio.example/condifr");
                }else {
                    Gdx.net.openURI("https://studio.example/condien");
                }
            }
        });


        lang.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.sfxManager.click();

                // Each tap steps to the next index and wraps from 5 back to 0, giving the cycle
                // es, en, fr, de, pt, es.
                langID++;
                if (langID == 5){
                    langID = 0;
                }
                // currentLang must be updated before onLangChanged, because that method saves
                // currentLang into userData.
                currentLang = langStrings[langID].split("_")[0];
                onLangChanged(langID);

            }
        });

        audio.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The new value is computed from userData rather than from a local flag, so the
                // icon and the stored setting always flip together.
                onAudioChanged(!game.userData.isAudioEnabled());
                game.sfxManager.click();
            }
        });

        vibration.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.sfxManager.click();

                onVibrationChanged(!game.userData.isVibrationEnabled());
            }
        });

        // The listener is attached only on Android, the same condition under which the
        // subscription button is placed in the table.
        if (Gdx.app.getType() == Application.ApplicationType.Android){
            subscription.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    game.sfxManager.click();

                    onSubscriptionCanceled();
                }
            });
        }

        rate.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Android and Desktop get a market URI, and every other application type opens the
                // web store page instead.
                if (Gdx.app.getType() == Application.ApplicationType.Android || Gdx.app.getType() == Application.ApplicationType.Desktop){
                    Gdx.net.openURI("market://details?id=com.zalmetec.pixelart");
                }
                else {
                    Gdx.net.openURI("https://itunes.apple.com/cl/app/pixelbook-pinta-y-crea-pixel/id1450166946?mt=8");
                }
            }
        });

        contact.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The contact mail link opens only on Android and Desktop; on other platforms the
                // click does nothing.
                if (Gdx.app.getType() == Application.ApplicationType.Android || Gdx.app.getType() == Application.ApplicationType.Desktop){
                    Gdx.net.openURI("mailto:"+"support@studio.example"+"?subject="+"PixelBook Support");
                }
            }
        });
    }

    /**
     * The owner adds this window to the stage after stageBackground so that the window draws on
     * top.
     */
    public Window getWindow(){
        return window;
    }

    /**
     * The parameter shadows the langID field, and the runnables read this final parameter, so each
     * label gets the text for the index passed in. Label fades are staggered by 0.025 s: each
     * label fades out over 0.1 s, changes its text while invisible, then fades back in. For
     * example, contactLabel starts at 0.1 s and is fully back at 0.3 s.
     */
    public void onLangChanged(final int langID){
        //Punto de cambio idiomas
        langStyle.imageUp = atlas.getDrawable("settings_"+langStrings[langID].split("_")[0]);
        langStyle.imageDown = atlas.getDrawable("settings_"+langStrings[langID].split("_")[0]+"_down");

        langLabel.addAction(sequence(fadeOut(0.1f), run(new Runnable() {
            @Override
            public void run() {
                langLabel.setText(langStrings[langID].split("_")[1]);
            }
        }), fadeIn(0.1f)));

        audioLabel.addAction(sequence(delay(0.025f),fadeOut(0.1f), run(new Runnable() {
            @Override
            public void run() {
                audioLabel.setText(audioStrings[langID]);
            }
        }), fadeIn(0.1f)));

        vibrationLabel.addAction(sequence(delay(0.05f),fadeOut(0.1f), run(new Runnable() {
            @Override
            public void run() {
                vibrationLabel.setText(vibrationStrings[langID]);
            }
        }), fadeIn(0.1f)));

        rateLabel.addAction(sequence(delay(0.075f),fadeOut(0.1f), run(new Runnable() {
            @Override
            public void run() {
                rateLabel.setText(rateStrings[langID]);
            }
        }), fadeIn(0.1f)));

        contactLabel.addAction(sequence(delay(0.1f),fadeOut(0.1f), run(new Runnable() {
            @Override
            public void run() {
                contactLabel.setText(contactStrings[langID]);
            }
        }), fadeIn(0.1f)));

        subscriptionLabel.addAction(sequence(delay(0.125f),fadeOut(0.1f), run(new Runnable() {
            @Override
            public void run() {
                subscriptionLabel.setText(subscriptionStrings[langID]);
            }
        }), fadeIn(0.1f)));

        // The two link labels use the same 0.125 s delay as subscriptionLabel, so the last three
        // texts change together.
        buttont.addAction(sequence(delay(0.125f),fadeOut(0.1f), run(new Runnable() {
            @Override
            public void run() {
                buttont.setText(politStrings[langID]);
            }
        }), fadeIn(0.1f)));

        buttont2.addAction(sequence(delay(0.125f),fadeOut(0.1f), run(new Runnable() {
            @Override
            public void run() {
                buttont2.setText(conStrings[langID]);
            }
        }), fadeIn(0.1f)));

        lang.setStyle(langStyle);

        // Both the index and the code are stored. The method only sets the game's save request
        // flag and does not write the data itself.
        game.userData.setLANG_ID(langID);
        game.userData.setCurrentLang(currentLang);

        game.REQUEST_SAVE_USERDATA = true;
    }

    /**
     * Swaps the icon pair for the new state, reapplies the style so the button redraws, stores the
     * value and requests a save.
     */
    public void onAudioChanged(boolean enabled){

        if (enabled){
            audioStyle.imageUp = atlas.getDrawable("settings_audio");
            audioStyle.imageDown = atlas.getDrawable("settings_audio_down");
        }
        else {
            audioStyle.imageUp = atlas.getDrawable("settings_audio_off");
            audioStyle.imageDown = atlas.getDrawable("settings_audio_off_down");
        }

        audio.setStyle(audioStyle);

        game.userData.setAudioEnabled(enabled);
        game.REQUEST_SAVE_USERDATA = true;
    }

    /**
     * Uses the same pattern as onAudioChanged, with the vibration icon pair and setting.
     */
    public void onVibrationChanged(boolean enabled){
        if (enabled){
            vibrationStyle.imageUp = atlas.getDrawable("settings_vibration");
            vibrationStyle.imageDown = atlas.getDrawable("settings_vibration_down");
        }
        else {
            vibrationStyle.imageUp = atlas.getDrawable("settings_vibration_off");
            vibrationStyle.imageDown = atlas.getDrawable("settings_vibration_off_down");
        }

        vibration.setStyle(vibrationStyle);

        game.userData.setVibrationEnabled(enabled);
        game.REQUEST_SAVE_USERDATA = true;
    }

    /**
     * Shows a confirmation dialog over this popup. Its action opens the store's subscription
     * management page only on Android, and cancelling does nothing beyond the dialog's own
     * handling.
     */
    public void onSubscriptionCanceled(){
        final DialogPopUp dialogPopUp = new DialogPopUp(game,atlas,game.textBundle.get("menu_settings_subscription_title"), game.textBundle.get("menu_settings_subscription_text"),
                new DialogPopUp.Callback() {
                    @Override
                    public void onAction() {
                        if (Gdx.app.getType() == Application.ApplicationType.Android){
                            Gdx.net.openURI("https://play.google.com/store/account/subscriptions?package=com.zalmetec.pixelart");
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });

        Window window = dialogPopUp.window;
        // Centers the dialog on the 1080 layout width and the screen height; for example, an
        // 800-wide window is placed at x = 140.
        window.setPosition(540f - window.getWidth()/2,Params.SCREEN_HEIGHT/2 - window.getHeight()/2);

        // The dialog's background is added before its window so the window is drawn above the dim
        // layer.
        game.stage.addActor(dialogPopUp.stageBackground);
        game.stage.addActor(window);

        dialogPopUp.show();
        game.sfxManager.popup();

        // Chains the Back handlers: the first Back closes only the dialog and installs a handler
        // whose next Back closes this popup and then clears the handler.
        game.backButtonAction = new Runnable() {
            @Override
            public void run() {
                dialogPopUp.close();
                game.backButtonAction = new Runnable() {
                    @Override
                    public void run() {
                        closeAndApplyLanguage();
                        game.backButtonAction = null;
                    }
                };
            }
        };
    }

    /**
     * Only resets the close guard so the same instance can be closed again; it starts no fade-in.
     */
    public void show(){
        CLOSED = false;
    }

    /**
     * Closes the popup from its close button or Back.
     */
    public void closeAndApplyLanguage(){
        // Only the code is compared, so tapping the language button five times returns to the
        // starting language and closes without a reload.
        if (currentLang.equals(previousLang)){
            close();
        }
        else {
            // For a new language, the whole stage fades out for 0.3 s before being rebuilt, so the
            // swap happens while nothing is visible.
            game.stage.addAction(sequence(fadeOut(0.3f),run(new Runnable() {
                @Override
                public void run() {
                    game.backButtonAction = null;
                    // Clearing the stage also removes this popup, so close() is not needed on this
                    // path. The fade-in is added only after the clear, because the clear also
                    // wipes the stage's actions.
                    game.stage.clear();
                    game.reloadTextBundle();

                    // A fresh MainScreen is built after the text bundle reloads so that its
                    // widgets read the texts of the new language.
                    game.mainScreen = new MainScreen(game);
                    game.setScreen(game.mainScreen);

                    game.stage.addAction(fadeIn(0.3f));
                    game.adapter.langUpdate();
                }
            })));
        }
    }

    public void close(){

        // Makes a second call a no-op, for example when the close button and Back both arrive
        // during the fade.
        if (CLOSED){
            return;
        }
        else {
            CLOSED = true;
        }

        if (window != null){
            // After the 0.3 s fade, the window removes itself from its parent, so it must have
            // been added to a group before close runs.
            window.addAction(sequence(fadeOut(0.3f), run(new Runnable() {
                @Override
                public void run() {
                    window.getParent().removeActor(window);
                }
            })));
        }

        if (stageBackground != null){
            // Clearing pending actions first keeps an unfinished fade-in from competing with this
            // fade-out.
            stageBackground.clearActions();
            stageBackground.addAction(sequence(fadeOut(0.3f), run(new Runnable() {
                @Override
                public void run() {
                    stageBackground.getParent().removeActor(stageBackground);
                }
            })));
        }
        // Runs right away, not after the 0.3 s fade has finished.
        onClosed();
    }

    /**
     * Empty hook that close() calls once the closing actions have been scheduled.
     */
    public void onClosed(){
    }
}
