/*
 * Drives the album screen end to end under Robolectric: tests write real files with set sizes and
 * modification times, open the screen as a host would, and read the spinner labels, grid cells,
 * toasts and the static selection AlbumActivity.listSelectedFiles. Since that list is static,
 * hostIntent replaces it before each opening and gridPaths empties it after use. Every expected
 * order below comes from the modification times, newest first.
 */
package com.elrovex.choosealbum;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static com.elrovex.choosealbum.AlbumTestSupport.file;
import static com.elrovex.choosealbum.AlbumTestSupport.idle;
import static com.elrovex.choosealbum.AlbumTestSupport.open;
import static com.elrovex.choosealbum.AlbumTestSupport.options;
import static com.elrovex.choosealbum.AlbumTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Parcel;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrovex.choosealbum.model.ParamAlbumEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

    /**
     * Paths from writeAlbums, compared against grid order.
     */
    private String cam, mov, shot, trip, clip;

    /** Files in two fixed folders, an empty fixed folder, and two folders that only the media store knows of. */
    private void writeAlbums() throws IOException {
        // Grid order, newest first: clip (6M), cam (5M), shot (4M), trip (3M), mov (2M).
        cam = file("DCIM/Camera", "cam.jpg", 10, 5_000_000L);
        mov = file("DCIM/Camera", "mov.mp4", 10, 2_000_000L);
        // Neither image nor video, so no album or count includes it.
        file("DCIM/Camera", "notes.txt", 10, 7_000_000L);
        shot = file("Pictures/Screenshots", "shot.png", 10, 4_000_000L);
        // An empty folder, which gets no spinner entry.
        new File(Environment.getExternalStorageDirectory(), "Pictures/QQ").mkdirs();
        trip = file("Download/Trip", "trip.jpg", 10, 3_000_000L);
        clip = file("Movies/Clips", "clip.mp4", 10, 6_000_000L);
        // The provider reports trip as an image row and clip as a video row.
        AlbumTestSupport.setUpMediaStore(Collections.singletonList(trip), Collections.singletonList(clip));
    }

    /**
     * Each label is an album name followed by its file count in brackets.
     */
    private static List<String> albums(AlbumActivity album) {
        Spinner spinner = album.findViewById(R.id.sp_file_from);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            labels.add((String) spinner.getItemAtPosition(i));
        }
        return labels;
    }

    /**
     * findViewHolderForAdapterPosition returns null for cells not laid out; the small test grids
     * all fit.
     */
    private static View cell(AlbumActivity album, int position) {
        RecyclerView grid = album.findViewById(R.id.rv_album);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The grid's paths in order, read by tapping each cell's check box; the selection is emptied again. */
    private static List<String> gridPaths(AlbumActivity album) {
        RecyclerView grid = album.findViewById(R.id.rv_album);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            cell(album, i).findViewById(R.id.cb_check).performClick();
        }
        // Copied before the shared list is cleared.
        List<String> paths = new ArrayList<>(AlbumActivity.listSelectedFiles);
        AlbumActivity.listSelectedFiles.clear();
        return paths;
    }

    /**
     * Taps the thumbnail rather than the box, then runs queued main-thread work before the caller
     * asserts.
     */
    private static void tap(AlbumActivity album, int position) {
        cell(album, position).findViewById(R.id.iv_smallimg).performClick();
        idle();
    }

    @Test
    public void scanListsFixedAndMediaStoreFoldersNewestFirst() throws Exception {
        writeAlbums();
        AlbumActivity album = open(options(0)).get();
        // 所有图片和视频 counts cam, mov, shot, trip and clip; 所有视频 counts mov and clip; Camera leaves
        // out notes.txt; QQ is absent.
        assertEquals(Arrays.asList("所有图片和视频(5)", "所有视频(2)", "Camera(2)", "Screenshots(1)", "Trip(1)", "Clips(1)"), albums(album));
        assertEquals(View.GONE, album.findViewById(R.id.empty_view).getVisibility());
        // Newest first across all folders, by the times above.
        assertEquals(Arrays.asList(clip, cam, shot, trip, mov), gridPaths(album));
    }

    @Test
    public void scanKeepsOnlyTheTypesFilesAndShowsEmptyViewWithoutFiles() throws Exception {
        // With no files the two summary albums still show with count 0, and the empty view
        // replaces the grid.
        AlbumActivity empty = open(options(0)).get();
        assertEquals(Arrays.asList("所有图片和视频(0)", "所有视频(0)"), albums(empty));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.rv_album).getVisibility());

        writeAlbums();
        // Images only: Camera falls to cam alone and Clips, holding just a video, disappears.
        AlbumActivity images = open(options(1)).get();
        assertEquals(Arrays.asList("所有图片(3)", "Camera(1)", "Screenshots(1)", "Trip(1)"), albums(images));
        assertEquals(Arrays.asList(cam, shot, trip), gridPaths(images));
        // Videos only, under a single summary album.
        assertEquals(Arrays.asList("所有视频(2)", "Camera(1)", "Clips(1)"), albums(open(options(2)).get()));
    }

    @Test
    public void switchingAlbumShowsThatAlbumsFilesNewestFirst() throws Exception {
        writeAlbums();
        AlbumActivity album = open(options(0)).get();
        Spinner spinner = album.findViewById(R.id.sp_file_from);
        // Position 2 is Camera, after the two summary albums.
        spinner.setSelection(2);
        idle();
        assertEquals(Arrays.asList(cam, mov), gridPaths(album));
        // Position 1 is 所有视频: clip (6M) then mov (2M).
        spinner.setSelection(1);
        idle();
        assertEquals(Arrays.asList(clip, mov), gridPaths(album));
    }

    @Test
    public void tappingImageOrCheckBoxTogglesSelectionAndLabels() throws Exception {
        // 2048 bytes, so the total reads 2.0 KB: 2048 / 1024 with one decimal.
        String image = file("DCIM/Camera", "a.jpg", 2048, 1_000_000L);
        ParamAlbumEntity options = options(0);
        options.setMaxNum(5);
        options.setBtnText("确定");
        AlbumActivity album = open(options).get();
        Button send = album.findViewById(R.id.btn_send);
        CheckBox box = cell(album, 0).findViewById(R.id.cb_check);

        // One tap on the image updates the box, button, preview count and total size together.
        tap(album, 0);
        assertEquals(Collections.singletonList(image), AlbumActivity.listSelectedFiles);
        assertTrue(box.isChecked());
        assertEquals("确定（1/5）", send.getText().toString());
        assertTrue(send.isEnabled());
        assertEquals("预览(1)", text(album.getWindow().getDecorView(), R.id.toolbar_preview));
        assertEquals("2.0 KB", text(album.getWindow().getDecorView(), R.id.tv_cur_selecteds));

        // The box click deselects; at zero picks the button is disabled.
        box.performClick();
        idle();
        assertTrue(AlbumActivity.listSelectedFiles.isEmpty());
        assertFalse(box.isChecked());
        assertEquals("确定（0/5）", send.getText().toString());
        assertFalse(send.isEnabled());
        assertEquals("预览(0)", text(album.getWindow().getDecorView(), R.id.toolbar_preview));
    }

    @Test
    public void eachLimitRejectsWithItsToastAndKeepsTheSelection() throws Exception {
        // Grid order: big (40 B) 0, small (10 B) 1, long (61 s) 2, short (60 s) 3.
        file("DCIM/Camera", "big.jpg", 40, 4_000_000L);
        file("DCIM/Camera", "small.jpg", 10, 3_000_000L);
        ShadowMediaMetadataRetriever.addMetadata(file("DCIM/Camera", "long.mp4", 10, 2_000_000L), METADATA_KEY_DURATION, "61000");
        ShadowMediaMetadataRetriever.addMetadata(file("DCIM/Camera", "short.mp4", 10, 1_000_000L), METADATA_KEY_DURATION, "60000");

        ParamAlbumEntity maxNum = options(0);
        maxNum.setMaxNum(1);
        // Accepted positions come first and the refused one last; here the second pick passes
        // maxNum 1.
        assertRejected(maxNum, "已超出最大可选文件数量", 0, 1);
        ParamAlbumEntity atLeast = options(0);
        atLeast.setGreater(true);
        atLeast.setFileSize(20);
        // At least 20 B: big (40) is taken, small (10) refused; limits print with one decimal and
        // a B unit.
        assertRejected(atLeast, "请选择大于20.0 B的文件", 0, 1);
        ParamAlbumEntity atMost = options(0);
        atMost.setFileSize(20);
        // At most 20 B: small is taken, big refused.
        assertRejected(atMost, "请选择小于20.0 B的文件", 1, 0);
        ParamAlbumEntity total = options(0);
        total.setMaxSize(45L);
        // Total cap 45 B: big brings 40, and small would make 50.
        assertRejected(total, "所选文件总大小不能超过45.0 B", 0, 1);
        ParamAlbumEntity duration = options(0);
        duration.setLimitedDuration(true);
        duration.setMinDuration(3);
        duration.setMaxDuration(60);
        duration.setDurationTips("请选择3到60秒的视频");
        // 3 to 60 s: short (60000 ms) is taken, long (61000 ms) refused with the caller's tip.
        assertRejected(duration, "请选择3到60秒的视频", 3, 2);
    }

    /** Taps the cells in order: all but the last are taken; the last is refused with {@code toast} and its box unchecked again. */
    private static void assertRejected(ParamAlbumEntity options, String toast, int... positions) throws Exception {
        ActivityController<AlbumActivity> controller = open(options);
        AlbumActivity album = controller.get();
        for (int position : positions) {
            tap(album, position);
        }
        // The refusal is the last toast shown, so only it is checked.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals(positions.length - 1, AlbumActivity.listSelectedFiles.size());
        // The refused cell's box must be unchecked again, not only left out of the list.
        assertFalse(((CheckBox) cell(album, positions[positions.length - 1]).findViewById(R.id.cb_check)).isChecked());
        controller.destroy();
    }

    @Test
    public void sendReturnsTheSelectionAndLeavingEmptiesIt() throws Exception {
        String image = file("DCIM/Camera", "a.jpg", 10, 1_000_000L);
        Intent intent = AlbumTestSupport.hostIntent(options(0));
        ActivityController<AlbumActivity> controller = AlbumTestSupport.start(intent);
        AlbumActivity album = controller.get();
        Button send = album.findViewById(R.id.btn_send);
        // Default options: no label and maxNum 0, so the button reads 发送 and counts to 30.
        assertEquals("发送（0/30）", send.getText().toString());
        // With no pick the send click does not finish the screen.
        send.performClick();
        assertFalse(album.isFinishing());

        tap(album, 0);
        assertEquals("发送（1/30）", send.getText().toString());
        send.performClick();
        assertTrue(album.isFinishing());
        // The result code is REQUEST_CODE itself, and the paths come as a string ArrayList under
        // respond.
        assertEquals(ChooseAlbumModule.REQUEST_CODE, shadowOf(album).getResultCode());
        assertEquals(Collections.singletonList(image), shadowOf(album).getResultIntent().getStringArrayListExtra("respond"));

        controller.destroy();
        // Reuses the intent without hostIntent's reset, so the empty list must come from the
        // screen's own destroy or start.
        AlbumTestSupport.start(intent);
        assertTrue(AlbumActivity.listSelectedFiles.isEmpty());
    }

    @Test
    public void gridCellsShowPlaceholdersAndTheVideoInfoAsked() throws Exception {
        // Grid order: img (3M) 0, v.mp4 (2M) 1, o.apng (1M) 2.
        file("DCIM/Camera", "img.jpg", 10, 3_000_000L);
        String video = file("DCIM/Camera", "v.mp4", 2048, 2_000_000L);
        file("DCIM/Camera", "o.apng", 10, 1_000_000L);
        ShadowMediaMetadataRetriever.addMetadata(video, METADATA_KEY_DURATION, "125000");

        AlbumActivity album = open(options(0)).get();
        ImageView image = cell(album, 0).findViewById(R.id.iv_smallimg);
        ImageView other = cell(album, 2).findViewById(R.id.iv_smallimg);
        // Images get the image placeholder and a Glide view-target tag, which Glide sets when it
        // loads into the view.
        assertEquals(R.mipmap.file_image, shadowOf(image.getBackground()).getCreatedFromResId());
        assertNotNull(image.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
        assertEquals(View.GONE, cell(album, 0).findViewById(R.id.span_video_info).getVisibility());
        // o.apng is listed but gets the generic placeholder and no Glide load.
        assertEquals(R.mipmap.file_default, shadowOf(other.getBackground()).getCreatedFromResId());
        assertNull(other.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
        assertEquals(View.GONE, cell(album, 2).findViewById(R.id.span_video_info).getVisibility());

        View both = cell(album, 1);
        // Size and duration are read in the background and posted back, so the looper is pumped
        // until both labels fill.
        waitFor(() -> text(both, R.id.tv_video_size).length() > 0 && text(both, R.id.tv_video_left).length() > 0);
        assertEquals(R.mipmap.file_video, shadowOf(both.findViewById(R.id.iv_smallimg).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, both.findViewById(R.id.span_video_info).getVisibility());
        assertEquals("2.0 KB", text(both, R.id.tv_video_size));
        // 2048 bytes read 2.0 KB, and 125000 ms reads 02:05 as zero-padded minutes and seconds.
        assertEquals("02:05", text(both, R.id.tv_video_left));
        // The image row is bound to the video and back before the video's background reads land.
        RecyclerView grid = album.findViewById(R.id.rv_album);
        RecyclerView.ViewHolder recycled = grid.findViewHolderForAdapterPosition(0);
        RecyclerView.Adapter adapter = grid.getAdapter();
        adapter.onBindViewHolder(recycled, 1);
        adapter.onBindViewHolder(recycled, 0);
        // The sleep gives the video's reads time to finish; blank labels show their results are
        // not applied to a holder now bound elsewhere.
        Thread.sleep(300);
        idle();
        assertEquals("", text(recycled.itemView, R.id.tv_video_size) + text(recycled.itemView, R.id.tv_video_left));

        ParamAlbumEntity durationOnly = options(0);
        durationOnly.setVideoInfo(new String[]{"duration"});
        View duration = cell(open(durationOnly).get(), 1);
        // With only duration asked, the duration takes the first label and the second is hidden.
        assertEquals("02:05", text(duration, R.id.tv_video_size));
        assertEquals(View.GONE, duration.findViewById(R.id.tv_video_left).getVisibility());

        ParamAlbumEntity sizeOnly = options(0);
        sizeOnly.setVideoInfo(new String[]{"size"});
        View size = cell(open(sizeOnly).get(), 1);
        // The size arrives asynchronously, so wait before asserting it fills the first label
        // alone.
        waitFor(() -> text(size, R.id.tv_video_size).length() > 0);
        assertEquals("2.0 KB", text(size, R.id.tv_video_size));
        assertEquals(View.GONE, size.findViewById(R.id.tv_video_left).getVisibility());
    }

    @Test
    public void optionsSurviveTheParcel() {
        // Every field is set off its default, so a swapped read or write order changes some value.
        ParamAlbumEntity options = options(2);
        options.setVideoInfo(new String[]{"size"});
        options.setMaxNum(3);
        options.setLimitedDuration(true);
        options.setMinDuration(1);
        options.setMaxDuration(9);
        options.setDurationTips("tips");
        options.setGreater(true);
        options.setFileSize(7);
        options.setMaxSize(8L);
        options.setBtnText("ok");
        Parcel parcel = Parcel.obtain();
        options.writeToParcel(parcel, 0);
        // Rewind before reading, as writing leaves the position at the end.
        parcel.setDataPosition(0);
        ParamAlbumEntity copy = ParamAlbumEntity.CREATOR.createFromParcel(parcel);
        assertEquals(Arrays.asList(2, "size", 3, true, 1, 9, "tips", true, 7L, 8L, "ok"),
                Arrays.asList(copy.getType(), copy.getVideoInfo()[0], copy.getMaxNum(), copy.isLimitedDuration(), copy.getMinDuration(),
                        copy.getMaxDuration(), copy.getDurationTips(), copy.isGreater(), copy.getFileSize(), copy.getMaxSize(), copy.getBtnText()));
    }
}
