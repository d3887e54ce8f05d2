/*
 * Tracks one achievement's progress; only id, state and currentSteps are non-transient, so
 * serialization keeps them while texts, reward and step totals are set at runtime.
 */
package com.zalmetec.pixelart.data;

public class AchievementGO {
    public static final transient int TYPE_STANDARD = 0;
    public static final transient int TYPE_INCREMENTAL = 1;

    public static final transient int STATE_UNLOCKED = 1;
    public static final transient int STATE_REVEALED = 2;
    public static final transient int STATE_HIDDEN = 3;

    public String id;
    /**
     * 0 matches no STATE_ constant until a state is assigned.
     */
    public int state = 0;
    public int currentSteps;

    public transient String name;
    public transient String description;
    public transient int reward;
    public transient int type;
    public transient int totalSteps;
    public transient float percentageCompleted = 0;

    public AchievementGO() {}

    public AchievementGO(String id, int totalSteps, int reward){
        this.id = id;
        this.totalSteps = totalSteps;
        this.reward = reward;
    }
    public float getPercentageCompleted(){
        // Float division gives a fraction: 3 of 4 steps yields 0.75; totalSteps 0 yields NaN or
        // Infinity.
        percentageCompleted = (float)currentSteps / totalSteps;
        return percentageCompleted;
    }
    public void setTexts(String name, String description){
        this.name = name;
        this.description = description;
    }
}
