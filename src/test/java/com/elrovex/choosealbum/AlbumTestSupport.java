/*
 * Shared test setup: writes files with chosen sizes and modification times, registers a content
 * provider under the media authority that answers image and video queries from given path lists,
 * and opens the album screen through ChooseAlbumModule. The screen's scan posts back from other
 * threads, so start and waitFor pump the main looper until a condition holds rather than idling
 * once.
 */
package com.elrovex.choosealbum;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.elrovex.choosealbum.model.ParamAlbumEntity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helpers: files under external storage, a media store stand-in, and the album screen opened as a host opens it. */
public final class AlbumTestSupport {

    /** A test's stand-in for the device's media store: answers image and video queries with the paths listed here. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static so setUpMediaStore can fill them before Robolectric creates the provider.
         */
        static final List<String> images = new ArrayList<>();
        static final List<String> videos = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Builds its columns from whatever projection the caller asks for.
            MatrixCursor cursor = new MatrixCursor(projection);
            // A URI path containing video gets the video list; any other gets the images.
            for (String path : uri.getPath().contains("video") ? videos : images) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // _data gets the full path, _display_name the file name, every other column
                    // the string 0.
                    row[i] = projection[i].equals("_data") ? path : projection[i].equals("_display_name") ? new File(path).getName() : "0";
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    public static void setUpMediaStore(List<String> images, List<String> videos) {
        MediaProvider.images.clear();
        MediaProvider.images.addAll(images);
        MediaProvider.videos.clear();
        MediaProvider.videos.addAll(videos);
        // media is the MediaStore authority, so queries on its content URIs reach this provider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /** Writes {@code bytes} bytes to {@code folder/name} under external storage, modified at {@code modified}. */
    public static String file(String folder, String name, int bytes, long modified) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        // The fixed time decides each file's place in newest-first order.
        file.setLastModified(modified);
        return file.getPath();
    }

    public static ParamAlbumEntity options(int type) {
        ParamAlbumEntity options = new ParamAlbumEntity();
        options.setType(type);
        return options;
    }

    /** The intent that ChooseAlbumModule starts from a plain host activity; the shared selection starts empty, as at a first opening. */
    public static Intent hostIntent(ParamAlbumEntity options) {
        AlbumActivity.listSelectedFiles = new ArrayList<>();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChooseAlbumModule.openAlbum(host, options);
        // The captured intent carries the options as the host would launch them.
        return shadowOf(host).getNextStartedActivityForResult().intent;
    }

    /** Opens the album screen from that intent and waits until its scan has closed the loading dialog. */
    public static ActivityController<AlbumActivity> start(Intent intent) throws InterruptedException {
        ActivityController<AlbumActivity> controller = Robolectric.buildActivity(AlbumActivity.class, intent).setup();
        // Assumes the latest dialog after setup is the loading dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(() -> !dialog.isShowing());
        return controller;
    }

    /** Runs the main looper until {@code done} holds, while background threads post to it; 10 s at most. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // On timeout the loop just stops without failing; the caller's assertions then report it.
        long end = System.currentTimeMillis() + 10000;
        // Drains once first, so a condition already met returns without sleeping.
        idle();
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            idle();
        }
    }

    public static ActivityController<AlbumActivity> open(ParamAlbumEntity options) throws InterruptedException {
        return start(hostIntent(options));
    }

    public static void idle() {
        // Runs the tasks queued on the main looper; work posted later from other threads needs
        // another call, hence the loop in waitFor.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }
}
