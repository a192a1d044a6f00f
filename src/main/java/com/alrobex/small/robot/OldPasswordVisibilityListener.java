/*
 * A checked-change callback that rewrites the input type of ChangeDeviceInfoActivity's oldPwdEdit
 * on every toggle. NewPasswordVisibilityListener does the same for newPwdEdit.
 */
package com.alrobex.small.robot;

import android.text.InputType;
import android.widget.CompoundButton;

/**
 * Switches the old password field between masked and plain text.
 */
class OldPasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    final ChangeDeviceInfoActivity activity;

    OldPasswordVisibilityListener(ChangeDeviceInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // When unchecked, the text is masked; the password variation is combined with
        // TYPE_CLASS_TEXT.
        if (!isChecked) {
            activity.oldPwdEdit
                    .setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            // When checked, only TYPE_TEXT_VARIATION_VISIBLE_PASSWORD is set, with no class flag,
            // and the characters show as plain text.
            activity.oldPwdEdit
                    .setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
    }
}
