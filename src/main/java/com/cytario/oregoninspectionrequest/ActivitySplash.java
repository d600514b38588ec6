package com.cytario.oregoninspectionrequest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

public class ActivitySplash extends Activity {
    private static final int SPLASH_DISPLAY_TIME = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs only on a fresh start. A recreated instance posts no second delayed launch, so
        // ActivitySearch opens once after the 2-second splash.
        if(savedInstanceState == null) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_splash);

            new Handler().postDelayed(() -> {
                startActivity(new Intent(ActivitySplash.this, ActivitySearch.class));
                finish();
            }, SPLASH_DISPLAY_TIME);

        }
    }
}
