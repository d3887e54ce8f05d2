/*
 * Caches display names keyed by email as two-element arrays of email then name. Lookups are
 * answered from the cache; on a miss, findName starts an asynchronous author query through
 * game.firestoreInterface and returns a placeholder, and the answer later goes through setName,
 * which updates or appends the pair and fires the callback so the owner can persist it.
 * addCallback must supply the game and the callback before any lookup, as both are used without
 * null checks.
 */
package com.zalmetec.pixelart.data;

import com.zalmetec.pixelart.PixelArtGame;
import com.zalmetec.pixelart.listener.Callback;
import com.zalmetec.pixelart.listener.FirestoreListener;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class UsernamesCache {

    private ArrayList<String[]> userNames = new ArrayList<>();
    private transient Callback callback;
    private transient PixelArtGame game;

    public UsernamesCache() { }
    public UsernamesCache(ArrayList<String[]> userNames) {
        this.userNames = userNames;
    }

    public ArrayList<String[]> getUserNames() {
        return userNames;
    }

    public void setUserNames(ArrayList<String[]> userNames) {
        this.userNames = userNames;
    }

    public String findName(final String userEmail) {

        // Two fixed identifiers map to a constant label before the cache is consulted.
        if(userEmail.equals("support@studio.example") || userEmail.equals("zalmetec"))
            return "Studio";

        String auxEmail;
        // The first pair whose email matches wins.
        for(String[] data : userNames) {
            auxEmail = data[0];
            if(userEmail.equals(auxEmail))
                return data[1];
        }

        // On a miss the placeholder is returned at once; the fetched name reaches the cache only
        // later, so a repeat call returns it. Without firestoreInterface no fetch happens and the
        // placeholder keeps being returned.
        if(game.firestoreInterface != null) {
            game.firestoreInterface.getAuthorInfo(userEmail, new FirestoreListener() {

                @Override
                public void onUserDataReceived(UserData userData) {
                    if(userData != null)
                        setName(userEmail, userData.getFullName());
                }

                @Override
                public void onError(Exception e) {

                }
            });
        }
        return "...";
    }

    /**
     * Unlike the other overload, a cache hit is reported through onNameUpdate without returning,
     * and the remote fetch still runs, so the callback can fire once with the cached name and
     * again with the fetched one. The return value is the placeholder except for the fixed label.
     */
    public String findName(final String userEmail, final Callback callback) {

        if(userEmail.equals("support@studio.example") || userEmail.equals("zalmetec"))
            return "Studio";

        for(String[] data : userNames) {
            if(userEmail.equals(data[0]))
                callback.onNameUpdate(data[1]);
        }

        if(game.firestoreInterface != null) {
            game.firestoreInterface.getAuthorInfo(userEmail, new FirestoreListener() {

                @Override
                public void onUserDataReceived(UserData userData) {
                    if(userData != null) {
                        setName(userEmail, userData.getFullName());
                        callback.onNameUpdate(userData.getFullName());
                    }
                }

                @Override
                public void onError(Exception e) {

                }
            });
        }
        return "...";
    }

    /**
     * Updates the name in place for a known email or appends a new pair, firing the callback in
     * both cases.
     */
    public void setName(String email, String name) {
        for(String[] user : userNames) {
            if(email.equals(user[0])) {
                user[1] = name;
                callback.onUpdate();
                return;
            }
        }
        userNames.add(new String[]{email, name});
        callback.onUpdate();
    }

    public void addCallback(PixelArtGame game, Callback callback) {
        this.game = game;
        this.callback = callback;
    }
}
