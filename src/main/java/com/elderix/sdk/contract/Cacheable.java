/*
 * Marker interface with no methods, so implementing it adds no behaviour or obligations.
 */
package com.elderix.sdk.contract;

public interface Cacheable {}
