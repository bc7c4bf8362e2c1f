/*
 * Step-one screen that shows the dark-phase message of the Provider passed in the serializable
 * extra "mvpd". Its OK button returns RESULT_CANCELED with the extra LoadPicker=true, which the
 * caller can read.
 */
package com.valdano.android.adobe.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.valdano.android.adobe.Provider;

public class TvePickerDarkPhaseActivity extends TvePickerBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cvp_provider_dark_phase);
        setUpHeader(STEP_ONE);

        final TextView darkPhaseMessage = (TextView) findViewById(R.id.txtDarkMessage);
        final Button btnOkBack = (Button) findViewById(R.id.btnOkBack);
        btnOkBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("LoadPicker", true);
                // The result is canceled, but it still carries the LoadPicker flag in the data
                // intent.
                setResult(RESULT_CANCELED, data);
                finish();
            }
        });

        //get provider from the intent
        Intent intent = getIntent();

        // The intent must carry a Provider under "mvpd"; the message text comes from it.
        Provider provider = (Provider)intent.getSerializableExtra("mvpd");

        darkPhaseMessage.setText(provider.getDarkPhaseMessage());

        Log.v( "PickerDarkPhaseActivity", "provider=" + provider );
    }
}
