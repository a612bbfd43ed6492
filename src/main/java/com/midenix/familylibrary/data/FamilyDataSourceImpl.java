/*
 * Requests the app list from the network. buildRequestParams gathers the locale, package name,
 * version code, OS level, timestamp and device identifiers into a parameter map. fetchAppList
 * passes that map to a FamilyService obtained from ApiClient, together with a request path taken
 * from string resources. The Observable is returned unsubscribed, and the caller subscribes to it.
 */
package com.midenix.familylibrary.data;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.midenix.familylibrary.R;
import com.midenix.familylibrary.data.model.AppListResponse;
import com.midenix.familylibrary.data.model.ServiceConfigRequest;
import com.midenix.familylibrary.utils.DeviceUtils;
import com.midenix.familylibrary.utils.network.ApiClient;
import com.midenix.familylibrary.utils.network.FamilyService;

import java.util.Map;

import rx.Observable;

public class FamilyDataSourceImpl implements FamilyDataSource{

  private Context context;

  public FamilyDataSourceImpl(Context context){
    this.context = context;
  }

  /**
   * Builds a new map on every call, so the timestamp is the time fetchAppList was called, not the
   * time this object was created.
   */
  private Map<String,Object> buildRequestParams(){
    ServiceConfigRequest request = new ServiceConfigRequest();
    // Sends the lower-cased country code of the current locale under the "lan" key, so US becomes
    // "us". A locale with no country sends an empty string.
    request.setLanguage(context.getResources().getConfiguration().locale.getCountry().toLowerCase());
    request.setAppId(context.getPackageName());
    request.setAppVersionCode(String.valueOf(DeviceUtils.getVersionCode(context)));
    request.setOsVersion(String.valueOf(Build.VERSION.SDK_INT));
    request.setTimestamp(String.valueOf(System.currentTimeMillis()));

    // Both values are optional: when either is null or empty, its keys are left out of the map
    // entirely.
    String aid  = DeviceUtils.getAndroidId(context);
    String local = DeviceUtils.getLocale(context);

    // the same id is sent as both "aid" and "device_id"
    if(!TextUtils.isEmpty(aid)) {
      request.setAid(aid);
      request.setDeviceId(aid);
    }
    if(!TextUtils.isEmpty(local)) {
      request.setLocal(local);
    }
    return request.build();
  }

  @Override
  public Observable<AppListResponse> fetchAppList() {
    // Creates a new service instance on each call from the shared ApiClient instance.
    FamilyService familyService = ApiClient.getInstance().createService(FamilyService.class);
    // The parameter map is built now, as an argument, so its timestamp is fixed when this method
    // runs, not when the Observable is subscribed.
    return familyService.getServiceConfig(context.getString(R.string.family_request_path),buildRequestParams());
  }
}
