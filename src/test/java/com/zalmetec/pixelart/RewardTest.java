package com.zalmetec.pixelart;

import static com.zalmetec.pixelart.CoinSteps.coins;
import static com.zalmetec.pixelart.CoinSteps.tap;
import static com.zalmetec.pixelart.Steps.tap;
import static com.zalmetec.pixelart.CoinSteps.until;
import static com.zalmetec.pixelart.CoinSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import phone.Phone;

/** The daily wheel and the top bar's video, the daily summary, invites and achievements. */
@RunWith(RobolectricTestRunner.class)
public class RewardTest {
    static final long HOUR = 3600000L;

    @Test
    public void theWheelPaysOnceADayAndSpinsAgainForAVideo() {
        Steps.start("\"Yes\"");
        tap("\"CLAIM\"");
        int first = spin();
        assertEquals(50 + first, coins());
        tap("\"Yes\""); // a video for another spin
        int second = spin();
        assertEquals(50 + first + second, coins());
        CoinSteps.close("\"No\"", "DAILY REWARD");

        Phone.tapOn(" left"); // claimed today: the top bar counts down and opens nothing
        Phone.frames(30);
        assertNull(Phone.find("DAILY REWARD"));
        tap("rewarded_video"); // the top bar's video, shown once the reward is claimed
        CoinSteps.hasCoins(60 + first + second);
        assertEquals(1, Phone.game.userData.rewardedVideosCounter);
        CoinSteps.reopen();
        waitFor(" left");
        assertNull(Phone.find("\"CLAIM\""));
    }

    /** Spins the wheel, claims what it shows and returns the amount. */
    static int spin() {
        tap("\"Spin\"");
        waitFor("\"Claim\"");
        int coins = Integer.parseInt(Phone.find("reward_earned_").text.substring("reward_earned_".length()));
        tap("\"Claim\"");
        Steps.steady("\"No\""); // another spin is offered
        return coins;
    }

    @Test
    public void theDailySummaryPaysForColouringsOfMyImages() {
        Steps.start("\"Yes\"");
        long now = System.currentTimeMillis();
        // My profile as another phone left it: the wheel claimed an hour ago, and others have coloured
        // my images 4 times (2600 pixels) and liked them twice.
        CoinSteps.logIn("last_claimed_bonus_date", now - HOUR, "pending_colored_images", 4, "pending_colored_pixels", 2600, "pending_new_likes", 2);
        waitFor("22:59:"); // the wheel stays claimed for today
        assertNull(Phone.find("\"CLAIM\""));

        CoinSteps.openNextDay();
        waitFor("Your images were coloured 4 times");
        waitFor("\"2600\"");
        waitFor("\"x5\"");
        tap("\"Claim\"");
        Phone.tapOn("\"Claim\""); // a second tap while the summary closes pays nothing more
        until(() -> Phone.find("coloured 4 times") == null, "closes the summary");
        CoinSteps.hasCoins(55);
        assertEquals(26, Phone.game.userData.getPixels());
        Task<DocumentSnapshot> profile = FirebaseFirestore.getInstance().collection("users").document(CoinSteps.EMAIL).get();
        assertEquals(0, profile.getResult().getDouble("pending_colored_images").intValue());
        assertEquals(0, profile.getResult().getDouble("pending_colored_pixels").intValue());
    }

    @Test
    public void invitingFriendsPaysForTwoInvitesADay() {
        Steps.start("\"Yes\"");
        // The third launch, and two images shared: back on the main screen the game asks for invites.
        Phone.game.userData.shareGameSessionCounter = 3;
        Phone.game.userData.sharedImageCounter = 2;
        Phone.game.setScreen(Phone.game.mainScreen);
        waitFor("Invite your friends");

        tap("share_instagram");
        assertEquals("Text copied to the clipboard", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString()
                .endsWith("https://play.google.com/store/apps/details?id=com.zalmetec.pixelart"));
        until(() -> coins() == 55, "pays the first invite");
        tap("share_facebook");
        until(() -> coins() == 60, "pays the second invite");
        tap("share_whatsapp");
        Phone.frames(100); // over a second: the third invite of the day pays nothing
        assertEquals(60, coins());
        String started = Phone.started();
        for (String app : new String[]{"pkg=com.instagram.android", "com.facebook.SHARE", "pkg=com.whatsapp"}) {
            assertTrue(started, started.contains(app));
        }
        assertEquals(2, Phone.game.userData.sharedToday);
    }

    @Test
    public void anAchievementsRewardIsClaimedOnce() {
        Steps.start("\"Yes\"");
        Phone.game.userData.increaseCoins(250); // 300 coins saved up
        waitFor("achievement_saver"); // the banner of the unlocked achievement
        CoinSteps.openTab("achievements");
        findCard();
        tap("button_claim");
        waitFor("claimed");
        assertEquals(310, coins());
        Phone.frames(10);
        Phone.tapOn("claimed");
        Phone.frames(10);
        assertEquals(310, coins());

        CoinSteps.reopen();
        assertEquals(2, Phone.game.achievementManager.list.stream().filter(a -> a.id.equals("saver")).findFirst().get().state);
        CoinSteps.openTab("achievements");
        findCard();
        waitFor("claimed");
        assertNull(Phone.find("button_claim"));
        assertEquals(310, coins());
    }

    /** Scrolls the achievements down, a little at a time, until the whole saver card shows. */
    static void findCard() {
        for (int i = 0; i < 60 && !(Phone.find("Save 300 coins") != null && Phone.find("Save 300 coins").y < 1300); i++) {
            Phone.drag(540, 1000, 540, 900);
            Phone.frames(30);
        }
        Steps.steady("Save 300 coins");
    }
}
