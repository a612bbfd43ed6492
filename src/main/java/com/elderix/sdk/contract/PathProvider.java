/*
 * Contract for resolving the SDK's cache directory path from an application Context.
 */
package com.elderix.sdk.contract;

import android.content.Context;

public interface PathProvider {
  String getCacheDir(Context appContext);
}
