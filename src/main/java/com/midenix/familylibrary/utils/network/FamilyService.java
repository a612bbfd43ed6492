/*
 * Declares one GET endpoint whose path is inserted unescaped (encoded = true) and whose query
 * string comes from the map entries, emitting AppListResponse through an Observable.
 */
package com.midenix.familylibrary.utils.network;

import com.midenix.familylibrary.data.model.AppListResponse;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import rx.Observable;

public interface FamilyService {

    @GET("{app_family}")
    Observable<AppListResponse> getServiceConfig(@Path(value = "app_family", encoded = true) String appFamily, @QueryMap Map<String, Object> gidTypeMap);

}
