/*
 * Sends third-party tracking requests with retries. dispatch writes each URL, with its
 * placeholders filled, to its own file in the tracking dir, then flushPending queues one
 * background task per file on the shared executor. The context lock guards file writes, directory
 * listing and the pending map, whose absolute-path keys stop two tasks from sending the same file
 * at once. A file is deleted after a successful GET or after its last failed attempt, while going
 * offline leaves it for a later flush.
 */
package com.elderix.sdk.triggerresponse;

import com.elderix.sdk.adnetwork.MacroResolver;
import com.elderix.sdk.config2.SdkConfig;
import com.elderix.sdk.log.FileUtils;
import com.elderix.sdk.log.Logger;
import com.elderix.sdk.log.RetryingHttpClient;
import com.elderix.sdk.log.StringUtil;
import com.elderix.sdk.ratio.ActionParams;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Tracking URLs are first stored as files in the tracking dir, then sent in the background;
// a file is removed once its request succeeds or the retries run out.
public class ThirdPartyTracker {
	/**
	 * Compiled lazily on the first call and reused by every later call.
	 */
	private static Pattern placeholderPattern = null;
	
	public static void dispatch(TriggerContext context, String[] urls) {
		boolean dispatched = true;
		ResponseParams params = context.getParams();
		// When response params are present, an is_first that is missing or 0 suppresses the whole
		// dispatch; with no params, tracking always goes out.
		if(params != null)
			if(params.getInt("is_first", 0) == 0)
				dispatched = false;
		if(dispatched) {
			writeTrackingFiles(context, urls);
			flushPending(context);
		}
	}

	// Replaces %%KEY%% / __KEY__ tokens, preferring the response params over the SDK macros.
	public static String replacePlaceholders(String url, ActionParams config, ResponseParams responseParams) {
		if(placeholderPattern == null) {
			String pattern = "(%%|__)[A-Z0-9_]+(%%|__)";
			placeholderPattern = Pattern.compile(pattern);
		}

		Matcher mc = placeholderPattern.matcher(url);
		StringBuffer sb = new StringBuffer();
		
		MacroResolver macros = config.getMacroResolver();
		while(mc.find()) {
			String token = mc.group();
			// Strips the two delimiter characters on each side, so %%CLICK_ID%% and __CLICK_ID__
			// both look up CLICK_ID.
			String key = token.substring(2, token.length() - 2);
		
			// Quoting keeps a $ or \ in a substituted value literal, so appendReplacement does not
			// read it as a group reference.
			if(responseParams != null && responseParams.hasKey(key))
				mc.appendReplacement(sb, Matcher.quoteReplacement(responseParams.getString(key)));
			else
				mc.appendReplacement(sb, Matcher.quoteReplacement(macros.getMacro(key)));
		}
		mc.appendTail(sb);

		return sb.toString();
	}

	public static synchronized void writeTrackingFiles(TriggerContext context, String[] urls) {
		String path = context.getTrackingDir().getAbsolutePath();
		
		synchronized (context.getLock()) {
			for (int i = 0; i < urls.length; i++) {
				String url = urls[i];
				if (!StringUtil.isBlank(url)) {
					// Names look like t_<millis>_<index>; the index keeps URLs written within the
					// same millisecond apart.
					String file = context.getPrefix() + System.currentTimeMillis() + "_" + i;
					url = replacePlaceholders(url, context.getConfig(), context.getParams());
					FileUtils.overwriteFile(path + "/" + file, url);
					
					if(SdkConfig.debug) {
						File trackingFile = new File(path + "/" + file);
						if (!trackingFile.exists() || !trackingFile.isFile())
							Logger.warn("third-party tracking write error ! [%s] [%s]", file, url);
					}
				}
			}
		}
	}
	
	public static void flushPending(final TriggerContext context) {
		// When offline, nothing is queued and the files stay on disk for the next flush.
		if(context.isOnline() == false)
			return;

		final RetryingHttpClient client = new RetryingHttpClient(SdkConfig.debug);
		final ConcurrentHashMap<String, Boolean> pending = context.getPendingMap(); 
		final Object lock = context.getLock();
		context.getExecutor().submit(new Runnable() {
			
			@Override
			public void run() {
				try {
					List<File> files = listTrackingFiles(context.getTrackingDir(), lock, context.getPrefix());
					if (files != null) {
						for (final File file : files) {
							context.getExecutor().submit(new Runnable() {

								@Override
								public void run() {
									// The check and the mark happen under the lock, so two flushes
									// racing over the same file send it only once.
									synchronized (lock) {
										try {
											if (pending.containsKey(file.getAbsolutePath()))
												return;
											if (file.exists() == false)
												return;
											pending.put(file.getAbsolutePath(), true);
										} catch (Exception e) {
											Logger.exception(e);
										}
									}
									
									try {
										String uri = FileUtils.readFileJoined(file.getAbsolutePath(), "", "UTF-8");
										
										client.setReadTimeout(context.getRetryDelay());
										int count = context.getRetryCount();
										int retry = count;
										// Makes count attempts: count 3 gives retry values 2, 1
										// and 0, and a failure at 0 deletes the file and ends the
										// loop. A count of 0 or less makes no attempt and keeps
										// the file.
										while (--retry >= 0) {
											if(context.isOnline() == false)
												break;
											if (client.requestGet(uri, 0)) {
												file.delete();
												break;
											} else if (retry == 0) {
												file.delete();
												continue;
											}
											
											try {
												// A fixed 5 s pause between failed attempts, taken
												// on the executor thread.
												Thread.sleep(5000);
											} catch (Exception e) {
												Logger.exception(e);
											}
										}
									} catch (Exception e) {
										Logger.exception(e);
									} finally {
										// Removed in finally so an exception does not leave the
										// path marked and block later flushes.
										synchronized (lock) {
											pending.remove(file.getAbsolutePath());
										}
									}
								}
							});
						}
					}
				} catch (Exception e) {
					Logger.exception(e);
				}
			}
		});
	}

	/**
	 * Returns the prefixed files sorted by name, or null when listFiles fails. The sort is string
	 * order, so t_5_10 comes before t_5_2.
	 */
	static List<File> listTrackingFiles(File dir, final Object lock, final String prefix) {
		synchronized (lock) {
			File[] files = dir.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String fileName) {
					return fileName.startsWith(prefix);
				}

			});

			List<File> trackingFiles = null;
			if (files != null) {
				trackingFiles = Arrays.asList(files);
				Collections.sort(trackingFiles, new Comparator<File>() {
					@Override
					public int compare(File f1, File f2) {
						return f1.getName().compareTo(f2.getName());
					}
				});
			}
			return trackingFiles;
		}
	}
}
