/*
 * Plain holder for one media file entry of a parsed ad.
 */
package com.elderix.sdk.vast;

public class MediaFile {
	public String type;
	public String url;
	public int bitrate;
	public int width;
	public int height;
}
