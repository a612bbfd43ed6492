package com.midenix.familylibrary.data;

import com.midenix.familylibrary.data.model.AppListResponse;

import d.d_2;

/**
 * Supplies the list of apps the family screen shows; fetched once per load.
 */
public interface FamilyDataSource {

  d_2<AppListResponse> fetchAppList();

}
