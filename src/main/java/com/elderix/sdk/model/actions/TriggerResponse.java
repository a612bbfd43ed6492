package com.elderix.sdk.model.actions;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.elderix.sdk.log.Logger;
import com.elderix.sdk.log.StringUtil;
import com.elderix.sdk.ratio.ActionParams;
import com.elderix.sdk.triggerresponse.ResponseParams;
import com.elderix.sdk.triggerresponse.ThirdPartyTracker;
import com.elderix.sdk.triggerresponse.TriggerContext;
import com.torrobex.sdk.WebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TriggerResponse implements Parcelable {

    protected String            action      = null;
    protected String            url         = null;
    protected boolean           inApp       = false;
    protected boolean           repeatable  = true;
    protected TriggerContext    handler     = null;

    protected JSONObject        json        = null;

    public abstract void attachHandler(TriggerContext handler);

    /**
     * Fields change only for keys present in the JSON, so absent keys keep their current values;
     * returns false only for a null object.
     */
    public boolean parseJson(JSONObject json) throws JSONException {
        boolean result = false;
        if (json != null) {
            this.json = json;
            if (this.json.has("action")) {
                this.action = this.json.optString("action");
            }
            if (this.json.has("inapp")) {
                this.inApp = this.json.optBoolean("inapp", false);
            }
            if (this.json.has("repeatable")) {
                this.repeatable = this.json.optBoolean("repeatable", true);
            }
            result = true;
        }
        return result;
    }

    public String getUrlText() {
        return (this.url != null ? this.url.toString() : "");
    }

    public String getAction() {
        return this.action;
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * Does nothing when context is null or url is empty; placeholders are replaced before the
     * scheme test, so the expanded text decides which path is taken.
     */
    public static void openUrl(boolean inApp, Context context, ActionParams actionParams, String url, ResponseParams params) {
        try {
            if (context != null && StringUtil.isEmpty(url) == false) {
                String formatUrl = ThirdPartyTracker.replacePlaceholders(url, actionParams, params);

                boolean isHttp = formatUrl.toLowerCase().startsWith("http://") || formatUrl.toLowerCase().startsWith("https://");

                if (inApp == true && isHttp == true) {
                    Intent intent = new Intent();
                    intent.setClass(context, WebViewActivity.class);
                    // NEW_TASK lets the activity start from a context that is not an Activity,
                    // such as the application context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle bundle = new Bundle();
                    bundle.putString("mUrlPath", formatUrl);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                } else {
                    Uri uri = Uri.parse(formatUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }

        } catch (ActivityNotFoundException e) {

            // No app handles the link: open an fb:// link's page on the web instead
            String formatUrl = ThirdPartyTracker.replacePlaceholders(url, actionParams, params);
            boolean isfb = formatUrl.toLowerCase().startsWith("fb://");

            String[] fbItems = formatUrl.split("/");
            if (isfb == false || fbItems.length < 4) {
                return;
            }

            try {
                String vaildFbUrl = String.format("https://www.facebook.com/%s", fbItems[3]);
                Uri uri = Uri.parse(vaildFbUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e1) {

            } catch (Exception e2) {

            }
        } catch ( Exception e) {
        }
    }

    public boolean isInApp() {
        return this.inApp;
    }

    public boolean isRepeatable() {
        return this.repeatable;
    }

    protected void writeJsonToParcel(Parcel dest) {
        // Writes "{}" when nothing was parsed, so the reader always gets text it can parse, which
        // leaves the fields at their defaults.
        dest.writeString((this.json != null ? this.json.toString() : "{}"));
    }

    protected void readJsonFromParcel(Parcel parcel) {
        String jsonText = parcel.readString();
        if (jsonText != null) {
            try {
                this.json = new JSONObject(jsonText);
                // Parsing again restores action, inApp and repeatable from the saved text; the
                // string must be read at the same parcel position where it was written.
                this.parseJson(this.json);
            } catch (JSONException e) {
                Logger.exception(e);
            }
        }
    }

}
