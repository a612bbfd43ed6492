/*
 * File-based CacheStrategy that checks a CacheRecord's file against its recorded checksum through
 * FileUtils and StorageUtils, with behaviour split on SdkConfig.legacyMode.
 */
package com.elderix.sdk.download.validation;

import com.elderix.sdk.config2.SdkConfig;
import com.elderix.sdk.contract.CacheStrategy;
import com.elderix.sdk.download.CacheRecord;
import com.elderix.sdk.log.FileUtils;
import com.elderix.sdk.log.StorageUtils;

import java.io.File;
import java.io.IOException;

public class FileCachePolicy implements CacheStrategy {
  @Override
  public void awaitReady(CacheRecord record) throws InterruptedException {
    // Outside legacy mode this returns at once; in it, the loop sleeps 500 ms while the file fails
    // verification yet was modified less than 3 seconds ago, so it waits only on a file still
    // being written.
    if (SdkConfig.legacyMode) {
      while (!FileUtils.verifyFile(record.getFilePath(), record.getChecksum())) {
        File file = new File(record.getFilePath());
        if (file != null && file.exists()
            && System.currentTimeMillis() - file.lastModified() < 3000) {
          Thread.sleep(500L);
        } else {
          return;
        }
      }
    }
  }

  @Override
  public boolean verifyIntegrity(CacheRecord record) {
    return record != null && record.getFilePath() != null
        && FileUtils.verifyFile(record.getFilePath(), record.getChecksum());
  }

  @Override
  public boolean revalidate(File file, CacheRecord record, long currentSize)
      throws IOException {
    // True only outside legacy mode when the sizes match and the checksum is absent or matches; a
    // mismatch truncates the file to empty and zeroes the recorded size.
    if (!SdkConfig.legacyMode && record.getSize() == currentSize) {
      if (record.getChecksum() != null
          && !record.getChecksum().equals(StorageUtils.computeChecksum(record.getFilePath()))) {
        // Checksum mismatch: reset the file and its recorded size
        file.delete();
        file.createNewFile();
        record.setSize(0L);
        return false;
      }
      return true;
    }
    return false;
  }
}
