/*
 * Installs a WebChromeClient that handles every JavaScript alert, confirm, prompt and
 * before-unload dialog itself. It logs the message and confirms the dialog without showing
 * anything.
 */
package com.talvivia.android.lib.innernative;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.talvivia.android.lib.innernative.util.Logger;

public class JsDialogSetup {

    public static void setup(WebView wv) {
        wv.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Logger.log("innternative", message);
                // Returning true marks the dialog as handled, so no UI appears and the page script
                // continues as if OK were pressed.
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                Logger.log("innternative", message);
                // A confirm dialog always reports acceptance to the page.
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                Logger.log("innternative", message);
                // The prompt is accepted without any text being supplied.
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                Logger.log("innternative", message);
                // Confirming the before-unload dialog lets the navigation away from the page go
                // ahead.
                result.confirm();
                return true;
            }
        });
    }
}
