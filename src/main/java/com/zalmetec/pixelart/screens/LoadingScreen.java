/*
 * A libGDX start-up screen that prepares shared assets and plays a one-shot Spine animation until
 * both are done. The constructor generates fonts synchronously, queues skins and sounds on the
 * game's asset manager, copies bundled images into local storage and builds the skeleton. Each
 * render advances the animation, pumps the asset manager one step, and switches to the main screen
 * once loading progress reaches 1 and the animation's complete callback has fired. Fonts must
 * finish before skins are queued, because the skin parameter carries the font map.
 */
package com.zalmetec.pixelart.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.SkinLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorLoader;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.ObjectMap;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.zalmetec.pixelart.PixelArtGame;
import com.zalmetec.pixelart.PixelArtScreen;
import com.zalmetec.pixelart.utils.SFXManager;

import java.io.File;

public class LoadingScreen extends PixelArtScreen {
    PixelArtGame game;
    PolygonSpriteBatch polygonSpriteBatch;
    SkeletonRenderer skeletonRenderer;
    Skeleton skeleton;
    AnimationState state;
    TextureAtlas atlas;

    /**
     * Set by the animation listener when the single play-through completes; render requires it
     * together with full loading progress before leaving this screen.
     */
    boolean ANIMATION_FINISHED = false;
    boolean MAINSCREEN_LOADED = false;

    public LoadingScreen(final PixelArtGame game) {
        this.game = game;
        // Runs first so that skin and sound loading is already queued before the slower file
        // copying and skeleton setup below.
        loadAssets();

        // create image cache folder
        File folder = new File(Gdx.files.getLocalStoragePath(), "imagecache");
        // A failed mkdirs is only logged; construction goes on regardless.
        if (!folder.exists()) {
            if (!folder.mkdirs()) {
                System.out.println("    FOLDER CAN'T BE CREATED, CHECK FOR PERMISSIONS");
            }
        }

        // copy bundled images from the app assets into the cache folder (skip if already exists)
        for (FileHandle file : Gdx.files.internal("img/").list()) {

            // The check is by file name only, so a file already in imagecache is never
            // overwritten, and only missing ones are copied on later launches; copyTo into a
            // directory keeps the source name.
            if (!Gdx.files.local("imagecache/" + file.file().getName()).exists()) {
                file.copyTo(Gdx.files.local("imagecache/"));
            }

        }


        // copy text share images to local folder
        if (!Gdx.files.local("/share_en.png").exists()) {
            System.out.println("copying");
            Gdx.files.internal("share_en.png").copyTo(Gdx.files.local("/"));
        }
        // Each language's share image is copied once to the local root; an existing local copy is
        // left as it is.
        if (!Gdx.files.local("share_es.png").exists()) {
            Gdx.files.internal("share_es.png").copyTo(Gdx.files.local("/"));
        }
        if (!Gdx.files.local("share_de.png").exists()) {
            Gdx.files.internal("share_de.png").copyTo(Gdx.files.local("/"));
        }
        if (!Gdx.files.local("share_fr.png").exists()) {
            Gdx.files.internal("share_fr.png").copyTo(Gdx.files.local("/"));
        }
        if (!Gdx.files.local("share_pt.png").exists()) {
            Gdx.files.internal("share_pt.png").copyTo(Gdx.files.local("/"));
        }

        // creating skeleton animation
        polygonSpriteBatch = new PolygonSpriteBatch();
        skeletonRenderer = new SkeletonRenderer();

        // The atlas is owned by this screen and released in dispose; SkeletonJson resolves the
        // skeleton's attachments against its regions.
        atlas = new TextureAtlas(Gdx.files.internal("atlas/loading.atlas"));
        SkeletonJson json = new SkeletonJson(atlas);
        SkeletonData skeletonData = json.readSkeletonData(Gdx.files.internal("atlas/loading.json"));
        skeleton = new Skeleton(skeletonData);
        // Centred in HUD camera units, matching the projection render sets from
        // game.hudCamera.combined.
        skeleton.setPosition(game.hudCamera.viewportWidth / 2, game.hudCamera.viewportHeight / 2);

        AnimationStateData stateData = new AnimationStateData(skeletonData);
        state = new AnimationState(stateData);
        // Track 0 plays the animation named "animation" in loading.json without looping, so its
        // complete callback marks the single end of the intro.
        state.setAnimation(0, "animation", false);
        // Only complete does anything; the other callbacks are left empty.
        state.addListener(new AnimationState.AnimationStateListener() {
            @Override
            public void start(AnimationState.TrackEntry entry) {
            }

            @Override
            public void interrupt(AnimationState.TrackEntry entry) {
            }

            @Override
            public void end(AnimationState.TrackEntry entry) {
            }

            @Override
            public void dispose(AnimationState.TrackEntry entry) {
            }

            @Override
            public void complete(AnimationState.TrackEntry entry) {
                // Called from inside state.update during render, so the flag is written and read
                // on the render thread.
                ANIMATION_FINISHED = true;
            }

            @Override
            public void event(AnimationState.TrackEntry entry, Event event) {
            }
        });

    }

    /**
     * Fonts are built synchronously one by one, while skins and sounds are only queued and finish
     * later through update calls in render.
     */
    private void loadAssets() {
        System.out.println("loading assets ... ");

        // These are useful fonts that we are going to use when creating skins
        ObjectMap<String, Object> fonts = new ObjectMap<String, Object>();

        // These loaders make a BitmapFont request with a ".ttf" name get generated by FreeType
        // from the file given in the parameter instead of loaded as a prepared font file.
        game.assetManager.setLoader(FreeTypeFontGenerator.class, new FreeTypeFontGeneratorLoader(new InternalFileHandleResolver()));
        game.assetManager.setLoader(BitmapFont.class, ".ttf", new FreetypeFontLoader(new InternalFileHandleResolver()));
        // One parameter object is reused for every font; that only works because each load is
        // finished before its fields are changed for the next font.
        FreetypeFontLoader.FreeTypeFontLoaderParameter parameter = new FreetypeFontLoader.FreeTypeFontLoaderParameter();

        // make the minifiers and magnifiers linear to make the text look smooth
        parameter.fontParameters.minFilter = Texture.TextureFilter.Linear;
        parameter.fontParameters.magFilter = Texture.TextureFilter.Linear;


        parameter.fontFileName = "fonts/roboto.ttf";
        parameter.fontParameters.size = 24;
        parameter.fontParameters.color = Color.WHITE;
        // The asset name is just a key: here "roboto_24.ttf" yields a 24-pixel font generated from
        // fonts/roboto.ttf.
        game.assetManager.load("roboto_24.ttf", BitmapFont.class, parameter);
        // Blocks until this font exists, so get on the next line succeeds and the shared parameter
        // can be reused.
        game.assetManager.finishLoading();
        fonts.put("roboto_24", game.assetManager.get("roboto_24.ttf", BitmapFont.class));

        parameter.fontFileName = "fonts/roboto_medium.ttf";
        parameter.fontParameters.size = 45;
        parameter.fontParameters.color = Color.WHITE;
        game.assetManager.load("roboto_medium_45.ttf", BitmapFont.class, parameter);
        game.assetManager.finishLoading();
        fonts.put("roboto_medium_45", game.assetManager.get("roboto_medium_45.ttf", BitmapFont.class));

        parameter.fontFileName = "fonts/medium.ttf";
        parameter.fontParameters.size = 35;
        parameter.fontParameters.color = Color.WHITE;
        game.assetManager.load("medium_35.ttf", BitmapFont.class, parameter);
        game.assetManager.finishLoading();
        fonts.put("medium_35", game.assetManager.get("medium_35.ttf", BitmapFont.class));

        parameter.fontFileName = "fonts/semibold.ttf";
        parameter.fontParameters.size = 16;
        parameter.fontParameters.color = Color.WHITE;
        game.assetManager.load("semibold_16.ttf", BitmapFont.class, parameter);
        game.assetManager.finishLoading();
        fonts.put("semibold_16", game.assetManager.get("semibold_16.ttf", BitmapFont.class));

        parameter.fontFileName = "fonts/semibold.ttf";
        parameter.fontParameters.size = 25;
        parameter.fontParameters.color = Color.WHITE;
        game.assetManager.load("semibold_25.ttf", BitmapFont.class, parameter);
        game.assetManager.finishLoading();
        fonts.put("semibold_25", game.assetManager.get("semibold_25.ttf", BitmapFont.class));

        parameter.fontFileName = "fonts/semibold.ttf";
        parameter.fontParameters.size = 35;
        parameter.fontParameters.color = Color.WHITE;
        game.assetManager.load("semibold_35.ttf", BitmapFont.class, parameter);
        game.assetManager.finishLoading();
        fonts.put("semibold_35", game.assetManager.get("semibold_35.ttf", BitmapFont.class));

        parameter.fontFileName = "fonts/semibold.ttf";
        parameter.fontParameters.size = 45;
        parameter.fontParameters.color = Color.WHITE;
        game.assetManager.load("semibold_45.ttf", BitmapFont.class, parameter);
        game.assetManager.finishLoading();
        fonts.put("semibold_45", game.assetManager.get("semibold_45.ttf", BitmapFont.class));


        parameter.fontFileName = "fonts/bold.ttf";
        parameter.fontParameters.size = 115;
        parameter.fontParameters.color = Color.WHITE;
        game.assetManager.load("bold_115.ttf", BitmapFont.class, parameter);
        game.assetManager.finishLoading();
        fonts.put("bold_115", game.assetManager.get("bold_115.ttf", BitmapFont.class));


        // The map entries, such as "roboto_24", become named resources of each skin, so the skin
        // JSON can refer to fonts by these names.
        SkinLoader.SkinParameter skinParameter = new SkinLoader.SkinParameter(fonts);

        // Both skins share the same font objects and are loaded asynchronously, advanced by
        // game.assetManager.update in render.
        game.assetManager.load("atlas/gamescreen.json", Skin.class, skinParameter);
        game.assetManager.load("atlas/ui.json", Skin.class, skinParameter);

        // Sound effects
        game.assetManager.load("sfx/achievement" + game.AUDIO_FORMAT, Sound.class);
        game.assetManager.load("sfx/coins" + game.AUDIO_FORMAT, Sound.class);
        game.assetManager.load("sfx/follow" + game.AUDIO_FORMAT, Sound.class);
        game.assetManager.load("sfx/liked" + game.AUDIO_FORMAT, Sound.class);
        game.assetManager.load("sfx/pixels" + game.AUDIO_FORMAT, Sound.class);
        game.assetManager.load("sfx/popup" + game.AUDIO_FORMAT, Sound.class);
        game.assetManager.load("sfx/powerup_1" + game.AUDIO_FORMAT, Sound.class);
        game.assetManager.load("sfx/powerup_2" + game.AUDIO_FORMAT, Sound.class);
        game.assetManager.load("sfx/purchased" + game.AUDIO_FORMAT, Sound.class);
        game.assetManager.load("sfx/reward_claim" + game.AUDIO_FORMAT, Sound.class);
        game.assetManager.load("sfx/reward_spinning" + game.AUDIO_FORMAT, Sound.class);
        game.assetManager.load("sfx/reward_stopped" + game.AUDIO_FORMAT, Sound.class);
        game.assetManager.load("sfx/sticker" + game.AUDIO_FORMAT, Sound.class);

    }

    @Override
    public void dispose() {
        // Only the batch and atlas created here are released; fonts, skins and sounds stay in the
        // shared asset manager for later screens.
        polygonSpriteBatch.dispose();
        atlas.dispose();
    }

    @Override
    public void hide() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void render(float delta) {
        // DRAWING SKELETON ANIMATION
        if (!game.FIRST_RENDER) {
            // The order matters: advance time, pose the skeleton, then compute world transforms,
            // or the frame is drawn with stale bone positions.
            state.update(delta);
            state.apply(skeleton);
            skeleton.updateWorldTransform();

            polygonSpriteBatch.getProjectionMatrix().set(game.hudCamera.combined);
            polygonSpriteBatch.begin();
            skeletonRenderer.draw(polygonSpriteBatch, skeleton);
            polygonSpriteBatch.end();
        }


        // UPDATE LOADING PROGRESS
        if (game.assetManager.getProgress() < 1) {
            game.assetManager.update();
        } else if (ANIMATION_FINISHED && !MAINSCREEN_LOADED) {
            // Created only after all queued sounds are loaded, since the sound manager is built
            // after they are available in the asset manager.
            game.sfxManager = new SFXManager(game);
            game.mainScreen = new MainScreen(game);
            game.setScreen(game.mainScreen);
        }

        game.FIRST_RENDER = false;
    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void resume() {

    }

    @Override
    public void show() {

    }
}
