/*
 * Exercises the CommonUtils and FileUtils helpers directly under Robolectric. It covers local
 * broadcast of the selection, directory listing with filters, and file and selection sizes with
 * their text forms. It also covers video duration and frame reads, image down-sampling, file-type
 * codes, unit conversions, and the media-store scan that logs image folders. Files are created
 * through AlbumTestSupport.file, and video metadata and frames reach the helpers through
 * ShadowMediaMetadataRetriever, keyed by path or data source. The size test writes the static
 * AlbumActivity.listSelectedFiles and leaves it null when it ends.
 */
package com.elrovex.choosealbum;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static com.elrovex.choosealbum.AlbumTestSupport.file;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elrovex.choosealbum.filter.LFileNameFilter;
import com.elrovex.choosealbum.model.AFileEntity;
import com.elrovex.choosealbum.model.SizeEntity;
import com.elrovex.choosealbum.utils.CommonUtils;
import com.elrovex.choosealbum.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * JUnit makes a fresh test instance for each test, so each test gets its own activity, used
     * only as a Context by the helpers.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    private static List<String> paths(List<AFileEntity> files) {
        List<String> paths = new ArrayList<>();
        for (AFileEntity file : files) {
            paths.add(file.getPath());
        }
        // Sorted because directory listing order is not specified, which keeps the expected lists
        // independent of it.
        Collections.sort(paths);
        return paths;
    }

    @Test
    public void sendSelectedDataReachesLocalReceivers() {
        List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("receiver_action_data_callback"));
        // LocalBroadcastManager posts delivery rather than calling receivers at once, so the idle
        // step is needed before the receiver has anything.
        CommonUtils.sendSelectedData(new ArrayList<>(Arrays.asList("/a.jpg", "/b.mp4")), activity);
        AlbumTestSupport.idle();
        assertEquals(Arrays.asList("/a.jpg", "/b.mp4"), received.get(0).getStringArrayListExtra("extra_data"));
    }

    @Test
    public void listingFiltersByFileFilterAndBySuffix() throws Exception {
        String jpg = file("List", "a.JPG", 1, 1000L);
        String mp4 = file("List", "b.mp4", 1, 2000L);
        String noSuffix = file("List", "readme", 1, 3000L);
        String dir = new File(jpg).getParent();
        new File(dir, "sub").mkdir();

        // With the mp4 rejected by the filter, getFileList returns the other two files plus the
        // subdirectory.
        List<AFileEntity> listed = FileUtils.getFileList(dir, f -> !f.getName().endsWith(".mp4"), false, 0);
        assertEquals(Arrays.asList(jpg, noSuffix, dir + "/sub"), paths(listed));
        // With File::isFile as the filter, all three regular files pass and sub does not.
        assertEquals(Arrays.asList(jpg, mp4, noSuffix), paths(FileUtils.getFileListByDirPath(dir, File::isFile)));
        // The jpg suffix matches the upper-case a.JPG; readme is dropped here even though the
        // filter itself accepts names without a dot, as its accept calls below show.
        assertEquals(Collections.singletonList(jpg), paths(FileUtils.getOnlyFilesByDir(dir, new LFileNameFilter(new String[]{"jpg"}))));
        // A null suffix list yields only the two files that have an extension, leaving out readme
        // and sub.
        assertEquals(Arrays.asList(jpg, mp4), paths(FileUtils.getFastFileListByDirPath(dir, new LFileNameFilter(null))));
        // accept passes names with no dot and checks the suffix of the rest.
        assertTrue(new LFileNameFilter(new String[]{"jpg"}).accept(null, "readme"));
        assertFalse(new LFileNameFilter(new String[]{"jpg"}).accept(null, "b.mp4"));

        // A file given as the directory, or a directory that does not exist, yields an empty list
        // rather than null or an exception.
        assertTrue(FileUtils.getFileListByDirPath(jpg, null).isEmpty());
        assertTrue(FileUtils.getOnlyFilesByDir(dir + "/missing", new LFileNameFilter(null)).isEmpty());
    }

    @Test
    public void sizesOfFilesSelectionsAndReadableForms() throws Exception {
        String path = file("Size", "a.bin", 1536, 1L);
        String missing = path + ".gone";
        SizeEntity entity = FileUtils.getFileSizeEntity(path);
        // 1536 bytes is 1.5 × 1024, so each text form reads 1.5 KB and the entity agrees with the
        // direct calls.
        assertEquals(Arrays.asList(1536L, "1.5 KB", 1536L, "1.5 KB", 1536L, true),
                Arrays.asList(FileUtils.getFileSize(path), FileUtils.getFileSizeStr(path), entity.getSize(), entity.getSizeStr(),
                        FileUtils.getFileLength(new File(path)), FileUtils.isFile(new File(path))));
        SizeEntity none = FileUtils.getFileSizeEntity(missing);
        // A missing file reads as size 0 and text "0", while getFileLength gives -1 both for it
        // and for a directory.
        assertEquals(Arrays.asList(0L, "0", 0L, "0", -1L, false, -1L),
                Arrays.asList(FileUtils.getFileSize(missing), FileUtils.getFileSizeStr(missing), none.getSize(), none.getSizeStr(),
                        FileUtils.getFileLength(new File(missing)), FileUtils.isFile(new File(missing)),
                        FileUtils.getFileLength(new File(path).getParentFile())));

        // getReadableFileSize drops decimals, rounding 1536 bytes up to 2 KB, and prints whole
        // units such as 5 MB.
        assertEquals(Arrays.asList("0", "1023 B", "2 KB", "5 MB"), Arrays.asList(FileUtils.getReadableFileSize(0),
                FileUtils.getReadableFileSize(1023), FileUtils.getReadableFileSize(1536), FileUtils.getReadableFileSize(5L << 20)));
        // getReadableFileSize01 keeps one decimal and maps a negative size to "0".
        assertEquals(Arrays.asList("0", "512.0 B", "1.5 KB", "3.0 GB"), Arrays.asList(FileUtils.getReadableFileSize01(-1),
                FileUtils.getReadableFileSize01(512), FileUtils.getReadableFileSize01(1536), FileUtils.getReadableFileSize01(3L << 30)));
        // formatFileSize keeps one decimal, uses single-letter units with no space, and turns 0
        // into 0B.
        assertEquals(Arrays.asList("0B", "512.0B", "1.5K", "5.0M", "2.0G"), Arrays.asList(CommonUtils.formatFileSize(0),
                CommonUtils.formatFileSize(512), CommonUtils.formatFileSize(1536), CommonUtils.formatFileSize(5L << 20), CommonUtils.formatFileSize(2L << 30)));

        // The duplicate path counts twice and the missing one adds 0, so the total is 1536 + 0 +
        // 1536 = 3072.
        AlbumActivity.listSelectedFiles = new ArrayList<>(Arrays.asList(path, missing, path));
        assertEquals(3072, FileUtils.getTotalFileSize());
        // Every size read and listing closes the streams it opens.
        int openFiles = new File("/proc/self/fd").list().length;
        // Fifty rounds make five calls each, so a stream left open per call would add about 250
        // descriptors, far beyond the allowed 10.
        for (int i = 0; i < 50; i++) {
            FileUtils.getTotalFileSize();
            FileUtils.getFileSize(path);
            FileUtils.getFileSizeStr(path);
            FileUtils.getFileSizeEntity(path);
            FileUtils.getFileListByDirPath(new File(path).getParent(), null);
        }
        assertTrue(new File("/proc/self/fd").list().length < openFiles + 10);
        // Setting the static list back to null restores shared state and also shows that a null
        // selection totals 0.
        AlbumActivity.listSelectedFiles = null;
        assertEquals(0, FileUtils.getTotalFileSize());

        assertEquals("/a/b", FileUtils.cutLastSegmentOfPath("/a/b/c"));
        // A single-segment path leaves an empty string, not the root slash.
        assertEquals("", FileUtils.cutLastSegmentOfPath("/a"));
    }

    @Test
    public void videoDurationsInSecondsAndMinutes() throws Exception {
        String video = file("Video", "v.mp4", 1, 1L);
        ShadowMediaMetadataRetriever.addMetadata(video, METADATA_KEY_DURATION, "125999");
        // 125999 ms is truncated to 125 whole seconds, which prints as 02:05.
        assertEquals(125, FileUtils.getLocalVideoDuration(video));
        assertEquals("02:05", FileUtils.getLocalVideoDurationByUnit(video));

        String unreadable = file("Video", "x.mp4", 1, 1L);
        // Without registered metadata, both forms fall back to zero.
        assertEquals(0, FileUtils.getLocalVideoDuration(unreadable));
        assertEquals("00:00", FileUtils.getLocalVideoDurationByUnit(unreadable));
    }

    @Test
    public void imagesAreDownSampledAndVideoFramesRead() throws Exception {
        String png = file("Image", "tall.png", 0, 1L);
        ImageIO.write(new BufferedImage(100, 800, BufferedImage.TYPE_INT_RGB), "png", new File(png));
        Bitmap small = CommonUtils.getSmallBitmap(png, 100, 100);
        // The 800-pixel height needs a factor of 8 to fit within 100, and the same factor takes
        // the width from 100 down to 12.
        assertEquals(Arrays.asList(12, 100), Arrays.asList(small.getWidth(), small.getHeight()));
        BitmapFactory.Options fits = new BitmapFactory.Options();
        fits.outWidth = 300;
        fits.outHeight = 400;
        // A 300×400 source already fits within 400×400, so the sample size stays 1.
        assertEquals(1, CommonUtils.getSampleSize(fits, 400, 400));

        String video = file("Image", "v.mp4", 1, 1L);
        Uri uri = Uri.parse(video);
        // The shadow's getFrameAtTime() reads the frame stored at time 1.
        ShadowMediaMetadataRetriever.addFrame(activity, uri, 1, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        // The scaled frame is keyed by time -1 and a 100×100 bound, while the plain frame above
        // sits at time 1.
        ShadowMediaMetadataRetriever.addScaledFrame(DataSource.toDataSource(activity, uri), -1, 100, 100,
                Bitmap.createBitmap(100, 75, Bitmap.Config.ARGB_8888));
        // The 40-wide result shows getBigPicByVideo returns the plain frame, and the 100-wide one
        // shows getPicByVideo returns the scaled one.
        assertEquals(40, CommonUtils.getBigPicByVideo(activity, video).getWidth());
        assertEquals(100, CommonUtils.getPicByVideo(activity, video).getWidth());

        String noFrame = file("Image", "n.mp4", 1, 1L);
        // With nothing registered for the path, both calls return null.
        assertNull(CommonUtils.getBigPicByVideo(activity, noFrame));
        assertNull(CommonUtils.getPicByVideo(activity, noFrame));
    }

    @Test
    public void fileTypesAndSmallHelpers() {
        List<Integer> types = new ArrayList<>();
        for (String name : new String[]{"a.JPG", "b.mp4", "c.pdf", "d.mp3", "e.docx", "f.csv", "g.md", "h.pptx", "i.7z",
                "j.html", "k.java", "l.ai", "m.sketch", "n.cad", "o.psd", "readme", null}) {
            types.add(CommonUtils.getFileType(name));
        }
        // Matching ignores case, psd shares code 1 with jpg, and a name with no extension or a
        // null name gives 0.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 1, 0, 0), types);
        // getFileTypeStr lowercases the text after the last dot, and returns an empty string for
        // no dot, a trailing dot or null.
        assertEquals(Arrays.asList("jpg", "gz", "", "", ""), Arrays.asList(CommonUtils.getFileTypeStr("IMG.JPG"),
                CommonUtils.getFileTypeStr("a.tar.gz"), CommonUtils.getFileTypeStr("readme"), CommonUtils.getFileTypeStr("name."),
                CommonUtils.getFileTypeStr(null)));

        RuntimeEnvironment.setQualifiers("xhdpi");
        // xhdpi means density 2, so 10 dp becomes 20 px; 21 px is 10.5 dp, which rounds up to 11.
        assertEquals(20, CommonUtils.dip2px(activity, 10f));
        assertEquals(11, CommonUtils.px2dip(activity, 21f));
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, CommonUtils.getScreenWidth(activity));
        assertTrue(CommonUtils.getScreenWidth(activity) > 0);
        // GregorianCalendar months are zero-based, so 11 is the twelfth month; the output pads
        // each field to two digits in year-month-day hour:minute:second form.
        assertEquals("2026-12-15 08:05:03", CommonUtils.dateToStrLong(new GregorianCalendar(2026, 11, 15, 8, 5, 3).getTime()));
    }

    @Test
    public void getAllPhotoInfoLogsTheFolderOfEachImageRow() throws Exception {
        // Seeds the media store with two image paths in different folders and an empty second
        // list.
        AlbumTestSupport.setUpMediaStore(Arrays.asList("/sdcard/Trip/a.jpg", "/sdcard/DCIM/b.png"), Collections.emptyList());
        // The folder lines are not checked right away; the check below polls the log until both
        // appear.
        CommonUtils.getAllPhotoInfo(activity);
        List<String> folders = new ArrayList<>();
        AlbumTestSupport.waitFor(() -> {
            // Cleared on each poll because the predicate may run several times and would otherwise
            // collect duplicates.
            folders.clear();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CommonUtils")) {
                if (item.msg.startsWith("相册目录")) {
                    folders.add(item.msg);
                }
            }
            return folders.size() == 2;
        });
        // Each logged line is the prefix followed by the image's parent folder, in row order.
        assertEquals(Arrays.asList("相册目录/sdcard/Trip", "相册目录/sdcard/DCIM"), folders);
    }
}
