/*
 * Holds a fixed list of ad network identifier strings in one shared static Array.
 */
package com.zalmetec.pixelart.ads;

import com.badlogic.gdx.utils.Array;

public class AppodealDisableNetworks {
    /**
     * An instance initializer of an anonymous Array subclass fills the list once, when the class
     * is initialized; final fixes only the reference, so entries can still be added or removed.
     */
    public final static Array<String> networks = new Array<String>()
    {
        {
            add("facebook");
            add("yandex");
            add("ironsource");
            add("tapjoy");
            add("adcolony");
            add("applovin");
            add("appnext");
            add("avocarrot");
            add("chartboost");
            add("flurry");
            add("inmobi");
            add("inner-active");
            add("mobvista");
            add("mailru");
            add("mmedia");
            add("ogury");
            add("openx");
            add("pubnative");
            add("smaato");
            add("startapp");
            add("vungle");
            add("mopub");
        }
    };
}
