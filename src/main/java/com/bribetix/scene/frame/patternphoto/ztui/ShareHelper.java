/*
 * Static helpers that build ACTION_SEND, ACTION_VIEW or mailto intents and start them to share the
 * app or an image, or to send feedback. Targeted shares go through launchToPackage, which picks
 * the first activity of the named package that can handle the intent and makes the intent
 * explicit. Image shares first pass through attachShareContent, which falls back to plain text
 * when the image can't be attached. The share-starting methods catch NullPointerException and only
 * print it, so a failed share leaves the screen unchanged, while sendFeedback picks one channel
 * from installed packages and locale.
 */
package com.bribetix.scene.frame.patternphoto.ztui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.activity.LineFeedbackActivity;
import com.bribetix.scene.frame.patternphoto.activity.WechatFeedbackActivity;
import com.bribetix.scene.frame.patternphoto.stats.EventTracker;
import com.bribetix.scene.frame.patternphoto.util.DeviceUtils;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;

import java.io.File;
import java.util.List;

public class ShareHelper {

    /**
     * type picks the action when com.facebook.katana is installed: 1 shares the store link as
     * text, 0 and 3 share the image at LockerUtils.getTattooLockerPath, and any other value opens
     * the page in a viewer; without that package every type opens the page.
     */
    public static void openFacebook(Context context, int type) {
        if (DeviceUtils.isPackageInstalled(context, "com.facebook.katana")) {
            try {
                if (1 == type) {
                    shareTextToApp(context, "com.facebook.katana", "https://play.google.com/store/apps/details?id=com.example.app");
                } else if (3 == type) {
                    shareImageToApp(context, "com.facebook.katana", LockerUtils.getTattooLockerPath(context));
                } else if (0 == type) {
                    shareImageToApp(context, "com.facebook.katana", LockerUtils.getTattooLockerPath(context));
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://www.facebook.com/examplepage"));
                    // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as
                    // the application context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.facebook.com/examplepage"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }
    }

    /**
     * Shares plain text to the given package with the app name as subject; if the package has no
     * activity for a text/plain ACTION_SEND, the catch below swallows the failure and nothing
     * opens.
     */
    public static void shareTextToApp(Context context, String packageName, String text) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_TEXT, text);
            launchToPackage(context, packageName, intent);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    /**
     * Unlike shareTextToApp, the MIME type, subject and text come from attachShareContent, so the
     * message is the fixed share string; they are set before launchToPackage because its activity
     * query matches on the type.
     */
    public static void shareImageToApp(Context context, String packageName, String imagePath) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            attachShareContent(context, intent, imagePath);
            launchToPackage(context, packageName, intent);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    // Throws NullPointerException when no activity of the package handles the intent
    private static void launchToPackage(Context context, String packageName, Intent intent) {
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 0);
        ResolveInfo resolveInfo = null;
        // Only the first match is used; if a package exposes several send activities, the query
        // order decides which one opens.
        for (ResolveInfo info : infos) {
            if (packageName.equals(info.activityInfo.packageName)) {
                resolveInfo = info;
                break;
            }
        }

        ActivityInfo actInfo = resolveInfo.activityInfo;
        // An explicit component skips the system chooser and opens that activity directly.
        intent.setComponent(new ComponentName(actInfo.applicationInfo.packageName, actInfo.name));

        context.startActivity(intent);
    }

    /**
     * Only fills in the MIME type, an optional EXTRA_STREAM, and the subject and text; the caller
     * still has to start the intent.
     */
    public static void attachShareContent(Context mContext, Intent intent, String imagePath) {
        if (TextUtils.isEmpty(imagePath) || !DeviceUtils.isExternalStorageMounted()) {
            intent.setType("text/plain");
        } else {
            File file = new File(imagePath);
            if (file.exists()) {
                Uri uri = Uri.fromFile(file);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType("image/*");
            } else {
                intent.setType("text/plain");
            }
        }

        // The message is the title string, a comma, then the content string formatted with the app
        // link; it is attached whether or not an image was.
        String text = mContext.getString(R.string.share_message_title)
                + "," + mContext.getString(R.string.share_message_content, "http://link.example/app");
        intent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, text);
    }

    /**
     * Targets a fixed activity class in com.tencent.mm by name instead of querying, so it does not
     * go through launchToPackage.
     */
    public static void shareToWeChatTimeline(Context context, String imagePath) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setClassName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
            attachShareContent(context, intent, imagePath);
            context.startActivity(intent);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    /**
     * Uses the first channel whose check passes: LineFeedbackActivity when jp.naver.line.android
     * is installed and DeviceUtils.isChineseLocale() holds, WechatFeedbackActivity when
     * com.tencent.mm is installed and DeviceUtils.isEnglishLanguage() holds, EventTracker's Gmail
     * feedback when com.google.android.gm is installed, otherwise a mailto intent.
     */
    public static void sendFeedback(Context context) {
        if (LockerUtils.isPackageInstalled(context, "jp.naver.line.android") && DeviceUtils.isChineseLocale()) {
            Intent feedbackIntent = new Intent(context, LineFeedbackActivity.class);
            feedbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(feedbackIntent);
        } else if (LockerUtils.isPackageInstalled(context, "com.tencent.mm") && DeviceUtils.isEnglishLanguage()) {
            Intent feedbackIntent = new Intent(context, WechatFeedbackActivity.class);
            feedbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(feedbackIntent);
        } else if (LockerUtils.isPackageInstalled(context, "com.google.android.gm")) {
            EventTracker.getInstance(context).sendGmailFeedback(context);
        } else {
            try {
                // ACTION_SENDTO with a bare mailto: Uri limits the choice to email apps;
                // recipient, subject with version name and body with device model and Android
                // release go in extras.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String model = Build.MODEL;
                String androidVersion = Build.VERSION.RELEASE;
                String feedbackMessage = context.getString(R.string.feedback_message, model, androidVersion);
                intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_subject, DeviceUtils.getVersionName(context)));
                intent.putExtra(Intent.EXTRA_TEXT, feedbackMessage);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"team@mail.example"});
                // Any failure, such as no app handling mailto:, is caught and ignored, so feedback
                // then silently does nothing.
                context.startActivity(intent);
            } catch (Exception e) {
            }
        }
    }
}
