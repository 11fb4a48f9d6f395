/*
 * Base activity that offers a shared action bar. initActionbar must run after setContentView,
 * because it looks up the title and back-arrow views in the current layout and fails if they are
 * missing.
 */
package com.google.android.gms.games.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.games.R;

public class VClientBaseActvity extends Activity {

	private TextView mActionbarText = null;
	private ImageView ic_actionbar_back = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public void initActionbar(String title,final Activity act) {
		mActionbarText =(TextView)findViewById(R.id.ic_actionabr);
		mActionbarText.setText(title);
		ic_actionbar_back = (ImageView) findViewById(R.id.ic_action_back);
		ic_actionbar_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back arrow finishes the activity passed in, not necessarily this one.
				act.finish();
			}
		});
	}
}
