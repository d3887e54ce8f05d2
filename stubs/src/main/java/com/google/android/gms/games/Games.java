// Stand-in for Play Games' Games entry point: its APIs. signOut, which the game never reaches (it has no Play Games
// log-out), is not modelled: it answers a non-OK status.
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games {
    public static final Api<GamesOptions> API = new Api<>();
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final Achievements Achievements = new Achievements();
    public static final Leaderboards Leaderboards = new Leaderboards();

    public static PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED, "not connected"));
    }

    public static final class GamesOptions {
    }
}
