/*
 * Shows a help screen of three images under a title bar with a back button. Only the first image
 * starts visible, matching pageFlags marking page 0 as current. A swipe is captured as touch-down
 * and touch-up X positions before message 101 is posted to handler. A language code ending in "zh"
 * swaps in an alternate set of three images.
 */
package com.alrobex.small.robot;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;

public class HelpMeActivity extends Activity implements View.OnClickListener {

	private TextView backButton, titleView;

	TextView helpItems;

	private CameraManager deviceManager;

	ImageView helpImageA = null;
	ImageView helpImageB = null;
	ImageView helpImageC = null;
	/**
	 * One flag per help image; onCreate sets only index 0 true, matching helpImageA being the only
	 * image left visible.
	 */
	boolean[] pageFlags = new boolean[3];
	private int languageIndex = 0;

	/**
	 * Returns 2 when the locale's language code ends in "zh", as Chinese does, and 1 otherwise;
	 * onCreate only compares the result with 2.
	 */
	private int getLanguageIndex() {
		int ret;
		String language = getResources().getConfiguration().locale.getLanguage();
		if (language.endsWith("zh")) {
			ret = 2;
		} else {
			ret = 1;

		}
		return ret;
	}

	float touchDownX = 0.0F;
	float touchUpX = 0.0F;
	Handler handler = new HelpMeHandler(this);

	public void onClick(View v) {
		if (v == this.backButton)
			finish();
	}

	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature is requested before setContentView, as the framework requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_me);
		this.deviceManager = CameraManager.getInstance(getApplicationContext());
		Arrays.fill(this.pageFlags, false);
		this.pageFlags[0] = true;

		this.languageIndex = getLanguageIndex();
		this.backButton = ((TextView) findViewById(R.id.btn1));
		this.titleView = ((TextView) findViewById(R.id.title));

		View rightButton = findViewById(R.id.btn2);
		rightButton.setVisibility(View.INVISIBLE);

		this.backButton.setBackgroundResource(R.drawable.button_back_selector);

		this.titleView.setText(R.string.help);
		this.backButton.setOnClickListener(this);

		this.helpItems = ((TextView) findViewById(R.id.help_items));
		this.helpImageA = ((ImageView) findViewById(R.id.help_a));
		this.helpImageB = ((ImageView) findViewById(R.id.help_b));
		this.helpImageC = ((ImageView) findViewById(R.id.help_c));
		if (this.languageIndex == 2) {
			this.helpImageA.setImageResource(R.drawable.aaaa);
			this.helpImageB.setImageResource(R.drawable.bbbb);
			this.helpImageC.setImageResource(R.drawable.cccc);
		}
		this.helpImageB.setVisibility(View.GONE);
		this.helpImageC.setVisibility(View.GONE);
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.touchDownX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			this.touchUpX = event.getX();
			// Both X positions are stored in fields before message 101 is posted, so they are in
			// place when the message is handled.
			this.handler.sendEmptyMessage(101);
		}
		return super.onTouchEvent(event);
	}
}
