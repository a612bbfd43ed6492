/*
 * Pairs the list screen's view and presenter interfaces. The view exposes visibility toggles for
 * the loading, no-network and list states, plus showAppList for the data, while the presenter adds
 * nothing beyond start and stop.
 */
package com.midenix.familylibrary.familyview;

import com.midenix.familylibrary.base.BasePresenter;
import com.midenix.familylibrary.base.BaseView;
import com.midenix.familylibrary.data.model.AppInfo;

import java.util.List;

public class FamilyContract {

  interface FamilyView extends BaseView<FamilyPresenter> {
    void showAppList(List<AppInfo> appModels);

    void showNoNetwork(boolean show);

    void showLoading(boolean show);

    void showList(boolean show);
  }

  interface FamilyPresenter extends BasePresenter {

  }

}
