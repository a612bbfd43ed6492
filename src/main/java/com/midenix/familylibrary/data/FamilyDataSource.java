/*
 * Supplies the app list as an RxJava Observable, so the caller decides which threads it runs and
 * is observed on.
 */
package com.midenix.familylibrary.data;

import com.midenix.familylibrary.data.model.AppListResponse;

import rx.Observable;

public interface FamilyDataSource {

  Observable<AppListResponse> fetchAppList();

}
