/*
 * Shows live video from one device and sends control commands to it through a session handle taken
 * from a shared camera manager. onCreate picks the device from the intent extras, reuses any
 * session the manager already has, binds the views and registers for device data. onResume then
 * connects or reuses the session and starts a status polling thread, and onStop saves a snapshot
 * and stops video, listening and speech. Device callbacks pass audio and video for the matching
 * channel to the decoders, post IO replies and errors to uiHandler, and decoded frames reach
 * drawFrame through onFrame. productType decides which control layouts setControlsVisible shows.
 */
package com.alrobex.small.robot;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.p2p.DCamAPI;
import com.p2p.IDataFromCam;
import com.device.proto.AudioDecoder;
import com.device.proto.CommandBuilder;
import com.camera.protocol.IoDataParser;
import com.device.proto.VideoDecoder;
import com.rjone.client.yinxin.wifi.DeviceEventListener;
import com.rjone.client.yinxin.wifi.DeviceManager;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

/**
 * Live view for one device session. Video and audio arrive on the DCamAPI callback threads;
 * anything that touches views goes through uiHandler. sessionHandle stays -1 until a session
 * exists, and every command path checks for a handle of 0 or more before sending.
 */
public class DeviceLiveActivity extends Activity implements IDataFromCam, View.OnClickListener, DeviceEventListener {
    /**
     * Toggled by options item 0. While false, the open-door, snapshot, remote-record and ctrl
     * views are disabled.
     */
    private boolean controlsEnabled = true;
    Typeface digitalTypeface;
    MySurfaceView liveSurface;
    private View searchBigView;
    /**
     * Current state of the control panel. Each ctrlView tap flips it, and checkProductType sets it
     * to true for product types 1, 2, 3 and 20.
     */
    boolean panelVisible = false;
    /**
     * Stays -1 until checkProductType finds a stored value other than -1. setControlsVisible acts
     * only for 1, 2, 3 and 20, so any other value leaves every control layout as it is.
     */
    int productType = -1;
    boolean recIndicatorOn = false;
    /**
     * saveSnapshot uses this when the video task reports a ready frame but returns no bitmap.
     */
    protected Bitmap lastBitmap = null;
    protected TextView fixedClearText;
    protected View cleanerUpView;
    protected View cleanerDownView;
    protected View snapshotView;
    protected View remoteRecView;
    protected View speakView;
    protected View ctrlView;
    boolean isRendering;
    protected TextView normalHdText;
    protected View normalHdNewView;
    protected  ResolutionMode resolutionMode;
    private TextView backButton;
    private TextView titleText;
    private boolean pendingStart = true;
    private int bufferIndex = 0;
    private Bitmap frameBuffers[] = new Bitmap[5];
    int brightnessValue = 30;
    SeekBar brightnessBar;
    int contrastValue = 30;
    SeekBar contrastBar;
    int saturationValue = 30;
    int hueValue = 30;
    MediaPlayer mediaPlayer;
    private Matrix transformMatrix = new Matrix();
    /**
     * The brightness and contrast bars in the parameter popup both report to this one listener.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new BrightnessContrastListener(this);
    TextView brightnessText;
    TextView contrastText;
    private PopupWindow parameterPopup;
    private Paint recPaint;
    /**
     * bindViews registers this on videoView's holder, so it receives the surface's lifecycle
     * events.
     */
    private SurfaceHolder.Callback surfaceCallback = new SurfaceStateCallback(this);

    // Holds a reference to the currently running thread, so we can shut it down if we need to
    protected SpeakThread speakTask = null;
    View searchView;
    Animation searchAnimation;
    /**
     * After the first call to showTooManyUsers this is non-null, which stops a second dialog from
     * being built or shown.
     */
    private Dialog tooManyUsersDialog;
    String devPwd;
    String devId;
    /**
     * Raw record from deviceDataManager. checkProductType casts its "dev_type" and "product_type"
     * entries to Integer.
     */
    Map deviceInfo;
    /**
     * Created by startKeepAlive in onCreate. onDeviceStatus stops it on the first device event of
     * any kind.
     */
    private ReadyCheckThread keepAliveTask;
    protected boolean speaking;

    protected View openDoorView;
    /**
     * One parser is reused for every IO callback. parseHeader replaces the previous header, so
     * getIoType must be read right after it.
     */
    private IoDataParser ioParser = new IoDataParser();
    DeviceManager deviceManager;

    /**
     * Releases only the player passed in, then creates, starts and returns a new one. The caller
     * must keep the returned player and pass it back on the next call, so that the next call can
     * release it.
     */
    final MediaPlayer playSoundResource(MediaPlayer player, Context context, int soundResId) {
        if (player != null)
            player.release();
        player = MediaPlayer.create(context, soundResId);
        player.start();
        // The listener is attached after start(), so it handles this playback's completion.
        player.setOnCompletionListener(new MediaCompletionListener(this));
        return player;
    }

    /**
     * Decides which request a normalHdNewView tap sends: true sends the HD request and false sends
     * the normal one.
     */
    protected boolean canSwitchToHd = true;

    protected ViewGroup headCtrlLayout;
    protected ViewGroup bodyCtrlLayout;
    protected ViewGroup cleanerLayout;
    protected  ViewGroup cleanerUpDownLayout;
    /**
     * True between onResume and onPause.
     */
    boolean isForeground = false;

    protected View autoCleanView;
    protected View chargeView;
    protected TextView speedText;
    protected TextView powerText;

    /**
     * Does nothing while isRendering is false. Otherwise it stretches the whole bitmap over
     * videoView's drawing rect and then draws the record dot and the stats line on top. It runs on
     * whatever thread calls onFrame.
     */
    private void drawFrame(Bitmap bitmap) {
        if (isRendering) {
            int targetWidth = videoView.getWidth();
            int targetHeight = videoView.getHeight();
            int sourceWidth = bitmap.getWidth();
            int sourceHeight = bitmap.getHeight();
                // lockCanvas returns null when the surface cannot be drawn on, and in that case
                // the frame is skipped without an unlock.
                Canvas canvas = surfaceHolder.lockCanvas();
                if (canvas != null) {
                // The source rect is null, so the whole frame is scaled to the view's rect and the
                // aspect ratio follows the view. For example, a 1280x720 frame fills a 1080x810
                // view, and the picture is stretched vertically.
                Rect drawingRect = new Rect();
                videoView.getDrawingRect(drawingRect);
                    canvas.drawBitmap(bitmap, null, drawingRect, null);
                    // recPaint is non-null exactly while recIndicatorOn is true; both are set
                    // together by startRecIndicator() and stopRecIndicator(), on the UI thread, so
                    // this thread reads the paint once and draws only with one it holds.
                    Paint indicatorPaint = recPaint;
                    if (indicatorPaint != null) {
                        // The dot's centre sits 60 px in from the right edge and 30 px down, with
                        // a radius of 12 px.
                        canvas.drawCircle(videoView.getWidth() - 60, 30.0f, 12.0f, indicatorPaint);
                    }

                // The paint and the formatter are created on the first drawn frame and then reused
                // by every later frame.
                if (textPaint == null) {
                    textPaint = new Paint();
                    textPaint.setTextSize(18.f);
                    textPaint.setColor(0xffffffff);
                }
                if (decimalFormat == null) {
                    decimalFormat = new DecimalFormat();
                    // The pattern rounds to two decimals: 12.3456 is shown as "12.35" and 5 as
                    // "5.00".
                    decimalFormat.applyPattern("0.00");
                }
                // The stats line is drawn only while a video task exists, for example "N=2,
                // 512.00kbps,  25.00fps". Its baseline is height - 25, so in a 720 px view the
                // text sits at y = 695.
                if (videoTask != null) {
                    int state = videoTask.getStreamState();
                    String kbpsText = decimalFormat.format(kbpsValue);
                    String fpsText = decimalFormat.format(frameRate);
                    int height = videoView.getHeight();
                    String text = "N=" + state + ", " + kbpsText + "kbps,  " + fpsText + "fps";
                    canvas.drawText(text, 30.f, height - 30 + 5, textPaint);
                }

                    // The unlock is inside the null check, so each canvas that was locked is
                    // posted exactly once.
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
        }
    }

    /**
     * Each product type has its own set of views. Every branch returns when it ends, and types
     * other than 1, 2, 3 and 20 change nothing.
     */
    void setControlsVisible(boolean visible) {
        if(productType == 1){
            // Margins are set before the views become visible, so they take effect when the views
            // are first laid out.
            if (visible) {
                ((RelativeLayout.LayoutParams) headCtrlLayout.getLayoutParams()).leftMargin = 16;
                ((RelativeLayout.LayoutParams) bodyCtrlLayout.getLayoutParams()).rightMargin = 16;
                headCtrlLayout.setVisibility(View.VISIBLE);
                bodyCtrlLayout.setVisibility(View.VISIBLE);
                openDoorView.setVisibility(View.VISIBLE);
            } else {
                headCtrlLayout.setVisibility(View.GONE);
                bodyCtrlLayout.setVisibility(View.GONE);
                openDoorView.setVisibility(View.GONE);
            }
            return;
        }
        if(productType == 2){
            if (visible) {
                ((RelativeLayout.LayoutParams) cleanerUpDownLayout.getLayoutParams()).leftMargin = 50;
                ((RelativeLayout.LayoutParams) bodyCtrlLayout.getLayoutParams()).rightMargin = 30;
                cleanerLayout.setVisibility(View.VISIBLE);
                bodyCtrlLayout.setVisibility(View.VISIBLE);
                cleanerUpDownLayout.setVisibility(View.VISIBLE);

                // toggleShow is called only when the current state differs from the one wanted,
                // which makes it act as a setter.
                if(!liveSurface.getShowState()){
                    liveSurface.toggleShow();
                }
            } else {
                cleanerLayout.setVisibility(View.GONE);
                bodyCtrlLayout.setVisibility(View.GONE);
                cleanerUpDownLayout.setVisibility(View.GONE);

                if(liveSurface.getShowState()){
                    liveSurface.toggleShow();
                }
            }
            return;
        }

        if(productType == 3){
            if (visible) {
                openDoorView.setVisibility(View.VISIBLE);
            } else {
                openDoorView.setVisibility(View.GONE);
            }
            return;
        }

        // Shows the same layouts as type 2 but swaps in unavailable-style backgrounds and removes
        // the touch and click listeners of cleanerUp, cleanerDown, snapshot, normalHdNew and ctrl.
        // Hiding the layouts does not reattach those listeners; in this class they are attached
        // only in bindViews.
        if(productType == 20){
            if (visible) {
                ((RelativeLayout.LayoutParams) cleanerUpDownLayout.getLayoutParams()).leftMargin = 50;
                ((RelativeLayout.LayoutParams) bodyCtrlLayout.getLayoutParams()).rightMargin = 30;
                cleanerLayout.setVisibility(View.VISIBLE);
                bodyCtrlLayout.setVisibility(View.VISIBLE);
                cleanerUpDownLayout.setVisibility(View.VISIBLE);
                videoView.setBackgroundResource(R.drawable.back_novido);
                cleanerUpView.setBackgroundResource(R.drawable.up_unavable);
                cleanerDownView.setBackgroundResource(R.drawable.down_unavable);
                snapshotView.setBackgroundResource(R.drawable.button_pre);
                normalHdNewView.setBackgroundResource(R.drawable.button_pre);
                ctrlView.setBackgroundResource(R.drawable.button_pre);
                cameraView.setBackgroundResource(R.drawable.no_came);
                sensorText.setTextColor(getResources().getColor(R.color.feise));

                cleanerUpView.setOnTouchListener(null);
                cleanerDownView.setOnTouchListener(null);
                snapshotView.setOnClickListener(null);
                normalHdNewView.setOnClickListener(null);
                ctrlView.setOnClickListener(null);

                if(!liveSurface.getShowState()){
                    liveSurface.toggleShow();
                }
            } else {
                cleanerLayout.setVisibility(View.GONE);
                bodyCtrlLayout.setVisibility(View.GONE);
                cleanerUpDownLayout.setVisibility(View.GONE);
                if(liveSurface.getShowState()){
                    liveSurface.toggleShow();
                }
            }
            return;
        }
    }

    private View cameraView;

    private SurfaceHolder surfaceHolder;
    protected AudioDecoder audioDecoder = new AudioDecoder();
    protected VideoDecoder videoDecoder = new VideoDecoder();


    /**
     * Must run after setContentView. Each control is looked up inside its parent layout. Direction
     * and cleaner-arm views get touchListener, cleaner actions and the open-door view get
     * clickListener, and the video view and bottom buttons are handled by this class's onClick.
     */
    private void bindViews() {
        videoView = (SurfaceView) findViewById(R.id.video_view);
        surfaceHolder = videoView.getHolder();
        surfaceHolder.addCallback(surfaceCallback);
        liveSurface  = (MySurfaceView)findViewById(R.id.mySurface);

        headCtrlLayout = (ViewGroup) findViewById(R.id.head_ctrl);
        bodyCtrlLayout = (ViewGroup) findViewById(R.id.body_ctrl);
        openDoorView = findViewById(R.id.open_door);
        cleanerLayout = (ViewGroup) findViewById(R.id.cleaner_layout);
        cleanerUpDownLayout = (ViewGroup) findViewById(R.id.cleaner_up_down_ly);
        openDoorView.setOnClickListener(clickListener);

        leftView = headCtrlLayout.findViewById(R.id.left);
        rightView = headCtrlLayout.findViewById(R.id.right);
        upView = headCtrlLayout.findViewById(R.id.up);
        downView = headCtrlLayout.findViewById(R.id.down);

        tnLeftView = bodyCtrlLayout.findViewById(R.id.tnleft);
        tnRightView = bodyCtrlLayout.findViewById(R.id.tnright);
        forwardView = bodyCtrlLayout.findViewById(R.id.forward);
        backwardView = bodyCtrlLayout.findViewById(R.id.backward);

        autoCleanView = cleanerLayout.findViewById(R.id.auto_clean);
        chargeView = cleanerLayout.findViewById(R.id.charge);
        speedText = (TextView) cleanerLayout.findViewById(R.id.speed);
        powerText = (TextView) cleanerLayout.findViewById(R.id.power);



        fixedClearText = (TextView) cleanerLayout.findViewById(R.id.fixed_clear);

        cleanerUpView = cleanerUpDownLayout.findViewById(R.id.cleaner_up);
        cleanerDownView = cleanerUpDownLayout.findViewById(R.id.cleaner_down);
        cameraView = cleanerUpDownLayout.findViewById(R.id.cammmmm);

        sensorText =(TextView) cleanerUpDownLayout.findViewById(R.id.text_sensor);

        autoCleanView.setOnClickListener(clickListener);
        chargeView.setOnClickListener(clickListener);

        speedText.setOnClickListener(clickListener);
        powerText.setOnClickListener(clickListener);

        // These views are driven by raw touch events through the shared touch listener, not by
        // click handling.
        leftView.setOnTouchListener(touchListener);
        rightView.setOnTouchListener(touchListener);
        upView.setOnTouchListener(touchListener);
        downView.setOnTouchListener(touchListener);
        tnLeftView.setOnTouchListener(touchListener);
        tnRightView.setOnTouchListener(touchListener);
        forwardView.setOnTouchListener(touchListener);
        backwardView.setOnTouchListener(touchListener);

        fixedClearText.setOnTouchListener(touchListener);
        cleanerUpView.setOnTouchListener(touchListener);
        cleanerDownView.setOnTouchListener(touchListener);


        snapshotView = findViewById(R.id.snapshot);
        remoteRecView = findViewById(R.id.remote_rec);
        speakView = findViewById(R.id.speak);
        ctrlView = findViewById(R.id.ctrl);
        normalHdText = (TextView)findViewById(R.id.normal_hd);
        normalHdNewView = findViewById(R.id.normal_hd_new);

        // onClick tells these views apart by identity, so each one must be assigned before it is
        // registered here.
        videoView.setOnClickListener(this);
        snapshotView.setOnClickListener(this);
        remoteRecView.setOnClickListener(this);
        speakView.setOnClickListener(this);
        ctrlView.setOnClickListener(this);

        // The sizer is queued on the view and runs later on the UI thread, after bindViews
        // returns.
        videoView.post(new VideoLayoutSizer(this));
    }


    /**
     * Each call creates a new thread. Only the latest one is kept in keepAliveTask, so only that
     * one can be stopped later.
     */
    private void startKeepAlive() {
        this.keepAliveTask = new ReadyCheckThread(this);
        new Thread(this.keepAliveTask).start();
    }

    /**
     * Chooses the bitmap in this order: snapshotBitmap if it is set and not recycled; otherwise
     * the video task's bitmap if a frame is ready; otherwise lastBitmap. With no snapshotBitmap
     * and no ready video task it returns false even when lastBitmap is set. On success the PNG
     * bytes are stored under "snapshot1" for devId.
     */
    private boolean saveSnapshot() {
        Bitmap bitmap = snapshotBitmap;
        if (bitmap == null || bitmap.isRecycled()) {
            if (videoTask == null || !videoTask.isFrameReady()) {
                return false;
            }
            bitmap = videoTask.getBitmap();
            if (bitmap == null) {
                bitmap = lastBitmap;
            }
        }
        if (bitmap != null) {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            try {
                // PNG is lossless, so Android ignores the quality argument of 90.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, byteStream);
                byteStream.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            byte[] pngBytes = byteStream.toByteArray();
            ContentValues values = new ContentValues();
            values.put("snapshot1", pngBytes);
            // The camera record is updated even if compression failed, in which case pngBytes
            // holds whatever was written.
            deviceDataManager.updateCamera(values, devId);
            try {
                byteStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /*
     * Returns the current time as yyyyMMdd_HHmmss.
     */
    final String buildTimestamp() {
        // Logs whether the system uses the 24-hour clock
        String timeFormat = Settings.System.getString(getContentResolver(), Settings.System.TIME_12_24);
        // The 12/24-hour setting only chooses which line is printed. The returned string always
        // uses HOUR_OF_DAY, from 0 to 23.
        if (null != timeFormat && timeFormat.equals("24")) {
            System.out.println("---------24");

        } else {
            System.out.println("---------12");
        }
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so month index 2 becomes "03".
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DATE);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        // Fields are zero-padded: hour 15, minute 7 and second 9 give the suffix "_150709".
        return String.format("%04d%02d%02d_%02d%02d%02d", year, month, day, hour, minute, second);
    }


    /**
     * While the indicator is already on, a further call keeps the existing paint.
     */
    final void startRecIndicator() {
        if (!recIndicatorOn) {
            recIndicatorOn = true;
            recPaint = new Paint();
            recPaint.setColor(0xffff0000);
        }

    }

    /**
     * With recPaint null, drawFrame stops drawing the dot from the next frame on.
     */
    final void stopRecIndicator() {
        recIndicatorOn = false;
        recPaint = null;

    }

    /**
     * searchView must already be set. The inner view and the animation are looked up and loaded
     * once, and later calls only show the view and restart the animation.
     */
    final void showSearching() {
        if (searchBigView == null) {
            searchBigView = searchView.findViewById(R.id.big_view);
            searchAnimation = AnimationUtils.loadAnimation(this, R.anim.searching_anim);
            LinearInterpolator interpolator = new LinearInterpolator();
            searchAnimation.setInterpolator(interpolator);
        }
        searchView.setVisibility(View.VISIBLE);
        searchBigView.startAnimation(searchAnimation);
    }

    /**
     * Does nothing when searchView is null or not visible, so it can be called more than once.
     */
    final void hideSearching() {
        if (searchView != null && searchView.getVisibility() == View.VISIBLE) {
            if (searchBigView != null) {
                searchBigView.clearAnimation();
            }
            searchView.setVisibility(View.GONE);
        }
    }


    /**
     * The dialog can be closed only with its OK button: it ignores outside touches, cannot be
     * cancelled, and key presses go to BackKeyListener. It is never rebuilt, so later calls show
     * nothing even after it has been dismissed.
     */
    final void showTooManyUsers() {
        if (tooManyUsersDialog == null) {
            tooManyUsersDialog = new AlertDialog.Builder(this).setTitle(R.string.too_many_users_title).setMessage(
                    R.string.too_many_users_msg).setPositiveButton(android.R.string.ok, new DialogClickListener(this))
                    .create();
            tooManyUsersDialog.setOnKeyListener(new BackKeyListener(this));
            tooManyUsersDialog.setCanceledOnTouchOutside(false);
            tooManyUsersDialog.setCancelable(false);
            tooManyUsersDialog.show();
        }
    }

    /**
     * deviceInfo must be set. A stored product_type other than -1 is used directly. Otherwise, if
     * a session exists, the device is asked with command 24 and the reply arrives later through
     * OnCallbackIOData.
     */
    final void checkProductType(){
        Integer devType = (Integer) deviceInfo.get("dev_type");
        Integer storedProductType = (Integer) deviceInfo.get("product_type");
        System.out.println("From DB product_type="+storedProductType);
        // The null check comes first because comparing with -1 unboxes the Integer.
        if(storedProductType != null && -1 != storedProductType ){
            productType = storedProductType;

            if(productType == 1){
                panelVisible = true;
                setControlsVisible(panelVisible);

            }else if (productType == 2){

                panelVisible = true;
                setControlsVisible(panelVisible);

            }else if (productType == 3){
                panelVisible = true;
                setControlsVisible(panelVisible);

            }else if (productType == 20){
                panelVisible = true;
                setControlsVisible(panelVisible);
            }
            // This returns for any stored type, including ones outside the four handled above, so
            // no request goes to the device.
            return;
        }

        System.out.println("Get DCam_Proto.DCAM_IOCTRL_TYPE_GET_SN_ETC2_REQ");
        if (this.sessionHandle >= 0) {
            camApi.DCAM_SendIOCtrl2(this.sessionHandle, 24, null, 0);
        }
    }


    /**
     * Called on the library's thread. A negative Size is posted as message 2, with the size in
     * arg1 and the channel in arg2, and returns -1. Data for other channels, or with a type other
     * than 0 (video) or 1 (audio), is dropped but still returns 0.
     */
    @Override
    public int OnCallbackAVData(int DType, byte[] Data, int Size, int nAVChannel) {
        if (Size < 0) {
            Message errorMsg = this.uiHandler.obtainMessage(2);
            errorMsg.arg1 = Size;
            errorMsg.arg2 = nAVChannel;
            errorMsg.sendToTarget();
            return -1;
        } else {
            // avChannel is -1 until connectDevice sets it, so any AV data received before then is
            // dropped.
            if (this.avChannel == nAVChannel) {
                if (DType == 0) {
                    this.videoDecoder.decode(Data, Size);
                } else if (DType == 1) {
                    this.audioDecoder.decode(Data, Size);
                }
            }
            return 0;
        }
    }

    /**
     * A negative Size is posted as message 2 with the session handle in arg2. Data of at least 16
     * bytes is split into a header and a payload and posted with the parsed IO type as the message
     * code. Sizes 0 to 15 return 1 and post nothing.
     */
    @Override
    public int OnCallbackIOData(byte[] Data, int Size, int sessionHandle) {
        if (Size < 0) {
            Message errorMsg = this.uiHandler.obtainMessage(2);
            errorMsg.arg1 = Size;
            errorMsg.arg2 = sessionHandle;
            errorMsg.sendToTarget();
            return -1;
        }
        String noticeLog = String.format("pIOData[0,1]=%d %d, nIODataSize=%d", Data[0] & 0xFF, Data[1] & 0xFF, Size);
        System.out.println(noticeLog);
        if (Size >= 16) {
            this.ioParser.parseHeader(Data);
            // For example, Size 24 gives an 8-byte payload copied from Data[16..23], and Size 16
            // posts a null obj.
            int dataSize = Size - 16;
            byte[] payload = null;
            if (dataSize > 0) {
                payload = new byte[dataSize];
                System.arraycopy(Data, 16, payload, 0, dataSize);
            }
            int msgType = this.ioParser.getIoType();
            Message msg = uiHandler.obtainMessage(msgType);
            // arg1 is 0 here, while error messages carry the negative size in arg1.
            msg.arg1 = 0;
            msg.obj = payload;
            msg.sendToTarget();
            return 0;
        }
        return 1;
    }

    /**
     * Negative sizes are reported like the other callbacks. Valid data is only logged, and nothing
     * is decoded here.
     */
    @Override
    public int OnCallbackVData(byte DType, byte[] Data, int Size, int nAVChannel) {
        if (Size < 0) {
            Message errorMsg = this.uiHandler.obtainMessage(2);
            errorMsg.arg1 = Size;
            errorMsg.arg2 = nAVChannel;
            errorMsg.sendToTarget();
            return -1;
        }
        String noticeLog = String.format("nDataType=%d, pAVData[0,1]=%d %d, nAVDataSize=%d", DType & 0xFF, Data[0] & 0xFF, Data[1] & 0xFF, Size);
        System.out.println(noticeLog);
        return 0;
    }


    protected SurfaceView videoView;
    /**
     * Replaced with the manager's session id in onCreate and onNewIntent. Every command path
     * requires it to be 0 or more.
     */
    protected int sessionHandle = -1;
    /**
     * Set by connectDevice from the manager's user data for the device, and used to filter
     * incoming AV data.
     */
    protected int avChannel = -1;
    protected View leftView;
    protected View rightView;
    protected View upView;
    protected View downView;
    protected View tnLeftView;
    protected View tnRightView;
    protected View forwardView;
    protected View backwardView;
    /**
     * onClick reads this to choose between command 46 with an 8-byte payload and command 48 with
     * no payload.
     */
    protected boolean remoteRecording = false;

    protected ListenTask listenTask = null;

    /**
     * Supplies camApi, session ids, camera records and snapshot storage.
     */
    CameraManager deviceDataManager;


    protected DCamAPI camApi = null;
    protected boolean isFavorite = false;

    /**
     * Does nothing without a session or while a video task is running. The library handle is set
     * before the video is opened, and a new play thread starts only when the open result is above
     * -1. A failed open leaves videoTask as it was.
     */
    protected void startVideo() {
        if (sessionHandle >= 0 && (videoTask == null || !videoTask.isRunning())) {
            Log.e("e", "start_video sessionHandle = " + sessionHandle);
            camApi.RJONE_LibSethandle(sessionHandle);
            int videoState = camApi.RJONE_LibOpenVideo(sessionHandle);
            if (videoState > -1) {
                videoTask = new VideoPlayThread(this);
                new Thread(videoTask).start();
            }
        }
    }

    /**
     * The library stop is sent whenever a session exists. The task is then cleared so that
     * startVideo can create a new one.
     */
    protected void stopVideo() {
        if (sessionHandle >= 0) {
            camApi.RJONE_LibStopVideo(sessionHandle);

            if (videoTask != null) {
                videoTask.stopPlay();
                videoTask = null;
            }
        }
    }

    protected void startListen() {
        if (sessionHandle >= 0 && (listenTask == null || !listenTask.isRunning())) {
            // Listen command 3 must report a value above 0 before the listening thread is started.
            // Note that startVideo() accepts 0 as success.
            int sendState = camApi.DCAM_SendIOCtrl2(sessionHandle, 3, null, 0);
            if (sendState > 0) {
                listenTask = new ListenTask(this);
                new Thread(listenTask).start();
            }
        }
    }

    protected void stopListen() {
        if (sessionHandle >= 0) {
            // Command 4 is sent whenever a session exists, even if no listening thread is running.
            camApi.DCAM_SendIOCtrl2(sessionHandle, 4, null, 0);

            if (listenTask != null) {
                listenTask.stop();
                listenTask = null;
            }
        }
    }

    /**
     * Stopped and cleared in onDestroy.
     */
    SensorMonitor sensorMonitor;
    /**
     * Sends command 14 with a payload built from 0x03. This method does not create speakTask, and
     * stopSpeak sends command 16 only while speakTask is set.
     */
    protected void startSpeak() {
        if (sessionHandle >= 0) {
            byte[] sendData = CommandBuilder.build((short) 0x03);
            camApi.DCAM_SendIOCtrl2(sessionHandle, 14, sendData, sendData.length);
        }
    }

    protected void stopSpeak() {
        if (sessionHandle >= 0) {
            if (speakTask != null) {
                camApi.DCAM_SendIOCtrl2(sessionHandle, 16, null, 0);
                speakTask.stopThread();
                speakTask = null;
            }
        }
    }


    private TextView sensorText;
    @Override
    public void onClick(View v) {
        if (snapshotView == v) {
            if (sessionHandle >= 0) {
                // The snapshot work runs on its own thread, off the UI thread.
                new Thread(new SnapshotTask(this)).start();
            }
        } else if (remoteRecView == v) {
            if (sessionHandle >= 0) {
                if (!remoteRecording) {
                    // The record request carries 8 zero bytes; while remoteRecording is true
                    // the stop request (48, no payload) goes instead.
                    byte sendBuffer[] = new byte[8];
                    Arrays.fill(sendBuffer, (byte) 0x00);
                    camApi.DCAM_SendIOCtrl2(sessionHandle, 46, sendBuffer, sendBuffer.length);
                } else {
                    camApi.DCAM_SendIOCtrl2(sessionHandle, 48, null, 0);
                }
            }
        }  else if (ctrlView == v) {
            if (sessionHandle >= 0) {
                // The panel state is flipped before setControlsVisible applies it for the current
                // product type.
                this.panelVisible = !this.panelVisible;
                setControlsVisible(panelVisible);
            }
        } else if (normalHdNewView == v  ) {
            if (sessionHandle >= 0) {
                if (canSwitchToHd) { //切换至高清视频
                    // resolutionMode records which switch was requested. canSwitchToHd itself is not
                    // changed here. In both requests byte 0 is 2; byte 4 selects 2 for HD or 1 for
                    // normal.
                    resolutionMode = ResolutionMode.SET_TO_HD;
                    byte sendBuffer[] = new byte[16];
                    Arrays.fill(sendBuffer, (byte) 0x00);
                    sendBuffer[0] = 0x02;
                    sendBuffer[4] = 0x02;
                    camApi.DCAM_SendIOCtrl2(sessionHandle, 30, sendBuffer, sendBuffer.length);
                } else { //切换至标准视频
                    resolutionMode = ResolutionMode.SET_TO_NORMAL;
                    byte sendBuffer[] = new byte[16];
                    Arrays.fill(sendBuffer, (byte) 0x00);
                    sendBuffer[0] = 0x02;
                    sendBuffer[4] = 0x01;
                    camApi.DCAM_SendIOCtrl2(sessionHandle, 30, sendBuffer, sendBuffer.length);
                }
            }

        }else if (this.backButton == v) {
            finish();
        } else if (videoView == v) {

            if (sessionHandle >= 0) {
                // The popup is built once, on the first tap with a session. Building it wires the
                // seek bars and sends command 32 with byte 0 set to 0x18. Its size is 5/6 of the
                // view's width and 5/12 of its height; a 1080x600 view gives a 900x250 popup.
                if (parameterPopup == null) {


                    LayoutInflater inflater = LayoutInflater.from(this);
                    View view = inflater.inflate(R.layout.change_parameter_popupwindow, null);
                    brightnessBar = (SeekBar) view.findViewById(R.id.bar_brightness);
                    brightnessBar.setOnSeekBarChangeListener(seekBarListener);
                    contrastBar = (SeekBar) view.findViewById(R.id.bar_contrast);
                    contrastBar.setOnSeekBarChangeListener(seekBarListener);
                    brightnessText = (TextView) view.findViewById(R.id.brightnessTxt);
                    contrastText = (TextView) view.findViewById(R.id.contrastTxt);
                    if (sessionHandle >= 0) {
                        byte[] sendData = new byte[8];
                        Arrays.fill(sendData, (byte) 0x00);
                        sendData[0] = 0x18;
                        camApi.DCAM_SendIOCtrl2(sessionHandle, 32,
                                sendData, sendData.length);
                    }

                    int popupWidth = videoView.getWidth() * 5 / 6;
                    int popupHeight = videoView.getHeight() * 5 / 12;
                    parameterPopup = new PopupWindow(this);
                    parameterPopup.setWidth(popupWidth);
                    parameterPopup.setHeight(popupHeight);
                    // ColorDrawable(0) is fully transparent.
                    parameterPopup.setBackgroundDrawable(new ColorDrawable(0));
                    parameterPopup.setFocusable(true);
                    parameterPopup.setTouchable(true);
                    parameterPopup.setOutsideTouchable(false);
                    parameterPopup.setContentView(view);
                }

                // The same tap on the video view both opens and closes the popup.
                if (parameterPopup.isShowing()) {
                    parameterPopup.dismiss();
                } else {
                    // The offset is half of the remaining 7/12 of the view's height plus the title
                    // bar's height. With a 600 px view and a 48 px bar: 600*7/12 = 350, halved to
                    // 175, then 175 + 48 = 223.
                    int offsetY = (videoView.getHeight() * 7 / 12) / 2;
                    int titleBarHeight = ((View) titleText.getParent()).getHeight();
                    offsetY += titleBarHeight;
                    parameterPopup.showAtLocation(videoView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, offsetY);
                }
            }
        } else if (speakView == v) {
            if (sessionHandle >= 0) {
                // The flag and the background change together with each tap, whatever the device
                // replies.
                if (speaking) {
                    stopSpeak();
                    speakView.setBackgroundResource(R.drawable.speak_normal);
                    speaking = false;
                } else {
                    startSpeak();
                    speakView.setBackgroundResource(R.drawable.speak_pressed);
                    speaking = true;
                }
            }
        }
    }

    /**
     * Views and the data listener are ready before the device is chosen from one of three intent
     * paths: favorite, doorbell, or list position. The keep-alive thread starts before devId is
     * known.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or Android throws an
        // exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.device_live);
        digitalTypeface = Typeface.createFromAsset(getAssets(), "fonts/DS-DIGI.TTF");
        deviceDataManager = CameraManager.getInstance(getApplicationContext());
        findViewById(R.id.btn2).setVisibility(View.INVISIBLE);
        backButton = (TextView) findViewById(R.id.btn1);
        titleText = (TextView) findViewById(R.id.title);

        backButton.setBackgroundResource(R.drawable.button_back_selector);

        titleText.setText("---");
        backButton.setOnClickListener(this);

        deviceManager = DeviceManager.getInstance(getApplicationContext());
        deviceManager.setListener(this);

        camApi = deviceDataManager.getCamApi();
        // This registration is paired with unregIDataListener in onDestroy.
        camApi.regIDataListener(this);

        bindViews();

        startKeepAlive();

        isFavorite = getIntent().getBooleanExtra("isFavorite", false);
        if (isFavorite) {
            Map<String, Object> deviceItem = deviceDataManager.getFavoriteCamera();
            devId = (String) deviceItem.get("dev_id");
            devPwd = (String) deviceItem.get("dev_pwd");
            // An existing session for this device is reused. Otherwise sessionHandle stays -1, and
            // connectDevice in onResume opens a new one.
            int sessionID = deviceDataManager.getSessionId(devId);
            if (sessionID >= 0) {
                sessionHandle = sessionID;

            }
            deviceInfo = deviceItem;
            String name = (String) deviceItem.get("cam_name");
            String noticeText = getString(R.string.lives);

            // The title here is the plain lives string, while onNewIntent formats the live string
            // with the camera name.
            titleText.setText(noticeText);
        } else {
            boolean byDoorbell = getIntent().getBooleanExtra("isByDoorbell", false);
            if (byDoorbell) {

                int position = getIntent().getIntExtra("position_of_data", -1);
                Map<String, Object> deviceItem = deviceDataManager.getCamera(position);
                // The doorbell path closes the screen when its position has no camera, and the
                // return skips the rest of the setup.
                if (deviceItem == null) {
                    finish();
                    return;
                }
                devId = (String) deviceItem.get("dev_id");
                devPwd = (String) deviceItem.get("dev_pwd");
                int sessionID = deviceDataManager.getSessionId(devId);
                if (sessionID >= 0) {
                    sessionHandle = sessionID;

                }
                deviceInfo = deviceItem;
                String name = (String) deviceItem.get("cam_name");
                String noticeText = getString(R.string.lives);
                titleText.setText(noticeText);
            } else {
                // The position defaults to -1 when the extra is missing.
                int position = getIntent().getIntExtra("position_of_data", -1);
                Map<String, Object> deviceItem = deviceDataManager.getCamera(position);
                devId = (String) deviceItem.get("dev_id");
                devPwd = (String) deviceItem.get("dev_pwd");

                int sessionID = deviceDataManager.getSessionId(devId);
                if (sessionID >= 0) {
                    sessionHandle = sessionID;

                }
                deviceInfo = deviceItem;
                String name = (String) deviceItem.get("cam_name");
                String noticeText = getString(R.string.lives);
                titleText.setText(noticeText);
            }
        }

        System.out.println("DeviceLiveActivity: did=" + devId + ", sessionHandle=" + sessionHandle);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        return true;
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops callbacks from reaching an activity that is being destroyed.
        camApi.unregIDataListener(this);
        if(sensorMonitor != null){
            sensorMonitor.stop();
            sensorMonitor = null;
        }
        super.onDestroy();
    }

    boolean showErrorCode = false;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // As in onCreate, the position defaults to -1 when the extra is missing.
        int position = intent.getIntExtra("position_of_data", -1);

        Map<String, Object> deviceItem = deviceDataManager.getCamera(position);
        // A position with no camera leaves the current device as it is.
        if (deviceItem == null) {
            return;
        }
        String newDid = (String) deviceItem.get("dev_id");
        Log.i("DoorBell", "DeviceLive devID=" + newDid);
        // The same device re-sent changes nothing. A different device stops video, listening and
        // speech on the current handle before the handle is replaced. The new connection is made
        // by connectDevice() in onResume(), which runs after onNewIntent().
        if (!newDid.equals(devId)) {
            stopVideo();
            stopListen();
            stopSpeak();
            devId = newDid;
            devPwd = (String) deviceItem.get("dev_pwd");
            // -1 when the new device has no session yet, so connectDevice() opens one for it.
            sessionHandle = deviceDataManager.getSessionId(devId);
            deviceInfo = deviceItem;
            String name = (String) deviceItem.get("cam_name");
            String noticeText = String.format(getString(R.string.live), name);
            titleText.setText(noticeText);
        }

    }

    int lastErrorCode = -1;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Item 0 switches the four device controls between enabled and disabled together and shows
        // a toast with the new state.
        switch (item.getItemId()) {
            case 0:
                if (controlsEnabled) {
                    openDoorView.setEnabled(false);
                    snapshotView.setEnabled(false);
                    remoteRecView.setEnabled(false);
                    ctrlView.setEnabled(false);
                    controlsEnabled = false;
                    Toast.makeText(this, "Disable", Toast.LENGTH_SHORT).show();
                } else {
                    openDoorView.setEnabled(true);
                    snapshotView.setEnabled(true);
                    remoteRecView.setEnabled(true);
                    ctrlView.setEnabled(true);
                    controlsEnabled = true;
                    Toast.makeText(this, "Enable", Toast.LENGTH_SHORT).show();
                }

                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set to false here and back to true in onResume.
        isForeground = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;

        // After onNewIntent this connects the newly selected device, because devId and devPwd have
        // already been replaced.
        connectDevice(devId, devPwd);
        // A pause without a stop leaves the last polling thread running; it ends before the next.
        if (statusPollTask != null) {
            statusPollTask.stop();
        }
        statusPollTask = new StatusPollTask(this);
        new Thread(statusPollTask).start();
    }

    @Override
    protected void onStop() {
        // The snapshot is saved before stopVideo, because stopVideo clears videoTask and
        // saveSnapshot could then no longer read the current frame.
        saveSnapshot();
        super.onStop();
        stopVideo();
        stopListen();
        stopSpeak();
        if (statusPollTask != null) {
            statusPollTask.stop();
            statusPollTask = null;
        }
    }

    private StatusPollTask statusPollTask;


    /**
     * One touch listener and one click listener are shared by all control views, and bindViews
     * attaches them.
     */
    View.OnTouchListener touchListener = new PtzTouchListener(this);
    View.OnClickListener clickListener = new PtzClickListener(this);

    boolean inPlayback = false;
    /**
     * Shown in the stats line that drawFrame draws.
     */
    protected double frameRate = 0.0;
    protected double kbpsValue = 0.0;
    private Paint textPaint = null;

    DecimalFormat decimalFormat = null;

    /**
     * saveSnapshot uses this first when it is set and not recycled.
     */
    Bitmap snapshotBitmap = null;


    /**
     * Frames go straight to drawFrame on the calling thread.
     */
    protected void onFrame(Bitmap frame, int frameRate) {
        drawFrame(frame);
    }

    protected VideoPlayThread videoTask = null;
    /**
     * Receives message 2 for callback errors, message 5 from connectDevice, and IO replies with
     * the parsed IO type as the message code.
     */
    protected Handler uiHandler = new DeviceLiveHandler(this);

    /**
     * With an existing session this reads the AV channel for the device and posts message 5.
     * Without one it starts LiveConnectTask on a new thread, so in both cases the follow-up work
     * happens after onResume returns.
     */
    protected void connectDevice(String did, String pwd) {
        if (sessionHandle >= 0) {
            avChannel = deviceDataManager.getUserData(did);
            uiHandler.sendEmptyMessage(5);
        } else {
            new Thread(new LiveConnectTask(this, did, pwd)).start();
        }
    }


    @Override
    public void onStatusChanged(int newState, int oldState) {
    }

    /**
     * Any event with any error code stops the keep-alive thread. No thread is started again unless
     * startKeepAlive is called.
     */
    @Override
    public void onDeviceStatus(int devEvent, int errCode) {
        if (keepAliveTask != null) {
            keepAliveTask.stop();
        }
    }
}
