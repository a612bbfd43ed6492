/*
 * Shows the app list under a presenter's control. Once its view exists, it binds the no-network
 * text, the progress spinner and the RecyclerView, then calls presenter.start to load. The
 * presenter switches states through the show methods and passes results on to FamilyAdapter, and
 * destroying the fragment calls presenter.stop. setPresenter must be called before the view is
 * created, because initViews and the retry click both use the presenter.
 */
package com.midenix.familylibrary.familyview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.midenix.familylibrary.R;
import com.midenix.familylibrary.data.model.AppInfo;
import com.midenix.familylibrary.familyview.adapter.FamilyAdapter;

import java.util.List;

public class FamilyFragment extends Fragment implements FamilyContract.FamilyView, FamilyAdapter.OnItemClickListener{

  private FamilyContract.FamilyPresenter presenter;

  TextView noNetworkView ;
  CircularProgressView loadingView ;
  RecyclerView recyclerView ;

  private FamilyAdapter adapter ;

  public static FamilyFragment newInstance() {
    return new FamilyFragment();
  }

  protected int getLayoutId() {
    return R.layout.family_fragment;
  }

  protected void initViews(View v){
    noNetworkView = v.findViewById(R.id.family_no_network_tv);
    // tapping the no-network hint retries loading
    noNetworkView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        presenter.start();
      }
    });

    loadingView = v.findViewById(R.id.family_loading_center_pgb);

    recyclerView = v.findViewById(R.id.family_container_recyvew);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);
    // The adapter always has a title row at position 0, so the list shows a header even before any
    // apps arrive.
    adapter = new FamilyAdapter(getContext());
    recyclerView.setAdapter(adapter);
    adapter.setOnItemClickListener(this);

    // Loading starts each time the view is created, so a fragment whose view is rebuilt fetches
    // the list again.
    presenter.start();
  }

  @Override
  public void setPresenter(FamilyContract.FamilyPresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // A layout id of 0 falls back to Fragment's default, which creates no view, so onViewCreated
    // and initViews do not run.
    return getLayoutId() != 0 ? inflater.inflate(getLayoutId(), null) : super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initViews(view);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Stopping clears the presenter's subscriptions, so a pending request delivers nothing after
    // the fragment is destroyed.
    presenter.stop();
  }

  @Override
  public void showNoNetwork(boolean show) {
    noNetworkView.setVisibility(show ? View.VISIBLE : View.GONE);
  }

  @Override
  public void showLoading(boolean show) {
    loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
  }

  @Override
  public void showList(boolean show) {
    recyclerView.setVisibility(show ? View.VISIBLE : View.GONE);
  }

  @Override
  public void showAppList(List<AppInfo> appModels) {
    // The adapter keeps this same list reference and redraws every row.
    adapter.setApps(appModels);
  }

  /**
   * The adapter calls this before it launches or opens the app, and the cast requires the host
   * activity to be a FamilyActivity.
   */
  @Override
  public void onItemClick(String appId) {
    ((FamilyActivity)getActivity()).showError(appId);
  }
}
