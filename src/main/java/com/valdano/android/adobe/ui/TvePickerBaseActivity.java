/*
 * Base screen for a multi-step provider picker. onCreate fixes the orientation from the is_phone
 * resource and removes the title bar, so subclasses call super.onCreate before setContentView.
 * Subclasses then call setUpHeader, which wires the help and close buttons to one shared listener
 * and highlights the current step. Close clears the selected provider, logs PickerClose and
 * finishes. Once the close button exists, Back runs the same path.
 */
package com.valdano.android.adobe.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.valdano.android.adobe.ui.utils.TvePickerAnalyticsHelper;

import java.util.HashMap;
import java.util.Map;

public class TvePickerBaseActivity extends Activity {

    /**
     * Step numbers for setUpHeader; any other value hides the whole step bar (step_base) instead
     * of highlighting a step.
     */
    public static final int STEP_ONE = 1;
    public static final int STEP_TWO = 2;
    public static final int STEP_THREE = 3;

    protected Button btnHelp;
    protected Button btnClose;

    /**
     * Shared by the help and close buttons; it dispatches on the clicked view's id, and any other
     * id does nothing.
     */
    protected OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            //Help button
            if(v.getId() == R.id.btnProvidersHelp) {
                Map<String, String> eventMap = new HashMap<String, String>();
                TvePickerAnalyticsHelper.getInstance().putEvent("HelpOpen", eventMap);
                TveAuthenticationManager.showStepHelp();
            }

            //Close button
            else if(v.getId() == R.id.btnProvidersClose) {
                Map<String, String> eventMap = new HashMap<String, String>();
                // Close leaves the picker with no selected provider before the analytics event and
                // finish.
                TveAuthenticationManager.getAuth().setSelectedProvider(null);
                TvePickerAnalyticsHelper.getInstance().putEvent("PickerClose", eventMap);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //set the app to default orientation
        boolean isPhone = getResources().getBoolean(R.bool.is_phone);
        if(isPhone) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        //Turn off the title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature must run before content is set, which holds because subclasses call
        // setContentView only after this returns.
        super.onCreate(savedInstanceState);
    }

    /**
     * Needs a layout already set that contains the help, close and step views, or findViewById
     * returns null here. For example, setUpHeader(STEP_TWO) paints only step_two with brand_color,
     * and setUpHeader(0) hides step_base.
     */
    protected void setUpHeader(int step) {

        //Setup the header for each of the steps
        btnHelp = (Button) findViewById(R.id.btnProvidersHelp);
        btnHelp.setOnClickListener(onClickListener);

        btnClose = (Button) findViewById(R.id.btnProvidersClose);
        btnClose.setOnClickListener(onClickListener);

        //Highlight the current step
        int color = getResources().getColor(R.color.brand_color);
        switch(step) {
            case STEP_ONE:
                View stepOne = findViewById(R.id.step_one);
                stepOne.setBackgroundColor(color);
                break;
            case STEP_TWO:
                View stepTwo = findViewById(R.id.step_two);
                stepTwo.setBackgroundColor(color);
                break;
            case STEP_THREE:
                View stepThree = findViewById(R.id.step_three);
                stepThree.setBackgroundColor(color);
                break;
            default:
                findViewById(R.id.step_base).setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * btnClose stays null until setUpHeader runs. After that, Back fires whatever listener the
     * close button holds, which a subclass may have replaced.
     */
    @Override
    public void onBackPressed() {
        //Click the close button
        if (btnClose != null) {
            btnClose.performClick();
        }
        else {
            super.onBackPressed();
        }
    }
}
