/*
 * Builds a full-screen privacy and terms popup: a title row, a scrollable list of checkmarked
 * paragraphs from the bundle key "polit", an OK button, and two tappable labels that open a policy
 * page or a terms page in the browser. The bundle text is split on periods into paragraphs and
 * each paragraph on asterisks into lines. French and German read six paragraphs and every other
 * language reads eight. The caller places the window and the background. OK reports onAction and
 * then closes, and close() fades both parts out once until show() resets the flag.
 */
package com.zalmetec.pixelart.popups;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.zalmetec.pixelart.PixelArtGame;
import com.zalmetec.pixelart.utils.Params;

import java.util.regex.Pattern;

public class Politic extends Table {
    private boolean CLOSED = false;
    private PixelArtGame game;
    /**
     * Read once, here in the constructor; every language branch below and in the click listeners
     * uses this value, so a later change of language does not reach an existing popup.
     */
    private String currentLang;
    private Skin atlas;
    private Window window;
    public Image stageBackground;

    private ImageButton.ImageButtonStyle audioStyle, vibrationStyle, langStyle;
    private ImageButton audio, vibration, lang, contact, subscription, rate;
    private Label audioLabel, vibrationLabel, langLabel, contactLabel, subscriptionLabel, rateLabel;
    private int langID;
    private String previousLang;

    private Callback callback;

    public Politic(final PixelArtGame game, String title, String text, final Callback listener) {
        currentLang = game.userData.getCurrentLang();
        this.game = game;
        // The skin is fetched from the asset manager, so it must be loaded before this constructor
        // runs.
        atlas = game.assetManager.get("atlas/ui.json", Skin.class);
        stageBackground = new Image(atlas.getDrawable("background"));
        stageBackground.setSize(1080, Params.SCREEN_HEIGHT);
        Window.WindowStyle windowStyle = new Window.WindowStyle();
        windowStyle.titleFont = atlas.getFont("semibold_35");
        window = new Window("", windowStyle);
        // Full-screen size, matching the 1080-wide background image.
        window.setSize(1080,   Params.SCREEN_HEIGHT);

        Button close;
        close = new Button(atlas.getDrawable("close"), atlas.getDrawable("close_down"));

        Label title1 = new Label(title, atlas.get("semibold_45_white", Label.LabelStyle.class));
        // The text argument is shown beside the title, in the same style and on the same row.
        Label text1 = new Label(text, atlas.get("semibold_45_white", Label.LabelStyle.class));
        // The period is quoted because a bare period in a regex matches any character. The text
        // must split into at least six pieces, or eight outside French and German, or the indexing
        // below throws ArrayIndexOutOfBoundsException.
        String[] paragraphs = game.textBundle.get("polit").split(Pattern.quote("."));
        String[] lines1 = paragraphs[0].split(Pattern.quote("*"));
        String[] paragraph2 = paragraphs[1].split(Pattern.quote("*"));
        String[] paragraph3 = paragraphs[2].split(Pattern.quote("*"));
        String[] paragraph4 = paragraphs[3].split(Pattern.quote("*"));
        String[] paragraph5 = paragraphs[4].split(Pattern.quote("*"));
        String[] paragraph6 = paragraphs[5].split(Pattern.quote("*"));
        String[] paragraph7 = new String[0];
        // These two stay empty for French and German, so p7 and p8 below get empty text.
        String[] paragraph8 = new String[0];
        // French and German texts have only six paragraphs
        if (currentLang.equalsIgnoreCase("fr") || currentLang.equalsIgnoreCase("de")) {
        } else {
            // Other languages read pieces six and seven as the last two paragraphs.
            paragraph7 = paragraphs[6].split(Pattern.quote("*"));
            paragraph8 = paragraphs[7].split(Pattern.quote("*"));
        }
        // Each auxN gathers one paragraph, with a newline after every asterisk-separated line.
        String aux1 = "";
        String aux2 = "";
        String aux3 = "";
        String aux4 = "";
        String aux5 = "";
        String aux6 = "";
        String aux7 = "";
        String aux8 = "";

        // For a paragraph "Rule one*Rule two", the loop builds "Rule one\nRule two\n", so every
        // label's text ends with a newline.
        for (String item1 : lines1) {
            aux1 = aux1 + item1 + "\n";
        }
        for (String item2 : paragraph2) {
            aux2 = aux2 + item2 + "\n";
        }
        for (String item3 : paragraph3) {
            aux3 = aux3 + item3 + "\n";
        }
        for (String item4 : paragraph4) {
            aux4 = aux4 + item4 + "\n";
        }
        for (String item5 : paragraph5) {
            aux5 = aux5 + item5 + "\n";
        }
        for (String item6 : paragraph6) {
            aux6 = aux6 + item6 + "\n";
        }
        if (currentLang.equalsIgnoreCase("fr") || currentLang.equalsIgnoreCase("de")) {
        } else {
            for (String item7 : paragraph7) {
                aux7 = aux7 + item7 + "\n";
            }
            for (String item8 : paragraph8) {
                aux8 = aux8 + item8 + "\n";
            }
        }
        // All eight labels are created for every language; for French and German, t7 and t8 are
        // simply never added to the list.
        Label p1 = new Label(aux1, atlas.get("semibold_35_white", Label.LabelStyle.class));
        Label p2 = new Label(aux2, atlas.get("semibold_35_white", Label.LabelStyle.class));
        Label p3 = new Label(aux3, atlas.get("semibold_35_white", Label.LabelStyle.class));
        Label p4 = new Label(aux4, atlas.get("semibold_35_white", Label.LabelStyle.class));
        Label p5 = new Label(aux5, atlas.get("semibold_35_white", Label.LabelStyle.class));
        Label p6 = new Label(aux6, atlas.get("semibold_35_white", Label.LabelStyle.class));
        Label p7 = new Label(aux7, atlas.get("semibold_35_white", Label.LabelStyle.class));
        Label p8 = new Label(aux8, atlas.get("semibold_35_white", Label.LabelStyle.class));
        String okay = game.textBundle.get("button_ok");
        Button okButton;
        Label okLabel;
        okButton = new Button(atlas.getDrawable("button_medium_filled"), atlas.getDrawable("button_medium_filled_down"));
        okLabel = new Label(okay, atlas.get("semibold_35_dark", Label.LabelStyle.class));
        okButton.setWidth(okButton.getWidth() / 2);
        okButton.add(okLabel);
        okLabel.setTouchable(Touchable.disabled);
        Label politicLabel = new Label(game.textBundle.get("pol"), atlas.get("semibold_35_white", Label.LabelStyle.class));
        Label termsLabel = new Label(game.textBundle.get("service"), atlas.get("semibold_35_white", Label.LabelStyle.class));
        Table betw = new Table();
        System.out.println("LENGUAJE" + currentLang);
        // Spacing between the two link labels depends on the language: 300 px to the right of the
        // policy label by default and for Portuguese (which also pads the terms label by 100 px),
        // and 200 px for French.
        if (currentLang.equalsIgnoreCase("pt")) {
            betw.add(politicLabel).center().padRight(300);
            betw.add(termsLabel).center().right().padRight(100);
        } else {
            if (currentLang.equalsIgnoreCase("fr")) {
                betw.add(politicLabel).center().padRight(200);
                betw.add(termsLabel).center();
            } else {
                betw.add(politicLabel).center().padRight(300);
                betw.add(termsLabel).center();
            }
        }

        Table titleTable = new Table();
        Table t1 = new Table();
        Table t2 = new Table();
        Table t3 = new Table();
        Table t4 = new Table();
        Table t5 = new Table();
        Table t6 = new Table();
        Table t7 = new Table();
        Table t8 = new Table();
        titleTable.add(title1);
        titleTable.add(text1);
        titleTable.row();
        // Each paragraph row pairs a check image, aligned to the top and lowered 10 px, with its
        // text label.
        t1.add(new Image(atlas.getDrawable("check"))).padRight(30).top().padTop(10);
        t1.add(p1);
        t2.add(new Image(atlas.getDrawable("check"))).padRight(30).top().padTop(10);
        t2.add(p2);
        t3.add(new Image(atlas.getDrawable("check"))).padRight(30).top().padTop(10);
        t3.add(p3);
        t4.add(new Image(atlas.getDrawable("check"))).padRight(30).top().padTop(10);
        t4.add(p4);
        t5.add(new Image(atlas.getDrawable("check"))).padRight(30).top().padTop(10);
        t5.add(p5);
        t6.add(new Image(atlas.getDrawable("check"))).padRight(30).top().padTop(10);
        t6.add(p6);
        t7.add(new Image(atlas.getDrawable("check"))).padRight(30).top().padTop(10);
        t7.add(p7);
        t8.add(new Image(atlas.getDrawable("check"))).padRight(30).top().padTop(10);
        t8.add(p8);
        Table titlesTable = new Table();
        // Every paragraph row gets 15 px padding with 60 px above it; outside French and German,
        // the row opened after t8 stays empty.
        titlesTable.row().pad(15).padTop(60);
        titlesTable.add(t1).left();
        titlesTable.row().pad(15).padTop(60);
        titlesTable.add(t2).left();
        titlesTable.row().pad(15).padTop(60);
        titlesTable.add(t3).left();
        titlesTable.row().pad(15).padTop(60);
        titlesTable.add(t4).left();
        titlesTable.row().pad(15).padTop(60);
        titlesTable.add(t5).left();
        titlesTable.row().pad(15).padTop(60);
        titlesTable.add(t6).left();
        // t7 and t8 are added only outside French and German, matching the eight paragraphs read
        // above.
        if (currentLang.equalsIgnoreCase("fr") || currentLang.equalsIgnoreCase("de")) {
        } else {
            titlesTable.row().pad(15).padTop(60);
            titlesTable.add(t7).left();
            titlesTable.row().pad(15).padTop(60);
            titlesTable.add(t8).left();
            titlesTable.row().pad(15).padTop(60);
        }

        // The label sits inside okButton and ignores touches, so a tap on the text reaches the
        // button, which runs onAction and close().
        okLabel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.sfxManager.click();
                if (currentLang.equalsIgnoreCase("es")) {
                    Gdx.net.openURI("https://app-studio.example/prives");
                } else {
                    if (currentLang.equalsIgnoreCase("fr")) {
                        Gdx.net.openURI("https://app-studio.example/privfr");
                    } else {
                        Gdx.net.openURI("https://app-studio.example/priven");
                    }
                }
            }
        });
        okButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // onAction fires before close() starts the fade-outs.
                listener.onAction();
                close();
            }
        });

        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Closes without calling the callback.
                close();
            }
        });

        // The paragraph list scrolls inside the window, so long texts stay within the screen
        // height.
        ScrollPane scrollPane = new ScrollPane(titlesTable);
        // From the top, the window rows are: close button, title row, scrolling paragraphs, OK
        // button, then the two link labels.
        window.add(close).top().left().padTop(30).padLeft(10);
        window.row();
        window.add(titleTable);
        window.row();
        window.add(scrollPane).padBottom(80);
        window.row();
        window.add(okButton).padBottom(70);
        window.row();
        window.add(betw).center().padBottom(80);
        // Instant alpha-0 action so the window stays invisible until something fades it in; this
        // class has no fade-in of its own.
        window.addAction(alpha(0));

        politicLabel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.sfxManager.click();
                // Spanish and French each open their own privacy page, and every other language
                // falls back to a third one.
                if (currentLang.equalsIgnoreCase("es")) {
                    Gdx.net.openURI("https://app-studio.example/prives");
                } else {
                    if (currentLang.equalsIgnoreCase("fr")) {
                        Gdx.net.openURI("https://app-studio.example/privfr");
                    } else {
                        Gdx.net.openURI("https://app-studio.example/priven");
                    }
                }
            }
        });
        termsLabel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.sfxManager.click();
                // Uses the same language choice as the policy label, over a separate set of three
                // terms pages.
                if (currentLang.equalsIgnoreCase("es")) {
                    Gdx.net.openURI("https://app-studio.example/condies");
                } else {
                    if (currentLang.equalsIgnoreCase("fr")) {
                        Gdx.net.openURI("https://app-studio.example/condifr");

                    } else
                        Gdx.net.openURI("https://app-studio.example/condien");

                }
            }
        });
    }

    public Window getWindow() {
        return window;
    }

    public void show() {
        // Only re-arms close(); nothing here brings the window's alpha back up.
        CLOSED = false;
    }

    public boolean acep() {
        return true;
    }

    public void close() {
        if (CLOSED) return;
        CLOSED = true;
        if (window != null) {
            window.addAction(sequence(fadeOut(0.3f), run(new Runnable() {
                @Override
                public void run() {
                    // The window must still have a parent when the fade ends.
                    window.getParent().removeActor(window);
                }
            })));
        }
        if (stageBackground != null) {
            stageBackground.clearActions();
            stageBackground.addAction(sequence(fadeOut(0.3f), run(new Runnable() {
                @Override
                public void run() {
                    stageBackground.getParent().removeActor(stageBackground);
                }
            })));
        }
        // Runs as soon as the fades are queued, not when they finish.
        onClosed();
    }

    /**
     * Empty hook called from close(); a subclass can override it.
     */
    public void onClosed() {

    }


    /**
     * The OK button calls onAction; the close button calls neither method.
     */
    public interface Callback {
        void onAction();

        void onCancel();
    }
}
