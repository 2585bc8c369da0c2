/*
 * Shows the metro map drawable as the whole screen, in an ImageView built in code without any
 * layout file.
 */
package com.soltelor.bus;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

//地铁图界面

public class Metro extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView map = new ImageView(this);
		map.setImageResource(R.drawable.metro_map);
		setContentView(map);
	}
}
