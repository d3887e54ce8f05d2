/*
 * Plays one-shot game sounds, each gated on the user's audio setting. The constructor fetches
 * thirteen sounds from the game's asset manager by a name plus game.AUDIO_FORMAT, so they must
 * already be loaded when it runs. The setting is read on every call, so toggling it takes effect
 * at once.
 */
package com.zalmetec.pixelart.utils;

import com.badlogic.gdx.audio.Sound;
import com.zalmetec.pixelart.PixelArtGame;

public class SFXManager {

    private Sound achievement;
    private Sound coins;
    private Sound follow;
    private Sound liked;
    private Sound pixels;
    private Sound popup;
    private Sound powerup_1;
    private Sound powerup_2;
    private Sound purchased;
    private Sound reward_claim;
    private Sound reward_spinning;
    private Sound reward_stopped;
    private Sound sticker;

    /**
     * Public and mutable so other code can silence achievement() alone; finished() plays the same
     * sound and ignores this flag.
     */
    public boolean PREVENT_ACHIEVEMENT_SOUND = false;

    PixelArtGame game;

    public SFXManager(PixelArtGame game){
        this.game = game;

        achievement = game.assetManager.get("sfx/achievement" + game.AUDIO_FORMAT);
        coins = game.assetManager.get("sfx/coins" + game.AUDIO_FORMAT);
        follow = game.assetManager.get("sfx/follow" + game.AUDIO_FORMAT);
        liked = game.assetManager.get("sfx/liked" + game.AUDIO_FORMAT);
        pixels = game.assetManager.get("sfx/pixels" + game.AUDIO_FORMAT);
        popup = game.assetManager.get("sfx/popup" + game.AUDIO_FORMAT);
        powerup_1 = game.assetManager.get("sfx/powerup_1" + game.AUDIO_FORMAT);
        powerup_2 = game.assetManager.get("sfx/powerup_2" + game.AUDIO_FORMAT);
        purchased = game.assetManager.get("sfx/purchased" + game.AUDIO_FORMAT);
        reward_claim = game.assetManager.get("sfx/reward_claim" + game.AUDIO_FORMAT);
        reward_spinning = game.assetManager.get("sfx/reward_spinning" + game.AUDIO_FORMAT);
        reward_stopped = game.assetManager.get("sfx/reward_stopped" + game.AUDIO_FORMAT);
        sticker = game.assetManager.get("sfx/sticker" + game.AUDIO_FORMAT);
    }

    public void achievement(){
        // Both the audio setting and the flag must allow it, or nothing plays.
        if(game.userData.isAudioEnabled() && !PREVENT_ACHIEVEMENT_SOUND) achievement.play();
    }

    public void finished(){
        if(game.userData.isAudioEnabled()) achievement.play();
    }

    /**
     * Sound.play starts a new instance on each call, so rapid calls overlap rather than restart
     * the sound.
     */
    public void coins(){
        if(game.userData.isAudioEnabled()) coins.play();
    }

    public void follow(){
        if(game.userData.isAudioEnabled()) follow.play();
    }

    public void liked(){
        if(game.userData.isAudioEnabled()) liked.play();
    }

    /**
     * Reuses the liked sound; there is no separate click asset.
     */
    public void click(){
        if(game.userData.isAudioEnabled()) liked.play();
    }

    public void pixels(){
        if(game.userData.isAudioEnabled()) pixels.play();
    }

    public void popup(){
        if(game.userData.isAudioEnabled()) popup.play();
    }

    public void powerup_1(){
        if(game.userData.isAudioEnabled()) powerup_1.play();
    }

    public void powerup_2(){
        if(game.userData.isAudioEnabled()) powerup_2.play();
    }

    public void purchased(){
        if(game.userData.isAudioEnabled()) purchased.play();
    }

    public void reward_claim(){
        if(game.userData.isAudioEnabled()) reward_claim.play();
    }

    public void reward_spinning(){
        if(game.userData.isAudioEnabled()) reward_spinning.play();
    }

    public void reward_stopped(){
        if(game.userData.isAudioEnabled()) reward_stopped.play();
    }

    public void sticker(){
        if(game.userData.isAudioEnabled()) sticker.play();
    }
}
