package com.thefinestartist.finestwebview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for FinestWebView (the library is served by no registry here): the Builder opens the
 * URL in whatever app handles an ACTION_VIEW intent instead of in its own web view screen.
 */
public class FinestWebView {

    public static class Builder {
        private final Activity activity;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public void show(String url) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
