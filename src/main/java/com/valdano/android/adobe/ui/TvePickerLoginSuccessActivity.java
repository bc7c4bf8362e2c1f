/*
 * Step three records a successful sign-in for the Provider passed in the extra "mvpd". It stores
 * its getMVPD() value under "provider" in the default shared preferences, reads it back for a log
 * line, and sends a MvpdSignInSuccess analytics event with the same value. Watch Now and Back both
 * just finish. The login screen then receives request 10's result and finishes with RESULT_OK.
 */
package com.valdano.android.adobe.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.valdano.android.adobe.Provider;
import com.valdano.android.adobe.ui.utils.TvePickerAnalyticsHelper;

import java.util.HashMap;
import java.util.Map;

public class TvePickerLoginSuccessActivity extends TvePickerBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cvp_provider_login_success);
        setUpHeader(STEP_THREE);

        Button btnWatchNow = (Button) findViewById(R.id.watchNow);
        btnWatchNow.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        //get provider from the intent
        Intent intent = getIntent();

        Provider provider = (Provider)intent.getSerializableExtra("mvpd");

        Log.v( "LoginSuccessActivity", "provider=" + provider );

        //save last selected provider
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("provider", provider.getMVPD());
        // commit writes synchronously and returns a success flag, which is not checked here.
        editor.commit();

        //verify the saved provider
        String lastProvider = PreferenceManager.getDefaultSharedPreferences(this).getString("provider", null);
        if (lastProvider != null) {
            Log.d("LoginSuccessActivity", "LastProvider is saved" + lastProvider);
        }

        //analytics
        Map<String, String> eventMap = new HashMap<String, String>();
        eventMap.put("mvpd", provider.getMVPD());
        TvePickerAnalyticsHelper.getInstance().putEvent("MvpdSignInSuccess", eventMap);
    }

    /**
     * Overrides the base Back behaviour so leaving here does not click close, clear the selected
     * provider or log PickerClose.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
