package com.midenix.familylibrary.familyview;

import com.midenix.familylibrary.data.FamilyDataSource;
import com.midenix.familylibrary.data.model.AppListResponse;

import d.j;

/**
 * Binds one view to one data source and registers itself on the view in the constructor.
 */
public class FamilyPresenterImpl implements FamilyContract.FamilyPresenter{

  private FamilyDataSource model;
  private FamilyContract.FamilyView view ;

  private d.h.b_2 subscriptions ;

  public FamilyPresenterImpl(FamilyDataSource model, FamilyContract.FamilyView view) {
    this.model = model;
    this.view = view;
    // The view receives this presenter before the constructor returns.
    this.view.setPresenter(this);
    subscriptions = new d.h.b_2();
  }

  /**
   * Each call starts another load. Earlier loads are not cancelled here.
   */
  @Override
  public void start() {
    loadApps();
  }

  /**
   * Called from the fragment's onDestroy.
   */
  @Override
  public void stop() {
    subscriptions.c();
  }

  // fetches in the background and updates the view on the main thread
  private void loadApps(){
    subscriptions.a(model.fetchAppList().b(d.g.a_2.a())
        .a(new d.c.a_2() {
          @Override
          public void a() {
            // Before fetching, only the spinner shows; the retry hint and list are hidden.
            view.showLoading(true);
            view.showNoNetwork(false);
            view.showList(false);
          }
        })
        .a(d.a.b.a_2.a()).b(new j<AppListResponse>() {
          @Override
          public void x_() {

          }

          // Any failure shows the no-network hint, and tapping it calls start again.
          @Override
          public void a(Throwable e) {
            view.showLoading(false);
            view.showNoNetwork(true);
            view.showList(false);
          }

          // On success, only the list shows, filled with the received apps.
          @Override
          public void a(AppListResponse appListResponse) {
            view.showLoading(false);
            view.showNoNetwork(false);
            view.showList(true);
            view.showAppList(appListResponse.getApps());
          }
        }));

  }

}
