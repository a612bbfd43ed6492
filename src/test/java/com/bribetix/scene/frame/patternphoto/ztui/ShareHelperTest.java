package com.bribetix.scene.frame.patternphoto.ztui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.activity.LineFeedbackActivity;
import com.bribetix.scene.frame.patternphoto.activity.WechatFeedbackActivity;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowPackageManager packages = shadowOf(app.getPackageManager());
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    private ComponentName install(String packageName, String action, String type, String category) throws Exception {
        ComponentName activity = new ComponentName(packageName, packageName + ".Main");
        packages.addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(action);
        if (type != null) {
            filter.addDataType(type);
        }
        filter.addCategory(category);
        packages.addIntentFilterForActivity(activity, filter);
        return activity;
    }

    @Test
    public void facebookGetsTheLockerImageAndWithoutItThePageOpens() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String imagePath = LockerUtils.getTattooLockerPath(app);
        new File(imagePath).getParentFile().mkdirs();
        new FileOutputStream(imagePath).close();

        ShareHelper.openFacebook(app, 0);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("https://www.facebook.com/examplepage"), page.getData());

        ComponentName facebook = install("com.facebook.katana", Intent.ACTION_SEND, "image/*", Intent.CATEGORY_DEFAULT);
        ShareHelper.openFacebook(app, 0);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(facebook, share.getComponent());
        assertEquals("image/*", share.getType());
        assertEquals(Uri.fromFile(new File(imagePath)), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(app.getString(R.string.share_message_title) + ","
                + app.getString(R.string.share_message_content, "http://link.example/app"), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void feedbackGoesToLineThenWechatThenGmailThenAnyMailApp() throws Exception {
        ShareHelper.sendFeedback(app);
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("team@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        PackageInfo gmail = new PackageInfo();
        gmail.packageName = "com.google.android.gm";
        packages.installPackage(gmail);
        ShareHelper.sendFeedback(app);
        Intent compose = shadowOf(app).getNextStartedActivity();
        assertEquals("com.google.android.gm", compose.getPackage());
        assertEquals(Intent.ACTION_SEND, compose.getAction());
        assertEquals("team@mail.example", compose.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        Locale.setDefault(Locale.US);
        install("com.tencent.mm", Intent.ACTION_MAIN, null, Intent.CATEGORY_LAUNCHER);
        ShareHelper.sendFeedback(app);
        assertEquals(WechatFeedbackActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        Locale.setDefault(Locale.TRADITIONAL_CHINESE);
        ComponentName line = install("jp.naver.line.android", Intent.ACTION_MAIN, null, Intent.CATEGORY_LAUNCHER);
        ShareHelper.sendFeedback(app);
        Intent feedback = shadowOf(app).getNextStartedActivity();
        assertEquals(LineFeedbackActivity.class.getName(), feedback.getComponent().getClassName());

        LineFeedbackActivity screen = Robolectric.buildActivity(LineFeedbackActivity.class, feedback).setup().get();
        screen.findViewById(R.id.copy_line_id).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("demo_line_id", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        screen.findViewById(R.id.enter_line).performClick();
        assertEquals(line, shadowOf(screen).getNextStartedActivity().getComponent());
    }
}
