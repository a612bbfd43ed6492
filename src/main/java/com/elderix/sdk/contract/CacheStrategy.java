package com.elderix.sdk.contract;

import com.elderix.sdk.download.CacheRecord;

import java.io.File;
import java.io.IOException;

/**
 * Policy for cached files: waiting until one is usable, verifying it, and revalidating it against
 * a size. FileCachePolicy is the default implementation.
 */
public interface CacheStrategy {
  /**
   * Waits until the record's file is ready.
   *
   * @param holder the file holder
   * @throws InterruptedException the interrupted exception
   */
  public void awaitReady(CacheRecord holder) throws InterruptedException;

  /**
   * Checks whether the record's file is present and valid.
   *
   * @param holder the file holder
   * @return true, if successful
   */
  public boolean verifyIntegrity(CacheRecord holder);

  /**
   * Checks a cached file against the given size and may reset it.
   *
   * @param file the file
   * @param holder the file holder
   * @param currentSize the current size
   * @return true, if successful
   * @throws IOException Signals that an I/O exception has occurred.
   */
  public boolean revalidate(File file, CacheRecord holder, long currentSize) throws IOException;
}
