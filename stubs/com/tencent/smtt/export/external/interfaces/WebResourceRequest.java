package com.tencent.smtt.export.external.interfaces;

/**
 * Stand-in for the Tencent TBS (X5) WebResourceRequest: the same members as android.webkit's.
 */
public interface WebResourceRequest extends android.webkit.WebResourceRequest {
}
