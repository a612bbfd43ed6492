package com.elderix.sdk.contract;

/**
 * Where the SDK's state for an app and its repository is kept.
 */
public interface ConfigStore {
}
