/*
 * EventLogger turns game actions into named analytics events and user properties and hands them to
 * a TrackerInterface. Each event method builds a fresh HashMap of snake_case keys to boxed values,
 * passes it to trackerInterface.sendEvent, and most then echo it to standard output through
 * logPrint. Each event, user-property and screen method returns at once when the tracker is null,
 * so a logger built with null does nothing but store the image source. The one piece of shared
 * state read by an event is imageSource: setImageSource must run before imageStart, or the
 * "source" key holds null. Screen views go through sendScreen, which maps the int constants below
 * to screen names.
 */
package com.zalmetec.pixelart.utils;

import com.zalmetec.pixelart.data.SessionData;
import com.zalmetec.pixelart.interfaces.TrackerInterface;

import java.util.HashMap;
import java.util.Map;

public class EventLogger {

    /**
     * Written only by setImageSource and read only by imageStart, so a value set once is reused
     * for every later image_start event until replaced.
     */
    private String imageSource;
    /**
     * May be null, per the constructor's contract; every sending method checks it before building
     * a map.
     */
    private TrackerInterface trackerInterface; 

    private int levelsCompleted;
    private int hintsUsed;
    private int rewardedVideos;


    /**
     * Screen identifiers for sendScreen. Only six of them have a case there; STORE, PROFILE,
     * BACKGROUND, MENU, SETTINGS and ACHIEVEMENTS fall through to the default branch and send no
     * screen view.
     */
    public static final int INTERSTITIAL = 816, REWARDED_VIDEO = 275, STORE = 37, MAIN_GAME = 677, PROFILE = 367,
            IMAGE_EDITOR = 102, PICTURE_UPLOAD = 884, BACKGROUND = 130, MENU = 744, SETTINGS = 622, ACHIEVEMENTS = 752,
            STICKER_SCREEN = 117;

    /**
     * A null tracker is accepted. Event methods and user-property setters then return early.
     */
    public EventLogger(TrackerInterface trackerInterface){
        this.trackerInterface = trackerInterface;
    }

    /**
     * Copies every SessionData counter into one session_info event. The tracker check runs first,
     * so with a null tracker a null sessionData is never touched; with a real tracker sessionData
     * must be non-null or the first field read throws NullPointerException.
     */
    public void sessionInfo(SessionData sessionData){
        if (trackerInterface==null) return;

        Map<String, Object> eventVariables = new HashMap<String, Object>();

        // A null email is reported as the literal "anonymous", so the key is never null. For
        // example, userEmail == null gives user_email=anonymous.
        eventVariables.put("user_email", sessionData.userEmail != null ? sessionData.userEmail : "anonymous");
        eventVariables.put("screen_time", sessionData.screen_time);
        eventVariables.put("coins_earned", sessionData.coins_earned);
        eventVariables.put("coins_spent", sessionData.coins_spent);
        eventVariables.put("images_created", sessionData.images_created);
        eventVariables.put("images_painted", sessionData.images_painted);
        eventVariables.put("rewarded_videos", sessionData.rewarded_videos);
        eventVariables.put("pixels", sessionData.pixels);
        eventVariables.put("followers", sessionData.followers);
        eventVariables.put("likes_received", sessionData.likes_received);
        eventVariables.put("likes_given", sessionData.likes_given);
        eventVariables.put("login", sessionData.login);
        eventVariables.put("purchases", sessionData.purchases);
        eventVariables.put("subscriber", sessionData.subscriber);
        eventVariables.put("power_up_brush", sessionData.power_up_brush);
        eventVariables.put("power_up_spray", sessionData.power_up_spray);
        eventVariables.put("power_up_bomb", sessionData.power_up_bomb);
        eventVariables.put("power_up_bucket", sessionData.power_up_bucket);
        eventVariables.put("power_up_roller", sessionData.power_up_roller);
        eventVariables.put("last_session_interval", sessionData.last_session_interval);
        eventVariables.put("shared_images_fb", sessionData.shared_images_fb);
        eventVariables.put("shared_images_instagram", sessionData.shared_images_instagram);
        eventVariables.put("shared_images_other", sessionData.shared_images_other);

        // Sending comes before printing in every method, so the console line appears only after
        // sendEvent has returned normally.
        trackerInterface.sendEvent("session_info", eventVariables);

        logPrint("session_info", eventVariables);
    }

    /**
     * Reports a purchase, then calls onBuyCallback. totalTimePlayed is boxed to a Float value in
     * the map.
     */
    public void buyInfo(int totalPixels, String purchase, int purchaseQuantity,
                        float totalTimePlayed, String buySource){
        if (trackerInterface==null) return;

        Map<String, Object> eventVariables = new HashMap<String, Object>();

        eventVariables.put("total_pixels", totalPixels);
        eventVariables.put("purchase", purchase);
        eventVariables.put("purchase_quantity", purchaseQuantity);
        eventVariables.put("total_time_played", totalTimePlayed);
        eventVariables.put("buy_source", buySource);

        trackerInterface.sendEvent("buy_info", eventVariables);

        logPrint("buy_info", eventVariables);

        // Runs only after the event is sent and printed; with a null tracker the early return
        // above also skips this hook.
        onBuyCallback();
    }

    /**
     * An empty public hook, so a subclass can override it to react to each buy_info event.
     */
    public void onBuyCallback() {}

    public void rateUs(String rateAction, int rateQuantity, int totalPixels){
        if (trackerInterface==null) return;

        Map<String, Object> eventVariables = new HashMap<String, Object>();

        eventVariables.put("rate_action", rateAction);
        eventVariables.put("rate_quantity", rateQuantity);
        eventVariables.put("total_pixels", totalPixels);

        trackerInterface.sendEvent("rate_us", eventVariables);
        logPrint("rate_us", eventVariables);
    }

    /**
     * Unlike the other fields, "source" is not a parameter but the last value given to
     * setImageSource, which may still be null.
     */
    public void imageStart(int size, int category, String name){
        if (trackerInterface==null) return;

        Map<String, Object> eventVariables = new HashMap<String, Object>();

        eventVariables.put("source", imageSource);
        eventVariables.put("size", size);
        eventVariables.put("category", category);
        eventVariables.put("name", name);

        trackerInterface.sendEvent("image_start", eventVariables);
        logPrint("image_start", eventVariables);
    }

    /**
     * Same size, category and name keys as imageStart, plus the elapsed time, but without a source
     * key.
     */
    public void imageFinish(float time, int size, int category, String name){
        if (trackerInterface==null) return;

        Map<String, Object> eventVariables = new HashMap<String, Object>();

        eventVariables.put("time", time);
        eventVariables.put("size", size);
        eventVariables.put("category", category);
        eventVariables.put("name", name);

        trackerInterface.sendEvent("image_finish", eventVariables);
        logPrint("image_finish", eventVariables);
    }

    /**
     * Carries the imageFinish keys plus power_used, so one event ties the power-up to the image it
     * was used on.
     */
    public void powerup(float time, int size, int category, String name, String powerUsed){
        if (trackerInterface==null) return;

        Map<String, Object> eventVariables = new HashMap<String, Object>();

        eventVariables.put("time", time);
        eventVariables.put("size", size);
        eventVariables.put("category", category);
        eventVariables.put("name", name);
        eventVariables.put("power_used", powerUsed);

        trackerInterface.sendEvent("powerup", eventVariables);
        logPrint("powerup", eventVariables);
    }

    public void imageOut(float time){
        if (trackerInterface==null) return;

        Map<String, Object> eventVariables = new HashMap<String, Object>();

        eventVariables.put("time", time);
        trackerInterface.sendEvent("image_out", eventVariables);
        logPrint("image_out", eventVariables);
    }

    /**
     * Passes seven caller values straight into the map with no checks; null strings are stored as
     * null values, which HashMap allows.
     */
    public void imageShared(int stickers, String socialMedia, int size, int category, String name,
                            int paintedPixels, int imageNumber){
        if (trackerInterface==null) return;

        Map<String, Object> eventVariables = new HashMap<String, Object>();

        eventVariables.put("stickers", stickers);
        eventVariables.put("social_media", socialMedia);
        eventVariables.put("size", size);
        eventVariables.put("category", category);
        eventVariables.put("name", name);
        eventVariables.put("painted_pixels", paintedPixels);
        eventVariables.put("image_number", imageNumber);

        trackerInterface.sendEvent("image_shared", eventVariables);
        logPrint("image_shared", eventVariables);
    }

    public void reward(int coins, int totalRewards, String origin){
        if (trackerInterface==null) return;

        Map<String, Object> eventVariables = new HashMap<String, Object>();

        eventVariables.put("coins", coins);
        eventVariables.put("total_rewards", totalRewards);
        eventVariables.put("origin", origin);

        trackerInterface.sendEvent("reward", eventVariables);
        logPrint("reward", eventVariables);
    }

    public void imageCreated(String file, int coins, String type, int size, int category){
        if (trackerInterface==null) return;

        Map<String, Object> eventVariables = new HashMap<String, Object>();

        eventVariables.put("file", file);
        eventVariables.put("coins", coins);
        eventVariables.put("type", type);
        eventVariables.put("size", size);
        eventVariables.put("category", category);

        trackerInterface.sendEvent("image_created", eventVariables);
        logPrint("image_created", eventVariables);
    }

    public void achievementRequested(String achievementName){
        if (trackerInterface==null) return;

        Map<String, Object> eventVariables = new HashMap<String, Object>();

        eventVariables.put("achievement_name", achievementName);

        trackerInterface.sendEvent("achievement_requested", eventVariables);
        logPrint("achievement_requested", eventVariables);
    }

    /**
     * The boolean is boxed to Boolean under the "subscription" key.
     */
    public void cheaterDetected(boolean subscription){
        if (trackerInterface==null) return;

        Map<String, Object> eventVariables = new HashMap<String, Object>();

        eventVariables.put("subscription", subscription);

        trackerInterface.sendEvent("cheater_detected", eventVariables);
        logPrint("cheater_detected", eventVariables);
    }


    /**
     * Sends an empty map and, unlike the other events, does not call logPrint, so nothing is
     * printed.
     */
    public void experiencedPlayer() {
        if (trackerInterface==null) return;

        Map<String, Object> eventVariables = new HashMap<String, Object>();

        trackerInterface.sendEvent("experienced_player", eventVariables);
    }

    /**
     * Identical to experiencedPlayer except for the event name, which adds one "+".
     */
    public void experiencedPlayer2() {
        if (trackerInterface==null) return;

        Map<String, Object> eventVariables = new HashMap<String, Object>();

        trackerInterface.sendEvent("experienced_player+", eventVariables);
    }

    /**
     * Same as the two above with "++" appended to the name.
     */
    public void experiencedPlayer3() {
        if (trackerInterface==null) return;

        Map<String, Object> eventVariables = new HashMap<String, Object>();

        trackerInterface.sendEvent("experienced_player++", eventVariables);
    }

    /**
     * Sends both float totals together in one time_played event.
     */
    public void timePlayed(float weekTimePlayed, float weekendTimePlayed) {
        if (trackerInterface==null) return;

        Map<String, Object> eventVariables = new HashMap<String, Object>();

        eventVariables.put("week_time_played", weekTimePlayed);
        eventVariables.put("weekend_time_played", weekendTimePlayed);

        trackerInterface.sendEvent("time_played", eventVariables);
        logPrint("time_played", eventVariables);
    }

    public void unlockAchievement(String achievementId){
        if (trackerInterface==null) return;

        Map<String, Object> eventVariables = new HashMap<String, Object>();

        eventVariables.put("achievement_id", achievementId);

        trackerInterface.sendEvent("unlock_achievement", eventVariables);
        logPrint("unlock_achievement", eventVariables);
    }

    /**
     * Each follower, like, unfollower and dislike method sends one string under a single key, with
     * no null check on that value.
     */
    public void newFollower(String following) {
        if (trackerInterface==null) return;

        Map<String, Object> eventVariables = new HashMap<String, Object>();

        eventVariables.put("following", following);

        trackerInterface.sendEvent("new_follower", eventVariables);
        logPrint("new_follower", eventVariables);
    }

    public void like(String imageLiked) {
        if (trackerInterface==null) return;

        Map<String, Object> eventVariables = new HashMap<String, Object>();

        eventVariables.put("image_liked", imageLiked);

        trackerInterface.sendEvent("like", eventVariables);
        logPrint("like", eventVariables);
    }

    public void newUnfollower(String unfollowing) {
        if (trackerInterface==null) return;

        Map<String, Object> eventVariables = new HashMap<String, Object>();

        eventVariables.put("unfollowing", unfollowing);

        trackerInterface.sendEvent("new_unfollower", eventVariables);
        logPrint("new_unfollower", eventVariables);
    }

    public void dislike(String imageDisliked) {
        if (trackerInterface==null) return;

        Map<String, Object> eventVariables = new HashMap<String, Object>();

        eventVariables.put("image_disliked", imageDisliked);

        trackerInterface.sendEvent("dislike", eventVariables);
        logPrint("dislike", eventVariables);
    }

    /**
     * Prints a banner with the event name, the map's toString, and a closing banner. HashMap
     * iteration order is unspecified, so the key order in the printed map can differ from the
     * order of the put calls.
     */
    private void logPrint(String identifier, Map<String, Object> eventVariables){
        System.out.println("*****                      "+ identifier +" EVENT INFO                     ******");
        System.out.println(eventVariables);
        System.out.println("*****                                                             ******");

    }

    /* USER PROPERTIES */

    public void setLongFirstSessionProperty(long duration) {
        // Like the event methods, the user-property setters return early when trackerInterface is
        // null. The duration is sent as its decimal string; for example, 4500
        // becomes "4500".
        if (trackerInterface==null) return;
        trackerInterface.setUserProperty("long_first_session", String.valueOf(duration));
    }

    public void setMediumLongSessionProperty(long duration) {
        if (trackerInterface==null) return;
        trackerInterface.setUserProperty("medium_long_session", String.valueOf(duration));
    }

    /**
     * Uses the one-argument setUserProperty, which sends only the property name with no value,
     * unlike the duration setters.
     */
    public void setQuickBuyerSessionProperty(){
        if (trackerInterface==null) return;
        trackerInterface.setUserProperty("quick_buyer");
    }

    public void setRewardedProperty() {
        if (trackerInterface==null) return;
        // The name is sent exactly as written here, capitalized, unlike the snake_case names of
        // the other properties.
        trackerInterface.setUserProperty("Rewarded");
    }

    public void setShortFirstSessionProperty(long duration) {
        if (trackerInterface==null) return;
        trackerInterface.setUserProperty("short_first_session", String.valueOf(duration));
    }

    public void setSpenderProperty() {
        if (trackerInterface==null) return;
        trackerInterface.setUserProperty("Spender");
    }

    public void setSpenderPlusProperty() {
        if (trackerInterface==null) return;
        trackerInterface.setUserProperty("spender_plus");
    }

    /* SCREEN */
    public void sendScreen(int screens) {
        if (trackerInterface==null) return;
        // Each matched constant sends one fixed screen name; any other int is ignored silently.
        // For example, sendScreen(MAIN_GAME) sends "main_game", while sendScreen(STORE) or
        // sendScreen(0) sends nothing.
        switch (screens) {
            case STICKER_SCREEN:
                trackerInterface.sendScreenView("stickerscreen");
                break;

            case PICTURE_UPLOAD:
                trackerInterface.sendScreenView("picture_upload");
                break;

            case REWARDED_VIDEO:
                trackerInterface.sendScreenView("rewarded_video");
                break;

            case MAIN_GAME:
                trackerInterface.sendScreenView("main_game");
                break;

            case IMAGE_EDITOR:
                trackerInterface.sendScreenView("image_editor");
                break;

            case INTERSTITIAL:
                trackerInterface.sendScreenView("interstitial");
                break;

            default:
                break;
        }

    }

    /**
     * Does no tracker check, so the value is stored even when the tracker is null; it affects only
     * later imageStart calls.
     */
    public void setImageSource(String imageSource) {
        this.imageSource = imageSource;
    }

}
