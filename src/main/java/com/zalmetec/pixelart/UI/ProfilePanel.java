/*
 * Builds the profile header: a 350×350 photo with a border, then name, action button, biography
 * and web rows in one 1080×670 table. The two-argument constructor shows the signed-in user, or a
 * login prompt, and loads a locally saved photo. The three-argument constructor shows another
 * author, fetches that author's photo, and hides the button until updateLayout(userData,
 * following) fills it as follow or unfollow. The one-argument updateLayout switches the
 * own-profile view between signed-in and signed-out, and on sign-out frees the local photo
 * texture, which is held in a static field shared by every panel.
 */
package com.zalmetec.pixelart.UI;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.zalmetec.pixelart.PixelArtGame;
import com.zalmetec.pixelart.data.UserData;
import com.zalmetec.pixelart.listener.DownloadListener;

public class ProfilePanel extends Table{

    /**
     * Per-panel style object for the own-profile button.
     */
    private TextButton.TextButtonStyle actionButtonStyle = new TextButton.TextButtonStyle();

    private PixelArtGame game;
    Skin atlas;

    private Image profileImage;
    private Label nameLabel;
    private TextButton actionButton;
    private Label biographyLabel;
    private Label webLabel;

    // Texture loaded from the local profile_photo.png; the previous one is disposed when a new one
    // is loaded or the user logs out.
    private static Texture localPhotoTexture;


    /**
     * For the user's own profile; text and photo depend on whether a session is active when the
     * panel is built, and updateLayout(UserData) changes them later.
     */
    public ProfilePanel( Skin atlas, PixelArtGame game){
        this.game   = game;
        this.atlas  = atlas;

        String name;
        String actionBtn;
        String biography;
        String web;

        profileImage = new Image( atlas.getDrawable("profile_photo") );
        profileImage.setSize(350, 350 );

        if( game.userData.activeSession ){
            name        = game.userData.getFullName();
            actionBtn   = game.textBundle.get("menu_profile_edit_label");

            // load custom profile photo
            if( Gdx.files.local("profile_photo.png").exists() ){
                // The texture is static, so the one loaded by an earlier panel is disposed before
                // being replaced.
                if( localPhotoTexture != null ){
                    localPhotoTexture.dispose();
                }
                Texture profiletext             = new Texture(Gdx.files.local("profile_photo.png"));
                localPhotoTexture               = profiletext;
                // Linear filtering smooths the photo when it is drawn scaled into the 350 cell.
                profiletext.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                profileImage.setDrawable(new SpriteDrawable(new Sprite( profiletext )));
            }
        }
        else{
            name        = game.textBundle.get("menu_profile_username").toUpperCase();
            actionBtn   = game.textBundle.get("menu_profile_login");
        }

        // Size is set before the rows are added because the label widths below read getWidth():
        // 1080 - 20 = 1060.
        this.setSize( 1080, 670 );

        setBackground( atlas.getDrawable("white_texture") );

        Image profileBorder = new Image( atlas.getDrawable("profile_border_gray") );

        // Border drawn over the photo in a stack fixed at 350×350, at the top of the first row.
        stack( profileImage, profileBorder ).size(350, 350 ).expand().top();

        actionButtonStyle.up            = atlas.getDrawable("button1_up");
        actionButtonStyle.down          = atlas.getDrawable("button1_down");
        actionButtonStyle.font          = atlas.getFont("semibold_35");
        actionButtonStyle.fontColor     = atlas.getColor("dark-color");

        Label.LabelStyle nameStyle          = new Label.LabelStyle();
        nameStyle.font                      = atlas.getFont("semibold_45");
        nameStyle.fontColor                 = atlas.getColor("dark-color");

        nameLabel                           = new Label(name, nameStyle);
        row();
        add( nameLabel ).expand().top().pad(10);

        actionButton    = new TextButton(actionBtn, actionButtonStyle);

        row();

        add( actionButton ).expand().top();

        Label.LabelStyle biographyStyle     = new Label.LabelStyle();
        biographyStyle.font                 = atlas.getFont("medium_35");
        biographyStyle.fontColor            = atlas.getColor("light-color");

        Label.LabelStyle webStyle           = new Label.LabelStyle();
        webStyle.font                       = atlas.getFont("medium_35");
        webStyle.fontColor                  = atlas.getColor("pixels-color");

        biography = "";
        web = "";

        if( game.userData.activeSession ){
            // A null bio or web becomes an empty string; signed out, both stay empty.
            biography = game.userData.getBio() != null ? game.userData.getBio(): "";
            web = game.userData.getWeb() != null ? game.userData.getWeb(): "";
        }

        biographyLabel           = new Label( biography, biographyStyle );
        webLabel                 = new Label( web, webStyle );

        webLabel.setWrap( true );
        webLabel.setAlignment(Align.center);
        biographyLabel.setWrap( true );
        biographyLabel.setAlignment(Align.center);

        row();
        add( biographyLabel ).width( getWidth() - 20).expand().top();

        row();
        add( webLabel ).width( getWidth() - 20).expand().top();

        webLabel.addListener( new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if( !webLabel.getText().toString().equals("") ) {
                    Gdx.net.openURI("http://" + webLabel.getText().toString());
                }
            }
        });

    }

    /**
     * For another author's profile: only the name and photo are set here, while bio, web and the
     * button text stay empty until updateLayout(userData, following).
     */
    public ProfilePanel( Skin atlas, PixelArtGame game, String author){
        this.game   = game;
        this.atlas  = atlas;

        String name;
        String biography;
        String web;

        profileImage = new Image( atlas.getDrawable("profile_photo") );
        profileImage.setSize(350, 350 );

        name        = game.usernamesCache.findName( author );

        // These two author ids show a skin drawable instead of a downloaded photo.
        if( author.equals("zalmetec") || author.equals("support@pixelstudio.example") ){ // set the image as a local asset for the official profile.
            profileImage.setDrawable( atlas.getDrawable("zalmetec") );
        }
        else {  // get profile photo
            // The download completes later through the listener; until then the default photo
            // drawable shows, and on error a fallback drawable replaces it.
            game.fileHelper.getProfilePhoto( author, new DownloadListener() {
                @Override
                public void onDownloadCompleted(Texture texture) {
                    profileImage.setDrawable(new SpriteDrawable( new Sprite(texture)) );
                }

                @Override
                public void onDownloadError() {
                    profileImage.setDrawable( atlas.getDrawable("default_profile_0") );
                }
            } );
        }

        this.setSize( 1080, 670 );

        setBackground( atlas.getDrawable("white_texture") );

        Image profileBorder = new Image( atlas.getDrawable("profile_border_gray") );

        stack( profileImage, profileBorder ).size(350, 350 ).expand().top();

        // New style per panel, so the follow and unfollow edits in updateLayout change only this
        // button.
        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        buttonStyle.up            = atlas.getDrawable("button1_up");
        buttonStyle.down          = atlas.getDrawable("button1_down");
        buttonStyle.font          = atlas.getFont("semibold_35");
        buttonStyle.fontColor     = atlas.getColor("dark-color");

        Label.LabelStyle nameStyle          = new Label.LabelStyle();
        nameStyle.font                      = atlas.getFont("semibold_45");
        nameStyle.fontColor                 = atlas.getColor("dark-color");

        nameLabel                           = new Label(name, nameStyle);
        row();
        add( nameLabel ).expand().top().pad(10);

        actionButton    = new TextButton("", buttonStyle);

        row();

        add( actionButton ).expand().top();

        // Alpha 0 hides the empty button until updateLayout(userData, following) fades it in.
        actionButton.addAction( Actions.alpha( 0f ));

        Label.LabelStyle biographyStyle     = new Label.LabelStyle();
        biographyStyle.font                 = atlas.getFont("medium_35");
        biographyStyle.fontColor            = atlas.getColor("light-color");

        Label.LabelStyle webStyle           = new Label.LabelStyle();
        webStyle.font                       = atlas.getFont("medium_35");
        webStyle.fontColor                  = atlas.getColor("pixels-color");

        biography = "";
        web = "";

        biographyLabel           = new Label( biography, biographyStyle );
        webLabel                 = new Label( web, webStyle );

        webLabel.setWrap( true );
        webLabel.setAlignment(Align.center);
        biographyLabel.setWrap( true );
        biographyLabel.setAlignment(Align.center);

        row();
        add( biographyLabel ).width( getWidth() - 20).expand().top();

        row();
        add( webLabel ).width( getWidth() - 20).expand().top();

        webLabel.addListener( new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if( !webLabel.getText().toString().equals("") ) {
                    Gdx.net.openURI("http://" + webLabel.getText().toString());
                }
            }
        });

    }

    /**
     * Callers attach the button's click handling; the panel adds none.
     */
    public TextButton getButton(){
        return actionButton;
    }

    /**
     * Non-null user data fills the signed-in view. Null resets to the signed-out view, restores
     * the default photo and disposes the local photo texture, setting the field to null so it is
     * not disposed twice.
     */
    public void updateLayout(UserData userData ){

        if( userData != null ) {
            nameLabel.setText(  userData.getFullName() );
            actionButton.setText( game.textBundle.get("menu_profile_edit_label") );
            biographyLabel.setText( userData.getBio() != null ? userData.getBio(): "" );
            webLabel.setText( userData.getWeb() != null ? userData.getWeb(): "" );
        }
        else{
            nameLabel.setText( game.textBundle.get("menu_profile_username").toUpperCase() );
            actionButton.setText( game.textBundle.get("menu_profile_login") );
            biographyLabel.setText( "" );
            webLabel.setText( "" );

            profileImage.setDrawable( atlas.getDrawable("profile_photo") );

            if( localPhotoTexture != null ){
                localPhotoTexture.dispose();
                localPhotoTexture = null;
            }
        }

    }

    /**
     * Ignored for null user data, which leaves the button hidden. Otherwise the button fades in
     * over 0.3 s and takes the unfollow style (button2, white text) when following, or the follow
     * style (button1, dark text) when not.
     */
    public void updateLayout(UserData userData, boolean following ){

        if( userData == null ){
            return;
        }

        nameLabel.setText(  userData.getFullName() );

        actionButton.addAction( Actions.fadeIn(0.3f));

        if( following ){

            // Edits the button's style object in place; both branches set the same three fields,
            // so switching back and forth needs no reset.
            actionButton.getStyle().up          = atlas.getDrawable("button2_up");
            actionButton.getStyle().down        = atlas.getDrawable("button2_down");
            actionButton.getStyle().fontColor   = atlas.getColor("white-color");

            actionButton.setText( game.textBundle.get("menu_unfollow_title") );
        }
        else{

            actionButton.getStyle().up          = atlas.getDrawable("button1_up");
            actionButton.getStyle().down        = atlas.getDrawable("button1_down");
            actionButton.getStyle().fontColor   = atlas.getColor("dark-color");

            actionButton.setText( game.textBundle.get("menu_profile_follow") );

        }

        biographyLabel.setText( userData.getBio() != null ? userData.getBio(): "" );
        webLabel.setText( userData.getWeb() != null ? userData.getWeb(): "" );


    }

    public void updatePhoto( Drawable photo ){
        profileImage.setDrawable( photo );
    }

}
