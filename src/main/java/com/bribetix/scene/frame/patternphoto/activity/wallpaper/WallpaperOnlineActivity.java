package com.bribetix.scene.frame.patternphoto.activity.wallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.activity.BlurWallpaperActivity;
import com.bribetix.scene.frame.patternphoto.activity.wallpaper.adapter.LocalWallpaperAdapter;
import com.bribetix.scene.frame.patternphoto.activity.wallpaper.adapter.WallPaperPagerAdapter;
import com.bribetix.scene.frame.patternphoto.util.Constants;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;
import com.bribetix.scene.frame.patternphoto.ztui.LuckyDialog;
import com.bribetix.scene.frame.patternphoto.ztui.WallpaperSetFinishedDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Wallpaper screen: the local wallpapers in a row on top, and the online ones below in one tab per
 * category, the first tab being the default list. A local pick, or a wallpaper set in the preview
 * (request 64), becomes the lock-screen background. The current one shows blurred behind.
 */
public class WallpaperOnlineActivity extends BlurWallpaperActivity implements
		LocalWallpaperAdapter.LocalActionListener, View.OnClickListener {

	private LocalWallpaperAdapter localAdapter;
	private boolean editing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallpaper_online);
		loadBackground(true);

		List<Fragment> fragments = new ArrayList<>();
		fragments.add(WallpaperDefaultFragment.newInstance());
		for (int i = 1; i < Constants.categoryNames.length; i++) {
			fragments.add(WallpaperCategoryFragment.newInstance(Constants.categoryNames[i], false));
		}
		((ViewPager) findViewById(R.id.pager)).setAdapter(new WallPaperPagerAdapter(
				getSupportFragmentManager(), fragments, Constants.categoryNames));

		localAdapter = new LocalWallpaperAdapter(this);
		localAdapter.setListener(this);
		RecyclerView localView = (RecyclerView) findViewById(R.id.rv_local_wallpaper);
		localView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		localView.setAdapter(localAdapter);
		loadLocalWallpapers();

		findViewById(R.id.local_edit).setOnClickListener(this);
		findViewById(R.id.lucky_button).setOnClickListener(this);
	}

	private void loadLocalWallpapers() {
		WallpaperStorage.fillWallpaperList(localAdapter.getPaths(), this);
		localAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.local_edit:
			editing = !editing;
			localAdapter.setDeleteVisible(editing);
			break;
		case R.id.lucky_button:
			new LuckyDialog(this).show();
			break;
		}
	}

	/**
	 * Copies the picked file (the first entry is the bundled asset), or its full-size file where
	 * one exists, over the background and tells the lock screen to reload it and its blurred copy.
	 */
	@Override
	public void onItemClick(int position) {
		if (position < 0) {
			return;
		}
		String path = localAdapter.getPaths().get(position);
		LockerUtils.copyAssetToWallpaper(position == 0 ? path.substring(22) : path);
		LockerUtils.broadcastWallpaperChanged(this);
		LockerUtils.broadcastRebuildBlurWallpaper(this);
		localAdapter.setSelectedPosition(position);
		localAdapter.notifyDataSetChanged();
		new WallpaperSetFinishedDialog(this).show();
	}

	@Override
	public void onDeleteClick(int position, String path) {
		if (new File(path).delete()) {
			localAdapter.removeItem(position);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 64 && resultCode == RESULT_OK) {
			loadLocalWallpapers();
			new WallpaperSetFinishedDialog(this).show();
		}
	}
}
