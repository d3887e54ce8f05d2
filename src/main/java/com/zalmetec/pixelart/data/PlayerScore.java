/*
 * A single scored entry with a name, picture url, score and rank. myUser marks the entry of the
 * signed-in player; it starts false and changes only through setMyUser or the public field.
 */
package com.zalmetec.pixelart.data;

public class PlayerScore {

    public String name;
    public String url;
    public long score;
    public long rank;
    public boolean myUser = false;

    public PlayerScore(String name, String url, long score, long rank){
        this.name = name;
        this.url = url;
        this.score = score;
        this.rank = rank;
    }

    public void setMyUser(boolean myUser){
        this.myUser = myUser;
    }

    public boolean isMyUser() {
        return myUser;
    }
}
