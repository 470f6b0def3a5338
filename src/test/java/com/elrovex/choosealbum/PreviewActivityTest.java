/*
 * Drives the album picker into its preview screen under Robolectric and checks paging, selection
 * toggling, the send path and video playback. openPreview writes a real 1600×1200 PNG and
 * registers a 16×9 frame for a video. It ticks both in the album grid, captures the intent the
 * album starts for a result, and builds PreviewActivity from that intent. The tests then read
 * pages and toolbar text through the page, shown and text helpers. The send test closes the loop
 * by handing the preview's result back to the album and reading the album's own result.
 */
package com.elrovex.choosealbum;

import static com.elrovex.choosealbum.AlbumTestSupport.file;
import static com.elrovex.choosealbum.AlbumTestSupport.idle;
import static com.elrovex.choosealbum.AlbumTestSupport.open;
import static com.elrovex.choosealbum.AlbumTestSupport.options;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elrovex.choosealbum.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    private String image, video;
    private AlbumActivity album;
    private PreviewActivity preview;
    private Intent previewIntent;

    /** Selects a 1600×1200 PNG and a video with a frame on the album screen, then opens the preview from its 预览. */
    private void openPreview() throws Exception {
        image = file("DCIM/Camera", "a.png", 0, 2_000_000L);
        ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "png", new File(image));
        video = file("DCIM/Camera", "v.mp4", 1024, 1_000_000L);
        Bitmap frame = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
        // The shadow's getFrameAtTime() reads the frame stored at time 1.
        ShadowMediaMetadataRetriever.addFrame(Robolectric.setupActivity(Activity.class), Uri.parse(video), 1, frame);

        album = open(options(0)).get();
        RecyclerView grid = album.findViewById(R.id.rv_album);
        // findViewHolderForAdapterPosition returns null for positions the grid has not laid out,
        // so this relies on both cells being bound; the later assertions show they are the image
        // and then the video.
        for (int i = 0; i < 2; i++) {
            grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.cb_check).performClick();
        }
        album.findViewById(R.id.toolbar_preview).performClick();
        // The album starts the preview for a result, and keeping this intent lets the send test
        // feed that result back to the album through receiveResult.
        previewIntent = shadowOf(album).getNextStartedActivityForResult().intent;
        preview = Robolectric.buildActivity(PreviewActivity.class, previewIntent).setup().get();
        // Called after setup so that work the preview posts, such as binding its pages, has run
        // before the tests read the pager.
        idle();
    }

    /** The image page, or the video page: only that one shows the play button. */
    private View page(boolean isVideo) {
        ViewGroup pager = preview.findViewById(R.id.vp_preview);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Comparing the play button's visibility with the flag picks the first child whose
            // state matches, so with one image and one video exactly one child answers each way.
            if ((page.findViewById(R.id.iv_video_play).getVisibility() == View.VISIBLE) == isVideo) {
                return page;
            }
        }
        // Reached when no current pager child has the wanted play-button state.
        throw new AssertionError("no such page");
    }

    private static Bitmap shown(View page) {
        // Assumes the photo view holds a BitmapDrawable; any other drawable fails the cast, which
        // fails the test.
        return ((BitmapDrawable) ((ImageView) page.findViewById(R.id.pv_item_photo)).getDrawable()).getBitmap();
    }

    private String text(int id) {
        return ((TextView) preview.findViewById(id)).getText().toString();
    }

    @Test
    public void previewPagesTheSelectionAndItsSendReturnsThroughTheAlbum() throws Exception {
        openPreview();
        ViewPager pager = preview.findViewById(R.id.vp_preview);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("1/2", text(R.id.toolbar_preview_index));
        // Sampled to fit the screen rather than decoded at full size.
        assertEquals(1600 / 5, shown(page(false)).getWidth());
        assertEquals(16, shown(page(true)).getWidth());

        // Moving to the second page, the video, updates the index label only after idling.
        pager.setCurrentItem(1);
        idle();
        assertEquals("2/2", text(R.id.toolbar_preview_index));
        // Unticking on the video page removes only the video and leaves the image; the send label
        // and the size line follow, the latter in the getReadableFileSize01 form of the image's
        // length.
        preview.findViewById(R.id.toolbar_preview_cb).performClick();
        assertEquals(Collections.singletonList(image), AlbumActivity.listSelectedFiles);
        assertEquals("发送（1/30）", text(R.id.btn_send));
        assertEquals(FileUtils.getReadableFileSize01(new File(image).length()), text(R.id.tv_cur_selecteds));
        // toolbar_choose puts the video back, appended after the image, which restores the
        // original order and count.
        preview.findViewById(R.id.toolbar_choose).performClick();
        assertEquals(Arrays.asList(image, video), AlbumActivity.listSelectedFiles);
        assertEquals("发送（2/30）", text(R.id.btn_send));

        preview.findViewById(R.id.btn_send).performClick();
        // Send finishes the preview with RESULT_OK; receiveResult then delivers that to the album,
        // which in turn finishes with ChooseAlbumModule.REQUEST_CODE as its result code and the
        // selected paths under respond.
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        shadowOf(album).receiveResult(previewIntent, Activity.RESULT_OK, null);
        assertEquals(ChooseAlbumModule.REQUEST_CODE, shadowOf(album).getResultCode());
        assertEquals(Arrays.asList(image, video), shadowOf(album).getResultIntent().getStringArrayListExtra("respond"));
    }

    @Test
    public void previewWithNothingSelectedOnlyToasts() throws Exception {
        // With nothing ticked, tapping the preview entry only shows the toast and starts nothing,
        // so no intent is queued.
        AlbumActivity empty = open(options(0)).get();
        empty.findViewById(R.id.toolbar_preview).performClick();
        assertEquals("请选择文件", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(empty).getNextStartedActivityForResult());
    }

    @Test
    public void playButtonPlaysThePagesVideo() throws Exception {
        openPreview();
        ((ViewPager) preview.findViewById(R.id.vp_preview)).setCurrentItem(1);
        idle();
        // Tapping play on the video page starts an activity whose extra_data carries the video
        // path; the player below is built from that intent.
        page(true).findViewById(R.id.iv_video_play).performClick();
        Intent intent = shadowOf(preview).getNextStartedActivity();
        assertEquals(video, intent.getStringExtra("extra_data"));

        VideoPreviewActivity player = Robolectric.buildActivity(VideoPreviewActivity.class, intent).setup().get();
        ShadowVideoView videoView = shadowOf((android.widget.VideoView) player.findViewById(R.id.vv_video));
        assertEquals(video, videoView.getVideoPath());
        // Setting up the player is enough to load that path into the VideoView and start it, with
        // no further tap.
        assertEquals(ShadowVideoView.START, videoView.getCurrentVideoState());
    }
}
