package com.elderix.sdk.contract;

/**
 * An entry with a key and last-modified time that can be reset and checked for expiry.
 */
public interface TimedEntry {
  /**
   * Reset the timed entry.
   */
  public void reset();

  /**
   * Checks if the timed entry is expired.
   *
   * @param timeoutMs timeout in milliseconds
   * @return true if expired, false otherwise
   */
  boolean isExpired(long timeoutMs);

  /**
   * Gets the last modified time of this entry.
   *
   * @return last modified timestamp
   */
  long getLastModified();

  /**
   * Gets the key of this entry.
   *
   * @return the key
   */
  String getKey();
}
