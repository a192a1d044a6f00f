/*
 * Toggles whether the router password field at index 0 shows its text: checked uses the
 * visible-password type, unchecked the text-password type.
 */
package com.alrobex.small.robot;

import android.text.InputType;
import android.widget.CompoundButton;

class NetworkPasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    final ChangeDeviceNetworkActivity activity;

    NetworkPasswordVisibilityListener(ChangeDeviceNetworkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!isChecked) {
            activity.pwdInputs[0].setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // Both branches put the cursor after the last character, at position 8 for an
            // eight-character password.
            activity.pwdInputs[0].setSelection(activity.pwdInputs[0].getText().toString().length());
        } else {
            activity.pwdInputs[0].setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            activity.pwdInputs[0].setSelection(activity.pwdInputs[0].getText().toString().length());
        }
    }
}
