/*
 * Shows a consent form from a bundled HTML page in a WebView, or skips it and opens MainActivity
 * when a choice is already stored and the screen was not opened from settings. The page's script
 * calls the objects registered as "ok", "no" and "ex": the first two store the choice under
 * "consentinit", and the third closes the screen. consentGiven is shared by these callbacks and
 * starts true, so exiting without a choice passes true to MainActivity. The system bars are hidden
 * whenever the window gains focus.
 */
package it.brinolix.springball;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class SplashActivity extends Activity {

    private boolean consentGiven;
    private boolean fromSettings;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        consentGiven = true;
        setContentView(R.layout.activity_splash);
        // When true, the form is shown even if a choice is stored, and exit returns instead of
        // opening MainActivity.
        fromSettings = getIntent().getBooleanExtra("isSetting", false);
        WebView webView = findViewById(R.id.webView);
        prefs = getSharedPreferences("ballspreferences", Context.MODE_PRIVATE);
        // "consentinit" is stored only by the two choice buttons, so its presence means a choice was
        // made and its value is that choice.
        boolean consentReceivedPreviously = prefs.contains("consentinit");
        if (consentReceivedPreviously && !fromSettings) {
            proceedToMain();
            // Finishing after starting MainActivity keeps this screen off the back stack.
            finish();
        } else {
            // JavaScript must be enabled before the page loads for its calls to reach the
            // registered objects.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.addJavascriptInterface(new Object() {
                @JavascriptInterface
                public void rilevantClick() {
                    consentGiven = true;
                    // commit() writes synchronously, so the choice is stored when the call
                    // returns.
                    prefs.edit().putBoolean("consentinit", consentGiven).commit();
                }

            }, "ok");
            webView.addJavascriptInterface(new Object() {
                @JavascriptInterface
                public void lessRilevantClick() {
                    consentGiven = false;
                    prefs.edit().putBoolean("consentinit", consentGiven).commit();
                }
            }, "no");
            webView.addJavascriptInterface(new Object() {
                @JavascriptInterface
                public void exitClick() {
                    if (!fromSettings) {
                        openMain(consentGiven);
                        finish();
                    } else {
                        finish();
                        onBackPressed();
                    }
                }

            }, "ex");
            webView.loadUrl("file:///android_asset/consentform.html");
        }
    }

    private void proceedToMain() {
        // The default is never used here, since this runs only after contains("consentinit") was
        // true.
        boolean consentAccepted = prefs.getBoolean("consentinit", true);
        openMain(consentAccepted);
    }

    private void openMain(boolean consentAccepted) {
        Intent intent = MainActivity.newIntent(SplashActivity.this, consentAccepted);
        startActivity(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied on each focus change because the hide flags are cleared once the user reveals
        // the bars.
        hideSystemUi();
    }

    private void hideSystemUi() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                // Set the content to appear under the system bars so that the
                // content doesn't resize when the system bars hide and show.
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        // Hide the nav bar and status bar
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }
}
