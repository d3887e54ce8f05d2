/*
 * Keeps the gallery's ImageInfo list and the editor's EditorProgress, plus a transient Callback
 * used to persist them. The list is searched and edited by comparing each entry's getFile value.
 * None of the editing methods save on their own; a caller must register the callback through
 * addCallback and then call updateProgress to push changes.
 */
package com.zalmetec.pixelart.data;

import com.zalmetec.pixelart.listener.Callback;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class UserProgressManager {

    //images in the gallery
    private ArrayList<ImageInfo> progress = new ArrayList<>();
    //editor progress
    private EditorProgress editorProgress = new EditorProgress();
    private transient Callback callback;

    public UserProgressManager() { }

    public UserProgressManager(ArrayList<ImageInfo> progress) {
        this.progress = progress;
    }


    public ArrayList<ImageInfo> getProgress() {
        return progress;
    }

    public void setProgress(ArrayList<ImageInfo> progress) {
        this.progress = progress;
    }

    /**
     * Two entries count as the same image when their getFile values are equal.
     */
    public boolean containsImage(ImageInfo img) {
        for(ImageInfo inf : progress) {
            if(inf.getFile().equals(img.getFile()))
                return true;
        }
        return false;
    }
    public void setFinished(ImageInfo img) {

    }

    /**
     * Removes only the first entry whose file matches; returning right after remove means the loop
     * never advances past the modified list.
     */
    public void removeFromGallery(String file){
        for(ImageInfo inf : progress) {
            if(inf.getFile().equals(file)) {
                progress.remove(inf);
                System.out.println("IMAGE REMOVED");
                return;
            }
        }
        System.out.println("IMAGE NOT REMOVED!");
    }

    public void setEditorProgress(EditorProgress editorProgress) {
        this.editorProgress = editorProgress;
    }

    public void addCallback(Callback callback){
        this.callback = callback;
    }

    /**
     * Requires addCallback to have been called first, since callback is used without a null check.
     */
    public void updateProgress() {
        System.out.println("now updating");
        callback.onUpdate();
    }



}
