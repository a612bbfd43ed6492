/*
 * Returns a new random UUID with its dashes removed, 32 hex characters, on every getCacheDir call;
 * the context is not used.
 */
package com.elderix.sdk.h.uuid;

import android.content.Context;

import com.elderix.sdk.contract.PathProvider;

import java.util.UUID;

public class UuidProvider implements PathProvider {
    @Override
    public String getCacheDir(Context context) {
        return UUID.randomUUID().toString().replaceAll("-", "");
    }
}
