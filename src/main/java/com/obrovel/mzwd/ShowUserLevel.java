/*
 * Shows a fixed layout and closes itself when show_slid is tapped, playing a custom exit animation
 * right after finish().
 */
package com.obrovel.mzwd;

import android.os.Bundle;
import android.view.View;

public class ShowUserLevel extends BaseActivity{
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showuserlevel);
		
		findViewById(R.id.show_slid).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.activity_show,R.anim.push_right_out);
			}
		});
		
		
		
	}

}
