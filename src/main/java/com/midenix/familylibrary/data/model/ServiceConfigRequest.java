/*
 * Fluent builder of request parameters. Each setter stores one value under a fixed short key and
 * returns this so calls can chain, and build hands out the accumulated map.
 */
package com.midenix.familylibrary.data.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ServiceConfigRequest implements Serializable{

  /**
   * Setting the same key twice keeps only the last value, because HashMap replaces it.
   */
  private Map<String,Object> map = new HashMap<>();

  public ServiceConfigRequest setLanguage(String lang){
    map.put("lan" , lang);
    return this ;
  }

  public ServiceConfigRequest setOsVersion(String os){
    map.put("osv" , os);
    return this ;
  }

  public ServiceConfigRequest setAppId(String appId){
    map.put("appId" , appId);
    return this ;
  }

  public ServiceConfigRequest setAppVersionCode(String appVersionCode){
    map.put("app_version_code" , appVersionCode);
    return this ;
  }

  public ServiceConfigRequest setAid(String aid){
    map.put("aid" , aid);
    return this ;
  }

  public ServiceConfigRequest setDeviceId(String deviceId){
    map.put("device_id" , deviceId);
    return this ;
  }

  public ServiceConfigRequest setLocal(String local){
    map.put("local" , local);
    return this ;
  }

  public ServiceConfigRequest setTimestamp(String timestamp){
    map.put("timestamp" , timestamp);
    return this ;
  }

  /**
   * Returns the internal map itself, so setter calls made later on this object also change a map
   * already returned.
   */
  public Map<String,Object> build(){
    return map ;
  }


}
