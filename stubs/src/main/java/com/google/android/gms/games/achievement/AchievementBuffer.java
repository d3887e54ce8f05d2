// Stand-in for Play Games' AchievementBuffer: always empty.
package com.google.android.gms.games.achievement;

import java.util.Collections;
import java.util.Iterator;

public final class AchievementBuffer implements Iterable<Achievement> {
    @Override
    public Iterator<Achievement> iterator() { return Collections.emptyIterator(); }
}
