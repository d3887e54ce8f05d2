// Stand-in for Play Games' AchievementBuffer: the achievements a load answers.
package com.google.android.gms.games.achievement;

import java.util.Iterator;
import java.util.List;

public final class AchievementBuffer implements Iterable<Achievement> {
    private final List<Achievement> achievements;

    AchievementBuffer(List<Achievement> achievements) { this.achievements = achievements; }

    @Override
    public Iterator<Achievement> iterator() { return achievements.iterator(); }
}
