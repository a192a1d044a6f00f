/*
 * Routes messages from the device session to DeviceLiveActivity on the Handler's thread, switching
 * on message.what. Message 2 tears the session down when the tracked channel drops. Message 5
 * calls startVideo, startListen and checkProductType and starts a sensor monitor once connected.
 * The other cases decode IO control replies whose bytes arrive in message.obj and update
 * recording, picture settings, resolution, speak, door, user-limit and machine-state views. Shared
 * state lives in fields on the activity; for example, this handler sets sessionHandle to -1 on a
 * drop, and the seek-bar listener checks it before sending.
 */
package com.alrobex.small.robot;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

class DeviceLiveHandler extends Handler {
    /**
     * Every case reads or writes fields on this activity. The implicit no-argument Handler
     * constructor ties dispatch to the creating thread's Looper, which must be the UI thread
     * because the cases touch views.
     */
    final DeviceLiveActivity activity;


    DeviceLiveHandler(DeviceLiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            default:
                break;


            case 2: {
                // A drop needs error code -12, -13 or -14 in arg1 and arg2 equal to the current
                // avChannel. A drop on another channel reaches the outer break with no effect.
                if (message.arg1 == -12
                        || message.arg1 == -13
                        || message.arg1 == -14) {
                    if (activity.avChannel == message.arg2) {
                        activity.showSearching();
                        // videoTask is stopped and nulled so the next connect builds a new one.
                        // listenTask is only stopped and kept.
                        activity.sessionHandle = -1;
                        if (activity.videoTask != null) {
                            activity.videoTask.stopPlay();
                            activity.videoTask = null;
                        }
                        if (activity.listenTask != null) {
                            activity.listenTask.stop();
                        }
                        // The toast appears only when isForeground is set; the teardown above runs
                        // either way.
                        if (activity.isForeground)
                            Toast.makeText(activity, R.string.device_disconnected, Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                break;
            }

            // On connection, the searching view is hidden and video and listen tasks start. Then
            // checkProductType runs and IO control 58 goes out with no payload on the current
            // sessionHandle.
            case 5:
                activity.hideSearching();

                activity.startVideo();
                activity.startListen();

                activity.checkProductType();

                activity.camApi.DCAM_SendIOCtrl2(activity.sessionHandle, 58, null, 0);

                // A new SensorMonitor is built and started on its own thread each time message 5
                // arrives, and the field points at the latest one.
                activity.sensorMonitor = new SensorMonitor(activity);
                new Thread(activity.sensorMonitor).start();
                break;

            // Reply to a settings write: byte 0 is the flag naming what was set and byte 1 is the
            // result, where 0 means success.
            case 31: {
                if (message.obj != null) {
                    byte[] data = (byte[]) message.obj;
                    int flag = data[0] & 0xFF;
                    int result = data[1] & 0xFF;
                    // Flags 8, 16 and 24 report picture settings; 8 and 16 are the flags
                    // BrightnessContrastListener sends for contrast and brightness. Any flag other
                    // than these and 2 is ignored.
                    if (flag == 24 || flag == 8 || flag == 16) {
                        if (result == 0) {
                            Toast.makeText(activity, R.string.set_dev_success, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, R.string.set_dev_failed, Toast.LENGTH_SHORT).show();
                        }
                    } else if (flag == 2) {
                        if (result == 0) {
                            Log.e("TAG_HD_Normal", "DCAM_IOCTRL_TYPE_SET_DEV_PARAMETER_RESP flag == 0x02 result == 0");
                            // canSwitchToHd becomes true when the requested mode was SET_TO_NORMAL and
                            // false otherwise. resolutionMode must already hold the requested mode
                            // when the reply arrives.
                            if (ResolutionMode.SET_TO_NORMAL == activity.resolutionMode) {
                                activity.normalHdText.setBackgroundResource(R.drawable.fesawe);
                                activity.canSwitchToHd = true;

                                Toast.makeText(activity, R.string.normal, Toast.LENGTH_SHORT).show();
                            } else {

                                activity.normalHdText.setBackgroundResource(R.drawable.hd_new);
                                activity.canSwitchToHd = false;
                                Toast.makeText(activity, R.string.hd, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A nonzero result leaves canSwitchToHd and the button background
                            // unchanged.
                            Toast.makeText(activity, R.string.set_resolution_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            }

            // Readback of picture settings, used only when flag byte 0 is 24. The two values sit
            // at bytes 6 and 7, the same offsets BrightnessContrastListener writes.
            case 33: {
                if (message.obj != null) {
                    byte[] data = (byte[]) message.obj;
                    int flag = data[0] & 0xFF;
                    if (flag == 24) {
                        // Indexing past a short payload throws inside this try, so a reply under
                        // eight bytes is only printed and nothing on screen changes.
                        try {
                            int hue = data[6] & 0xFF;
                            int saturation = data[7] & 0xFF;
                            activity.hueValue = hue;
                            activity.saturationValue = saturation;
                            // Byte 6 goes to both hueValue and contrastValue, and byte 7 to both
                            // saturationValue and brightnessValue, so the seek bars start from the
                            // device values.
                            activity.contrastValue = activity.hueValue;
                            activity.brightnessValue = activity.saturationValue;
                            activity.contrastBar.setProgress(activity.hueValue);
                            activity.brightnessBar.setProgress(activity.saturationValue);

                            // Brightness is shown as a percentage of 255 with integer division, so
                            // 51 gives 20; contrast is shown as the raw byte.
                            activity.brightnessText
                                    .setText(activity.getString(R.string.brightness) + " " + saturation * 100 / 255);

                            activity.contrastText
                                    .setText(activity.getString(R.string.contrast) + " " + activity.hueValue);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            }

            // Recording start reply. Result 0 starts the indicator and sets remoteRecording; 1 and
            // 2 show the no SD card and no space toasts; any other value is ignored.
            case 47: {
                if (message.obj != null) {
                    byte[] data = (byte[]) message.obj;
                    int result = data[0] & 0xFF;
                    if (result == 0) {
                        activity.startRecIndicator();
                        Toast.makeText(activity, R.string.start_record, Toast.LENGTH_SHORT).show();
                        activity.remoteRecording = true;
                    } else if (result == 1) {
                        Toast.makeText(activity, R.string.start_record_failed_no_sdcard, Toast.LENGTH_SHORT).show();
                    } else if (result == 2) {
                        Toast.makeText(activity, R.string.start_record_failed_no_space, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            // Only result 0 is acted on; a nonzero result leaves remoteRecording and the indicator
            // as they were.
            case 49: {
                if (message.obj != null) {
                    byte[] data = (byte[]) message.obj;
                    int result = data[0] & 0xFF;
                    System.out.println("DCam_Proto.DCAM_IOCTRL_TYPE_MANU_REC_STOP_RESP result=" + result);
                    if (result == 0) {
                        activity.stopRecIndicator();
                        Toast.makeText(activity, R.string.stoped_record, Toast.LENGTH_SHORT).show();
                        activity.remoteRecording = false;
                    }
                }
                break;
            }
            // Status reply: bytes 0 and 1 form a little-endian 16-bit field, and byte 2 says
            // whether manual recording is on.
            case 53: {
                System.out.println("DCam_Proto.DCAM_IOCTRL_TYPE_GET_STATUS_RESP");
                if (message.obj != null) {
                    byte[] data = (byte[]) message.obj;
                    int bit_field = ((0xFF &data[1]) << 8) | (0xFF & data[0]);
                    int isManuRec = data[2] & 0xFF;
                    System.out.println("DCam_Proto.DCAM_IOCTRL_TYPE_GET_STATUS_RESP: bit_field=" + bit_field + ", isManuRec=" + isManuRec);
                    // The field must equal exactly 1, not just have bit 0 set; bytes 0x01 0x01
                    // give 257, and the reply is ignored. Within it, isManuRec 1 or 0 syncs the
                    // indicator and remoteRecording and makes remoteRecView clickable; other
                    // values change nothing.
                    if (bit_field == 1) {
                        if (isManuRec == 1) {
                            activity.startRecIndicator();
                            activity.remoteRecording = true;
                            activity.remoteRecView.setClickable(true);
                            System.out.println("DCam_Proto.DCAM_IOCTRL_TYPE_GET_STATUS_RESP: Recording");
                        } else if (isManuRec == 0) {
                            activity.stopRecIndicator();
                            activity.remoteRecording = false;
                            activity.remoteRecView.setClickable(true);
                            System.out.println("DCam_Proto.DCAM_IOCTRL_TYPE_GET_STATUS_RESP: Not recording");
                        }
                    }
                }
                break;
            }
            // The event carries a 16-bit method at byte 0, decoded by ByteUtils.readShort, and a
            // parameter at byte 2; only method 3 is handled.
            case 17: {
                if (message.obj != null) {
                    byte[] data = (byte[]) message.obj;
                    short method = ByteUtils.readShort(data, 0);
                    int param = data[2] & 0xFF;
                    if (method == 3) {
                        // Parameter 1 plays the door_knock sound through the activity's
                        // mediaPlayer, 0 closes this screen with finish(), and other values do
                        // nothing.
                        if (param == 1) {
                            activity.playSoundResource(activity.mediaPlayer, activity, R.raw.door_knock);
                        } else if (param == 0) {
                            activity.finish();
                        }
                    }
                }
                break;
            }

            // Byte 0 equal to 0 shows the success toast; any other value shows the failure toast.
            case 55: {
                if (message.obj != null) {
                    if ((((byte[]) message.obj)[0] & 0xFF) == 0) {
                        Toast.makeText(activity, R.string.open_door_success, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, R.string.open_door_failed, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }

            // When byte 0 is 0, a new SpeakThread is stored in speakTask and started on its own
            // thread before the toast. On failure no thread starts.
            case 15: {
                if (message.obj != null) {
                    if ((((byte[]) message.obj)[0] & 0xFF) == 0) {
                        activity.speakTask = new SpeakThread(activity);
                        new Thread(activity.speakTask).start();
                        Toast.makeText(activity, R.string.start_speak, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, R.string.start_speak_failed, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            // Text toasts come through the message Bundle. A missing toast_text key shows a single
            // space rather than passing null to Toast.
            case 7: {
                String text = message.getData().getString("toast_text");
                if (text == null) {
                    text = " ";
                }
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
                break;
            }
            // Same as message 7, but reads the toast_textT key.
            case 8: {
                String text = message.getData().getString("toast_textT");
                if (text == null) {
                    text = " ";
                }
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
                break;
            }

            //获取产品类型回应
            case 25: {
                if (message.obj != null) {
                    byte[] data = (byte[]) message.obj;

                    // Device type sits at byte 85 and product type at byte 86, so the payload must
                    // hold at least 87 bytes; a shorter one throws ArrayIndexOutOfBoundsException,
                    // which nothing here catches.
                    final int dev_type = data[85] & 0xFF;
                    int product_type = data[86] & 0xFF;

                    // productType is stored on the activity before the save thread starts, because
                    // SaveDeviceInfoTask reads it from there rather than taking it as an argument.
                    activity.productType = product_type;

                    System.out.println("DCAM_IOCTRL_TYPE_GET_SN_ETC2_RESP product_type=" + product_type);
                    Log.e("e", "......................");
                    // Product types 1, 2, 3 and 20 all show the control panel; any other type
                    // leaves panelVisible and the controls as they were.
                    if (product_type == 1) {
                        activity.panelVisible = true;
                        activity.setControlsVisible(activity.panelVisible);
                    } else if (product_type == 2) {
                        activity.panelVisible = true;
                        activity.setControlsVisible(activity.panelVisible);
                    } else if (product_type == 3) {
                        activity.panelVisible = true;
                        activity.setControlsVisible(activity.panelVisible);
                    } else if (product_type == 20) {
                        activity.panelVisible = true;
                        activity.setControlsVisible(activity.panelVisible);
                    }


                    // The device record is written on a separate thread with dev_type passed in,
                    // so this handler does not wait for updateCamera.
                    new Thread(new SaveDeviceInfoTask(this, dev_type)).start();

                }
                break;
            }
            // Only a result of 2 acts, calling showTooManyUsers; result 1 and all other values do
            // nothing.
            case 77: {
                if (message.obj != null) {
                    int result = ((byte[]) message.obj)[0] & 0xFF;
                    if (result == 1) {

                    } else if (result == -1) {

                    } else if (result == 2) {
                        activity.showTooManyUsers();
                    }
                }
                break;
            }
            // Handled the same way as message 77.
            case 78: {
                if (message.obj != null) {
                    int result = ((byte[]) message.obj)[0] & 0xFF;
                    if (result == 1) {

                    } else if (result == -1) {

                    } else if (result == 2) {
                        activity.showTooManyUsers();
                    }
                }
                break;
            }


            // Machine status: byte 0 is the state, byte 1 the speed and byte 2 the error code,
            // each read as 0..255.
            case 59: {
                if (message.obj != null) {
                    byte[] data = (byte[]) message.obj;
                    int machine_state = data[0] & 0xFF;
                    int speed = data[1] & 0xFF;
                    int error_code = data[2] & 0xFF;
                    Log.e("Debug_Machine_State", "machine_state=" + machine_state + ", speed=" + speed + ", error_code=" + error_code);

                    if (machine_state==0){
                        activity.powerText.setText(R.string.power);
                    }
                    // States map to surface states 0->1, 1->2, 2->4, 4->3 and 5->5. State 3 hides
                    // the surface if it is showing, and any other value leaves it as it is.
                    switch (machine_state) {
                        case 0:
                            activity.liveSurface.setState(1);
                            break;
                        case 1:
                            activity.liveSurface.setState(2);
                            break;
                        case 2:
                            activity.liveSurface.setState(4);
                            break;
                        case 3:
                            if (activity.liveSurface.getShowState()){
                                activity.liveSurface.toggleShow();
                            }
                            Log.e("e","log  \ufffd\ufffd\ufffd\u05f4\u032c ... ... ");
                            break;
                        case 4:
                            activity.liveSurface.setState(3);
                            break;
                        case 5:
                            activity.liveSurface.setState(5);
                            break;
                    }


                    // Speed 0 shows fast; every other value, not only 1, shows slow.
                    if (speed == 0) {
                        activity.speedText.setText(R.string.fast);
                    } else if (speed == 1) {
                        activity.speedText.setText(R.string.slows);
                    } else {
                        activity.speedText.setText(R.string.slows);
                    }

                    // Both branches store the error code. With showErrorCode set it is shown as "0"
                    // plus the value, so 7 -> "07" and 12 -> "012".
                    if (error_code == 0) {
                        activity.lastErrorCode = error_code;

                        if (activity.showErrorCode && activity.lastErrorCode != -1) {
                            activity.fixedClearText.setBackgroundResource(R.drawable.func_pressed);
                            activity.fixedClearText.setTypeface(activity.digitalTypeface);
                            activity.fixedClearText.setTextSize(20);
                            activity.fixedClearText.setText("0" + activity.lastErrorCode);
                        }
                    } else {
                        activity.lastErrorCode = error_code;
                        if (activity.showErrorCode && activity.lastErrorCode != -1) {
                            activity.fixedClearText.setBackgroundResource(R.drawable.func_pressed);
                            activity.fixedClearText.setTypeface(activity.digitalTypeface);
                            activity.fixedClearText.setTextSize(20);
                            activity.fixedClearText.setText("0" + activity.lastErrorCode);
                        }
                    }
                }
                break;
            }
            // Wrapped message: bytes 5 and 6 hold a two-byte subtype. 0x00 0x50 is accepted with
            // no action, 0x00 0x51 only logs, and 0x00 0x52 carries a machine status at bytes 7 to
            // 9.
            case 56: {
                if (message.obj != null) {
                    byte[] data = (byte[]) message.obj;
                    short len = ByteUtils.readShort(data, 0);
                    int subTypeHigh = data[5] & 0xFF;
                    int subTypeLow = data[6] & 0xFF;
                    Log.e("Debug_Machine_State", "len=" + len + ", b5=" + subTypeHigh + ", b6=" + subTypeLow);
                    if (subTypeHigh == 0x0 && 0x50 == subTypeLow) {


                    } else if (subTypeHigh == 0x00 && 0x51 == subTypeLow) {

                        Log.e("e", "\ufffd\ufffd\ufffd\u06b3\ufffd\ufffd   ..............");

                    } else if (subTypeHigh == 0x00 && 0x52 == subTypeLow) {

                        // Status bytes follow the subtype at offsets 7, 8 and 9, so this path
                        // needs a payload of at least ten bytes; decoding then matches message 59.
                        int machine_state = data[7] & 0xFF;
                        int speed = data[8] & 0xFF;
                        int error_code = data[9] & 0xFF;
                        Log.e("Debug_Machine_State", "...1....machine_state=" + machine_state + ", speed=" + speed + ", error_code=" + error_code);

                        // Unlike message 59, the surface is first forced visible. For state 3 it
                        // is shown here and then hidden again in the switch below; every other
                        // state leaves it visible.
                        if(!activity.liveSurface.getShowState()){
                            activity.liveSurface.toggleShow();
                        }

                        if (machine_state==0){
                            activity.powerText.setText(R.string.power);
                        }
                        switch (machine_state) {
                            case 0:
                                activity.liveSurface.setState(1);
                                Log.e("e", "\ufffd\ufffd\ufffd\u05f4\u032c.......");
                                break;
                            case 1:
                                activity.liveSurface.setState(2);
                                break;
                            case 2:
                                activity.liveSurface.setState(4);
                                break;
                            case 3:
                                Log.e("e", "\ufffd\ufffd\ufffd\u05f4\u032c.......");

                                if (activity.liveSurface.getShowState()){
                                    activity.liveSurface.toggleShow();
                                }
                                break;
                            case 4:
                                activity.liveSurface.setState(3);
                                break;
                            case 5:
                                activity.liveSurface.setState(5);
                                break;
                        }


                        if (speed == 0) {
                            activity.speedText.setText(R.string.fast);
                        } else if (speed == 1) {
                            activity.speedText.setText(R.string.slows);
                        } else {
                            activity.speedText.setText(R.string.slows);
                        }

                        if (error_code == 0) {
                            activity.lastErrorCode = error_code;

                            if (activity.showErrorCode && activity.lastErrorCode != -1) {
                                activity.fixedClearText.setBackgroundResource(R.drawable.func_pressed);
                                activity.fixedClearText.setTypeface(activity.digitalTypeface);
                                activity.fixedClearText.setTextSize(20);
                                activity.fixedClearText.setText("0" + activity.lastErrorCode);
                            }
                        } else {
                            activity.lastErrorCode = error_code;
                            if (activity.showErrorCode && activity.lastErrorCode != -1) {
                                activity.fixedClearText.setBackgroundResource(R.drawable.func_pressed);
                                activity.fixedClearText.setTypeface(activity.digitalTypeface);
                                activity.fixedClearText.setTextSize(20);
                                activity.fixedClearText.setText("0" + activity.lastErrorCode);
                            }
                        }

                    }
                }
                break;
            }
        }
    }
}
