package com.midenix.familylibrary.utils.network;

import com.midenix.familylibrary.data.model.AppListResponse;

import d.d_2;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface FamilyService {

    @GET("{app_family}")
    d_2<AppListResponse> getServiceConfig(@Path("app_family") String appFamily, @QueryMap Map<String, Object> gidTypeMap);

}
