/*
 * Gson-mapped entry for one promoted app in the list reply. It holds ids, texts, and image and
 * click URLs under the JSON names given by each SerializedName.
 */
package com.midenix.familylibrary.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Any field missing from the JSON stays null, and FamilyAdapter hands these values straight to
 * Glide and TextViews.
 */
public class AppInfo implements Serializable{

  @SerializedName("id")
  private int id ;

  @SerializedName("app_id")
  private String appId ;

  @SerializedName("icon_url")
  private String iconUrl ;

  @SerializedName("title")
  private String title ;

  @SerializedName("description")
  private String description ;

  @SerializedName("sub_title")
  private String subTitle ;

  @SerializedName("sub_icon_url")
  private String subIconUrl ;

  @SerializedName("cover_image_url")
  private String coverImageUrl ;

  @SerializedName("click_url")
  private String clickUrl ;

  public String getTitle() {
    return title;
  }

  public String getDescription() {
    return description;
  }

  public String getSubTitle() {
    return subTitle;
  }

  /**
   * FamilyAdapter uses this value as the package name, both to check whether the app is installed
   * and to launch it.
   */
  public String getAppId() {
    return appId;
  }

  public String getIconUrl() {
    return iconUrl;
  }

  public String getSubIconUrl() {
    return subIconUrl;
  }

  /**
   * The large card image, which FamilyAdapter loads with a cross-fade.
   */
  public String getCoverImageUrl() {
    return coverImageUrl;
  }

  /**
   * FamilyAdapter passes this to AppUtils.openAppStore when the app is not installed.
   */
  public String getClickUrl() {
    return clickUrl;
  }
}
