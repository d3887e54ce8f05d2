/*
 * Builds the profile editing screen: a photo with a tap-to-change label above a form of name, bio
 * and web fields plus a logout link, all inside a transformable Window. show() fades and scales
 * that Window in, and close() animates it out and removes it. setData fills the fields and the
 * photo, and getName, getBio and getWeb read them back with quotes, braces, brackets and commas
 * stripped. Focusing a field calls resizePhoto(true) to shrink the photo and slide the label and
 * form up, and tapping the background or the photo label restores them. A spinning loading image
 * under the photo is cross-faded with it by the PhotoPopup callbacks.
 */
package com.zalmetec.pixelart.views;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.zalmetec.pixelart.PixelArtGame;
import com.zalmetec.pixelart.UI.PhotoPopup;
import com.zalmetec.pixelart.UI.ScreenView;
import com.zalmetec.pixelart.popups.DialogPopUp;
import com.zalmetec.pixelart.utils.Params;

public class EditProfileView extends ScreenView {


    private Table photoTable = new Table();
    private Table formTable = new Table();
    private TextField nameTextField, bioTextField, webTextField;
    private String bio, web;
    private String originalName;
    /**
     * These are regex patterns, not plain characters: each one, passed to replaceAll in the
     * getters, removes every double quote, brace, bracket or comma.
     */
    private String[] CHARACTERS = {"\"", "\\{", "\\[", "\\]", "\\}", "\\,"};
    private Image profileImage;
    private float photoBigSize = 350f;
    private float photoSmallSize = 210.00002f;
    /**
     * imageX starting at -1 marks that resizePhoto has not yet recorded the laid-out positions;
     * the Moved values are the targets for the small layout.
     */
    private float imageX = -1, imageY, labelX, labelY, imageXMoved, imageYMoved,
            labelXMoved, labelYMoved, formXMoved, formYMoved;
    private float formX, formY;
    /**
     * Keeps repeated focus gains from starting the shrink animation again while the photo is
     * already small.
     */
    boolean isSmall = false;
    PixelArtGame game;
    private Label photoLabel;
    private Drawable defaultImage;
    private Texture photoTexture;
    private Label nameLabel, bioLabel, webLabel;
    private Label logoutLabel;
    private Window window;


    public EditProfileView(final Skin atlas, final PixelArtGame game) {
        this.game = game;
        setSize(1080f, Params.NAVCONTAINER_HEIGHT);
        //default profile image
        defaultImage = atlas.getDrawable("profile_photo");

        // Starts fully transparent and is stacked below profileImage, so it is only seen while the
        // photo is faded out.
        Image loadingImage = new Image(atlas.getDrawable("loading"));
        loadingImage.setScaling(Scaling.none);
        loadingImage.addAction(Actions.alpha(0));


        profileImage = new Image(defaultImage);
        profileImage.sizeBy(photoBigSize);
        photoTable.add(new Stack(loadingImage, profileImage)).size(photoBigSize).expand().top();

        //label
        photoLabel = new Label(game.textBundle.get("menu_profile_edit_photo"), atlas.get("semibold_45_dark", Label.LabelStyle.class));
        photoTable.row();
        photoTable.add(photoLabel).expand().top().pad(15);

        //textfield style
        final TextField.TextFieldStyle textFieldStyle = new TextField.TextFieldStyle();
        textFieldStyle.background = atlas.getDrawable("textfield");
        textFieldStyle.focusedBackground = atlas.getDrawable("textfield_focus");
        textFieldStyle.font = atlas.getFont("medium_35");
        textFieldStyle.fontColor = atlas.getColor("dark-color");
        textFieldStyle.cursor = atlas.getDrawable("cursor");
        textFieldStyle.selection = atlas.getDrawable("cursor");

        nameTextField = new TextField("", textFieldStyle);
        bioTextField = new TextField("", textFieldStyle);
        webTextField = new TextField("", textFieldStyle);

        nameTextField.setBlinkTime(0.5f);
        bioTextField.setBlinkTime(0.5f);
        webTextField.setBlinkTime(0.5f);

        nameTextField.setOnlyFontChars(true);
        bioTextField.setOnlyFontChars(true);
        webTextField.setOnlyFontChars(true);

        //labels
        final Label.LabelStyle nameTextStyle = new Label.LabelStyle(atlas.get("semibold_45_lighter", Label.LabelStyle.class));
        final Label.LabelStyle bioTextStyle = new Label.LabelStyle(atlas.get("semibold_45_lighter", Label.LabelStyle.class));
        final Label.LabelStyle webTextStyle = new Label.LabelStyle(atlas.get("semibold_45_lighter", Label.LabelStyle.class));

        nameLabel = new Label(game.textBundle.get("menu_profile_edit_name"), nameTextStyle);
        bioLabel = new Label(game.textBundle.get("menu_profile_edit_bio"), bioTextStyle);
        webLabel = new Label(game.textBundle.get("menu_profile_edit_web"), webTextStyle);

        logoutLabel = new Label(game.textBundle.get("menu_profile_logout_title"), atlas.get("semibold_45_red", Label.LabelStyle.class));

        formTable.add(nameLabel).top().left().pad(30).padLeft(0);
        formTable.row();
        formTable.add(nameTextField).top().width(1020f);

        formTable.row();
        formTable.add(bioLabel).top().left().pad(30).padLeft(0);
        formTable.row();
        formTable.add(bioTextField).top().width(1020f);

        formTable.row();
        formTable.add(webLabel).top().left().pad(30).padLeft(0);
        formTable.row();
        formTable.add(webTextField).top().width(1020f);

        formTable.row();
        formTable.add(logoutLabel).top().left().padTop(30).padLeft(0).padBottom(500);

        profileImage.setOrigin(Align.center);


        //table
        Table table = new Table();
        table.add(photoTable).expand().top();
        table.row();
        table.add(formTable).expand().top().pad(30);

        // The getters only remove characters, so what they return is never longer than the field's
        // text.
        nameTextField.setMaxLength(14);
        bioTextField.setMaxLength(100);
        webTextField.setMaxLength(100);


        //PhotoPopup
        final PhotoPopup photoPopup = new PhotoPopup(atlas, game) {
            @Override
            public void onPhotoImported(Drawable photo) {
                // On null the photo fades out and only then does the spinner fade in, showing a
                // loading state; otherwise the new drawable fades in as the spinner fades out.
                if (photo == null) {
                    profileImage.addAction(Actions.sequence(
                            Actions.fadeOut(0.2f),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    loadingImage.addAction(Actions.fadeIn(0.5f));
                                }
                            })
                    ));
                } else {
                    profileImage.setDrawable(photo);
                    profileImage.addAction(Actions.fadeIn(0.2f));
                    loadingImage.addAction(Actions.fadeOut(0.2f));
                }

            }

            @Override
            public void onPhotoUploaded(Drawable photo) {
                // Same cross-fade as onPhotoImported, applied to the upload result.
                if (photo == null) {
                    profileImage.addAction(Actions.sequence(
                            Actions.fadeOut(0.2f),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    loadingImage.addAction(Actions.fadeIn(0.5f));
                                }
                            })
                    ));
                } else {
                    // The body adds an action, so it runs once. A fade still running from the
                    // null call is stopped first, or the photo would never replace the spinner.
                    profileImage.clearActions();
                    while (!profileImage.hasActions()) {
                        profileImage.setDrawable(photo);
                        profileImage.addAction(Actions.fadeIn(0.2f));
                        loadingImage.addAction(Actions.fadeOut(0.2f));
                    }

                }
            }
        };


        final Window photoPopupWindow = photoPopup.getWindow();
        // 540 is half the 1080-wide view, so the popup is centred horizontally, and vertically on
        // the screen height.
        photoPopupWindow.setPosition(540f - photoPopupWindow.getWidth() / 2, Params.SCREEN_HEIGHT / 2 - photoPopupWindow.getHeight() / 2);


        //set listener
        nameTextField.addListener(new FocusListener() {
            @Override
            public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
                super.keyboardFocusChanged(event, actor, focused);

                // Gaining focus shrinks the photo and turns this label purple; losing focus,
                // including through unfocusAll in resizePhoto(false), returns it to the lighter
                // colour.
                if (focused) {
                    resizePhoto(true);
                    nameTextStyle.fontColor = atlas.getColor("purple-color");
                } else {
                    nameTextStyle.fontColor = atlas.getColor("lighter-color");
                }
            }
        });

        bioTextField.addListener(new FocusListener() {
            @Override
            public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
                super.keyboardFocusChanged(event, actor, focused);

                if (focused) {
                    resizePhoto(true);
                    bioTextStyle.fontColor = atlas.getColor("purple-color");
                } else {
                    bioTextStyle.fontColor = atlas.getColor("lighter-color");
                }
            }
        });

        webTextField.addListener(new FocusListener() {
            @Override
            public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
                super.keyboardFocusChanged(event, actor, focused);

                if (focused) {
                    resizePhoto(true);
                    webTextStyle.fontColor = atlas.getColor("purple-color");
                } else {
                    webTextStyle.fontColor = atlas.getColor("lighter-color");
                }
            }
        });

        logoutLabel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.sfxManager.click();
                final DialogPopUp dialogPopUp = new DialogPopUp(game, atlas, game.textBundle.get("menu_profile_logout_title"), game.textBundle.get("menu_profile_logout_text"), new DialogPopUp.Callback() {
                    @Override
                    public void onAction() {
                        //happens on logout choice
                        EditProfileView.this.onLogout();

                    }

                    @Override
                    public void onCancel() {
                        //happens on stay choice
                    }
                });


                final Window window = dialogPopUp.window;
                window.setPosition(540f - window.getWidth() / 2, Params.SCREEN_HEIGHT / 2 - window.getHeight() / 2);
                game.stage.addActor(dialogPopUp.stageBackground);
                game.stage.addActor(window);

                game.sfxManager.popup();

                // The back button is rebound in two stages: the first press only closes the dialog
                // and installs a handler whose next press closes this view, sets the top bar
                // status and clears itself.
                game.backButtonAction = new Runnable() {
                    @Override
                    public void run() {
                        dialogPopUp.close();
                        game.backButtonAction = new Runnable() {
                            @Override
                            public void run() {
                                close();
                                game.topBar.setStatusBar(6);
                                game.backButtonAction = null;
                            }
                        };
                    }
                };

                dialogPopUp.stageBackground.addAction(Actions.fadeIn(0.2f));
                window.addAction(Actions.fadeIn(0.2f));

            }
        });

        photoLabel.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Restores the full-size photo and hides the keyboard before the photo popup is
                // added over the stage.
                resizePhoto(false);
                Gdx.input.setOnscreenKeyboardVisible(false);
                photoPopup.updateLabel();
                game.stage.addActor(photoPopupWindow);
                photoPopupWindow.addAction(Actions.fadeIn(0.2f));
            }
        });

        // Null up and down drawables leave the button invisible; it fills the view behind the form
        // to catch taps on empty space.
        ImageButton.ImageButtonStyle buttonStyle = new ImageButton.ImageButtonStyle();
        buttonStyle.up = null;
        buttonStyle.down = null;

        ImageButton imageButton = new ImageButton(buttonStyle);
        imageButton.setSize(1080f, Params.NAVCONTAINER_HEIGHT);
        imageButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.input.setOnscreenKeyboardVisible(false);
                game.stage.unfocusAll();
                resizePhoto(false);
            }
        });


        // Stack draws children in the order they are added, so the table sits on top and only taps
        // that miss its widgets reach the button.
        Stack stack = new Stack();
        stack.add(imageButton);
        stack.add(table);

        add(stack).expand().top();

        loadingImage.setSize(photoBigSize, photoBigSize);
        loadingImage.setOrigin(Align.center);
        // Turns the spinner a full circle every 1.5 seconds about its centre, indefinitely; its
        // alpha alone decides whether it is seen.
        loadingImage.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(-360, 1.5f)));


        //Window
        Window.WindowStyle windowStyle = new Window.WindowStyle();
        windowStyle.titleFont = atlas.getFont("semibold_25");
        window = new Window("", windowStyle);
        window.setBackground(atlas.getDrawable("white_texture"));
        window.setBounds(0, 0, 1080f, Params.NAVCONTAINER_HEIGHT + 165);
        window.setOrigin(Align.center);
        // Transform must be on for the scale actions in show and close to take effect, and the
        // centred origin makes the window scale about its middle; it starts invisible at half
        // scale.
        window.setTransform(true);
        window.add(this).expand().top();
        window.addAction(Actions.parallel(
                Actions.alpha(0),
                Actions.scaleTo(0.5f, 0.5f)
        ));

    }

    public void setData(String name, String bio, String web) {
        // Kept so that getName can fall back to it when the name field is left blank.
        originalName = name;
        this.bio = bio;
        this.web = web;

        nameTextField.setText(name);
        bioTextField.setText(bio);
        webTextField.setText(web);

        // A locally saved photo replaces the default, and the previous texture is disposed first
        // so repeated calls don't keep old textures in GPU memory.
        if (Gdx.files.local("profile_photo.png").exists()) {
            if (photoTexture != null) photoTexture.dispose();
            photoTexture = new Texture(Gdx.files.local("profile_photo.png"));
            profileImage.setDrawable(new SpriteDrawable(new Sprite(photoTexture)));
        } else {
            profileImage.setDrawable(defaultImage);
        }
    }

    public void onDataModified() {

    }

    public void onLogout() {

    }


    public String getBio() {
        // Not trimmed, unlike getName, and may be empty; the result also overwrites the bio field.
        // Example: "hi, {you}" loses the comma and braces and becomes "hi you".
        bio = bioTextField.getText();
        for (String character : CHARACTERS) {
            bio = bio.replaceAll(character, "");
        }
        return bio;
    }

    @Override
    public String getName() {
        String name = nameTextField.getText();
        for (String character : CHARACTERS) {
            name = name.replaceAll(character, "");
        }

        // Example: "  {Ann}, " loses its braces and comma to give "  Ann " and trims to "Ann"; a
        // name that is blank after this returns originalName, which is null if setData was never
        // called.
        name = name.trim();
        if (name.isEmpty())
            name = originalName;
        return name;
    }

    public String getWeb() {
        String web = webTextField.getText();
        for (String character : CHARACTERS) {
            web = web.replaceAll(character, "");
        }
        return web;
    }

    public void resizePhoto(boolean small) {
        // The first call records the laid-out positions and derives the small-layout targets.
        // Example with the photo at (0, 0): the photo moves to (-320, 135.00001) and shrinks to
        // about 210, the label moves 120 left and 283.5 up, and the form rises by about 210.
        if (imageX == -1) {
            imageX = profileImage.getX();
            imageY = profileImage.getY();
            labelX = photoLabel.getX();
            labelY = photoLabel.getY();
            formX = formTable.getX();
            formY = formTable.getY();
            imageXMoved = (profileImage.getX() - (photoBigSize - 30));
            imageYMoved = (profileImage.getY() + (photoSmallSize / 2) + 30);
            labelXMoved = photoLabel.getX() - 120;
            labelYMoved = photoLabel.getY() + photoSmallSize * 1.35f;
            formXMoved = formTable.getX();
            formYMoved = formTable.getY() + photoSmallSize;
            System.out.println("updated info : image " + imageX + "," + imageY + " - label " + labelX + "," + labelY + " - form " + formX + "," + formY);
        }


        if (small) {
            // When already small nothing happens, so moving focus between fields doesn't restart
            // the animation.
            if (!isSmall) {
                isSmall = true;
                profileImage.addAction(Actions.parallel(
                        Actions.sizeTo(photoSmallSize, photoSmallSize, 0.5f, Interpolation.fade),
                        Actions.moveTo(imageXMoved, imageYMoved, 0.5f, Interpolation.fade)
                ));

                photoLabel.addAction(Actions.moveTo(labelXMoved, labelYMoved, 0.5f, Interpolation.fade));
                formTable.addAction(Actions.moveTo(formXMoved, formYMoved, 0.5f, Interpolation.fade));
            }
        } else {
            // While the photo is still animating, a restore request is ignored, so a tap during
            // the shrink leaves it small.
            if (profileImage.hasActions())
                return;
            // Dropping keyboard focus from the fields makes their listeners reset their label
            // colours.
            game.stage.unfocusAll();
            profileImage.addAction(Actions.parallel(
                    Actions.sizeTo(photoBigSize, photoBigSize, 0.5f, Interpolation.fade),
                    Actions.moveTo(imageX, imageY, 0.5f, Interpolation.fade)
            ));
            photoLabel.addAction(Actions.moveTo(labelX, labelY, 0.5f, Interpolation.fade));
            formTable.addAction(Actions.moveTo(formX, formY, 0.5f, Interpolation.fade));

            isSmall = false;
        }
    }

    public void show() {

        // The back button closes this view once, then clears itself.
        game.backButtonAction = new Runnable() {
            @Override
            public void run() {
                close();
                game.backButtonAction = null;
            }
        };

        window.addAction(Actions.parallel(
                Actions.fadeIn(0.3f),
                Actions.scaleTo(1, 1, 0.3f, Interpolation.exp5Out)
        ));
    }

    public void close() {
        // Removal waits until the fade and shrink have finished, and the window must have a parent
        // by then.
        window.addAction(Actions.sequence(
                Actions.parallel(
                        Actions.fadeOut(0.3f),
                        Actions.scaleTo(0.5f, 0.5f, 0.3f, Interpolation.exp5In)
                ),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        window.getParent().removeActor(window);
                    }
                })
        ));
    }

    public Window getWindow() {
        return window;
    }
}
