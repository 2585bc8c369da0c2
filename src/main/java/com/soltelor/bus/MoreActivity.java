/*
 * Shows the "more" screen. Its update button only shows a toast saying the app is already up to
 * date. fangfa opens the home, transfer, notice, feedback or metro screen by comparing the clicked
 * view with each known view by identity, and it starts a new activity for every match.
 */
package com.soltelor.bus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class MoreActivity extends Activity{
	Button btn_apk_update;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		btn_apk_update = (Button)findViewById(R.id.btn_apk_update);
		// No version check is made; every click shows the same message.
		btn_apk_update.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "当前已经为最新版本", Toast.LENGTH_SHORT).show();
			}
			
		});
	}
	
    /**
     * Clicks on any other view match no branch and do nothing.
     */
    public void fangfa(View view) {
        if (view == findViewById(R.id.radio_home)) {
        	Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
        } else if(view == findViewById(R.id.radio_transfer)){
        	Intent intent = new Intent(this, TransferActivity.class);
			startActivity(intent);
        } else if(view == findViewById(R.id.btn_notice)){
        	Intent intent = new Intent(this, Notice.class);
			startActivity(intent);
        } else if(view == findViewById(R.id.btn_feedback)){
        	Intent intent = new Intent(this, Feedback.class);
			startActivity(intent);
        } else if(view == findViewById(R.id.btn_metro)){
        	Intent intent = new Intent(this, Metro.class);
			startActivity(intent);
        }
    }
	@Override
	protected void onResume() {
		super.onResume();
	}
}
