/*
 * Shows the app's display name and version on an about screen whose only action is a back button
 * that closes it. onCreate sets up the title bar, then asks the PackageManager for this package's
 * PackageInfo and ApplicationInfo and writes the version name and label into the two text views.
 */
package com.alrobex.small.robot;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
  * 关于应用界面
  */
public class AboutAppActivity extends Activity implements View.OnClickListener {
	private TextView backButton;
	private TextView titleView;
	private CameraManager deviceManager;
	
	@Override
	public void onClick(View v) {
		if (backButton == v) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.about_app);
		
		deviceManager = CameraManager.getInstance(getApplicationContext());
		
		// INVISIBLE rather than GONE keeps the right-hand button's space, so the title bar keeps
		// its layout with only the back button active.
		findViewById(R.id.btn2).setVisibility(View.INVISIBLE);
		
		backButton = (TextView) findViewById(R.id.btn1);
		titleView = (TextView) findViewById(R.id.title);
		
		backButton.setBackgroundResource(R.drawable.button_back_selector);
		titleView.setText(R.string.about_app);
		
		backButton.setOnClickListener(this);
		
		TextView appNameTxt = (TextView) findViewById(R.id.app_name);
		TextView appVersionTxt = (TextView) findViewById(R.id.app_ver);
		
		PackageInfo packageInfo = null;
        ApplicationInfo applicationInfo = null;
        
        PackageManager packageManager = getPackageManager();
        // If either lookup throws, that info stays null and its text view keeps whatever the
        // layout gave it; a value fetched before the exception is still shown.
        try {  
        	packageInfo = packageManager.getPackageInfo(getPackageName(), 0); 
        	applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
        } catch (Exception e) {  
          
        }
        if (null != packageInfo) {
            appVersionTxt.setText(packageInfo.versionName);
        }
        if (null != applicationInfo) {
        	// The label comes from the ApplicationInfo through the PackageManager, so it is the
        	// name the system shows for this package.
        	CharSequence appName = packageManager.getApplicationLabel(applicationInfo);
        	appNameTxt.setText(appName);
        }
	}
 
}
