/*
 * Holds one player's profile, currency, follower lists, progress counters, settings, subscription
 * state and popup counters, and decides when streaks, syncs, renewals and prompts are due. Fields
 * marked transient hold per-session data that default Java serialization skips; the rest make up
 * the stored record. Most mutating methods end in saveData, which only forwards to the registered
 * Callback, so nothing is persisted until setCallback or addCallback has supplied one. The
 * currentDate and lastStoredDate calendars are shared: timeToSync refreshes them, consecutiveDays
 * compares them, and the renewal and weekday checks read currentDate.
 */
package com.zalmetec.pixelart.data;

import com.zalmetec.pixelart.listener.Callback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

@SuppressWarnings("unused")
public class UserData {

    private String fullName, email;
    private String photoUrl, linkProvider, bio, web;

    private int LANG_ID;
    //user coloring data
    private transient int coloredTimes = 0, coloredPixels = 0;
    //user social interaction data
    private transient int newFollowers = 0, newLikes = 0;

    public transient boolean SUMMARY_UPDATED = false, REMOVED_UPDATED = false, APPROVED_IMAGES = false;

    /**
     * Set to the moment of construction and moved again only by timeToSync (when a session is
     * active) or temporarily by consecutiveDays, so isWeekDay and the renewal checks may see an
     * older time than the clock.
     */
    private transient GregorianCalendar currentDate = new GregorianCalendar();
    /**
     * Overwritten by timeToSync with the last session time; consecutiveDays compares its day of
     * year against yesterday.
     */
    private transient GregorianCalendar lastStoredDate = new GregorianCalendar();

    public transient boolean WEELY_RENEW = false,  MONTHLY_RENEW = false;
    public transient int rewardedVideosSessionCounter = 0;
    public transient boolean rateUsShown = false;

    private transient ArrayList<String> created = new ArrayList<>();

    //subscriptions
    public boolean WEEKLY_SUBSCRIPTION_ACTIVE = false, MONTHLY_SUBSCRIPTION_ACTIVE = false;
    /**
     * Epoch milliseconds; the renewal checks load the NEXT_RENEW values into a GregorianCalendar
     * and compare them with currentDate.
     */
    public long MONTHLY_SUBSCRIPTION_INIT_DATE, MONTHLY_SUBSCRIPTION_NEXT_RENEW_DATE,
            WEEKLY_SUBSCRIPTION_INIT_DATE, WEEKLY_SUBSCRIPTION_NEXT_RENEW_DATE;

    //tutorials
    public boolean TUTORIAL_COLORING_SHOWN, TUTORIAL_CREATING_SHOWN, TUTORIAL_STICKERS_SHOWN;

    //user data relationships with other players
    private ArrayList<String> following = new ArrayList<>();
    private ArrayList<String> followers = new ArrayList<>();
    /**
     * increaseCoins keeps coins from going below zero, while setCoins stores any value;
     * anonymousFollowers is added to the named follower count in getFollowersCounter.
     */
    private int coins = 0, pixels = 0, anonymousFollowers = 0;
    /**
     * Running totals fed by setColoredTimes and setNewLikes; clearPendingCounters and onLogout
     * leave them untouched.
     */
    private int totalColoredTimes = 0, totalNewLikes = 0;
    public int sharedToday = 0, deniedPermissionCounter = 0, totalPurchases = 0;
    public long totalTimePlayed = 0;

    //pop up counters for executing different actions
    public int rateUsCounter = 0, sharedImagesCounter= 0, rewardedVideosCounter= 0;; //ratings window counter

    /**
     * Ten slots indexed by category id minus one, as written by increaseColored.
     */
    public int[] coloredByCategory;
    public boolean experiencedPlayer1 = false, experiencedPlayer2 = false,
            experiencedPlayer3 = false, FIRST_SESSION = false, activeSession = false;

    /**
     * Epoch milliseconds; isRewardClaimed reports true only while lastClaimedBonusDate lies in the
     * future, and lastSessionDate is stamped by consecutiveDays and read by timeToSync.
     */
    private long lastClaimedBonusDate = 0, dailyPassDate = 0, lastSessionDate;
    private int consecutiveDays;

    /**
     * Zero means not yet started; oneWeekElapsed stamps it on its first call.
     */
    public long lastTimePlayedSync = 0;
    public int weekPurchasesCounter = 0;
    /**
     * shareGameSessionCounter is reset to zero each time showShareWindow returns true.
     */
    public int sessionCounter = 0, shareGameSessionCounter = 0;

    private boolean audioEnabled, vibrationEnabled;

    //UNSAVED counters
    public transient int sharedImageCounter = 0, createdImagesCounter = 0, coloredImagesWithoutShareCounter = 0;


    public transient ArrayList<ImageInfo> removedImages;
    /**
     * Null until set; saveData does nothing while it is null, so changes made before then are not
     * pushed anywhere.
     */
    private transient Callback callback;

    public boolean consentChecked = false;
    private String currentLang = "es";
    private long sharedDate1 = 0, sharedDate2 = 0, sharedDate3 = 0;

    public float weekTimePlayed = 0, weekendTimePlayed = 0;
    public boolean rated = false;
    public transient boolean cheaterUser;

    /**
     * Only the category array needs allocating here; every other field has an initializer or
     * defaults to zero, false or null.
     */
    public UserData() {
        coloredByCategory = new int[10];
    }

    public String getFullName() {
        return fullName;
    }
    public void setFullName(String fullName) {
        this.fullName = fullName;
    }
    public String getEmail() {
        return email;
    }
    public void setEmail(String email) {
        this.email = email;
    }
    public String getPhotoUrl() {
        return photoUrl;
    }
    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
    public String getLinkProvider() {
        return linkProvider;
    }
    public void setLinkProvider(String linkProvider) {
        this.linkProvider = linkProvider;
    }

    public String getBio() {
        return bio;
    }
    public void setBio(String bio) {
        this.bio = bio;
    }

    public int getCoins() {
        return coins;
    }
    public void setCoins(int coins) {
        this.coins = coins;
    }
    public int getPixels() {
        return pixels;
    }
    public void setPixels(int pixels) {
        this.pixels = pixels;
    }

    public String getWeb() {
        return web;
    }
    public void setWeb(String web) {
        this.web = web;
    }
    public long getLastClaimedBonusDate() {
        return lastClaimedBonusDate;
    }
    /**
     * Stamps the current time; the overload that takes a long stores an explicit value instead.
     */
    public void setLastClaimedBonusDate() {
        lastClaimedBonusDate = System.currentTimeMillis();
    }

    public long getDailyPassDate() {
        return dailyPassDate;
    }
    public void setDailyPassDate(long date) {
        dailyPassDate = date;
    }

    /**
     * Negative amounts spend coins. The change is refused without saving when the result would be
     * negative: with 5 coins, -10 gives -5 and returns false leaving 5, while -3 leaves 2, saves
     * and returns true.
     */
    public boolean increaseCoins(int coins) {
        if(this.coins + coins < 0)
            return false;
        this.coins += coins;
        saveData();
        return true;
    }
    /**
     * Unlike increaseCoins there is no lower bound, so negative amounts can take pixels below
     * zero.
     */
    public void increasePixels(int pixels) {
        this.pixels += pixels;
        saveData();
    }

    public ArrayList<String> getCreated() {
        return created;
    }

    public int getColoredTimes() {
        return coloredTimes;
    }
    /**
     * Replaces the session value but adds to the total, so two calls with 3 leave coloredTimes at
     * 3 and raise totalColoredTimes by 6.
     */
    public void setColoredTimes(int coloredTimes) {
        this.coloredTimes = coloredTimes;
        this.totalColoredTimes += coloredTimes;
    }
    public int getTotalColoredTimes() {
        return totalColoredTimes;
    }
    public int getTotalNewLikes() {
        return totalNewLikes;
    }

    public int getColoredPixels() {
        return coloredPixels;
    }
    public void setColoredPixels(int coloredPixels) {
        this.coloredPixels = coloredPixels;
    }

    public int getNewFollowers() {
        return newFollowers;
    }
    public void setNewFollowers(int newFollowers) {
        this.newFollowers = newFollowers;
    }

    public int getNewLikes() {
        return newLikes;
    }
    /**
     * Same replace-and-accumulate pattern as setColoredTimes, applied to likes.
     */
    public void setNewLikes(int newLikes) {
        this.newLikes = newLikes;
        this.totalNewLikes += newLikes;
    }

    public int getAnonymousFollowers() {
        return anonymousFollowers;
    }

    public void setAnonymousFollowers(int anonymousFollowers) {
        this.anonymousFollowers = anonymousFollowers;
    }

    public ArrayList<String> getFollowing() {
        return following;
    }
    public void setFollowing(ArrayList<String> following) {
        this.following = following;
    }

    public ArrayList<String> getFollowers() {
        return followers;
    }
    /**
     * Named plus anonymous followers, e.g. a list of 4 and 2 anonymous gives 6.
     */
    public int getFollowersCounter() {
        return followers.size() + anonymousFollowers;
    }

    /**
     * A null argument empties the current list instead of storing null, so followers never becomes
     * null and getFollowersCounter keeps working; a non-null list is stored by reference.
     */
    public void setFollowers(ArrayList<String> followers) {
        if(followers != null )
            this.followers = followers;
        else
            this.followers.clear();
        System.out.println("followers updated!");
        saveData();
    }

    /**
     * Same null handling as setFollowers; saveData is still called even though created is
     * transient.
     */
    public void setCreated(ArrayList<String> created) {
        if(created != null )
            this.created = created;
        else
            this.created.clear();
        saveData();
    }

    /**
     * Linear scan with equals; a null accountEmail yields false as long as the list holds no null
     * entries.
     */
    public boolean isFollowingTo(String accountEmail) {

        for(String email : following) {
            if(email.equals(accountEmail))
                return true;
        }
        return false;
    }

    /**
     * Skips duplicates, but saveData runs whether or not the list changed.
     */
    public void addFollowing(String email) {
        if(!following.contains(email))
            following.add(email);
        saveData();
    }

    public void removeFollowing(String email) {
        following.remove(email);
        saveData();
    }

    /**
     * Combines addFollowing and removeFollowing behind a flag, with the same duplicate check and a
     * single save.
     */
    public void updateFollowing(String email, boolean add) {
        if(add) {
            if(!following.contains(email))
                following.add(email);
        } else
            following.remove(email);
        saveData();
    }

    public long getSharedDate1() {
        return sharedDate1;
    }

    public void setSharedDate1(long sharedDate1) {
        this.sharedDate1 = sharedDate1;
    }

    public long getSharedDate2() {
        return sharedDate2;
    }

    public void setSharedDate2(long sharedDate2) {
        this.sharedDate2 = sharedDate2;
    }

    public long getSharedDate3() {
        return sharedDate3;
    }

    public void setSharedDate3(long sharedDate3) {
        this.sharedDate3 = sharedDate3;
    }

    /**
     * Copies the account's profile, balance, streak and totals from a loaded record and marks the
     * session active. Followers are taken by reference and the category array is shared with the
     * source, while following is merged with addAll, so entries already held locally stay and
     * repeated emails are not filtered. Settings, subscriptions and tutorial flags are not copied.
     */
    public void onLogin(UserData user) {
        activeSession = true;
        this.email = user.email;
        this.fullName = user.fullName;
        this.bio = user.bio;
        this.web = user.web;
        this.linkProvider = user.linkProvider;
        this.photoUrl = user.photoUrl;
        this.coins = user.coins;
        this.pixels = user.pixels;
        this.coloredByCategory = user.coloredByCategory;
        this.consecutiveDays = user.consecutiveDays;
        this.lastClaimedBonusDate = user.lastClaimedBonusDate;
        this.lastSessionDate = user.lastSessionDate;
        this.totalColoredTimes = user.totalColoredTimes;
        this.totalNewLikes = user.totalNewLikes;
        if(user.followers != null)
            this.followers = user.followers;

        if(user.following != null)
            this.following.addAll(user.following);

        this.anonymousFollowers = user.anonymousFollowers;
        this.saveData();
    }

    /**
     * Clears account fields and zeroes the category counts in place, so any array shared through
     * onLogin sees the zeros too; totals, settings, subscriptions and lastSessionDate are kept.
     */
    public void onLogout() {
        activeSession = false;
        this.email = null;
        this.fullName = null;
        this.bio = null;
        this.web = null;
        this.linkProvider = null;
        this.photoUrl = null;
        this.anonymousFollowers = 0;
        this.coins = 0;
        this.pixels = 0;
        this.followers.clear();
        this.following.clear();
        this.consecutiveDays = 0;
        for(int i = 0; i < coloredByCategory.length; i++)
            coloredByCategory[i] = 0;
        this.saveData();
    }

    /**
     * Persistence is left entirely to whoever owns the callback.
     */
    public void saveData() {
        if(callback != null) callback.onUpdate();
    }

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setTotalColoredTimes(int totalColoredTimes) {
        this.totalColoredTimes = totalColoredTimes;
    }

    public void setTotalNewLikes(int totalNewLikes) {
        this.totalNewLikes = totalNewLikes;
    }

    public int[] getColoredByCategory() {
        return coloredByCategory;
    }

    public void setColoredByCategory(int[] coloredByCategory) {
        this.coloredByCategory = coloredByCategory;
    }

    public void setLastClaimedBonusDate(long lastClaimedBonusDate) {
        this.lastClaimedBonusDate = lastClaimedBonusDate;
    }

    public long getLastSessionDate() {
        return lastSessionDate;
    }

    public void setLastSessionDate(long lastSessionDate) {
        this.lastSessionDate = lastSessionDate;
    }

    public int getConsecutiveDays() {
        return consecutiveDays;
    }

    public void setConsecutiveDays(int consecutiveDays) {
        this.consecutiveDays = consecutiveDays;
    }

    /**
     * Compares the stored bonus time with the clock, so only a future timestamp counts as claimed.
     */
    public boolean isRewardClaimed() {
        return System.currentTimeMillis() < lastClaimedBonusDate;
    }

    public int getLANG_ID() {
        return LANG_ID;
    }

    public void setLANG_ID(int LANG_ID) {
        this.LANG_ID = LANG_ID;
    }

    public String getCurrentLang() {
        return currentLang;
    }

    public void setCurrentLang(String currentLang) {
        this.currentLang = currentLang;
    }

    public boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

    public void setVibrationEnabled(boolean vibrationEnabled) {
        this.vibrationEnabled = vibrationEnabled;
    }

    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    public void setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }

    /**
     * Same effect as setCallback.
     */
    public void addCallback(Callback callback) {
        this.callback = callback;
    }

    //category id starts from 1
    public void increaseColored(int categoryId) {
        System.out.println("UPDATING CATEGORY COUNTER BY ID " + categoryId);
        coloredByCategory[categoryId - 1]++;
    }

    /**
     * Resets only the session counters; their running totals survive.
     */
    public void clearPendingCounters() {
        coloredTimes = 0;
        coloredPixels = 0;
        newFollowers = 0;
        newLikes = 0;
    }

    /**
     * Returns 0 untouched when lastSessionDate lies in the future. Otherwise it stamps the session
     * time, steps currentDate back one day and compares day of year with lastStoredDate:
     * currentDate on day 120 and lastStoredDate on day 119 turns a streak of 3 into 4, any other
     * day resets it to 0. Only the day of year is compared, not the year. The callback must be
     * set, since it is called directly.
     */
    public int consecutiveDays() {

        if(System.currentTimeMillis() < lastSessionDate)
            return 0;

        lastSessionDate = System.currentTimeMillis();

        currentDate.add(Calendar.DAY_OF_YEAR, -1);

        if(currentDate.get(Calendar.DAY_OF_YEAR) == lastStoredDate.get(Calendar.DAY_OF_YEAR))
            consecutiveDays++;
        else
            consecutiveDays = 0;
        callback.onUpdate();
        // Undoes the one-day step so currentDate again holds the present day for the other checks.
        currentDate.add(Calendar.DAY_OF_YEAR,1);
        return consecutiveDays;
    }

    /**
     * Returns true when today's date is later than the date of the last session, comparing dates
     * only, e.g. a session at 23:50 on day 10 checked at 00:10 on day 11 gives true, while both on
     * day 11 gives false. When a session is active it also reloads currentDate and lastStoredDate
     * for consecutiveDays.
     */
    public boolean timeToSync() {

        GregorianCalendar today = new GregorianCalendar();
        today.setTimeInMillis(System.currentTimeMillis());

        GregorianCalendar lastStored = new GregorianCalendar();
        lastStored.setTimeInMillis(lastSessionDate);
        //keep only the date part of both calendars
        today.clear(Calendar.AM_PM);
        // AM_PM, HOUR and HOUR_OF_DAY are all cleared so the Calendar cannot rebuild the time of
        // day from whichever one stays set.
        today.clear(Calendar.HOUR);
        today.clear(Calendar.HOUR_OF_DAY);
        today.clear(Calendar.MINUTE);
        today.clear(Calendar.SECOND);
        today.clear(Calendar.MILLISECOND);
        lastStored.clear(Calendar.AM_PM);
        lastStored.clear(Calendar.HOUR);
        lastStored.clear(Calendar.HOUR_OF_DAY);
        lastStored.clear(Calendar.MINUTE);
        lastStored.clear(Calendar.SECOND);
        lastStored.clear(Calendar.MILLISECOND);

        lastStoredDate.add(Calendar.DAY_OF_YEAR, 1);

        if(!activeSession)
            return false;

        //sync when the current day is later than the day of the last session
        currentDate.setTime(new Date(System.currentTimeMillis()));
        // This overwrites the day added above, so that added day remains only when the method
        // returned early for an inactive session.
        lastStoredDate.setTime(new Date(lastSessionDate));
        return today.compareTo(lastStored) > 0;
    }

    /**
     * True only when the subscription is active and currentDate has reached the next renewal time;
     * because currentDate is refreshed by timeToSync, the answer reflects the time of the last
     * sync.
     */
    public boolean renewWeeklySubscription() {

        if(!WEEKLY_SUBSCRIPTION_ACTIVE)
            return false;

        GregorianCalendar nextDate = new GregorianCalendar();
        nextDate.setTimeInMillis(WEEKLY_SUBSCRIPTION_NEXT_RENEW_DATE);

        return currentDate.compareTo(nextDate) >= 0;

    }

    /**
     * Monthly counterpart of renewWeeklySubscription with the same reliance on currentDate.
     */
    public boolean renewMonthlySubscription() {

        if(!MONTHLY_SUBSCRIPTION_ACTIVE)
            return false;

        GregorianCalendar nextDate = new GregorianCalendar();
        nextDate.setTimeInMillis(MONTHLY_SUBSCRIPTION_NEXT_RENEW_DATE);

        return currentDate.compareTo(nextDate) >= 0;
    }

    /**
     * Uses the stored currentDate, not a fresh clock reading.
     */
    public boolean isWeekDay() {
        int dayOfWeek = currentDate.get(Calendar.DAY_OF_WEEK);
        return dayOfWeek != Calendar.SATURDAY && dayOfWeek != Calendar.SUNDAY;
    }

    /**
     * The first call only starts the timer and returns false. Later calls compare elapsed
     * milliseconds against the constant; the timestamp is not reset on true, so the caller has to
     * store a new one.
     */
    public boolean oneWeekElapsed() {
        if(lastTimePlayedSync == 0) {
            lastTimePlayedSync = System.currentTimeMillis();
            return false;
        }
        return System.currentTimeMillis() - 604800000 > lastTimePlayedSync;
    }

    /**
     * Never shows once rated, and only after timePlayed exceeds 300. Prompts come at 1 or more
     * unshared colored images with no earlier prompts, then at 4 or more after one, 7 or more
     * after two, then at 12, 17, 22 and so on, e.g. 12 gives (12-7)%5==0. Counters are only read
     * here, so the caller increments rateUsCounter.
     */
    public boolean showRateWindow(float timePlayed) {

        //rate us window is only considered after 300 units of play time
        if(rated)
            return false;

        if(timePlayed > 300) {
            System.out.println("checking rate window, vars: colored " + coloredImagesWithoutShareCounter +
                    ", rateus counter " + rateUsCounter);
            if(coloredImagesWithoutShareCounter == 0)
                return false;
            else if(coloredImagesWithoutShareCounter >= 1 && rateUsCounter == 0)
                return true;
            else if(coloredImagesWithoutShareCounter >= 4 && rateUsCounter == 1)
                return true;
            else if(coloredImagesWithoutShareCounter >= 7 && rateUsCounter == 2 )
                return true;
            else if(coloredImagesWithoutShareCounter > 7 && (coloredImagesWithoutShareCounter-7) % 5 == 0 && rateUsCounter >= 3) {
                System.out.println("returning true in last if");
                return true;
            }
        }
        return false;
    }

    /**
     * Counters are checked for exact equality, so a counter that moves past its threshold without
     * a check in between never triggers. Returning true resets the session counter, so the next
     * prompt needs at least three more sessions.
     */
    public boolean showShareWindow() {
        //shown when one of the counters hits its threshold after at least 3 game sessions
        if((sharedImageCounter == 2 ||  createdImagesCounter == 2 || coloredImagesWithoutShareCounter == 5 ) && shareGameSessionCounter >= 3) {
            shareGameSessionCounter = 0;
            return true;
        }
        return false;
    }
}
