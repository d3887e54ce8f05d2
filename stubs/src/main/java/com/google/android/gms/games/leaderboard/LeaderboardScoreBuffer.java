// Stand-in for Play Games' LeaderboardScoreBuffer: always empty.
package com.google.android.gms.games.leaderboard;

import java.util.Collections;
import java.util.Iterator;

public final class LeaderboardScoreBuffer implements Iterable<LeaderboardScore> {
    @Override
    public Iterator<LeaderboardScore> iterator() { return Collections.emptyIterator(); }
}
