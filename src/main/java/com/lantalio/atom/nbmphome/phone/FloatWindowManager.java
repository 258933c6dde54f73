/*
 * Keeps one app-wide floating call window. initManager builds overlay layout params and a
 * FloatView2 from the application context. show adds that view to the WindowManager when overlay
 * permission is held and the call control pad is not up, and dismiss removes it and resets its
 * circle background. Callers must run getInstance().initManager() before anything else, because
 * every later getInstance throws while the context is unset. askForFloatPermission handles the
 * Android 6.0+ overlay-permission prompt, while setPhoneViewState and updateTick pass call state
 * and a formatted duration to the view.
 */
package com.lantalio.atom.nbmphome.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lantalio.atom.nbmphome.R;
import com.lantalio.atom.nbmphome.net.model.param.NBCcActionParam;
import com.lantalio.atom.nbmphome.utils.HyUtils;
import com.lantalio.atom.nbmphome.view.dialog.RoundCornerAlertDialog;
import com.lantalio.atom.nbmphome.view.kit.FloatView2;
import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.tools.log.QLog;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 管理悬浮窗口的创建、显示以及销毁
 */
public final class FloatWindowManager {
    /**
     * Created lazily by getInstance; initManager then fills in its context, window manager, params
     * and view.
     */
    private static FloatWindowManager mSingleInstance = null;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;
    private Context mContext;
    private View mFloatingView;
    /**
     * Kept in a field so the button listeners, built before create() returns, can dismiss the
     * dialog they belong to.
     */
    private RoundCornerAlertDialog floatPermissionDialog=null;

    /**
     * True only between a successful addView in show and a successful removeView in dismiss, so
     * show does not add the view twice and dismiss does not remove it when absent.
     */
    private boolean mIsFloatBallShowing = false;
    /**
     * While true, show leaves the floating ball hidden.
     */
    private AtomicBoolean mIsShowingControlPad=new AtomicBoolean(false);

    private FloatWindowManager() {
    }

    /**
     * Builds a window that never takes key focus and lets touches outside it reach the windows
     * beneath, while still reporting those outside touches. The window may extend past the screen
     * edges, sizes to its content and uses a pixel format with alpha. The same object is later
     * given to both the view and addView.
     */
    public WindowManager.LayoutParams initLayoutParams() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // From Android 8.0 an app's overlay window takes the overlay type; toast windows are refused.
        layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_TOAST;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;


        // LEFT and TOP occupy separate bits, so adding them equals OR-ing them; x and y are then
        // measured from the top-left corner.
        layoutParams.gravity = Gravity.LEFT + Gravity.TOP;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.format= PixelFormat.RGBA_8888;
        return layoutParams;
    }

    /**
     * 是否已经具有悬浮窗口权限，6.0以后有用。
     */
    public boolean hasFloatPermission() {
        // Below Android 6.0 there is no runtime overlay check, so permission is assumed.
        boolean flag = true;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            flag = Settings.canDrawOverlays(getContext());
        }

        return flag;
    }

    public interface AfterPermissionAction{
        void doAsHavePermission();
        void doAfterIgnore();
    }

    /**
     * Neither dialog button calls doAsHavePermission, so after the user returns from settings the
     * caller must check hasFloatPermission again. It needs initManager first, since the settings
     * button reads mContext.
     */
    public void askForFloatPermission(final Activity activity,final AfterPermissionAction action){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if(Settings.canDrawOverlays(activity)){
                action.doAsHavePermission();
                return ;
            }else{
                NBCcActionParam param=new NBCcActionParam();
                param.callEvent= 3;
                HyUtils.sendCCActionToHy(param);

                floatPermissionDialog = new RoundCornerAlertDialog.Builder(activity)
                        .setBtn(RoundCornerAlertDialog.ButtonType.LeftBtnType, "忽略", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                action.doAfterIgnore();
                                floatPermissionDialog.dismiss();
                            }
                        }, View.VISIBLE)
                        .setBtn(RoundCornerAlertDialog.ButtonType.RightBtnType, "去设置", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The package URI opens the system overlay-permission screen for
                                // this app itself rather than the general list.
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + mContext.getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                                floatPermissionDialog.dismiss();
                            }
                        }, View.VISIBLE)
                        .setContent("使用该功能需要手动开启悬浮窗权限，是否前往设置？")
                        .setCancelable(true)
                        .setTitle("悬浮窗权限")
                        .create();

                floatPermissionDialog.show();
                return;
            }
        }else{
            action.doAsHavePermission();
        }

    }

    public static final int STATE_READY=153;
    public static final int STATE_CALLING_OUT=154;
    public static final int STATE_CONNECTED=155;

    public static final int STATE_ALERTING=156;
    public static final int STATE_HOLD=157;
    public static final int STATE_RETRIEVE=158;
    public static final int STATE_TOGGLE_MUTE=159;

    /**
     * Passes the state to the view and returns the singleton for chaining. Before initManager the
     * view is null and this call throws.
     */
    public FloatWindowManager setPhoneViewState(int state) {
        ((FloatView2)getFloatingView()).setPhoneState(state);
        return mSingleInstance;
    }


    private WindowManager.LayoutParams getLayoutParams(){
        return mLayoutParams;
    }

    private Context getContext(){
        return mContext;
    }

    private WindowManager getWindowManager(){
        return mWindowManager;
    }

    /**
     * The first call returns an instance with no context, which must be given initManager straight
     * away. Any later call made before that throws.
     */
    public static FloatWindowManager getInstance(){
        if(mSingleInstance == null){
            synchronized (FloatWindowManager.class) {
                if(mSingleInstance == null){
                    mSingleInstance = new FloatWindowManager();
                }
            }
        }else if(mSingleInstance.mContext==null){
            throw new RuntimeException("FloatWindowManager未初始化，请调用initManager进行初始化后使用");
        }
        return mSingleInstance;
    }

    public void setIsCallControlPadShowing(boolean isPadShowing){
        mIsShowingControlPad.set(isPadShowing);
    }

    public boolean isCallControlPadShowing(){
        return mIsShowingControlPad.get();
    }

    /**
     * Must run once, on the instance from the first getInstance call; a second call throws. It
     * takes the application context, so no Activity context is held.
     */
    public void initManager(){
        if(mContext!=null)
            throw new RuntimeException("FloatWindowManager不允许多次初始化");

        mContext= QApplication.getContext().getApplicationContext();
        mWindowManager= (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mLayoutParams=initLayoutParams();
        setFloatingView();
    }

    private FloatWindowManager setFloatingView(){
        mFloatingView = new FloatView2(getContext(),getLayoutParams());
        return this;
    }

    private void clearView(){
        if(getFloatingView()!=null){
            mFloatingView=null;
        }
    }

    public View getFloatingView(){
        return mFloatingView;
    }

    public boolean isFloatBallShowing(){
        return mIsFloatBallShowing;
    }
    /**
     * 用于显示 悬浮窗口  会自动检测权限问题
     */
    public void show(){
        try {
            // All four conditions must hold. If addView throws, the throwable is only logged and
            // mIsFloatBallShowing stays false.
            if(getFloatingView()!=null && !isFloatBallShowing() && hasFloatPermission()&& !isCallControlPadShowing()){
                getWindowManager().addView(mFloatingView,getLayoutParams());
                mIsFloatBallShowing=true;
            }
        } catch (Throwable throwable) {
            QLog.e(throwable);
        }
    }

    private DisplayMetrics mDisplayMetrics;

    private DisplayMetrics getDisplayMetrics(){
        if(mDisplayMetrics==null){
            mDisplayMetrics=getContext().getResources().getDisplayMetrics();
        }
        return mDisplayMetrics;
    }




    /**
     * 用于销毁悬浮窗。
     */
    public void dismiss(){
        try {
            // The flag clears only after removeView succeeds, and the main circle is then reset to
            // the satellite item background.
            if(getFloatingView()!=null && isFloatBallShowing()){
                getWindowManager().removeView(mFloatingView);
                mIsFloatBallShowing=false;
                ((FloatView2)getFloatingView()).setMainCircleColor(R.drawable.atom_nbmphome_satellite_item_bg);
            }
        } catch (Throwable e) {
            QLog.e(e);
        }

    }


    /**
     * 将秒数格式化为时:分:秒并更新悬浮窗口上显示的通话时长
     */
    public void updateTick(long tick){
        // Splits seconds into hours, leftover minutes and seconds: 3725 gives h=1, m=62-60=2,
        // s=3725-3600-120=5.
        int h=(int)(tick/3600);
        int m=(int)(tick/60)-h*60;
        int s=(int)(tick-h*3600-m*60);

        StringBuilder msg=new StringBuilder();
        // Hours appear only when nonzero and are not padded, while minutes and seconds are always
        // two digits. So 3725 shows as 1:02:05 and 59 as 00:59.
        if(h!=0) {
            msg.append(h);
            msg.append(":");
        }
        if(m!=0) {

            if(m<10) {
                msg.append("0");
            }
            msg.append(m);
            msg.append(":");
        } else {
            msg.append("00:");
        }
        if(s<10) {
            msg.append(0);
        }

        msg.append(s);

        String time = msg.toString();
        ((FloatView2)mFloatingView).updateTick(time);
    }
}
