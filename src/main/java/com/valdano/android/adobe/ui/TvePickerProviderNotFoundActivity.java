package com.valdano.android.adobe.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.valdano.android.adobe.ui.utils.TvePickerAnalyticsHelper;

import java.util.HashMap;
import java.util.Map;

/** This is the Provider Not Found activity. */
public class TvePickerProviderNotFoundActivity extends TvePickerBaseActivity {

	@Override
	/** {@inheritDoc} */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cvp_provider_login_not_found);

		setUpHeader(STEP_ONE);

		// Close button.
		Button btnClose = (Button) findViewById(R.id.btnProvidersClose);
		// Both buttons only finish this screen, returning to whatever screen started it.
		btnClose.setOnClickListener(onCloseListener);

		// Back to providers button. Functionally the same as onCloseListener.
		Button backToProviders=(Button)findViewById(R.id.btnBackToProviders);
		backToProviders.setOnClickListener(onCloseListener);

		Map<String,String> analyticsEvent= new HashMap<String,String>();
		// The not-found event is sent with no attributes.
		TvePickerAnalyticsHelper.getInstance().putEvent("MvpdNotFound", analyticsEvent);
	}

	/** onClickListener for the close button. */
	protected View.OnClickListener onCloseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
}
