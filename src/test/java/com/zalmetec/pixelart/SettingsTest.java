/*
 * Drives the settings popup from the main screen and checks the language cycle, the sound and
 * vibration switches and the link buttons, along with what each keeps after a restart. The
 * language button is named by the current language and moves it on by one, en, fr, de, pt, es,
 * then en again, so five taps come back to English. The main screen is rebuilt only when the popup
 * closes on a different language, which the tests detect by comparing MainScreen instances.
 */
package com.zalmetec.pixelart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zalmetec.pixelart.screens.MainScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import phone.Phone;

/** The settings popup: language, sound, vibration and its links (jobs 49-54). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void changingTheLanguageRebuildsTheMainScreenAndIsKept() {
        Phone.start();
        Steps.answerConsent("\"No\"");
        MainScreen before = Phone.game.mainScreen;
        Steps.tap("topbar_settings");
        // Five taps run the whole cycle from en back to en.
        for (String lang : new String[]{"en", "fr", "de", "pt", "es"}) {
            Steps.tap("settings_" + lang);
        }
        Steps.waitFor("\"English\"", true);
        Steps.tap("close");
        Steps.settle();
        // Closing on the language it opened with keeps the same main screen.
        assertSame(before, Phone.game.mainScreen);

        // Back closes it as its close button does: the game then speaks French.
        Steps.tap("topbar_settings");
        // One tap from English gives French, whose Vibreur label shows while the popup is still
        // open.
        Steps.tap("settings_en");
        Steps.waitFor("\"Vibreur\"", true);
        Phone.back();
        // Back closes the popup as close does; the new language brings a new MainScreen instance,
        // and the top bar's coins show once it is built.
        Steps.until(() -> Phone.game.mainScreen != before && Phone.find("topbar_coins") != null, "rebuilds the main screen");
        assertEquals("fr", Phone.game.userData.getCurrentLang());
        Steps.waitFor("\"Tout\"", true);
        // Waits for the user data to be written, so the reopened game starts in French.
        Steps.saved();

        Phone.open();
        Steps.tap("topbar_settings");
        Steps.waitFor("\"Français\"", true);
        assertNotNull(Phone.find("\"Conditions d'utilisation\""));
        assertNotNull(Phone.find("\"Notez-nous\""));
    }

    /** A German phone starts in German, its texts too, and the language button goes on from there (§7.15). */
    @Test
    @Config(qualifiers = "de")
    public void aGermanPhoneShowsGermanSettings() {
        Phone.start();
        assertEquals("de", Phone.game.userData.getCurrentLang());
        // On this phone the consent popup is answered in German too.
        Steps.answerConsent("\"Ja\"");
        Steps.tap("topbar_settings");
        Steps.waitFor("\"Deutsch\"", true);
        assertNotNull(Phone.screen(), Phone.find("\"Bewerten Sie uns\""));
        // From German the cycle moves on to Portuguese.
        Steps.tap("settings_de");
        Steps.waitFor("\"Português\"", true);
        assertEquals("pt", Phone.game.userData.getCurrentLang());
    }

    @Test
    public void soundAndVibrationSwitchesAreSavedAndKeptAfterARestart() {
        Phone.start();
        Steps.answerConsent("\"No\"");
        Steps.tap("topbar_settings");
        Steps.tap("settings_audio");
        Steps.tap("settings_vibration");
        assertNotNull(Phone.find("settings_audio_off"));
        assertNotNull(Phone.find("settings_vibration_off"));
        Steps.saved();

        Phone.open();
        assertFalse(Phone.game.userData.isAudioEnabled());
        assertFalse(Phone.game.userData.isVibrationEnabled());
        Steps.tap("topbar_settings");
        // Turning vibration back on leaves sound off.
        Steps.tap("settings_vibration_off");
        Steps.waitFor("settings_vibration_off", false);
        assertNotNull(Phone.find("settings_audio_off"));
        assertTrue(Phone.game.userData.isVibrationEnabled());
    }

    /** Rating, support mail, privacy policy and terms open their pages; the policy follows the language; Back closes. */
    @Test
    public void theLinksOpenTheStoreTheMailAndThePolicies() {
        Phone.start();
        Steps.answerConsent("\"No\"");
        Steps.tap("topbar_settings");
        Steps.tap("settings_rate");
        Steps.tap("settings_contact");
        Steps.tap("\"Privacy Policy\"");
        Steps.tap("\"Terms of use\"");
        // The links open nothing inside the game: each starts an activity, and Phone.started reads
        // them all back as one string.
        Phone.frames(3);
        String started = Phone.started();
        assertTrue(started, started.contains("data=market://details?id=com.zalmetec.pixelart"));
        assertTrue(started, started.contains("data=mailto:support@studio.example"));
        assertTrue(started, started.contains("data=https://studio.example/priven"));
        assertTrue(started, started.contains("data=https://studio.example/condien"));
        Steps.tap("settings_en");
        // With French chosen, the privacy link opens the French policy page.
        Steps.tap("\"Politique de confidentialité\"");
        Phone.frames(3);
        assertTrue(Phone.started().contains("data=https://studio.example/privfr"));

        // The first Back closes the popup without the quit prompt; the second, on the main screen,
        // asks to quit.
        Phone.back();
        Steps.waitFor("\"Tout\"", true);
        assertNull(Phone.find("\"Voulez-vous quitter ?\""));
        Phone.back();
        Steps.waitFor("\"Voulez-vous quitter ?\"", true);
    }
}
