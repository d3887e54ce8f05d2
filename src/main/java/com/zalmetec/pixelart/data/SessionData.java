/*
 * A public-field record of per-session counters: screen time, coins, pixels, images, shares,
 * likes, followers, power-up uses and purchases. It has no behavior; fields start at Java
 * defaults, and purchases starts as an empty list rather than null.
 */
package com.zalmetec.pixelart.data;

import java.util.ArrayList;

public class SessionData {

    public String userEmail;
    public boolean subscriber;
    public float screen_time;
    public float last_session_interval;
    public int coins_earned;
    public int coins_spent;
    public int pixels;
    public int images_painted;
    public int images_created;
    public int rewarded_videos;
    public int shared_images_fb;
    public int shared_images_instagram;
    public int shared_images_other;
    public int likes_received;
    public int likes_given;
    public int followers;
    public int power_up_roller;
    public int power_up_spray;
    public int power_up_brush;
    public int power_up_bucket;
    public int power_up_bomb;
    public boolean login;
    public ArrayList<String> purchases = new ArrayList<>();
    public long lastUpdate;
}
