/*
 * Gson root of the app list reply, whose "apps" array becomes the AppInfo list that FamilyAdapter
 * shows.
 */
package com.midenix.familylibrary.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppListResponse implements Serializable{

  /**
   * Starts empty, so a reply without "apps" gives an empty list unless the JSON sets the key to
   * null.
   */
  @SerializedName("apps")
  private List<AppInfo> apps = new ArrayList<>() ;

  public List<AppInfo> getApps() {
    return apps;
  }
}
