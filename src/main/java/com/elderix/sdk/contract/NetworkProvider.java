package com.elderix.sdk.contract;

import android.content.Context;

import java.util.ArrayList;

/**
 * Chooses the folders the SDK keeps creatives and data in.
 */
public interface NetworkProvider {
	boolean init(Context context, String defaultCreativesDir);

	void addPaths(Context context, ArrayList<String> output);

	String getCreativesDir();
}
