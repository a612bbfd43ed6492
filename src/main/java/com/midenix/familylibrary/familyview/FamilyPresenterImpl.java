/*
 * Drives the list screen from FamilyDataSource. The constructor registers the presenter on the
 * view, start subscribes to fetchAppList, and stop clears every subscription it holds. A load
 * first shows only the spinner, then shows either the list with the fetched apps or, on any error,
 * only the no-network hint. Each start adds another subscription, so a retry made while a load is
 * pending runs both.
 */
package com.midenix.familylibrary.familyview;

import com.midenix.familylibrary.data.FamilyDataSource;
import com.midenix.familylibrary.data.model.AppListResponse;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class FamilyPresenterImpl implements FamilyContract.FamilyPresenter{

  private FamilyDataSource model;
  private FamilyContract.FamilyView view ;

  private CompositeSubscription subscriptions ;

  public FamilyPresenterImpl(FamilyDataSource model, FamilyContract.FamilyView view) {
    this.model = model;
    this.view = view;
    // Registers on the view inside the constructor, so the view has its presenter as soon as this
    // object exists, and callers need not keep a reference to it.
    this.view.setPresenter(this);
    // Created after setPresenter, so the view must not call start from inside setPresenter, or
    // loadApps would find subscriptions still null.
    subscriptions = new CompositeSubscription();
  }

  @Override
  public void start() {
    loadApps();
  }

  @Override
  public void stop() {
    // clear unsubscribes all held subscriptions but leaves the composite usable, so start can be
    // called again afterwards.
    subscriptions.clear();
  }

  // fetches in the background and updates the view on the main thread
  private void loadApps(){
    // doOnSubscribe sits below subscribeOn(io) in the chain, so its view calls run on the thread
    // that calls start, here the main thread.
    subscriptions.add(model.fetchAppList().subscribeOn(Schedulers.io())
        .doOnSubscribe(new Action0() {
          @Override
          public void call() {
            view.showLoading(true);
            view.showNoNetwork(false);
            view.showList(false);
          }
        })
        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<AppListResponse>() {
          @Override
          public void onCompleted() {

          }

          @Override
          public void onError(Throwable e) {
            // Every failure, not only a missing network, ends in the no-network state, whose click
            // handler retries the load.
            view.showLoading(false);
            view.showNoNetwork(true);
            view.showList(false);
          }

          @Override
          public void onNext(AppListResponse appListResponse) {
            // A reply with an empty apps list still shows the list, holding only the title row.
            view.showLoading(false);
            view.showNoNetwork(false);
            view.showList(true);
            view.showAppList(appListResponse.getApps());
          }
        }));

  }

}
