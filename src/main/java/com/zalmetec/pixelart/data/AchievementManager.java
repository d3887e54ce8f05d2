/*
 * Tracks progress on a fixed catalogue of achievements, each moving from in progress (0) to
 * unlocked (1) to claimed (2). Event methods either add one step to a group of entries or
 * overwrite their step count with a running total. When an in-progress entry reaches its
 * totalSteps it becomes unlocked and the unlock callback is told. The methods that touch several
 * entries then always fire the update callback. Both callbacks are held in fields that must be set
 * through their setters before any event, claim or logout method runs, because those methods call
 * them without null checks. Saved progress is applied by position with loadProgress or by id with
 * restoreProgress, so the constructor's order is part of the saved data's layout.
 */
package com.zalmetec.pixelart.data;

import com.zalmetec.pixelart.listener.Callback;

import java.util.ArrayList;

/**
 * The public list is the only field here without the transient modifier, so it is what a
 * serializer that honors that modifier writes out. The fixed order set in the constructor is
 * relied on by index in loadProgress and in incrementPixelAchievements.
 */
public class AchievementManager {
    // Achievement state: 0 = in progress, 1 = unlocked, 2 = claimed
    public ArrayList<AchievementGO> list = new ArrayList<>();

    /**
     * Receives onUnlocked when an in-progress entry first reaches its totalSteps, and onClaimed
     * from setClaimed; it is assigned only through setUnlockCallback.
     */
    private transient UnlockCallback unlockCallback;
    /**
     * Told onUpdate after progress changes; its type is the listener package's Callback, not the
     * nested UpdateCallback below.
     */
    private transient Callback updateCallback;

    /**
     * Builds the catalogue in a fixed order. The first nine entries are read by position in
     * incrementPixelAchievements, and loadProgress maps saved entries onto these by index.
     * Inserting or reordering entries here therefore shifts which saved values land where;
     * appending at the end keeps earlier positions intact.
     */
    public AchievementManager(){
        list.add(new AchievementGO("level_1" , 1000 , 10));
        list.add(new AchievementGO("level_2" , 5000 , 10));
        list.add(new AchievementGO("level_3" , 10000 , 10));
        list.add(new AchievementGO("level_4" , 20000 , 20));
        list.add(new AchievementGO("level_5" , 50000 , 20));
        list.add(new AchievementGO("level_6" , 100000 , 20));
        list.add(new AchievementGO("level_7" , 250000 , 30));
        list.add(new AchievementGO("level_8" , 500000 , 30));
        list.add(new AchievementGO("level_9" , 1000000 , 30));
        // Entries from here on are found by id rather than by position, so the strings here and
        // the strings used in the event methods below must stay identical.
        list.add(new AchievementGO("freshman" , 1 , 10));
        list.add(new AchievementGO("starter" , 5 , 10));
        list.add(new AchievementGO("intermediate" , 15 , 10));
        list.add(new AchievementGO("advanced" , 50 , 20));
        list.add(new AchievementGO("expert" , 100 , 20));
        list.add(new AchievementGO("master" , 200 , 20));
        list.add(new AchievementGO("support_1" , 1 , 10));
        list.add(new AchievementGO("support_2" , 5 , 10));
        list.add(new AchievementGO("support_3" , 15 , 10));
        list.add(new AchievementGO("support_4" , 50 , 20));
        list.add(new AchievementGO("support_5" , 100 , 20));
        list.add(new AchievementGO("benefactor_1" , 1 , 10));
        list.add(new AchievementGO("benefactor_2" , 5 , 10));
        list.add(new AchievementGO("benefactor_3" , 10 , 10));
        list.add(new AchievementGO("benefactor_4" , 20 , 20));
        list.add(new AchievementGO("periodic" , 5 , 10));
        list.add(new AchievementGO("meticulous" , 10 , 10));
        list.add(new AchievementGO("methodical" , 20 , 10));
        list.add(new AchievementGO("thank_you" , 30 , 20));
        list.add(new AchievementGO("lucky_men" , 1 , 10));
        list.add(new AchievementGO("saver" , 1 , 10));
        list.add(new AchievementGO("training" , 1 , 10));
        list.add(new AchievementGO("artist" , 1 , 10));
        list.add(new AchievementGO("small_image" , 1 , 10));
        list.add(new AchievementGO("big_image" , 1 , 10));
        list.add(new AchievementGO("huge_image" , 1 , 10));
        list.add(new AchievementGO("followed" , 5 , 10));
        list.add(new AchievementGO("followed_1" , 10 , 10));
        list.add(new AchievementGO("followed_2" , 20 , 10));
        list.add(new AchievementGO("followed_3" , 50 , 20));
        list.add(new AchievementGO("followed_4" , 100 , 20));
        list.add(new AchievementGO("popular" , 10 , 10));
        list.add(new AchievementGO("popular_1" , 20 , 10));
        list.add(new AchievementGO("popular_2" , 50 , 10));
        list.add(new AchievementGO("popular_3" , 100 , 20));
        list.add(new AchievementGO("favorite" , 10 , 10));
        list.add(new AchievementGO("favorite_1" , 25 , 10));
        list.add(new AchievementGO("favorite_2" , 50 , 10));
        list.add(new AchievementGO("favorite_3" , 100 , 20));
        list.add(new AchievementGO("creator_1" , 1 , 10));
        list.add(new AchievementGO("creator_2" , 5 , 10));
        list.add(new AchievementGO("creator_3" , 10 , 10));
        list.add(new AchievementGO("creator_4" , 50 , 20));
        list.add(new AchievementGO("specific" , 1 , 10));
        list.add(new AchievementGO("specific_1" , 1 , 10));
        list.add(new AchievementGO("specific_2" , 1 , 10));
        list.add(new AchievementGO("specific_3" , 1 , 20));
    }

    /**
     * Copies currentSteps and state from a saved list onto the catalogue purely by index, ignoring
     * ids, so it assumes the saved list was written in the constructor's order. The loop is
     * bounded by the saved list's size, so a shorter saved list leaves the trailing entries at
     * their constructor values. No callback fires.
     */
    public void loadProgress(ArrayList<AchievementGO> achievementList){
        for (int i = 0; i < achievementList.size(); i++){
            list.get(i).currentSteps = achievementList.get(i).currentSteps;
            list.get(i).state = achievementList.get(i).state;
        }
    }

    /**
     * Matches each saved entry to the catalogue by id instead of position, so a saved list in any
     * order, or one holding only some ids, can be applied. Entries it does not mention keep their
     * current values, and no callback fires.
     */
    public void restoreProgress(ArrayList<AchievementGO> achievementList){
        for (AchievementGO go : achievementList){
            getAchievementByName(go.id).state = go.state;
            getAchievementByName(go.id).currentSteps = go.currentSteps;
        }
    }

    /**
     * Millisecond wall-clock times appended by addTimeStamp, oldest first; addTimeStamp reads only
     * the newest five and the newest twenty of them.
     */
    private transient ArrayList<Long> paintedTimeStamps = new ArrayList<>();

    /**
     * Drives the nine level entries at positions 0 to 8 from a running total rather than a delta.
     * Each in-progress entry's currentSteps is overwritten with totalScore, so repeated calls with
     * the same total change nothing further. Several levels can unlock in one call: a jump past
     * three entries' totalSteps fires onUnlocked three times, in list order, before the single
     * onUpdate.
     */
    public void incrementPixelAchievements(int totalScore){
        for (int i=1; i<=9; i++){
            AchievementGO go = list.get(i-1);
            // Unlocked or claimed entries are frozen and keep the last step count written while
            // they were in progress.
            if (go.state == 0){
                go.currentSteps = totalScore;
                if (go.currentSteps >= go.totalSteps){
                    go.state = 1;
                    unlockCallback.onUnlocked(go.id);
                }
            }
        }
        updateCallback.onUpdate();
    }

    /**
     * Adds one step to each still-in-progress entry from freshman to master, so a single call
     * counts one event toward all six at once. Each entry checks its own totalSteps independently,
     * and onUpdate fires once at the end even if nothing changed.
     */
    public void incrementColoredAchievements(){
        AchievementGO go = getAchievementByName("freshman");
        if (go.state == 0){
            go.currentSteps   =  go.currentSteps + 1;
            if (go.currentSteps >= go.totalSteps) {
                go.state = 1;
                unlockCallback.onUnlocked(go.id);
            }
        }
        go = getAchievementByName("starter");
        if (go.state == 0){
            go.currentSteps   =  go.currentSteps + 1;
            if (go.currentSteps >= go.totalSteps) {
                go.state = 1;
                unlockCallback.onUnlocked(go.id);
            }
        }
        go = getAchievementByName("intermediate");
        if (go.state == 0){
            go.currentSteps   =  go.currentSteps + 1;
            if (go.currentSteps >= go.totalSteps) {
                go.state = 1;
                unlockCallback.onUnlocked(go.id);
            }
        }
        go = getAchievementByName("advanced");
        if (go.state == 0){
            go.currentSteps   =  go.currentSteps + 1;
            if (go.currentSteps >= go.totalSteps) {
                go.state = 1;
                unlockCallback.onUnlocked(go.id);
            }
        }
        go = getAchievementByName("expert");
        if (go.state == 0){
            go.currentSteps   =  go.currentSteps + 1;
            if (go.currentSteps >= go.totalSteps) {
                go.state = 1;
                unlockCallback.onUnlocked(go.id);
            }
        }
        go = getAchievementByName("master");
        if (go.state == 0){
            go.currentSteps   =  go.currentSteps + 1;
            if (go.currentSteps >= go.totalSteps) {
                go.state = 1;
                unlockCallback.onUnlocked(go.id);
            }
        }
        updateCallback.onUpdate();
    }

    /**
     * Same one-step pattern for the five support entries: a single call advances every in-progress
     * one and may unlock several.
     */
    public void incrementHelpsAchievements(){
        AchievementGO go = getAchievementByName("support_1");
        if (go.state == 0){
            go.currentSteps   =  go.currentSteps + 1;
            if (go.currentSteps >= go.totalSteps) {
                go.state = 1;
                unlockCallback.onUnlocked(go.id);
            }
        }
        go = getAchievementByName("support_2");
        if (go.state == 0){
            go.currentSteps   =  go.currentSteps + 1;
            if (go.currentSteps >= go.totalSteps) {
                go.state = 1;
                unlockCallback.onUnlocked(go.id);
            }
        }
        go = getAchievementByName("support_3");
        if (go.state == 0){
            go.currentSteps   =  go.currentSteps + 1;
            if (go.currentSteps >= go.totalSteps) {
                go.state = 1;
                unlockCallback.onUnlocked(go.id);
            }
        }
        go = getAchievementByName("support_4");
        if (go.state == 0){
            go.currentSteps   =  go.currentSteps + 1;
            if (go.currentSteps >= go.totalSteps) {
                go.state = 1;
                unlockCallback.onUnlocked(go.id);
            }
        }
        go = getAchievementByName("support_5");
        if (go.state == 0){
            go.currentSteps   =  go.currentSteps + 1;
            if (go.currentSteps >= go.totalSteps) {
                go.state = 1;
                unlockCallback.onUnlocked(go.id);
            }
        }
        updateCallback.onUpdate();
    }

    /**
     * Applies a signed delta to the four benefactor entries: true adds one and false subtracts
     * one, so the count follows follows and unfollows while an entry is in progress. Once an entry
     * unlocks it stops changing, so a later false does not take the unlock back. Example: at 4
     * steps with totalSteps 5, true moves it to 5 and unlocks it, and a following false leaves it
     * at 5.
     */
    public void incrementFollowingAchievements(boolean followed){
        int delta = followed ? 1 : -1;
        AchievementGO go = getAchievementByName("benefactor_1");
        if (go.state == 0) {
            go.currentSteps = go.currentSteps + delta;
            if (go.currentSteps >= go.totalSteps) {
                go.state = 1;
                unlockCallback.onUnlocked(go.id);
            }
        }
        go = getAchievementByName("benefactor_2");
        if (go.state == 0) {
            go.currentSteps = go.currentSteps + delta;
            if (go.currentSteps >= go.totalSteps) {
                go.state = 1;
                unlockCallback.onUnlocked(go.id);
            }
        }
        go = getAchievementByName("benefactor_3");
        if (go.state == 0) {
            go.currentSteps = go.currentSteps + delta;
            if (go.currentSteps >= go.totalSteps) {
                go.state = 1;
                unlockCallback.onUnlocked(go.id);
            }
        }
        go = getAchievementByName("benefactor_4");
        if (go.state == 0) {
            go.currentSteps = go.currentSteps + delta;
            if (go.currentSteps >= go.totalSteps) {
                go.state = 1;
                unlockCallback.onUnlocked(go.id);
            }
        }
        updateCallback.onUpdate();
    }

    /**
     * Scans for lucky_men. When it is in progress it gains a step and may unlock, and the method
     * returns right there. An entry whose state is not 0 fails the combined test, so the loop runs
     * on and reaches the onUpdate call.
     */
    public void unlockLuckyMen(){
        for (AchievementGO go : list){
            if (go.id.equals("lucky_men") && go.state == 0){
                go.currentSteps   =  go.currentSteps + 1;
                if (go.currentSteps >= go.totalSteps) {
                    go.state = 1;
                    unlockCallback.onUnlocked(go.id);
                }
                return;
            }
        }
        updateCallback.onUpdate();
    }

    /**
     * Scans for the saver entry and stops at the first id match, whatever its state. Only an
     * in-progress entry gains a step, and onUpdate fires only on the call that unlocks it, so
     * calls that merely advance it notify nobody.
     */
    public void unlockSaver(){
        for (AchievementGO go : list){
            if (go.id.equals("saver")){
                if (go.state == 0){
                    go.currentSteps   =  go.currentSteps + 1;
                    if (go.currentSteps >= go.totalSteps) {
                        go.state = 1;
                        unlockCallback.onUnlocked(go.id);
                        updateCallback.onUpdate();
                    }
                }
                return;
            }
        }
    }

    /**
     * Same single-entry pattern as unlockSaver, for training. addTimeStamp calls it whenever five
     * paintings fall within an hour, and calls after the unlock change nothing because the state
     * is no longer 0.
     */
    public void unlockTraining(){
        for (AchievementGO go : list){
            if (go.id.equals("training")){
                if (go.state == 0){
                    go.currentSteps   =  go.currentSteps + 1;
                    if (go.currentSteps >= go.totalSteps) {
                        go.state = 1;
                        unlockCallback.onUnlocked(go.id);
                        updateCallback.onUpdate();
                    }
                }
                return;
            }
        }
    }

    /**
     * Same single-entry pattern, for artist; addTimeStamp reaches it when twenty paintings fall
     * within an hour.
     */
    public void unlockArtist(){
        for (AchievementGO go : list){
            if (go.id.equals("artist")){
                if (go.state == 0){
                    go.currentSteps   =  go.currentSteps + 1;
                    if (go.currentSteps >= go.totalSteps) {
                        go.state = 1;
                        unlockCallback.onUnlocked(go.id);
                        updateCallback.onUpdate();
                    }
                }
                return;
            }
        }
    }

    /**
     * Same single-entry pattern applied to small_image.
     */
    public void finish32pxImage(){
        for (AchievementGO go : list){
            if (go.id.equals("small_image")){
                if (go.state == 0){
                    go.currentSteps   =  go.currentSteps + 1;
                    if (go.currentSteps >= go.totalSteps) {
                        go.state = 1;
                        unlockCallback.onUnlocked(go.id);
                        updateCallback.onUpdate();
                    }
                }
                return;
            }
        }
    }

    /**
     * Same single-entry pattern applied to big_image.
     */
    public void finish96pxImage(){
        for (AchievementGO go : list){
            if (go.id.equals("big_image")){
                if (go.state == 0){
                    go.currentSteps   =  go.currentSteps + 1;
                    if (go.currentSteps >= go.totalSteps) {
                        go.state = 1;
                        unlockCallback.onUnlocked(go.id);
                        updateCallback.onUpdate();
                    }
                }
                return;
            }
        }
    }

    /**
     * Same single-entry pattern applied to huge_image.
     */
    public void finish128pxImage(){
        for (AchievementGO go : list){
            if (go.id.equals("huge_image")){
                if (go.state == 0){
                    go.currentSteps   =  go.currentSteps + 1;
                    if (go.currentSteps >= go.totalSteps) {
                        go.state = 1;
                        unlockCallback.onUnlocked(go.id);
                        updateCallback.onUpdate();
                    }
                }
                return;
            }
        }
    }

    /**
     * Overwrites every in-progress followed entry with the absolute follower count, so the caller
     * passes the current total, not a change. The value can go down as well as up, so an
     * in-progress entry may show fewer steps than before, while unlocked ones keep their last
     * value. Example: a count of 12 unlocks any in-progress entry whose totalSteps is 12 or less.
     */
    public void incrementFollowedAchievements(int followerCounter){
        AchievementGO go = getAchievementByName("followed");
        if (go.state == 0) {
            go.currentSteps = followerCounter;
            if (go.currentSteps >= go.totalSteps) {
                go.state = 1;
                unlockCallback.onUnlocked(go.id);
            }
        }
        go = getAchievementByName("followed_1");
        if (go.state == 0) {
            go.currentSteps = followerCounter;
            if (go.currentSteps >= go.totalSteps) {
                go.state = 1;
                unlockCallback.onUnlocked(go.id);
            }
        }
        go = getAchievementByName("followed_2");
        if (go.state == 0) {
            go.currentSteps = followerCounter;
            if (go.currentSteps >= go.totalSteps) {
                go.state = 1;
                unlockCallback.onUnlocked(go.id);
            }
        }
        go = getAchievementByName("followed_3");
        if (go.state == 0) {
            go.currentSteps = followerCounter;
            if (go.currentSteps >= go.totalSteps) {
                go.state = 1;
                unlockCallback.onUnlocked(go.id);
            }
        }
        go = getAchievementByName("followed_4");
        if (go.state == 0) {
            go.currentSteps = followerCounter;
            if (go.currentSteps >= go.totalSteps) {
                go.state = 1;
                unlockCallback.onUnlocked(go.id);
            }
        }
        updateCallback.onUpdate();
    }

    /**
     * Same absolute-value pattern for the four popular entries, fed the latest view count.
     */
    public void updatePopularAchievements(int newViewCount){
        AchievementGO go = getAchievementByName("popular");
        if (go.state == 0) {
            go.currentSteps = newViewCount;
            if (go.currentSteps >= go.totalSteps) {
                go.state = 1;
                unlockCallback.onUnlocked(go.id);
            }
        }
        go = getAchievementByName("popular_1");
        if (go.state == 0) {
            go.currentSteps = newViewCount;
            if (go.currentSteps >= go.totalSteps) {
                go.state = 1;
                unlockCallback.onUnlocked(go.id);
            }
        }
        go = getAchievementByName("popular_2");
        if (go.state == 0) {
            go.currentSteps = newViewCount;
            if (go.currentSteps >= go.totalSteps) {
                go.state = 1;
                unlockCallback.onUnlocked(go.id);
            }
        }
        go = getAchievementByName("popular_3");
        if (go.state == 0) {
            go.currentSteps = newViewCount;
            if (go.currentSteps >= go.totalSteps) {
                go.state = 1;
                unlockCallback.onUnlocked(go.id);
            }
        }
        updateCallback.onUpdate();
    }

    /**
     * Same absolute-value pattern for the four favorite entries, fed the current favorites total.
     */
    public void updateFavoriteAchievements(int favorites){
        AchievementGO go = getAchievementByName("favorite");
        if (go.state == 0) {
            go.currentSteps = favorites;
            if (go.currentSteps >= go.totalSteps) {
                go.state = 1;
                unlockCallback.onUnlocked(go.id);
            }
        }
        go = getAchievementByName("favorite_1");
        if (go.state == 0) {
            go.currentSteps = favorites;
            if (go.currentSteps >= go.totalSteps) {
                go.state = 1;
                unlockCallback.onUnlocked(go.id);
            }
        }
        go = getAchievementByName("favorite_2");
        if (go.state == 0) {
            go.currentSteps = favorites;
            if (go.currentSteps >= go.totalSteps) {
                go.state = 1;
                unlockCallback.onUnlocked(go.id);
            }
        }
        go = getAchievementByName("favorite_3");
        if (go.state == 0) {
            go.currentSteps = favorites;
            if (go.currentSteps >= go.totalSteps) {
                go.state = 1;
                unlockCallback.onUnlocked(go.id);
            }
        }
        updateCallback.onUpdate();
    }

    /**
     * Adds one step to each in-progress creator entry, using the same counting pattern as the
     * freshman-to-master group, with a single onUpdate at the end.
     */
    public void incrementCreatorAchievements(){
        AchievementGO go = getAchievementByName("creator_1");
        if (go.state == 0) {
            go.currentSteps++;
            if (go.currentSteps >= go.totalSteps) {
                go.state = 1;
                unlockCallback.onUnlocked(go.id);
            }
        }
        go = getAchievementByName("creator_2");
        if (go.state == 0) {
            go.currentSteps++;
            if (go.currentSteps >= go.totalSteps) {
                go.state = 1;
                unlockCallback.onUnlocked(go.id);
            }
        }
        go = getAchievementByName("creator_3");
        if (go.state == 0) {
            go.currentSteps++;
            if (go.currentSteps >= go.totalSteps) {
                go.state = 1;
                unlockCallback.onUnlocked(go.id);
            }
        }
        go = getAchievementByName("creator_4");
        if (go.state == 0) {
            go.currentSteps++;
            if (go.currentSteps >= go.totalSteps) {
                go.state = 1;
                unlockCallback.onUnlocked(go.id);
            }
        }
        updateCallback.onUpdate();
    }

    /**
     * Single-entry pattern for specific; as with the others of this shape, onUpdate fires only on
     * the call that unlocks it.
     */
    public void specificAchievement(){
        for (AchievementGO go : list){
            if (go.id.equals("specific")){
                if (go.state == 0){
                    go.currentSteps   =  go.currentSteps + 1;
                    if (go.currentSteps >= go.totalSteps) {
                        go.state = 1;
                        unlockCallback.onUnlocked(go.id);
                        updateCallback.onUpdate();
                    }
                }
                return;
            }
        }
    }

    /**
     * Single-entry pattern for specific_1.
     */
    public void specific1Achievement(){
        for (AchievementGO go : list){
            if (go.id.equals("specific_1")){
                if (go.state == 0){
                    go.currentSteps   =  go.currentSteps + 1;
                    if (go.currentSteps >= go.totalSteps) {
                        go.state = 1;
                        unlockCallback.onUnlocked(go.id);
                        updateCallback.onUpdate();
                    }
                }
                return;
            }
        }
    }

    /**
     * Single-entry pattern for specific_2.
     */
    public void specific2Achievement(){
        for (AchievementGO go : list){
            if (go.id.equals("specific_2")){
                if (go.state == 0){
                    go.currentSteps   =  go.currentSteps + 1;
                    if (go.currentSteps >= go.totalSteps) {
                        go.state = 1;
                        unlockCallback.onUnlocked(go.id);
                        updateCallback.onUpdate();
                    }
                }
                return;
            }
        }
    }

    /**
     * Single-entry pattern for specific_3.
     */
    public void specific3Achievement(){
        for (AchievementGO go : list){
            if (go.id.equals("specific_3")){
                if (go.state == 0){
                    go.currentSteps   =  go.currentSteps + 1;
                    if (go.currentSteps >= go.totalSteps) {
                        go.state = 1;
                        unlockCallback.onUnlocked(go.id);
                        updateCallback.onUpdate();
                    }
                }
                return;
            }
        }
    }

    /**
     * Absolute-value pattern for the streak entries periodic, meticulous, methodical and
     * thank_you. Passing the current streak length, for example 7, unlocks any in-progress entry
     * whose totalSteps is 7 or less. A streak that falls back to a lower number only lowers the
     * steps shown on entries still in progress.
     */
    public void updateConsecutiveDaysAchievements(int consecutiveDays){
        AchievementGO go = getAchievementByName("periodic");
        if (go.state == 0) {
            go.currentSteps = consecutiveDays;
            if (go.currentSteps >= go.totalSteps) {
                go.state = 1;
                unlockCallback.onUnlocked(go.id);
            }
        }
        go = getAchievementByName("meticulous");
        if (go.state == 0) {
            go.currentSteps = consecutiveDays;
            if (go.currentSteps >= go.totalSteps) {
                go.state = 1;
                unlockCallback.onUnlocked(go.id);
            }
        }
        go = getAchievementByName("methodical");
        if (go.state == 0) {
            go.currentSteps = consecutiveDays;
            if (go.currentSteps >= go.totalSteps) {
                go.state = 1;
                unlockCallback.onUnlocked(go.id);
            }
        }
        go = getAchievementByName("thank_you");
        if (go.state == 0) {
            go.currentSteps = consecutiveDays;
            if (go.currentSteps >= go.totalSteps) {
                go.state = 1;
                unlockCallback.onUnlocked(go.id);
            }
        }
        updateCallback.onUpdate();
    }

    /**
     * Linear search by exact, case-sensitive id that returns the first match, or null if none
     * matches. The group methods use the result straight away, so every id they pass must exist in
     * the constructor's list.
     */
    private AchievementGO getAchievementByName(String name){
        for (AchievementGO go : list){
            if (go.id.equals(name)){
                return go;
            }
        }
        return null;
    }

    /**
     * Looks up by id but returns the entry's name field, or an empty string when no id matches, so
     * callers never receive null.
     */
    public String getAchievementName(String name){
        for (AchievementGO go : list){
            if (go.id.equals(name)){
                return go.name;
            }
        }
        return "";
    }

    /**
     * Must be called before any event, claim or logout method, since those call the unlock
     * callback on their unlocking and claiming paths.
     */
    public void setUnlockCallback(UnlockCallback unlockCallback) {
        this.unlockCallback = unlockCallback;
    }

    /**
     * Must be called before any group, claim or logout method, each of which calls onUpdate on
     * this field.
     */
    public void setUpdateCallback(Callback updateCallback) {
        this.updateCallback = updateCallback;
    }

    /**
     * Marks the first entry with this id as claimed (state 2), then calls onClaimed and onUpdate
     * in that order. An unknown id changes nothing and fires no callback.
     */
    public void setClaimed(String name){
        for (AchievementGO go : list){
            if (go.id.equals(name)){
                go.state = 2;
                unlockCallback.onClaimed(name);
                updateCallback.onUpdate();
                break;
            }
        }
    }

    /**
     * Records the current time and checks two sliding windows over the newest timestamps: from the
     * fifth-newest to the newest for training, and from the twentieth-newest to the newest for
     * artist. Example: if the newest stamp is 3,000,000 ms after the fifth-newest, durationInHours
     * is 3,000,000 / 3,600,000 ≈ 0.83, which is at most 1, so unlockTraining runs.
     */
    public void addTimeStamp(){
        paintedTimeStamps.add(System.currentTimeMillis());
        // With fewer than five stamps there is no window yet, so nothing is checked.
        if (paintedTimeStamps.size() >= 5){
            long duration = paintedTimeStamps.get(paintedTimeStamps.size() - 1) - paintedTimeStamps.get(paintedTimeStamps.size() - 5);
            // Divides by 3,600,000 ms per hour in float arithmetic so fractions of an hour
            // survive; a span of exactly one hour still qualifies because the test is <=.
            float durationInHours = duration / (1000f * 60 * 60);
            if (durationInHours <= 1){
                unlockTraining();
            }
        }
        // The twenty-stamp window is checked independently of the first, so one call can trigger
        // both unlocks.
        if (paintedTimeStamps.size() >= 20){
            long duration = paintedTimeStamps.get(paintedTimeStamps.size() - 1) - paintedTimeStamps.get(paintedTimeStamps.size() - 20);
            float durationInHours = duration / (1000f * 60 * 60);
            if (durationInHours <= 1){
                unlockArtist();
            }
        }
    }

    /**
     * Resets every entry to zero steps and in progress, keeping the catalogue and its order, then
     * fires one onUpdate. The callbacks and the stored timestamps are left as they are.
     */
    public void onLogout(){
        for (AchievementGO go : list){
            go.currentSteps = 0;
            go.state = 0;
        }
        updateCallback.onUpdate();
    }

    /**
     * Base class with empty methods, so a subclass overrides only the notifications it needs. Both
     * methods receive the entry's id.
     */
    public static class UnlockCallback{
        public void onClaimed(String id){}
        public void onUnlocked(String id){}
    }

    public static class UpdateCallback{
        public void onUpdated(){}
    }

}
