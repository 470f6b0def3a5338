/*
 * Stateless static helpers used around the album picker: readable size strings, extension-based
 * file classification, memory-bounded image decoding, video thumbnails, dp/px conversion, date and
 * screen queries, a background MediaStore scan, and a local broadcast of the chosen paths. The
 * methods share no state beyond the log tag. getSmallBitmap relies on getSampleSize, and
 * getFileTypeStr is the extension rule that the filename filter and the FileUtils listing use to
 * tell extensionless names apart. The bitmap, video and scan helpers log their elapsed time at
 * error level.
 */
package com.elrovex.choosealbum.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommonUtils {

    private static final String TAG = "CommonUtils";

    /**
     * 发送广播数据
     * @param list
     */
    public static void sendSelectedData(List<String> list, Activity activity){
        // Sends the paths as a string-list extra under a fixed action; only receivers registered
        // for that action with the same LocalBroadcastManager in this process get it. The list
        // must really be an ArrayList, because it is cast before being attached.
        Intent intent = new Intent("receiver_action_data_callback");
        intent.putStringArrayListExtra("extra_data", (ArrayList<String>) list);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * 转换文件大小
     *
     * @param fileS
     * @return
     */
    public static String formatFileSize(long fileS) {// 转换文件大小
        // Picks the largest unit below the size in steps of 1024 and formats with one decimal:
        // 1536 gives "1.5K" and 512 gives "512.0B". For 0 the optional leading digit is dropped
        // and the pattern yields ".0B", which the check below turns into "0B".
        DecimalFormat df = new DecimalFormat("#.0");
        String fileSizeString = "";
        String wrongSize = "0B";
        // The thresholds are 1024, 1024² and 1024³ bytes, so everything from 1024³ up is shown in
        // G.
        if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "K";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "M";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "G";
        }
        if (fileSizeString.equals(".0B") || fileSizeString.equals(".0K")
                || fileSizeString.equals(".0M") || fileSizeString.equals(".0G")) {
            fileSizeString = wrongSize;
        }
        return fileSizeString;

    }

    /**
     * Maps the text after the last dot, lowercased, to a numeric category: 1 image, 2 video, 3
     * pdf, 4 audio, 5 word, 6 spreadsheet, 7 text, 8 slides, 9 archive, 10 html, 11 code, 12 ai,
     * 13 design, 14 cad. Anything else, including null or a name with no dot, gives 0. Branches
     * are tested in order and the first hit wins, so an extension listed in two groups takes the
     * earlier code. For example "Clip.MP4" gives 2, and "a.tar.gz" looks only at "gz" and gives 0.
     */
    public static int getFileType(String fileName){
        String end = "";
        int type = 1;
        int fin = -1;
        if(fileName != null){
            fin = fileName.lastIndexOf(".");
        }
        // With no dot, end stays empty and falls through to type 0.
        if(fin != -1){
            end = fileName.substring(fin + 1, fileName.length()).toLowerCase();
        }

        if(end.equals("jpg") || end.equals("png") || end.equals("jpeg") || end.equals("bmp")
                || end.equals("tif") || end.equals("gif") || end.equals("pcx") || end.equals("tga")
                || end.equals("exif") || end.equals("fpx") || end.equals("svg") || end.equals("psd")
                || end.equals("heic")){
            //jpg、png、jpeg、bmp等格式图片文件
            type = 1;
        }else if(end.equals("mp4") || end.equals("rm") || end.equals("rmvb") || end.equals("mpeg")
                || end.equals("mov") || end.equals("mtv") || end.equals("wmv") || end.equals("avi")
                || end.equals("3gp") || end.equals("amv") || end.equals("dmv") || end.equals("flv")
                || end.equals("mkv") || end.equals("mpg") || end.equals("mk") || end.equals("m4v")){
            //mp4、mov、mkv等视频格式高清视频文件
            type = 2;
        }else if(end.equals("pdf")){
            //pdf格式文档文件
            type = 3;
        }else if(end.equals("mp3") || end.equals("wav") || end.equals("ogg") || end.equals("aac")){
            //mp3、wav、ogg、aac音频文件
            type = 4;
        }else if(end.equals("docx") || end.equals("doc") || end.equals("docm")){
            //doc(x)格式文档文件
            type = 5;
        }else if(end.equals("xls") || end.equals("xlsx") || end.equals("xlsm") || end.equals("csv")){
            //excel文件
            type = 6;
        }else if(end.equals("txt") || end.equals("md")){
            //txt文件
            type = 7;
        }else if(end.equals("ppt") || end.equals("pptx") || end.equals("pptm")){
            //ppt文件
            type = 8;
        }else if(end.equals("zip") || end.equals("rar") || end.equals("7z") || end.equals("tar")
                || end.equals("iso")){
            //zip、rar等压缩文件
            type = 9;
        }else if(end.equals("html") || end.equals("htm")){
            //html文件
            type = 10;
        }else if(end.equals("php") || end.equals("js") || end.equals("css") || end.equals("py")
                || end.equals("go") || end.equals("vue") || end.equals("java") || end.equals("ini")
                || end.equals("config") || end.equals("cpp") || end.equals("c") || end.equals("ts")
                || end.equals("h") || end.equals("cs") || end.equals("sql") || end.equals("scss")
                || end.equals("xml") || end.equals("html") || end.equals("htm")){
            //代码文件
            type = 11;
        }else if(end.equals("ai")){
            //ai文件
            type = 12;
        }else if(end.equals("psd") || end.equals("xcf") || end.equals("sketch") || end.equals("xd")
                || end.equals("cdr")){
            //设计文件
            type = 13;
        }else if(end.equals("cad")){
            //cad图纸
            type = 14;
        }else{
            //文件夹等其他格式
            type = 0;
        }
        return type;
    }

    /**
     * 根据文件后缀名获得对应的文件类型
     *
     * @param fileName
     * @return
     */
    public static String getFileTypeStr(String fileName) {
        // Returns the lowercased text after the last dot, or "" for null, for a name with no dot,
        // or for a trailing dot. For example "IMG_1.JPG" gives "jpg", and ".nomedia" gives
        // "nomedia".
        String end = "";
        String fin = "";
        if(fileName != null){
            fin = fileName.lastIndexOf(".") != -1 ? fileName : "";
        }
        if (!fin.isEmpty()) {
            end = fin.substring(fin.lastIndexOf(".") + 1, fin.length()).toLowerCase();
        }
        return end;
    }

    // 从文件中加载压缩后的图片
    public static Bitmap getSmallBitmap(String pathName, int reqWidth, int reqHeight) {

        // Decodes in two passes. The first only reads the dimensions into options; the second
        // decodes with the derived inSampleSize, so large photos load at a fraction of their full
        // size. Returns null when the file cannot be decoded.
        long startTime = System.currentTimeMillis();

        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call allocates no pixels and only fills outWidth and
        // outHeight.
        BitmapFactory.decodeFile(pathName, options);
        // 调用上面定义的方法计算inSampleSize值
        options.inSampleSize = getSampleSize(options, reqWidth, reqHeight);
        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;
        // RGB_565 uses 2 bytes per pixel instead of 4, at the cost of the alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = true;
        options.inScaled = true;

        Bitmap srcBmp = BitmapFactory.decodeFile(pathName, options);
        long endTime = System.currentTimeMillis();
        Log.e(TAG, "getSmallBitmap 时耗:" + (endTime - startTime));
        return srcBmp;
    }

    /**
     * 计算图片的压缩率（inSampleSize）
     *
     * @param options   参数
     * @param reqWidth  目标的宽度
     * @param reqHeight 目标的高度
     * @return
     */
    public static int getSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 图片的实际宽高
        int height = options.outHeight;
        // Returns 1 when the image fits both targets; else the larger ratio, so the result fits
        // both. Example: 4000×3000 with a 400×400 target → max(3000/400, 4000/400) = 10.
        int width = options.outWidth;
        // 初始化压缩率
        int inSampleSize = 1;
        // 开始压缩
        if (width > reqWidth || height > reqHeight) {
            // reqWidth and reqHeight must be non-zero here, or the integer division throws. One
            // ratio can be 0 when only one side exceeds its target, but max keeps the result at
            // least 1: 500×300 against 400×400 gives max(0, 1) = 1.
            int heightRatio = height / reqHeight;
            inSampleSize = Math.max(heightRatio, width / reqWidth);
        }
        return inSampleSize;
    }

    /**
     * 将当前日期转换成 指定格式字符串
     */
    public static String dateToStrLong(Date dateInput) {
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe. The
        // output uses the default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(dateInput);
    }

    /**
     * 根据手机分辨率从 dp 转成 px
     *
     * @param context
     * @param dpValue
     * @return
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for positive values: 10dp at density
        // 2.75 gives 27.5 + 0.5, so 28px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机分辨率从 px 转成 dp
     *
     * @param context
     * @param pxValue
     * @return
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in the other direction: 28px at density 2.75 gives 10.18 + 0.5, cast to
        // 10dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 转换为 Bitmap，Uri 的格式是：content://xxx
     *
     * @param context
     * @param videoPath
     * @return
     */
    public static Bitmap getPicByVideo(Context context, String videoPath) {
        // Builds a small thumbnail from a representative frame of the video that the path or
        // content URI points to; any failure while reading yields null. The retriever is released
        // in finally whatever happens.
        long startTime = System.currentTimeMillis();
        Bitmap bitmap = null;
        Uri videoUri;
        if ((videoUri = Uri.parse(videoPath)) != null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                //初始化MediaMetadataRetriever对象
                retriever.setDataSource(context, videoUri);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    // On API 27 and later the nearest sync frame is decoded already scaled to fit
                    // within 100×100, so no full-size frame is built first.
                    bitmap = retriever.getScaledFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, 100, 100);
                } else {
                    // Older versions take the retriever's frame for the parsed Uri, so content URIs
                    // work too, and crop it to the 96×96 micro thumbnail.
                    bitmap = ThumbnailUtils.extractThumbnail(retriever.getFrameAtTime(-1), 96, 96);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // release has its own try, so a failure there is only logged and the bitmap is
                    // still returned.
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Log.e(TAG, "getPicByVideo 时耗" + (System.currentTimeMillis() - startTime));
        return bitmap;
    }

    /**
     * 转换为 Bitmap，Uri 的格式是：content://xxx
     *
     * @param context
     * @param videoPath
     * @return
     */
    public static Bitmap getBigPicByVideo(Context context, String videoPath) {
        // Like getPicByVideo, but returns the frame at full video resolution, which can take far
        // more memory; returns null on any failure.
        long startTime = System.currentTimeMillis();
        Bitmap bitmap = null;
        Uri videoUri;
        if ((videoUri = Uri.parse(videoPath)) != null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                //初始化MediaMetadataRetriever对象
                retriever.setDataSource(context, videoUri);
                // The no-argument call lets the retriever choose a representative frame position.
                bitmap = retriever.getFrameAtTime();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Log.e(TAG, "getPicByVideo 时耗" + (System.currentTimeMillis() - startTime));
        return bitmap;
    }

    /**
     * 获取屏幕宽度
     *
     * @param context
     * @return
     */
    public static int getScreenWidth(Context context) {
        // 获取窗口管理器
        WindowManager wManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // Returns the display width in pixels, or 0 when no window manager is available; the full
        // metrics are logged at debug level.
        int width = 0;
        // 获取屏幕信息
        if (wManager != null) {
            DisplayMetrics outMetrics = new DisplayMetrics();
            wManager.getDefaultDisplay().getMetrics(outMetrics);
            width = outMetrics.widthPixels;
            Log.d("display", "widthPixels = " + outMetrics.widthPixels
                    + ",heightPixels = " + outMetrics.heightPixels
                    + "\n,densityDpi = " + outMetrics.densityDpi
                    + "\n,density = " + outMetrics.density
                    + ",scaledDensity = " + outMetrics.scaledDensity);
        }

        return width;
    }

    /**
     * 获取所有图片的不同相册
     */
    public static void getAllPhotoInfo(Activity activity) {
        // Starts a background thread and returns at once. The thread queries external images whose
        // MIME type is JPEG or PNG, newest modification first, and logs each row's parent folder.
        // Nothing is handed back to the caller, and the thread holds the activity until the query
        // finishes.
        new Thread(new Runnable() {

            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                String[] projects = {MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.SIZE,
                        MediaStore.Images.Media.DISPLAY_NAME};
                String selection = MediaStore.Images.Media.MIME_TYPE + "=? or "
                        + MediaStore.Images.Media.MIME_TYPE + "=?";
                // The two placeholders in selection bind, in order, to these MIME types.
                String[] selectionArgs = new String[]{"image/jpeg", "image/png"};
                Cursor cursor = activity.getContentResolver().query(uri, projects, selection, selectionArgs, MediaStore.Images.Media.DATE_MODIFIED + " desc");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        // The size column is in bytes; integer division by 1024 gives whole
                        // kilobytes, so 5000 becomes 4.
                        int size = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.SIZE)) / 1024;
                        String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));

                        File file = new File(path);
                        File file2 = file.getParentFile();
                        String path2 = file2.getAbsolutePath();

                        Log.e(TAG, "相册目录" + path2);
                    }
                    cursor.close();
                }
                long endTime = System.currentTimeMillis();
                Log.e(TAG, "查询图片相册时间耗费：" + (endTime - startTime));
            }
        }).start();
    }
}
