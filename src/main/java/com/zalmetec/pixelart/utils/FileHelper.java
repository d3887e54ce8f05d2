/*
 * Loads, caches and prepares images: puzzle images come from a local imagecache folder or from
 * StorageInterface, and unless finished they are partly grayed through a mask. Profile photos,
 * ranking icons, native-ad images and GIFs are fetched over HTTP or from storage. Work runs on new
 * threads, on the caller's thread, on storage callbacks or on a single-thread AsyncExecutor, and
 * every Texture is created inside Gdx.app.postRunnable so it is built on the render thread.
 * Results and failures go back through TextureLoadedListener and DownloadListener callbacks. The
 * puzzle, ranking and profile caches are checked before any download, and downloads write their
 * results into those caches.
 */
package com.zalmetec.pixelart.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.StreamUtils;
import com.badlogic.gdx.utils.async.AsyncExecutor;
import com.badlogic.gdx.utils.async.AsyncTask;
import com.zalmetec.pixelart.interfaces.StorageInterface;
import com.zalmetec.pixelart.listener.DownloadListener;
import com.zalmetec.pixelart.listener.StorageListener;
import com.zalmetec.pixelart.listener.TextureLoadedListener;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class FileHelper {

    /**
     * Single-thread executor, so getProfilePhoto tasks run one at a time in submission order; it
     * is released by dispose().
     */
    AsyncExecutor executor;

    /**
     * Leaves storageInterface null; getProfilePhoto is the only method that tests for null before
     * using it.
     */
    public FileHelper() {
        executor = new AsyncExecutor(1);
    }

    StorageInterface storageInterface;

    public FileHelper(StorageInterface storageInterface) {
        executor = new AsyncExecutor(1);
        this.storageInterface = storageInterface;
    }

    /**
     * Returns a new pixmap of the same size and format in which each pixel's RGB is the integer
     * mean of its three channels, with alpha forced to 255. It disposes the input, so callers must
     * not touch the argument afterwards. Pixels are read as RGBA8888-packed ints: 0xFF8040FF gives
     * (255 + 128 + 64) / 3 = 149, drawn as 0x959595FF.
     */
    private Pixmap toGrayScale(Pixmap pixmap) {
        Pixmap newMap = new Pixmap(pixmap.getWidth(), pixmap.getHeight(), pixmap.getFormat());
        for (int i = 0; i < newMap.getWidth(); i++) {
            for (int j = 0; j < newMap.getHeight(); j++) {
                int pixel = pixmap.getPixel(i, j);
                int r = (pixel >> 24) & 0xFF;
                int g = (pixel >> 16) & 0xFF;
                int b = (pixel >> 8) & 0xFF;
                int sum = (r + g + b) / 3;
                newMap.drawPixel(i, j, sum << 24 | sum << 16 | sum << 8 | 0xFF);
            }
        }
        pixmap.dispose();
        return newMap;
    }

    // Pixels whose mask entry is 1 keep their colour, all others are turned gray.
    public Pixmap toGrayScale(Pixmap pixmap, int[] mask) {
        int length;
        // A null mask falls back to graying every pixel.
        if (mask == null) {
            return toGrayScale(pixmap);
        } else {
            Pixmap newMap = new Pixmap(pixmap.getWidth(), pixmap.getHeight(), pixmap.getFormat());
            // The side length comes from the width alone and bounds both loops, so the pixmap is
            // treated as square and mask must hold at least width * width entries.
            length = newMap.getWidth();
            for (int i = 0; i < length; i++) {
                for (int j = 0; j < length; j++) {
                    int pixel = pixmap.getPixel(i, j);
                    // The mask is laid out column by column with y reversed: for a side of 4,
                    // pixel (1, 0) reads index 1 * 4 + 3 = 7 and pixel (1, 3) reads index 4.
                    int maskPixel = mask[i * length + (length - 1 - j)];
                    if (maskPixel == 1) {
                        newMap.drawPixel(i, j, pixel);
                    } else {
                        int r = (pixel >> 24) & 0xFF;
                        int g = (pixel >> 16) & 0xFF;
                        int b = (pixel >> 8) & 0xFF;
                        int sum = (r + g + b) / 3;
                        newMap.drawPixel(i, j, sum << 24 | sum << 16 | sum << 8 | 0xFF);
                    }
                }
            }
            // As in the private overload, the source pixmap is disposed and only the new one is
            // returned.
            pixmap.dispose();
            return newMap;
        }
    }

    /**
     * Cache entries are imagecache/<imageId>.png in local storage; the file's presence is the only
     * test, and its contents are not checked.
     */
    private boolean isInCache(String imageId) {
        return Gdx.files.local("imagecache/" + imageId + ".png").file().exists();
    }

    /**
     * Reports the image through listener: from the local cache synchronously on the calling
     * thread, otherwise after StorageInterface delivers bytes, on whichever thread runs that
     * callback. When finished is true the full-colour pixmap is passed; otherwise a copy grayed
     * outside the mask. The pixel count, colour count and clipart flag come from a PixmapAnalyzer
     * initialised on the colour pixmap before any graying.
     */
    public void getDrawable(final String imageId, final int[] mask, final boolean finished, final TextureLoadedListener listener) {
        if (isInCache(imageId)) {
            Pixmap pixmap = new Pixmap(Gdx.files.local("imagecache/" + imageId + ".png"));

            PixmapAnalyzer analyzer = new PixmapAnalyzer();
            analyzer.init(pixmap);

            if (finished) {
                listener.onLoaded(pixmap, analyzer.getPixelsCount(), analyzer.getColorsCount(), analyzer.isClipart());
            } else {
                listener.onLoaded(toGrayScale(pixmap, mask), analyzer.getPixelsCount(), analyzer.getColorsCount(), analyzer.isClipart());
            }
        } else {
            storageInterface.downloadImage(imageId, new StorageListener() {
                @Override
                public void onImageDownloaded(byte[] bytes) {
                    if (bytes != null) {
                        // The raw downloaded bytes are stored unchanged, so the next call for the
                        // same id takes the cache branch.
                        Gdx.files.local("imagecache/" + imageId + ".png").writeBytes(bytes, false);

                        // Decoded from the in-memory bytes rather than re-read from the file just
                        // written.
                        Pixmap pixmap = new Pixmap(bytes, 0, bytes.length);
                        PixmapAnalyzer analyzer = new PixmapAnalyzer();
                        analyzer.init(pixmap);
                        if (finished) {
                            listener.onLoaded(pixmap, analyzer.getPixelsCount(), analyzer.getColorsCount(), analyzer.isClipart());
                        } else {
                            // Pixels outside the mask are grayed, as in the cache branch above.
                            listener.onLoaded(FileHelper.this.toGrayScale(pixmap, mask), analyzer.getPixelsCount(), analyzer.getColorsCount(), analyzer.isClipart());
                        }
                    } else {
                        // A null byte array from storage is the failure signal in this callback.
                        listener.onError();
                    }
                }
            });
        }
    }

    /**
     * Fetches an image over HTTP on a new thread. It centre-crops the image to a square, scales it
     * to 300x300 and combines it with mask_300.png through PixmapUtils.pixmapMask. The result is
     * saved as profile_photo.png and handed to the listener as a Texture on the render thread.
     */
    public void downloadProfilePhotoFromURL(final String url, final DownloadListener downloadListener) {
        Thread thread = new Thread(new Runnable() {
            // Reads the whole body into buffer and returns the byte count, or 0 on any exception,
            // so 0 doubles as the error value for run().
            private int download(byte[] buffer, String link) {
                URL url = null;
                InputStream input = null;

                int position = 0;
                try {
                    url = new URL(link);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setDoInput(true);
                    conn.setDoOutput(false);
                    conn.setUseCaches(true);
                    conn.connect();
                    input = conn.getInputStream();

                    int n = 0;
                    while (true) {
                        n = input.read(buffer, position, buffer.length - position);
                        if (n == -1) break;
                        // A zero read occurs once the buffer is full, because the requested length
                        // is then 0; throwing turns an over-sized image into a 0 result.
                        if (n == 0) throw new IOException("Image exceeds download buffer");
                        position += n;
                    }
                } catch (Exception ex) {
                    position = 0;

                } finally {
                    StreamUtils.closeQuietly(input);
                }
                return position;
            }

            @Override
            public void run() {
                // The 1 MiB buffer caps the size of image this path accepts.
                byte[] data = new byte[1024 * 1024];
                int position = download(data, url);

                // When the download yields no bytes, downloadListener.onDownloadError is called.
                if (position != 0) {
                    // Only the first position bytes of the buffer are decoded.
                    Pixmap pixmap = new Pixmap(data, 0, position);
                    int xOffset = 0;
                    int yOffset = 0;
                    // Centre-crop offsets: for a 400x300 image xOffset = (400 - 300) / 2 = 50, so
                    // the source region starts at x 50 and is 400 - 100 = 300 wide at full height,
                    // a square.
                    if (pixmap.getHeight() > pixmap.getWidth()) {
                        yOffset = (pixmap.getHeight() - pixmap.getWidth()) / 2;
                    } else {
                        xOffset = (pixmap.getWidth() - pixmap.getHeight()) / 2;
                    }
                    Pixmap pixmap2 = new Pixmap(300, 300, pixmap.getFormat());
                    // The square source region is scaled to fill the whole 300x300 target.
                    pixmap2.drawPixmap(pixmap, xOffset, yOffset, pixmap.getWidth() - xOffset * 2, pixmap.getHeight() - yOffset * 2, 0, 0, pixmap2.getWidth(), pixmap2.getHeight());

                    PixmapUtils pixmapUtils = new PixmapUtils();
                    final Pixmap pixmap3 = new Pixmap(300, 300, Pixmap.Format.RGBA8888);
                    // pixmap3 is RGBA8888 whatever the source format, so the masked result has an
                    // alpha channel.
                    pixmapUtils.pixmapMask(pixmap2, new Pixmap(Gdx.files.internal("mask_300.png")), pixmap3, true);

                    pixmap2.dispose();
                    pixmap.dispose();

                    // PNG writing, Texture creation and disposal of pixmap3 all happen on the
                    // render thread, and pixmap3 is disposed only after the Texture has been built
                    // from it.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            PixmapIO.writePNG(Gdx.files.local("profile_photo.png"), pixmap3);
                            downloadListener.onDownloadCompleted(new Texture(pixmap3));
                            pixmap3.dispose();
                        }
                    });
                } else {
                    downloadListener.onDownloadError();
                }
            }
        });
        thread.start();
    }

    /**
     * Same download as the profile photo but without cropping or masking: the decoded image is
     * saved as native_ad.png and passed to the listener as a Texture on the render thread. When
     * nothing is read, no listener method is called.
     */
    public void downloadNativeAdImage(final String url, final DownloadListener downloadListener) {
        Thread thread = new Thread(new Runnable() {
            private int download(byte[] buffer, String link) {
                URL url = null;
                InputStream input = null;

                int position = 0;
                try {
                    url = new URL(link);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setDoInput(true);
                    conn.setDoOutput(false);
                    conn.setUseCaches(true);
                    conn.connect();
                    input = conn.getInputStream();

                    int n = 0;
                    while (true) {
                        n = input.read(buffer, position, buffer.length - position);
                        if (n == -1) break;
                        position += n;
                    }
                } catch (Exception ex) {
                    // Any exception, including a malformed URL or an HTTP error status raised by
                    // getInputStream, yields 0 bytes.
                    position = 0;

                } finally {
                    StreamUtils.closeQuietly(input);
                }
                return position;
            }

            @Override
            public void run() {
                System.out.println("downloading url " + url);
                byte[] data = new byte[1024 * 1024];
                int position = download(data, url);

                if (position != 0) {
                    // Decoded on the worker thread, then disposed on the render thread once the
                    // Texture exists.
                    final Pixmap pixmap = new Pixmap(data, 0, position);

                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            PixmapIO.writePNG(Gdx.files.local("native_ad.png"), pixmap);
                            downloadListener.onDownloadCompleted(new Texture(pixmap));
                            pixmap.dispose();
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Delivers a 96x96 centre-cropped icon masked with mask_96.png. A cached
     * ranking_cache/<id>.png is loaded on the render thread without touching url; otherwise url is
     * downloaded, processed like the profile photo and written to that cache file. A failed
     * download calls no listener method.
     */
    public void downloadRankingIcon(final String url, final String id, final DownloadListener downloadListener) {
        Thread thread = new Thread(new Runnable() {
            private int download(byte[] buffer, String link) {
                URL url = null;
                InputStream input = null;

                int position = 0;
                try {
                    url = new URL(link);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setDoInput(true);
                    conn.setDoOutput(false);
                    conn.setUseCaches(true);
                    conn.connect();
                    input = conn.getInputStream();

                    int n = 0;
                    while (true) {
                        n = input.read(buffer, position, buffer.length - position);
                        if (n == -1) break;
                        position += n;
                    }
                } catch (Exception ex) {
                    position = 0;

                } finally {
                    StreamUtils.closeQuietly(input);
                }
                return position;
            }

            @Override
            public void run() {
                final FileHandle iconFile = Gdx.files.local("ranking_cache/" + id + ".png");
                if (iconFile.exists()) {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            Pixmap pixmap = new Pixmap(iconFile);
                            downloadListener.onDownloadCompleted(new Texture(pixmap));
                            pixmap.dispose();
                        }
                    });
                } else {
                    byte[] data = new byte[1024 * 1024];
                    int position = download(data, url);

                    if (position != 0) {
                        Pixmap pixmap = new Pixmap(data, 0, position);
                        int xOffset = 0;
                        int yOffset = 0;
                        // Same centre-crop rule as the profile photo: a 120x96 image gives xOffset
                        // 12 and a 96x96 source region.
                        if (pixmap.getHeight() > pixmap.getWidth()) {
                            yOffset = (pixmap.getHeight() - pixmap.getWidth()) / 2;
                        } else {
                            xOffset = (pixmap.getWidth() - pixmap.getHeight()) / 2;
                        }
                        Pixmap pixmap2 = new Pixmap(96, 96, pixmap.getFormat());
                        pixmap2.drawPixmap(pixmap, xOffset, yOffset, pixmap.getWidth() - xOffset * 2, pixmap.getHeight() - yOffset * 2, 0, 0, pixmap2.getWidth(), pixmap2.getHeight());

                        PixmapUtils pixmapUtils = new PixmapUtils();
                        final Pixmap pixmap3 = new Pixmap(96, 96, Pixmap.Format.RGBA8888);
                        pixmap3.setFilter(Pixmap.Filter.BiLinear);
                        pixmapUtils.pixmapMask(pixmap2, new Pixmap(Gdx.files.internal("mask_96.png")), pixmap3, true);

                        pixmap2.dispose();
                        pixmap.dispose();

                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                // Writing the PNG here makes the next call for the same id take
                                // the cache branch.
                                PixmapIO.writePNG(iconFile, pixmap3);
                                downloadListener.onDownloadCompleted(new Texture(pixmap3));
                                pixmap3.dispose();
                            }
                        });
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Fetches a player's photo from storage, saves the raw bytes as profile_photo.png and returns
     * it as a Texture without cropping or masking. A null result calls onDownloadError on the
     * storage callback's thread; the success work runs on the render thread.
     */
    public void downloadProfilePhotoFromStorage(String playerId, final DownloadListener listener) {
        storageInterface.downloadProfilePhoto(playerId, new StorageListener() {
            @Override
            public void onImageDownloaded(final byte[] bytes) {
                if (bytes == null) {
                    listener.onDownloadError();
                } else {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            Gdx.files.local("profile_photo.png").writeBytes(bytes, false);
                            Pixmap pixmap = new Pixmap(bytes, 0, bytes.length);
                            listener.onDownloadCompleted(new Texture(pixmap));
                            pixmap.dispose();
                        }
                    });
                }
            }
        });
    }

    /**
     * Blocks the caller's thread while the whole body is gathered in memory; any exception turns
     * into onDownloadError. An empty body that reads without error is still delivered as a
     * zero-length array.
     */
    public void downloadGif1(String url, DownloadListener downloadListener) {
        byte[] bytes;
        InputStream in = null;
        try {
            URL url2 = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) url2.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.setUseCaches(true);
            conn.connect();
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            in = conn.getInputStream();
            byte[] buf = new byte[65535];
            int n;
            // The body is copied as raw bytes, so the bytes passed on match what was received.
            while ((n = in.read(buf)) != -1) {
                content.write(buf, 0, n);
            }
            bytes = content.toByteArray();
        } catch (Exception ex) {
            System.out.println("ex!");
            bytes = null;
        } finally {
            StreamUtils.closeQuietly(in);
        }

        if (bytes != null) {
            System.out.println("DOWNLOAD COMPLETED");
            downloadListener.onGifDownloadCompleted(bytes);
        } else {
            System.out.println("DOWNLOAD ERROR");
            downloadListener.onDownloadError();
        }
    }

    /**
     * Also blocks the caller's thread. Success is judged by whether any bytes were buffered, not
     * by whether an exception occurred: an empty body reports onDownloadError, and bytes read
     * before a failure are delivered. The declared IOException can come only from buffer.close().
     */
    public void downloadGif(String url, DownloadListener downloadListener) throws IOException {
        InputStream input = null;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            URL url2 = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) url2.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.setUseCaches(true);
            conn.connect();
            input = conn.getInputStream();

            byte[] buf = new byte[65535];
            int n;
            while (true) {
                n = input.read(buf);
                if (n == -1) break;
                buffer.write(buf, 0, n);
            }
        } catch (Exception ex) {
            System.out.println("ex!" + ex);
        } finally {
            StreamUtils.closeQuietly(input);
        }

        if (buffer.size() > 0) {
            byte[] bytes = buffer.toByteArray();
            buffer.close();
            System.out.println("DOWNLOAD COMPLETED");
            downloadListener.onGifDownloadCompleted(bytes);
        } else {
            System.out.println("DOWNLOAD ERROR");
            downloadListener.onDownloadError();
        }
    }

    /**
     * Runs the same read as downloadGif on a new thread, so the listener is called from that
     * thread, not the render thread. Here an exception decides failure, so an empty body is
     * delivered as a zero-length array. The caller never sees an exception from the download
     * itself.
     */
    public void downloadGif3(String url, DownloadListener downloadListener) throws IOException {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream input = null;
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                try {
                    URL url2 = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) url2.openConnection();
                    conn.setDoInput(true);
                    conn.setDoOutput(false);
                    conn.setUseCaches(true);
                    conn.connect();
                    input = conn.getInputStream();

                    byte[] buf = new byte[65535];
                    int n;
                    while (true) {
                        n = input.read(buf);
                        if (n == -1) break;
                        buffer.write(buf, 0, n);
                    }
                } catch (Exception ex) {
                    System.out.println("ex!" + ex);
                    downloadListener.onDownloadError();
                    return;
                } finally {
                    StreamUtils.closeQuietly(input);
                }
                // The listener receives the bytes only when the body was read without an
                // exception; otherwise onDownloadError is called.
                downloadListener.onGifDownloadCompleted(buffer.toByteArray());
                try {
                    buffer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Opens the connection on a new thread and hands the live InputStream to the listener without
     * reading or closing it, so the listener owns the stream and must close it.
     */
    public void downloadGifAsStream(final String url, final DownloadListener downloadListener) {
        Thread thread = new Thread(new Runnable() {
            private InputStream download(String link) {
                URL url = null;
                InputStream input = null;
                try {
                    url = new URL(link);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setDoInput(true);
                    conn.setDoOutput(false);
                    conn.setUseCaches(true);
                    conn.connect();
                    input = conn.getInputStream();
                    return input;
                } catch (Exception ex) {
                    // Any failure while opening returns null, which run() turns into
                    // onDownloadError.
                    return null;
                }
            }

            @Override
            public void run() {
                InputStream data = download(url);
                if (data != null) {
                    downloadListener.onGifDownloadCompleted(data);
                } else {
                    downloadListener.onDownloadError();
                }
            }
        });
        thread.start();
    }

    /**
     * Removes only profile_photo.png; files under profile_cache and ranking_cache are left in
     * place.
     */
    public void deleteLocalProfilePhoto() {
        if (Gdx.files.local("profile_photo.png").exists()) {
            Gdx.files.local("profile_photo.png").delete();
        }
    }

    /**
     * Resolves a player's photo on the executor thread. Two fixed ids report onDownloadError at
     * once. A cached profile_cache/<id>.png is loaded on the render thread. Otherwise the photo is
     * fetched from storage, written to that cache and returned as a linear-filtered Texture.
     */
    public void getProfilePhoto(final String id, final DownloadListener listener) {
        executor.submit(new AsyncTask<Void>() {
            @Override
            public Void call() {
                final FileHandle photoFile = Gdx.files.local("profile_cache/" + id + ".png");
                // The first comparison lowercases id, while the second is case-sensitive.
                if (id.toLowerCase().equals("support@studio.example") || id.equals("zalmetec")) {
                    listener.onDownloadError();
                } else if (photoFile.exists()) {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            Texture texture = new Texture(Gdx.files.local("profile_cache/" + id + ".png"));
                            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                            listener.onDownloadCompleted(texture);
                        }
                    });
                } else {
                    // With no storageInterface and no cached file, the task ends without calling
                    // the listener.
                    if (storageInterface != null) {
                        storageInterface.downloadProfilePhoto(id, new StorageListener() {
                            @Override
                            public void onImageDownloaded(byte[] bytes) {
                                if (bytes == null) {
                                    listener.onDownloadError();
                                } else {
                                    final Pixmap pixmap = new Pixmap(bytes, 0, bytes.length);
                                    // The PNG is written on the storage callback's thread before
                                    // the runnable is posted, so the cache file exists before the
                                    // Texture is delivered.
                                    PixmapIO.writePNG(photoFile, pixmap);
                                    Gdx.app.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            Texture texture = new Texture(pixmap);
                                            // The pixmap can be disposed once the Texture
                                            // constructor has uploaded its pixels.
                                            pixmap.dispose();
                                            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                                            listener.onDownloadCompleted(texture);
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
                // AsyncTask<Void> needs a return value; the Future from submit is not kept.
                return null;
            }
        });
    }

    /**
     * Textures registered here are disposed together by dispose().
     */
    ArrayList<Texture> disposableTextures = new ArrayList<>();

    /**
     * Textures placed in disposableTextures and the executor are released, and the list is left
     * as it is.
     */
    public void dispose() {
        // The executor is shut down before the registered textures are released.
        executor.dispose();
        for (Texture texture : disposableTextures) {
            texture.dispose();
        }
    }
}
