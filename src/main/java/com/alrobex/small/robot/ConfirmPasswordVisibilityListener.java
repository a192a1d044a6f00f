package com.alrobex.small.robot;

import android.text.InputType;
import android.widget.CompoundButton;

/**
 * Same as PasswordVisibilityListener, but for newPwdEdit. Checked shows plain text; unchecked
 * masks it.
 */
class ConfirmPasswordVisibilityListener implements
		CompoundButton.OnCheckedChangeListener {

	final ChangeDeviceInfoActivity activity;

	ConfirmPasswordVisibilityListener(ChangeDeviceInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		if (!isChecked) {
			activity.newPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else {
			activity.newPwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}
	}
}
