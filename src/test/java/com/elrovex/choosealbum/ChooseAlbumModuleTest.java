/*
 * Checks the host path in one pass: openAlbum builds an intent aimed at AlbumActivity carrying the
 * options, the screen finishes its scan with the loading dialog closed, and with type 1 both
 * images appear and are picked newest first.
 */
package com.elrovex.choosealbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.elrovex.choosealbum.adapter.AlbumAdapter;
import com.elrovex.choosealbum.model.ParamAlbumEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChooseAlbumModuleTest {

    @Test
    public void hostOpensAlbumAndSeesBothImagesNewestFirst() throws Exception {
        // b.png is newer (2M against 1M), so it should sit at grid position 0.
        String older = AlbumTestSupport.file("DCIM/Camera", "a.jpg", 10, 1_000_000L);
        String newer = AlbumTestSupport.file("DCIM/Camera", "b.png", 10, 2_000_000L);
        ParamAlbumEntity options = AlbumTestSupport.options(1);
        options.setMaxNum(9);

        Intent intent = AlbumTestSupport.hostIntent(options);
        assertEquals(AlbumActivity.class.getName(), intent.getComponent().getClassName());
        // maxNum 9 read back shows the options survived the parcel inside the intent.
        assertEquals(9, ((ParamAlbumEntity) intent.getParcelableExtra("extra_options")).getMaxNum());

        AlbumActivity album = AlbumTestSupport.start(intent).get();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        RecyclerView grid = album.findViewById(R.id.rv_album);
        AlbumAdapter adapter = (AlbumAdapter) grid.getAdapter();
        // Both files are images, so type 1 keeps both.
        assertEquals(2, adapter.getItemCount());
        // Tapping the cells in grid order selects the paths newest first.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_smallimg).performClick();
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_smallimg).performClick();
        assertEquals(Arrays.asList(newer, older), AlbumActivity.listSelectedFiles);
    }
}
