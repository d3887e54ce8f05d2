package com.zalmetec.pixelart.data;

import java.util.Date;

/**
 * One image: a feed item read by Firestore's toObject, or a progress or created entry saved with
 * Json. Both need the no-arg constructor, Firestore the setters and Json the field names.
 */
public class ImageInfo {

    private String file;
    private String author;
    private int category;
    private Date date;
    private int likes;
    /**
     * Times other users colored it.
     */
    private int colored;
    private int rating;
    /**
     * The cards keep the pixel count here. GameLoadManager sets the grid side before the game
     * starts.
     */
    private int pixels;
    private int colors;
    /**
     * 1 marks a colored cell, at index pixels * x + y. A finished entry keeps none.
     */
    private int[] bytes;
    private boolean finished;
    private boolean liked;
    /**
     * Play time in milliseconds.
     */
    private long elapsedTime;
    /**
     * Failed loads, saved with the entry so the tally carries across runs.
     */
    public int errorLoadingCounter;

    public ImageInfo(){

    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getColored() {
        return colored;
    }

    public void setColored(int colored) {
        this.colored = colored;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public int getPixels() {
        return pixels;
    }

    public void setPixels(int pixels) {
        this.pixels = pixels;
    }

    public int getColors() {
        return colors;
    }

    public void setColors(int colors) {
        this.colors = colors;
    }

    public int[] getBytes() {
        return bytes;
    }

    public void setBytes(int[] bytes) {
        this.bytes = bytes;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }
}
