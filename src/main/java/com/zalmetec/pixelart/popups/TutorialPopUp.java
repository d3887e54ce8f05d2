/*
 * Builds a paged tutorial popup in a libGDX scene2d modal Window, showing one, three or four
 * image-and-caption pages depending on the chosen mode. The constructor fills page tables from
 * skin drawables and bundle strings, puts the first page into a shared placeholder, and wires a
 * left and a right button that move between pages. Each page change fades the placeholder out,
 * swaps in the next page table, updates CURRENT_STEP and fades back in. Callers build the popup,
 * add getWindow() to a stage and call show(); on the last page the right button calls close(),
 * which animates the window away, notifies the Callback and detaches the window.
 */
package com.zalmetec.pixelart.popups;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;

/**
 * The table is both the popup's visible content and the single child of its Window; the two
 * buttons and the per-mode step logic live in constructor closures that read and write
 * CURRENT_STEP.
 */
public class TutorialPopUp extends Table {
    /**
     * Mode values passed to the constructor: COLORING builds three pages, CREATING four and
     * STICKERS one; any other value leaves the placeholder empty.
     */
    public static final int COLORING = 1;
    public static final int CREATING = 2;
    public static final int STICKERS = 3;

    /**
     * Set once by close() so that repeated calls, such as a second click on the last page, neither
     * restart the close animation nor notify the listener twice.
     */
    private boolean CLOSED = false;

    /**
     * One-based index of the page on screen; it starts at 1 because the constructor always shows
     * table1 first, and it changes only inside the run callbacks after a fade-out has finished.
     */
    private int CURRENT_STEP = 1;

    public Window window;

    /**
     * One table per page, each holding an image row above a wrapped caption; in STICKERS mode only
     * table1 is filled and in COLORING mode table4 stays empty.
     */
    private Table table1 = new Table();
    private Table table2 = new Table();
    private Table table3 = new Table();
    private Table table4 = new Table();

    /**
     * Page images and captions; the fields for pages a mode does not use stay null.
     */
    private Image image1;
    private Label text1;
    private Image image2;
    private Label text2;
    private Image image3;
    private Label text3;
    private Image image4;
    private Label text4;

    /**
     * Receives onAction from close() once the closing animation has ended.
     */
    private Callback listener;

    /**
     * Lays out the pages for the given mode, wires the buttons, sizes the window to the packed
     * table and leaves the window invisible at half scale until show() runs.
     */
    public TutorialPopUp(final Skin skin, final int mode, final I18NBundle textBundle, final Callback listener) {
        this.listener = listener;

        // All eight captions are looked up whatever the mode, so each key must exist in the bundle
        // even if only some are shown.
        String tutorialText1 = textBundle.get("tutorial_1");
        String tutorialText2 = textBundle.get("tutorial_2");
        String tutorialText3 = textBundle.get("tutorial_3");
        String tutorialText4 = textBundle.get("tutorial_4");
        String tutorialText5 = textBundle.get("tutorial_5");
        String tutorialText6 = textBundle.get("tutorial_6");
        String tutorialText7 = textBundle.get("tutorial_7");
        String tutorialText8 = textBundle.get("tutorial_8");

        // One label style is shared by every caption in every mode.
        Label.LabelStyle labelStyle = skin.get("medium_35_dark", Label.LabelStyle.class);

        // Holds exactly one page table at a time; the button listeners clear it and add the next
        // page, and fade actions on it give the page-change animation.
        final Table placeholder = new Table();

        // Texts and drawables are numbered across modes: COLORING uses 1 to 3, CREATING uses 4 to
        // 7 and STICKERS uses 8.
        switch(mode) {
            case COLORING:
                image1 = new Image(skin.getDrawable("tutorial_1"));
                text1 = new Label(tutorialText1, labelStyle);
                text1.setWrap(true);
                text1.setAlignment(Align.center);
                table1.add(image1);
                table1.row();
                // A wrapped label needs a fixed cell width to break its lines; 700 gives every
                // caption the same width, centred under the image.
                table1.add(text1).width(700);

                image2 = new Image(skin.getDrawable("tutorial_2"));
                text2 = new Label(tutorialText2, labelStyle);
                text2.setWrap(true);
                text2.setAlignment(Align.center);
                table2.add(image2);
                table2.row();
                table2.add(text2).width(700);

                image3 = new Image(skin.getDrawable("tutorial_3"));
                text3 = new Label(tutorialText3, labelStyle);
                text3.setWrap(true);
                text3.setAlignment(Align.center);
                table3.add(image3);
                table3.row();
                table3.add(text3).width(700);

                // The first page is added directly, without the later expand(), since the
                // placeholder starts with table1 already on screen.
                placeholder.add(table1);
                break;
            case CREATING:
                image1 = new Image(skin.getDrawable("tutorial_4"));
                text1 = new Label(tutorialText4, labelStyle);
                text1.setWrap(true);
                text1.setAlignment(Align.center);
                table1.add(image1);
                table1.row();
                table1.add(text1).width(700);

                image2 = new Image(skin.getDrawable("tutorial_5"));
                text2 = new Label(tutorialText5, labelStyle);
                text2.setWrap(true);
                text2.setAlignment(Align.center);
                table2.add(image2);
                table2.row();
                table2.add(text2).width(700);

                image3 = new Image(skin.getDrawable("tutorial_6"));
                text3 = new Label(tutorialText6, labelStyle);
                text3.setWrap(true);
                text3.setAlignment(Align.center);
                table3.add(image3);
                table3.row();
                table3.add(text3).width(700);

                image4 = new Image(skin.getDrawable("tutorial_7"));
                text4 = new Label(tutorialText7, labelStyle);
                text4.setWrap(true);
                text4.setAlignment(Align.center);
                table4.add(image4);
                table4.row();
                table4.add(text4).width(700);

                placeholder.add(table1);
                break;
            case STICKERS:
                image1 = new Image(skin.getDrawable("tutorial_8"));
                text1 = new Label(tutorialText8, labelStyle);
                text1.setWrap(true);
                text1.setAlignment(Align.center);
                table1.add(image1);
                table1.row();
                table1.add(text1).width(700);

                placeholder.add(table1);
                break;
        }

        // Only the stage background and title font are set; with an empty title the font only
        // satisfies the Window style, while stageBackground is drawn behind a modal window.
        Window.WindowStyle windowStyle = new Window.WindowStyle();
        windowStyle.stageBackground = skin.getDrawable("background");
        windowStyle.titleFont = skin.getFont("semibold_45");
        this.window = new Window("", windowStyle);

        // The left and right styles differ only in their up and down drawables; both share the
        // same font and colour.
        final TextButton.TextButtonStyle buttonStyle1 = new TextButton.TextButtonStyle();
        final TextButton.TextButtonStyle buttonStyle2 = new TextButton.TextButtonStyle();
        buttonStyle1.up = skin.getDrawable("tutorial_left");
        buttonStyle1.down = skin.getDrawable("tutorial_left_down");
        buttonStyle1.font = skin.getFont("semibold_35");
        buttonStyle1.fontColor = skin.getColor("dark-color");
        buttonStyle2.up = skin.getDrawable("tutorial_right");
        buttonStyle2.down = skin.getDrawable("tutorial_right_down");
        buttonStyle2.font = skin.getFont("semibold_35");
        buttonStyle2.fontColor = skin.getColor("dark-color");

        // The left button starts with no text and the right with the next label, matching step 1
        // where there is no page to go back to.
        final TextButton leftButton = new TextButton("", buttonStyle1);
        final TextButton rightButton = new TextButton(textBundle.get("button_next"), buttonStyle2);

        // Disabling touch on page 1 keeps the back listener from firing there; it is enabled again
        // whenever a page past the first is shown.
        leftButton.setTouchable(Touchable.disabled);
        // Goes one page back: it sets button texts and touchability at once, then queues a
        // fade-out whose run callback swaps the page and lowers CURRENT_STEP, so the step number
        // changes 0.3 s after the labels.
        leftButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                switch(mode) {
                    case COLORING:
                        // Going back to page 1 clears and disables the left button again; going
                        // back to page 2 keeps it enabled and restores next on the right, since
                        // the right button may have shown finish on page 3.
                        switch(CURRENT_STEP) {
                            case 2:
                                leftButton.setText("");
                                leftButton.setTouchable(Touchable.disabled);
                                rightButton.setText(textBundle.get("button_next"));

                                // sequence waits for the 0.3 s fade-out before the runnable, so
                                // the old page disappears before clear() removes it and the new
                                // page is faded in from transparent.
                                placeholder.addAction(sequence(fadeOut(0.3f), parallel(run(new Runnable() {
                                    public void run() {
                                        placeholder.clear();
                                        placeholder.add(table1).expand();
                                        CURRENT_STEP = 1;
                                        placeholder.addAction(fadeIn(0.3f));
                                    }
                                }))));
                                break;
                            case 3:
                                leftButton.setTouchable(Touchable.enabled);
                                leftButton.setText(textBundle.get("button_back"));
                                rightButton.setText(textBundle.get("button_next"));

                                placeholder.addAction(sequence(fadeOut(0.3f), parallel(run(new Runnable() {
                                    public void run() {
                                        placeholder.clear();
                                        placeholder.add(table2).expand();
                                        CURRENT_STEP = 2;
                                        placeholder.addAction(fadeIn(0.3f));
                                    }
                                }))));
                                break;
                        }
                        break;
                    case CREATING:
                        switch(CURRENT_STEP) {
                            case 2:
                                leftButton.setText("");
                                leftButton.setTouchable(Touchable.disabled);
                                rightButton.setText(textBundle.get("button_next"));

                                placeholder.addAction(sequence(fadeOut(0.3f), parallel(run(new Runnable() {
                                    public void run() {
                                        placeholder.clear();
                                        placeholder.add(table1).expand();
                                        CURRENT_STEP = 1;
                                        placeholder.addAction(fadeIn(0.3f));
                                    }
                                }))));
                                break;

                            case 3:
                                leftButton.setTouchable(Touchable.enabled);
                                leftButton.setText(textBundle.get("button_back"));
                                rightButton.setText(textBundle.get("button_next"));

                                placeholder.addAction(sequence(fadeOut(0.3f), parallel(run(new Runnable() {
                                    public void run() {
                                        placeholder.clear();
                                        placeholder.add(table2).expand();
                                        CURRENT_STEP = 2;
                                        placeholder.addAction(fadeIn(0.3f));
                                    }
                                }))));
                                break;

                            // In CREATING mode step 4 is the last page, so going back to page 3
                            // also turns the right label from finish back to next.
                            case 4:
                                leftButton.setTouchable(Touchable.enabled);
                                leftButton.setText(textBundle.get("button_back"));
                                rightButton.setText(textBundle.get("button_next"));

                                placeholder.addAction(sequence(fadeOut(0.3f), parallel(run(new Runnable() {
                                    public void run() {
                                        placeholder.clear();
                                        placeholder.add(table3).expand();
                                        CURRENT_STEP = 3;
                                        placeholder.addAction(fadeIn(0.3f));
                                    }
                                }))));
                                break;
                        }
                        break;
                    // Has no step check, because in this mode the left button is never enabled: it
                    // starts disabled and only the left handler itself would enable it.
                    case STICKERS:
                        leftButton.setText("");
                        leftButton.setTouchable(Touchable.disabled);
                        rightButton.setText(textBundle.get("button_ok"));

                        placeholder.addAction(sequence(fadeOut(0.3f), parallel(run(new Runnable() {
                            public void run() {
                                placeholder.clear();
                                placeholder.add(table3).expand();
                                CURRENT_STEP = 3;
                                placeholder.addAction(fadeIn(0.3f));
                            }
                        }))));
                        break;
                    }
            }
        });

        // Moves one page forward or closes the popup: when the next page is the last one the right
        // label becomes finish, and a click on the last page calls close() at once with no page
        // fade.
        rightButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                switch(mode) {
                    case COLORING:
                        switch (CURRENT_STEP) {
                            // Example for COLORING: from step 1 a click shows table2 with back and
                            // next; from step 2 it shows table3 with finish; from step 3 it closes
                            // the popup.
                            case 1:
                                leftButton.setTouchable(Touchable.enabled);
                                leftButton.setText(textBundle.get("button_back"));
                                rightButton.setText(textBundle.get("button_next"));

                                placeholder.addAction(sequence(fadeOut(0.3f), parallel(run(new Runnable() {
                                    public void run() {
                                        placeholder.clear();
                                        placeholder.add(table2).expand();
                                        CURRENT_STEP = 2;
                                        placeholder.addAction(fadeIn(0.3f));
                                    }
                                }))));
                                break;
                            case 2:
                                leftButton.setTouchable(Touchable.enabled);
                                leftButton.setText(textBundle.get("button_back"));
                                // Page 3 is the last COLORING page, so the right label becomes
                                // finish before that page fades in.
                                rightButton.setText(textBundle.get("button_finish"));

                                placeholder.addAction(sequence(fadeOut(0.3f), parallel(run(new Runnable() {
                                    public void run() {
                                        placeholder.clear();
                                        placeholder.add(table3).expand();
                                        CURRENT_STEP = 3;
                                        placeholder.addAction(fadeIn(0.3f));
                                    }
                                }))));
                                break;
                            // The step is already the last page here, so only the window's closing
                            // animation runs; CURRENT_STEP is not changed.
                            case 3:
                                close();
                                break;
                        }
                        break;
                    case CREATING:
                        switch (CURRENT_STEP) {
                            case 1:
                                leftButton.setTouchable(Touchable.enabled);
                                leftButton.setText(textBundle.get("button_back"));
                                rightButton.setText(textBundle.get("button_next"));

                                placeholder.addAction(sequence(fadeOut(0.3f), parallel(run(new Runnable() {
                                    public void run() {
                                        placeholder.clear();
                                        placeholder.add(table2).expand();
                                        CURRENT_STEP = 2;
                                        placeholder.addAction(fadeIn(0.3f));
                                    }
                                }))));
                                break;

                            case 2:
                                leftButton.setTouchable(Touchable.enabled);
                                leftButton.setText(textBundle.get("button_back"));
                                rightButton.setText(textBundle.get("button_next"));

                                placeholder.addAction(sequence(fadeOut(0.3f), parallel(run(new Runnable() {
                                    public void run() {
                                        placeholder.clear();
                                        placeholder.add(table3).expand();
                                        CURRENT_STEP = 3;
                                        placeholder.addAction(fadeIn(0.3f));
                                    }
                                }))));
                                break;

                            // Page 4 is the last CREATING page, so the finish label is set when
                            // moving from 3 to 4, and the next click, at step 4, closes.
                            case 3:
                                leftButton.setTouchable(Touchable.enabled);
                                leftButton.setText(textBundle.get("button_back"));
                                rightButton.setText(textBundle.get("button_finish"));

                                placeholder.addAction(sequence(fadeOut(0.3f), parallel(run(new Runnable() {
                                    public void run() {
                                        placeholder.clear();
                                        placeholder.add(table4).expand();
                                        CURRENT_STEP = 4;
                                        placeholder.addAction(fadeIn(0.3f));
                                    }
                                }))));
                                break;

                            case 4:
                                close();
                                break;
                        }
                        break;
                    // The single STICKERS page has no pages after it, so the first click on the
                    // right button closes the popup.
                    case STICKERS:
                        close();
                        break;
                }
            }
        });

        // The first row spans both columns with the page area; the second row puts back at the
        // left and next or finish at the right, both near the bottom edge.
        setBackground(skin.getDrawable("tutorial_popup"));
        add(placeholder).colspan(2).expand();
        row();
        add(leftButton).bottom().padLeft(40).padBottom(38);
        add(rightButton).bottom().padRight(40).padBottom(38);
        // pack() sets the table's own size from its background and the first page's content, and
        // that size is copied to the window on the next line.
        pack();

        // Sizing the window from the packed table means pages larger than the first one can change
        // the layout inside this fixed window size.
        this.window.setSize(this.getWidth(), this.getHeight());

        // The table sits at the top of the window cell and expands into it, so the window frame
        // and the popup share one size.
        this.window.add(this).expand().top();

        // Both actions run at once on the first act, leaving the window fully transparent at half
        // scale; show() later animates it up from that state.
        this.window.addAction(sequence(alpha(0f), scaleTo(0.5f, 0.5f)));
        this.window.setModal(true);

    }

    /**
     * Callers add the returned window to a stage before calling show().
     */
    public Window getWindow() {
        return this.window;
    }

    /**
     * Plays the entrance: after a 0.2 s delay the window fades in and scales from 0.5 to 1
     * together over 0.3 s with an exponential ease-out.
     */
    public void show(){

        // Placing the origin at the centre makes the scale animation grow around the middle of the
        // window instead of its bottom-left corner.
        window.setOrigin(Align.center);

        window.addAction(sequence(delay(0.2f),parallel(fadeIn(0.3f),scaleTo(1f,1f,0.3f,Interpolation.exp5Out))));
    }

    /**
     * Plays the exit in reverse of show(), fading out and shrinking to half scale over 0.3 s, then
     * notifies the listener and detaches the window.
     */
    public void close(){
        // Only the first call goes on; every later call returns here.
        if(CLOSED)
            return;
        CLOSED=true;

        // The run action is the last step of the sequence, so the callback and removal happen only
        // after fade and shrink have both ended.
        window.addAction(sequence(
                parallel(
                        fadeOut(0.3f),
                        scaleTo(0.5f,0.5f,0.3f,Interpolation.exp5In)
                ),
                run(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is called before removal, so inside onAction the window is
                        // still attached to its parent.
                        listener.onAction();
                        // The null check lets close() finish when the window was never added to a
                        // stage or was already removed by other code.
                        if(window.getParent()!=null)
                            window.getParent().removeActor(window);
                    }
                })
        ));
    }

    /**
     * onAction is the notice sent by close() after the popup has animated away.
     */
    public interface Callback{
        void onCancel();
        void onAction();
    }
}
