/*
 * Shows a full-screen pager over the files currently in AlbumActivity.listSelectedFiles and lets
 * the user uncheck or recheck each one before sending. initData snapshots that shared static list
 * into listFiles, builds one page view per file up front, and hands the finished views to
 * AdapterVpPreview. curIndex tracks the visible page. The checkbox, the toolbar label and the
 * video play button all act on listFiles.get(curIndex), while selection changes go straight to the
 * shared list. updataSelectedView then refreshes the total-size label and the send button's count
 * and enabled state from that shared list.
 */
package com.elrovex.choosealbum;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.elrovex.choosealbum.adapter.AdapterVpPreview;
import com.elrovex.choosealbum.base.BaseActivity;
import com.elrovex.choosealbum.model.ParamAlbumEntity;
import com.elrovex.choosealbum.utils.CommonUtils;
import com.elrovex.choosealbum.utils.FileUtils;

import uk.co.senab.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

public class PreviewActivity extends BaseActivity {

    /**
     * Snapshot of the selection taken on entry; pages keep their order and count even after a file
     * is unchecked, so pager positions stay valid indexes into this list.
     */
    private List<String> listFiles ;
    private ViewPager vpPreview;
    private AdapterVpPreview adapter;
    private Button btnSend;
    private TextView toolbarChoose ;
    private CheckBox cbChecked;
    private TextView tvCurSelecteds;
    /**
     * Options from the launching intent; may be null, in which case the send button uses its
     * built-in label and a limit of 30.
     */
    private ParamAlbumEntity mParamEntity;

    private TextView tvCurIndex;

    @Override
    public int initView(Bundle savedInstanceState) {
        return R.layout.activity_preview;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mParamEntity = getIntent().getParcelableExtra("extra_options");
        if(listFiles == null){
            listFiles = new ArrayList<>();
        }
        // addAll copies the paths into this list, so removals from the shared list below do not
        // shrink the pager's list.
        listFiles.addAll(AlbumActivity.listSelectedFiles);
        toolbarChoose = findViewById(R.id.toolbar_choose);
        // The listener reads cbChecked only when clicked, so assigning that field a few lines
        // later is enough.
        toolbarChoose.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // performClick toggles the box and runs its OnClickListener, so tapping the label
                // acts exactly like tapping the box.
                cbChecked.performClick();
            }
        });
        cbChecked = findViewById(R.id.toolbar_preview_cb);
        cbChecked.setChecked(true);
        cbChecked.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // By the time this runs the box has already toggled, so isChecked is the new
                // state; re-checking appends the path at the end of the shared list, so its order
                // can differ from the page order.
                if(cbChecked.isChecked()){
                    AlbumActivity.listSelectedFiles.add(listFiles.get(curIndex));
                }else {
                    AlbumActivity.listSelectedFiles.remove(listFiles.get(curIndex));
                }
                updataSelectedView();
            }
        });

        tvCurSelecteds = findViewById(R.id.tv_cur_selecteds);

        tvCurIndex = findViewById(R.id.toolbar_preview_index);
        // At this point the shared list and listFiles have the same size, so this total matches
        // the one onPageSelected shows later.
        tvCurIndex.setText("1/" + AlbumActivity.listSelectedFiles.size());

        btnSend = findViewById(R.id.btn_send);
        btnSend.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Does nothing when nothing is selected, and the button is disabled then anyway;
                // the result intent carries no extras, and the chosen paths stay in
                // AlbumActivity.listSelectedFiles.
                if(AlbumActivity.listSelectedFiles != null && AlbumActivity.listSelectedFiles.size() > 0){
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        vpPreview = findViewById(R.id.vp_preview);
        List<View> views = new ArrayList<>();

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // One page per selected file, all built before the pager is set up; the loop indexes the
        // shared list, which still equals listFiles here.
        for (int i = 0; i < AlbumActivity.listSelectedFiles.size(); i++) {
            View itemView = layoutInflater.inflate(R.layout.item_preview, null);
            ImageView ivVideoPlay = itemView.findViewById(R.id.iv_video_play);

            PhotoView pvItemPhoto = itemView.findViewById(R.id.pv_item_photo);
            int fileType = CommonUtils.getFileType(AlbumActivity.listSelectedFiles.get(i));
            // Type 2 is handled as video: the page shows a frame from the video plus a play button
            // that opens VideoPreviewActivity.
            if(fileType == 2){
                pvItemPhoto.setImageBitmap(CommonUtils.getBigPicByVideo(this, AlbumActivity.listSelectedFiles.get(i)));
                ivVideoPlay.setVisibility(View.VISIBLE);
                ivVideoPlay.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(PreviewActivity.this,VideoPreviewActivity.class);
                        // The play button can only be tapped on the visible page, so curIndex
                        // names the same file as this page's i.
                        intent.putExtra("extra_data",listFiles.get(curIndex));
                        startActivity(intent);
                    }
                });
            }else {
                // Sampled down to fit the screen, since every page is decoded up front. A null
                // bitmap, when the file cannot be decoded, leaves the page empty.
                Bitmap bm = CommonUtils.getSmallBitmap(AlbumActivity.listSelectedFiles.get(i),
                        getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
                pvItemPhoto.setImageBitmap(bm);
                ivVideoPlay.setVisibility(View.GONE);
            }
            views.add(itemView);
        }

        adapter = new AdapterVpPreview(views); //构造适配器
        vpPreview.setAdapter(adapter);

        vpPreview.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // setChecked does not fire the OnClickListener, so syncing the box to the shared
                // list here adds or removes nothing.
                curIndex = i;
                tvCurIndex.setText((i + 1) + "/" + listFiles.size());
                if(AlbumActivity.listSelectedFiles.contains(listFiles.get(i))){
                    cbChecked.setChecked(true);
                }else {
                    cbChecked.setChecked(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Sets the label and button once up front, since neither the checkbox nor the pager
        // listener has run yet.
        updataSelectedView();
    }

    /**
     * Position of the visible page in listFiles; starts at 0 to match the pager's first page and
     * changes only in onPageSelected.
     */
    private int curIndex = 0;

    //更新当前选中的大小
    private void updataSelectedView(){
        if(AlbumActivity.listSelectedFiles != null){
            tvCurSelecteds.setText(FileUtils.getReadableFileSize01(FileUtils.getTotalFileSize()));
            if(AlbumActivity.listSelectedFiles.size() > 0){
                btnSend.setEnabled(true);
                String btnText = "发送（";
                if(mParamEntity != null && !TextUtils.isEmpty(mParamEntity.getBtnText())){
                    btnText = mParamEntity.getBtnText() + "（";
                }
                int maxNum = 30;
                if(mParamEntity != null && mParamEntity.getMaxNum() > 0){
                    maxNum = mParamEntity.getMaxNum();
                }
                btnSend.setText(btnText + AlbumActivity.listSelectedFiles.size() + "/" + maxNum + "）");
            }else {
                String btnText = "发送（";
                if(mParamEntity != null && !TextUtils.isEmpty(mParamEntity.getBtnText())){
                    btnText = mParamEntity.getBtnText() + "（";
                }
                int maxNum = 30;
                if(mParamEntity != null && mParamEntity.getMaxNum() > 0){
                    maxNum = mParamEntity.getMaxNum();
                }
                btnSend.setText(btnText + AlbumActivity.listSelectedFiles.size() + "/" + maxNum + "）");
                btnSend.setEnabled(false);
            }

        }
    }

    /**
     * Refreshes only the total-size label, leaving the send button's text and enabled state as
     * they are.
     */
    private void updateSelectedSizeView(){
        if(AlbumActivity.listSelectedFiles != null){
            tvCurSelecteds.setText(FileUtils.getReadableFileSize01(FileUtils.getTotalFileSize()));
        }
    }
}
