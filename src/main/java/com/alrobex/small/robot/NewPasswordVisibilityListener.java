/*
 * A checked-change callback for ChangeDeviceInfoActivity's newPwdEdit that only swaps the field's
 * input type on each toggle.
 */
package com.alrobex.small.robot;

import android.text.InputType;
import android.widget.CompoundButton;

/**
 * Same as OldPasswordVisibilityListener, but for newPwdEdit. Checked shows plain text; unchecked
 * masks it.
 */
class NewPasswordVisibilityListener implements
		CompoundButton.OnCheckedChangeListener {

	final ChangeDeviceInfoActivity activity;

	NewPasswordVisibilityListener(ChangeDeviceInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		if (!isChecked) {
			activity.newPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else {
			// The visible variation is set without TYPE_CLASS_TEXT, while the masked branch
			// combines both flags.
			activity.newPwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}
	}
}
