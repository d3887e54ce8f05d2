/*
 * GIF loading callbacks; onLoaded may throw IOException, so callers must handle or propagate it.
 */
package com.zalmetec.pixelart.listener;

import java.io.IOException;
import java.util.ArrayList;

public class GifListener {
    public void onLoaded(ArrayList<String[]> gifDataList) throws IOException {}
    public void onGifLoadFinished() {}
}
