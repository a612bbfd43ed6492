/*
 * Shows the default category as a paged three-column grid with pull-to-refresh, fed by
 * WallpaperLoader.loadVipPage, with callbacks coming back into this fragment. The loading flag
 * lets one request run at a time, and every callback ends in finishLoading, which clears the flag
 * and both spinners. Items and page are kept in the arguments bundle when the view is destroyed
 * and restored when it is rebuilt, and onStart only fetches while the adapter is empty. Tapping a
 * grid item opens no preview: it launches a fixed external package, or shows a recommend dialog
 * when that package is missing.
 */
package com.bribetix.scene.frame.patternphoto.activity.wallpaper;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bribetix.scene.frame.patternphoto.LockerApplication;
import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.activity.wallpaper.adapter.WallpaperAdapter;
import com.bribetix.scene.frame.patternphoto.activity.wallpaper.loader.WallpaperLoader;
import com.bribetix.scene.frame.patternphoto.util.CommonUtils;
import com.bribetix.scene.frame.patternphoto.util.Constants;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;
import com.bribetix.scene.frame.patternphoto.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class WallpaperDefaultFragment extends Fragment implements
		View.OnClickListener, WallpaperAdapter.WallpaperAdapterListener,
		WallpaperLoader.WallpaperLoadListener {

	private WallpaperOnlineActivity activity;
	private WallpaperLoader presenter;
	private View loadingView;
	private View errorView;
	private SwipeRefreshLayout refreshLayout;
	private RecyclerView recyclerView;
	private WallpaperAdapter adapter;
	private GridLayoutManager layoutManager;
	/**
	 * Next page to request, starting at 1; raised after each successful load and reset to 1 on
	 * refresh.
	 */
	private int page = 1;
	/**
	 * Guards loadPage against overlapping requests until finishLoading clears it.
	 */
	private boolean loading = false;
	String category = Constants.categoryNames[0];

	public static WallpaperDefaultFragment newInstance() {
		WallpaperDefaultFragment fragment = new WallpaperDefaultFragment();
		Bundle args = new Bundle();
		// Always uses the first category name, so every instance loads the same category.
		args.putString("EXTRA_CATEGORY", Constants.categoryNames[0]);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			category = args.getString("EXTRA_CATEGORY");
		}
		// Host must be a WallpaperOnlineActivity or this cast throws; the loader exists before any
		// view is built.
		activity = ((WallpaperOnlineActivity) getActivity());
		presenter = new WallpaperLoader(activity, category);
		presenter.setListener(this);
	}

	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_wallpaper_online, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		refreshLayout = ((SwipeRefreshLayout) view
				.findViewById(R.id.srl_refresh));
		refreshLayout.setColorSchemeResources(R.color.title_bg);
		refreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Refreshing while a request runs only stops the spinner; the pending
						// results still get appended.
						if (loading) {
							refreshLayout.setRefreshing(false);
						} else {
							// Back to page 1, then the items are cleared and outstanding requests
							// released before the first page is fetched again.
							page = 1;

							if ((adapter != null) && (presenter != null)) {
								adapter.setFooterHidden(false);
								adapter.clearItems();
								presenter.releaseRequests();
								loadPage();
							}
						}
					}
				});

		recyclerView = ((RecyclerView) view.findViewById(R.id.rv_online_wallpaper));
		recyclerView.clearOnScrollListeners();
		recyclerView.setHasFixedSize(true);
		errorView = view.findViewById(R.id.network_error);
		loadingView = view.findViewById(R.id.center_loading);

		// This adapter is given the activity itself as its context.
		adapter = new WallpaperAdapter(activity, this, this);
		adapter.setFooterLayoutRes(R.layout.layout_more_holder);
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(adapter);
		this.layoutManager = new GridLayoutManager(
				view.getContext(), 3);
		// View type 1 takes one of the three columns, and view type 2 spans the full row.
		this.layoutManager
				.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
					@Override
					public int getSpanSize(int position) {
						int spanSize;
						switch (adapter.getItemViewType(position)) {
						case 1:
							spanSize = 1;
							break;
						case 2:
							spanSize = layoutManager.getSpanCount();
							break;
						default:
							spanSize = -1;
							break;
						}
						return spanSize;
					}
				});
		recyclerView.setLayoutManager(this.layoutManager);
		// Touches are consumed while refreshing, so the grid can't be scrolled or tapped
		// mid-reload.
		recyclerView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return refreshLayout.isRefreshing();
			}
		});
		errorView.setOnClickListener(this);
		loadingView.setOnClickListener(this);

		Bundle args = getArguments();
		if (args != null) {
			ArrayList wallpaperList = args
					.getParcelableArrayList("STATE_WALLPAPER_LIST");
			int wallpaperPage = args.getInt("STATE_WALLPAPER_PAGE");
			// Items are re-added first, which raises page, and page is then overwritten with the
			// saved value, e.g. saved 3 ends as 3.
			if (wallpaperList != null) {
				onWallpapersLoaded(wallpaperList);
				page = wallpaperPage;
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// A view rebuilt with restored items skips this load.
		if (adapter.getDataCount() <= 0) {
			showLoading();
			loadPage();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		com.bumptech.glide.Glide.get(getActivity()).clearMemory();
		saveState();
	}

	/**
	 * Stores into the arguments bundle, which outlives the view, using the keys that onViewCreated
	 * reads back.
	 */
	private void saveState() {
		Bundle args = getArguments();
		if (adapter.getItems() != null) {
			args.putParcelableArrayList("STATE_WALLPAPER_LIST",
					(ArrayList) adapter.getItems());
			args.putInt("STATE_WALLPAPER_PAGE", page);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (presenter != null) {
			presenter.cancel();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.network_error:
			loadPage();
			// Retries, then shows the spinner when the network is available or keeps the error
			// view when it is not.
			showLoadingOrError();
			break;
		}
	}

	private void showLoading() {
		if (!loadingView.isShown()) {
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	private void showLoadingOrError() {
		if (CommonUtils.isNetworkAvailable(activity)) {
			loadingView.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.GONE);
		} else {
			loadingView.setVisibility(View.GONE);
			errorView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void openPreview(int position) {
		// The tapped position is ignored; the outcome depends only on whether the fixed package is
		// installed, with recommend dialog type 2 as the fallback.
		if (!LockerUtils.isPackageInstalled(
				LockerApplication.getInstance(), "com.ztapps.bribetix")) {
			CommonUtils.showRecommendDialog(activity, 2);
		} else {
			LockerUtils.launchPackage(activity, "com.ztapps.bribetix");
		}
	}

	@Override
	public void requestPage() {
		loadPage();
	}

	protected void loadPage() {
		if (!loading) {
			loading = true;
			if (presenter != null) {
				// Unlike the category fragment, pages come from loadVipPage.
				presenter.loadVipPage(page);
			}
		}
	}

	@Override
	public void onWallpapersLoaded(List<WallPaper> wallpaperList) {
		adapter.setFooterState(0);
		adapter.addItems(wallpaperList);
		this.page += 1;
		finishLoading();
	}

	@Override
	public void onLoadFailed() {
		// An empty grid is judged by getDataCount here, with the error view replacing the grid and
		// a toast otherwise.
		if (adapter.getDataCount() <= 0) {
			errorView.setVisibility(View.VISIBLE);
		} else {
			ToastUtils.showToast(activity,
					R.string.wallpaper_load_error);
		}
		adapter.setFooterState(2);
		finishLoading();
	}

	@Override
	public void onWallpaperListCleared() {
		if (adapter.getDataCount() <= 0) {
			errorView.setVisibility(View.VISIBLE);
		} else {
			ToastUtils.showToast(activity,
					R.string.wallpaper_load_nomore);
		}
		// The footer is hidden and set to state 1 here, whereas a failure leaves it visible in
		// state 2.
		adapter.setFooterHidden(true);
		adapter.setFooterState(1);
		finishLoading();
	}

	/**
	 * Ends every callback path; resetting loading is what re-enables loadPage.
	 */
	private void finishLoading() {
		if (loadingView.isShown()) {
			loadingView.setVisibility(View.GONE);
		}
		if (refreshLayout.isRefreshing()) {
			refreshLayout.setRefreshing(false);
		}
		loading = false;
	}
}
