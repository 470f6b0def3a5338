/*
 * Binds album files to grid cells for a RecyclerView. Each bind sets the cell height from the
 * screen width, checks the cell's box when the file's path is in the shared
 * AlbumActivity.listSelectedFiles, and forwards checkbox and image taps to OnItemClickListener
 * with the cell's position. Images and videos get Glide thumbnails; video cells also show duration
 * and/or file size, chosen by videoInfo, with some of that work posted from background threads.
 * The path stored as the item view's tag lets those late results skip a cell that has since been
 * rebound to another file.
 */
package com.elrovex.choosealbum.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elrovex.choosealbum.AlbumActivity;
import com.elrovex.choosealbum.R;
import com.elrovex.choosealbum.model.AFileEntity;
import com.elrovex.choosealbum.utils.CommonUtils;
import com.elrovex.choosealbum.utils.FileUtils;

import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

    private String TAG = "AlbumAdapter";

    private Context mContext;
    private List<AFileEntity> mListData;
    private Activity activity;
    /**
     * Names which video details to show; isHasVideoInfo matches its entries against "duration" and
     * "size".
     */
    private String[] videoInfo;

    public AlbumAdapter(Context context, Activity activity, List<AFileEntity> listData,String[] videoInfo){
        this.mContext = context;
        this.activity = activity;
        this.mListData = listData;
        this.videoInfo = videoInfo;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.adapter_item_album, parent, false);
        return new AlbumViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        if(mListData != null){
            //设置布局高度（屏幕宽度的三分之一减去间距）
            int w = CommonUtils.getScreenWidth(mContext) / 3 - CommonUtils.dip2px(mContext,2) * 4;
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            layoutParams.height = w;
            holder.itemView.setLayoutParams(layoutParams);

            final AFileEntity file = mListData.get(position);
            // Marks which file the row shows now; a late background result for a file the row
            // no longer shows is dropped.
            holder.itemView.setTag(file.getPath());

            //判断当前上面的数据是否之前已经有选中
            boolean isChecked = false;
            // A path equal to any selected entry checks the box; with a null shared list every box
            // starts unchecked.
            if(AlbumActivity.listSelectedFiles != null){
                for (int i = 0; i < AlbumActivity.listSelectedFiles.size(); i++) {
                    String path = AlbumActivity.listSelectedFiles.get(i);
                    if(file.getPath().equals(path)){
                        isChecked = true;
                        break;
                    }
                }
            }

            // Set on every bind, because a recycled holder still shows the check state of the file
            // it held before.
            holder.cbCheck.setChecked(isChecked);

            // The box has already toggled itself when this runs, so only the listener needs to be
            // told.
            holder.cbCheck.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if(onItemClickListener != null){
                        onItemClickListener.click(position);
                    }
                }
            });

            // The image tap flips the box by hand first, so both routes leave the box toggled
            // before click is called; with no listener set, tapping the image changes nothing.
            holder.ivImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemClickListener != null){
                        holder.cbCheck.setChecked(!holder.cbCheck.isChecked());
                        onItemClickListener.click(position);
                    }
                }
            });

            // 1 gets an image thumbnail, 2 a video thumbnail with info text, and any other value a
            // default icon with no load.
            int fileType = CommonUtils.getFileType(file.getPath());


            switch (fileType){
                case 1:
                    //清除复用视图的旧图片
                    holder.ivImg.setImageBitmap(null);
                    // The icon background shows behind while Glide loads, and the same icon serves
                    // as the error image.
                    holder.ivImg.setBackgroundResource(R.mipmap.file_image);
                    holder.spanVideoInfo.setVisibility(View.GONE);
                    Glide.with(mContext).load(file.getPath()).error(R.mipmap.file_image).into(holder.ivImg);
                    break;
                case 2:
                    //清除复用视图的旧图片
                    holder.ivImg.setImageBitmap(null);
                    holder.ivImg.setBackgroundResource(R.mipmap.file_video);
                    Glide.with(mContext).load(file.getPath()).error(R.mipmap.file_video).into(holder.ivImg);
                    holder.spanVideoInfo.setVisibility(View.VISIBLE);

                    // A single entry shows one value in tvVideoSize and hides tvVideoLeft, with
                    // duration taking precedence over size; a null or empty array, or two or more
                    // entries, falls to the branch that shows both.
                    if(videoInfo != null && videoInfo.length == 1){ //说明只显示二中其一
                        holder.tvVideoLeft.setVisibility(View.GONE);

                        if(isHasVideoInfo("duration")){
                            // The duration here is read on the calling thread, unlike in the
                            // branch that shows both values.
                            String duration = FileUtils.getLocalVideoDurationByUnit(file.getPath());
                            holder.tvVideoSize.setText(duration);
                        }else if(isHasVideoInfo("size")){
                            new Thread(new Runnable(){
                                @Override
                                public void run() {
                                    ((Activity) mContext).runOnUiThread(new Runnable(){
                                        @Override
                                        public void run() {
                                            // getFileSizeStr runs inside the posted runnable, so
                                            // on the UI thread; the extra thread only does the
                                            // posting.
                                            String size = FileUtils.getFileSizeStr(file.getPath());
                                            // Skips the result if the holder was rebound to
                                            // another file before the runnable ran.
                                            if (file.getPath().equals(holder.itemView.getTag())) {
                                                holder.tvVideoSize.setText(size);
                                            }
                                        }
                                    });
                                }
                            }).start();
                        }
                    }else { //两者均显示
                        // Here tvVideoSize takes the size and tvVideoLeft the duration; the
                        // contents of videoInfo are not checked.
                        holder.tvVideoLeft.setVisibility(View.VISIBLE);
                        new Thread(new Runnable(){
                            @Override
                            public void run() {
                                ((Activity) mContext).runOnUiThread(new Runnable(){
                                    @Override
                                    public void run() {
                                        String size = FileUtils.getFileSizeStr(file.getPath());
                                        if (file.getPath().equals(holder.itemView.getTag())) {
                                            holder.tvVideoSize.setText(size);
                                        }
                                    }
                                });
                            }
                        }).start();

                        new Thread(new Runnable(){
                            @Override
                            public void run() {
                                // The duration is read on the worker thread, and only the setText
                                // is posted to the UI thread.
                                String dur = FileUtils.getLocalVideoDurationByUnit(file.getPath());
                                ((Activity) mContext).runOnUiThread(new Runnable(){
                                    @Override
                                    public void run() {
                                        if (file.getPath().equals(holder.itemView.getTag())) {
                                            holder.tvVideoLeft.setText(dur);
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                    break;
                default:
                    // Clears any picture left from the cell's previous file and shows the default
                    // icon instead.
                    holder.spanVideoInfo.setVisibility(View.GONE);
                    holder.ivImg.setImageBitmap(null);
                    holder.ivImg.setBackgroundResource(R.mipmap.file_default);
                    break;
            }

        }
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty grid.
        return mListData != null ? mListData.size() : 0;
    }

    /**
     * Only swaps the reference; the grid redraws after a notify call such as updateAllSelelcted.
     */
    public void setmListData(List<AFileEntity> mListData) {
        this.mListData = mListData;
    }

    /**
     * Rebinds every cell, so each check box re-reads the shared selected list.
     */
    public void updateAllSelelcted(){
        notifyDataSetChanged();
    }

    /**
     * Caches the cell's child views once per inflated item, so binds skip findViewById.
     */
    class AlbumViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivImg;
        private RelativeLayout spanVideoInfo;
        private TextView tvVideoSize;
        private CheckBox cbCheck;
        private TextView tvVideoLeft;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            ivImg = itemView.findViewById(R.id.iv_smallimg);
            spanVideoInfo = itemView.findViewById(R.id.span_video_info);
            tvVideoSize = itemView.findViewById(R.id.tv_video_size);
            cbCheck = itemView.findViewById(R.id.cb_check);
            tvVideoLeft = itemView.findViewById(R.id.tv_video_left);
        }
    }

    /**
     * Null until setOnItemClickListener is called; until then taps reach no listener, though the
     * checkbox still toggles itself.
     */
    public OnItemClickListener onItemClickListener;

    public interface OnItemClickListener{
        void click(int index);
    }

    public interface OnCancelChoosedListener{
        void cancelChoosed(CheckBox cb);
    }

    /**
     * Exact, case-sensitive match of info against videoInfo; returns false for a null or empty
     * array.
     */
    private boolean isHasVideoInfo(String info){
        boolean isHas = false;

        if(videoInfo != null && videoInfo.length > 0){
            for (int i = 0; i < videoInfo.length; i++) {
                if(videoInfo[i].equals(info)){
                    isHas = true;
                    break;
                }
            }
        }

        return isHas;
    }
}
