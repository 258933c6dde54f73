/*
 * Shows a draggable call-control bubble in its own window and keeps it in step with the phone
 * state. Outside code calls setPhoneState and updateTick to change the centre label or timer and
 * to enable or grey out the satellite buttons, whose clicks go to PhoneManager. Touches on the
 * main circle run onDown, then onMove, then onUp, which tells a tap (open the call screen) from a
 * drag (move the window, then snap it to the right edge). Every position change is written into
 * the shared WindowManager.LayoutParams and applied through updateFloatView. The expand and shrink
 * animations run in two steps each; they flip isExpanded, which onMeasure and the positioning
 * methods read, and they hold isPlayingAnim while running.
 */
package com.lantalio.atom.nbmphome.view.kit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantalio.atom.nbmphome.R;
import com.lantalio.atom.nbmphome.act.CallControlActivity;
import com.lantalio.atom.nbmphome.phone.FloatWindowManager;
import com.lantalio.atom.nbmphome.phone.PhoneManager;
import com.lantalio.framework.utils.BitmapHelper;
import com.lantalio.tools.log.QLog;

import java.util.ArrayList;
import java.util.List;

public class FloatView2 extends FrameLayout implements View.OnClickListener {

    /**
     * Window side length in pixels when collapsed and when expanded; onMeasure picks one by
     * isExpanded, and the expanded value is the collapsed one times sizeMultiples.
     */
    private int mShrinkedWidth;
    private int mExpandedWidth;

    private RelativeLayout mItemMainCircleContainer;
    FrameLayout.LayoutParams smallParams;

    private int mItemNormalSize = 35;
    private int mMainCircleNormalWidth = 60;
    /**
     * Ratio between the expanded and collapsed window, and also the scale the background circle
     * reaches when expanded, because its layout size is only the collapsed width.
     */
    private float sizeMultiples = 3f;
    /**
     * Shared with the window manager: drags and animations write x and y here, and updateFloatView
     * pushes the object to the window.
     */
    WindowManager.LayoutParams mLayoutParams;
    private Context mContext;
    /**
     * Raw screen coordinates and wall-clock times of the current gesture's down and up, used by
     * onMove and onUp to tell a tap from a drag.
     */
    float onDownX, onDownY, onUpX, onUpY;
    double downTime, upTime;

    /**
     * Half of the expanded and collapsed widths. Subtracting one from a touch point puts the
     * finger at the window centre, and their difference is how far the window shifts when it
     * changes size.
     */
    float mExpanedOffsetX;
    float mExpanedOffsetY;
    float mShrinkedOffsetX;
    float mShrinkedOffsetY;
    float statusBarHeight;

    private DisplayMetrics mDisplayMetrics;

    private View mItemHangOn;
    private View mItemHangUp;
    private View mItemMute;

    float lastX;
    float lastY;
    FrameLayout.LayoutParams mMainCircleLayoutPrams;
    private List<View> mSatelliteItems;
    private WindowManager mWindowManager;

    private ImageView mExpandableBg;
    /**
     * Radius in pixels of the satellites' half circle around the centre, equal to the collapsed
     * width.
     */
    private int mItemDistance = BitmapHelper.dip2px(mMainCircleNormalWidth);
    private boolean isExpanded = false;
    /**
     * True from the start of an expand or shrink until its last step ends; taps and further
     * collapse requests are ignored meanwhile.
     */
    private boolean isPlayingAnim;
    private boolean needReExpand;
    /**
     * Degrees left empty at each end of the half circle the satellites are spread over.
     */
    private float blankAngle = 15f;
    private TextView mStateText;
    private TextView mStateTimer;
    boolean isDocked = false;

    public FloatView2(Context context) {
        super(context);
    }

    /**
     * The given params are kept and changed in place; init places the bubble at the top-right
     * before anything else happens.
     */
    public FloatView2(Context context, WindowManager.LayoutParams layoutParams) {
        super(context);
        init(context, layoutParams);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Collapses an expanded bubble as it leaves the window; window moves during that animation
        // are skipped by updateFloatView because the view is no longer attached.
        try {
            if(this.isExpanded) {
                toggleFloatView();
            }
        } catch(Throwable e) {
            QLog.e(e);
        }
    }

    /**
     * Maps a FloatWindowManager state to the centre label or timer and to which satellites are
     * usable. Ready, calling out and ringing show a text label, hide the timer and grey out hold
     * and mute; connected shows the timer and enables both. The hang-up item is not touched here,
     * and an unmatched state changes nothing.
     */
    public void setPhoneState(final int newState) {
        switch(newState) {
            case FloatWindowManager.STATE_READY:
                mStateText.setText("就绪");
                mStateText.setVisibility(View.VISIBLE);
                mStateTimer.setVisibility(View.GONE);
                setIsClickable(false, findViewById(R.id.atom_nbmphome_id_hangon_or_retrieve_container));
                setIsClickable(false, findViewById(R.id.atom_nbmphome_id_mute_or_unmute_container));
                break;
            case FloatWindowManager.STATE_CALLING_OUT:
                mStateText.setText("呼叫中");
                mStateText.setVisibility(View.VISIBLE);
                mStateTimer.setVisibility(View.GONE);
                setIsClickable(false, findViewById(R.id.atom_nbmphome_id_hangon_or_retrieve_container));
                setIsClickable(false, findViewById(R.id.atom_nbmphome_id_mute_or_unmute_container));
                break;
            case FloatWindowManager.STATE_CONNECTED:
                mStateText.setVisibility(View.GONE);
                mStateTimer.setVisibility(View.VISIBLE);
                setIsClickable(true, findViewById(R.id.atom_nbmphome_id_hangon_or_retrieve_container));
                setIsClickable(true, findViewById(R.id.atom_nbmphome_id_mute_or_unmute_container));
                break;
            case FloatWindowManager.STATE_ALERTING:
                mStateText.setText("振铃中");
                mStateText.setVisibility(View.VISIBLE);
                mStateTimer.setVisibility(View.GONE);
                setIsClickable(false, findViewById(R.id.atom_nbmphome_id_hangon_or_retrieve_container));
                setIsClickable(false, findViewById(R.id.atom_nbmphome_id_mute_or_unmute_container));
                break;
            // On hold, the hold item becomes a retrieve button and stays clickable so the call can
            // be taken back, while mute is greyed out.
            case FloatWindowManager.STATE_HOLD:
                ((TextView) findViewById(R.id.atom_nbmphome_id_hangon_or_retrieve_text)).setText("接回");
                ((ImageView) findViewById(R.id.atom_nbmphome_id_hangon_or_retrieve_img)).setImageResource(R.drawable.atom_nbmphome_fi_retrieve);
                setIsClickable(false, findViewById(R.id.atom_nbmphome_id_mute_or_unmute_container));
                break;
            case FloatWindowManager.STATE_RETRIEVE:
                ((TextView) findViewById(R.id.atom_nbmphome_id_hangon_or_retrieve_text)).setText("保持");
                ((ImageView) findViewById(R.id.atom_nbmphome_id_hangon_or_retrieve_img)).setImageResource(R.drawable.atom_nbmphome_fi_holdon);
                setIsClickable(true, findViewById(R.id.atom_nbmphome_id_hangon_or_retrieve_container));
                setIsClickable(true, findViewById(R.id.atom_nbmphome_id_mute_or_unmute_container));
                break;
            case FloatWindowManager.STATE_TOGGLE_MUTE:
                // Uses the mute flag PhoneManager reports at call time, not the state value, so it
                // shows whatever the toggle left. While muted the hold item is disabled and the
                // mute item left as it was; unmuted enables both.
                if(PhoneManager.getInstance().isMuted()) {
                    ((TextView) findViewById(R.id.atom_nbmphome_id_mute_or_unmute_text)).setText("恢复");
                    ((ImageView) findViewById(R.id.atom_nbmphome_id_mute_or_unmute_img)).setImageResource(R.drawable.atom_nbmphome_fi_unmute);
                    setIsClickable(false, findViewById(R.id.atom_nbmphome_id_hangon_or_retrieve_container));
                }
                else {
                    ((TextView) findViewById(R.id.atom_nbmphome_id_mute_or_unmute_text)).setText("静音");
                    ((ImageView) findViewById(R.id.atom_nbmphome_id_mute_or_unmute_img)).setImageResource(R.drawable.atom_nbmphome_fi_mute);
                    setIsClickable(true, findViewById(R.id.atom_nbmphome_id_hangon_or_retrieve_container));
                    setIsClickable(true, findViewById(R.id.atom_nbmphome_id_mute_or_unmute_container));
                }
                break;
        }
    }

    /**
     * Greys out a disabled item by setting each direct child to 0.4 alpha (1 when enabled) and
     * clears its clickable flag, so taps no longer reach onClick. Nested children below the first
     * level keep their alpha.
     */
    private void setIsClickable(boolean isClickable, View itemView) {
        if(itemView instanceof ViewGroup) {
            ViewGroup tmpViewGroup = (ViewGroup)itemView;
            for (int i = 0; i < tmpViewGroup.getChildCount(); i++) {
                View tmpChild = tmpViewGroup.getChildAt(i);
                if(isClickable) {
                    tmpChild.setAlpha(1f);
                }
                else {
                    tmpChild.setAlpha(0.4f);
                }
            }
        }
        itemView.setClickable(isClickable);
    }

    /**
     * Adds children in draw order: background circle, the three satellites, then the main circle
     * last so it is drawn above them. The window starts one collapsed width from the top and flush
     * with the right edge; a 1080 px screen and 180 px bubble give x 900, y 180.
     */
    private void init(Context context, WindowManager.LayoutParams layoutParams) {
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mDisplayMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
        this.mLayoutParams = layoutParams;
        mSatelliteItems = new ArrayList<View>();
        mContext = context;
        statusBarHeight = getStatusBarHeight();
        mShrinkedWidth = BitmapHelper.dip2px(mMainCircleNormalWidth);
        mExpandedWidth = BitmapHelper.dip2px(mMainCircleNormalWidth * sizeMultiples);

        // With a 180 px collapsed and 540 px expanded bubble, the offsets are 90 and 270.
        mExpanedOffsetX = mExpanedOffsetY = mExpandedWidth / 2;
        mShrinkedOffsetX = mShrinkedOffsetY = mShrinkedWidth / 2;

        mLayoutParams.x = getDisplayMetrics().widthPixels - mShrinkedWidth;
        mLayoutParams.y = mShrinkedWidth;

        // The background and main circle share these collapsed-size, centred params; the
        // background reaches the expanded size only through its scale.
        mMainCircleLayoutPrams = new LayoutParams(mShrinkedWidth, mShrinkedWidth);

        mExpandableBg = new ImageView(context);
        mExpandableBg.setBackground(getResources().getDrawable(R.drawable.atom_nbmphome_satellite_expandable_circle_bg));
        mMainCircleLayoutPrams.gravity = Gravity.CENTER;
        addView(mExpandableBg, mMainCircleLayoutPrams);

        // Satellites wrap their content and sit at the centre; their spread comes only from the
        // translation animations.
        smallParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        smallParams.gravity = Gravity.CENTER;


        // Added to the list in this order, which is their order around the arc: hold at the top,
        // hang-up in the middle, mute at the bottom.
        mItemHangOn = generateItem("保持", R.drawable.atom_nbmphome_fi_holdon, 10, BitmapHelper.dip2px(23), R.id.atom_nbmphome_id_hangon_or_retrieve_text , R.id.atom_nbmphome_id_hangon_or_retrieve_img, R.id.atom_nbmphome_id_hangon_or_retrieve_container);
        mItemHangUp = generateItem("挂断", R.drawable.atom_nbmphome_fi_call, 10, BitmapHelper.dip2px(25), View.NO_ID, View.NO_ID, View.NO_ID);
        mItemMute = generateItem("静音", R.drawable.atom_nbmphome_fi_mute, 10, BitmapHelper.dip2px(23), R.id.atom_nbmphome_id_mute_or_unmute_text , R.id.atom_nbmphome_id_mute_or_unmute_img, R.id.atom_nbmphome_id_mute_or_unmute_container);

        addView(mItemHangOn, smallParams);
        addView(mItemHangUp, smallParams);
        addView(mItemMute, smallParams);
        mSatelliteItems.add(mItemHangOn);
        mSatelliteItems.add(mItemHangUp);
        mSatelliteItems.add(mItemMute);

        mItemMainCircleContainer = new RelativeLayout(mContext);
        mItemMainCircleContainer.setVisibility(VISIBLE);
        mItemMainCircleContainer.setBackground(getResources().getDrawable(R.drawable.atom_nbmphome_satellite_item_bg));
        mItemMainCircleContainer.setGravity(Gravity.CENTER);
        // Only the main circle gets the drag and tap listener; satellites are handled through
        // onClick.
        mItemMainCircleContainer.setOnTouchListener(new FloatViewTouchListener());
        addView(mItemMainCircleContainer, mMainCircleLayoutPrams);


        // Label and timer share the centred container, and setPhoneState keeps one of them visible
        // at a time.
        mStateText = new TextView(mContext);
        mStateText.setTextSize(12);
        mStateText.setText("就绪");
        mStateText.setVisibility(View.VISIBLE);
        mStateText.setGravity(Gravity.CENTER);
        // A Chronometer is created but not started here; its text comes from updateTick.
        mStateTimer = new Chronometer(mContext);
        mStateTimer.setTextSize(14);
        mStateTimer.setVisibility(GONE);
        mItemMainCircleContainer.addView(mStateTimer);
        mItemMainCircleContainer.addView(mStateText);

        // Touches are delivered even when another window covers this one.
        setFilterTouchesWhenObscured(false);
    }

    public void setMainCircleColor(int drawableId) {
        mItemMainCircleContainer.setBackground(getResources().getDrawable(drawableId));
    }
    /**
     * Builds one satellite: a vertical column with a square icon of innerCircleSize pixels above a
     * label of labelSize sp. It starts INVISIBLE until the expand animation shows it, and its
     * clicks go to this class's onClick.
     */
    private View generateItem(String label, int drawableResourceId, float labelSize, int innerCircleSize, int mTextId, int mImgId, int mContainerId) {
        LinearLayout itemView = new LinearLayout(mContext);
        itemView.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams circleLayoutparams = new ViewGroup.LayoutParams(innerCircleSize, innerCircleSize);
        ImageView itemIcon = new ImageView(mContext);
        // Ids are set only when a text id is positive. The hang-up item is built with View.NO_ID,
        // so it has no ids and setPhoneState never reaches it.
        if(mTextId > 0) {
            itemIcon.setId(mImgId);
        }
        itemIcon.setImageResource(drawableResourceId);

        itemView.addView(itemIcon, circleLayoutparams);

        TextView itemText = new TextView(mContext);
        itemText.setTextColor(getResources().getColor(R.color.atom_nbmphome_colorItemText));
        itemText.setText(label);
        itemText.setTextSize(labelSize);
        if(mTextId > 0) {
            itemText.setId(mTextId);
        }
        ViewGroup.LayoutParams labelLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        itemView.addView(itemText, labelLayoutParams);

        itemView.setGravity(Gravity.CENTER);
        itemView.setVisibility(View.INVISIBLE);

        itemView.setOnClickListener(this);
        // The container id is set whatever mTextId is; setPhoneState finds the hold and mute items
        // by it.
        itemView.setId(mContainerId);

        return itemView;
    }

    /**
     * Ignores the parent's measure spec and forces a square of the expanded or collapsed width;
     * the expand animation calls requestLayout right after setting isExpanded so the new size
     * takes effect.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
       if(isExpanded) {
           setMeasuredDimension(mExpandedWidth, mExpandedWidth);
       }
        else {
           setMeasuredDimension(mShrinkedWidth, mShrinkedWidth);

       }
    }

    /**
     * Falls back to resource metrics only if init has not already filled the field from the
     * default display.
     */
    private DisplayMetrics getDisplayMetrics() {
        if (mDisplayMetrics == null) {
            mDisplayMetrics = getContext().getResources().getDisplayMetrics();
        }

        return mDisplayMetrics;
    }

    private int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    private int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }
    /**
     * Distance is taken from the down point, not the previous move, so once the finger is more
     * than 100 px away on either axis every later move counts. An expanded, idle bubble is
     * collapsed instead of moved; otherwise the window follows the finger.
     */
    private void onMove(MotionEvent event) {
        float curX = event.getRawX();
        float curY = event.getRawY();

        boolean isMoved = false;
        if(Math.abs(curX - onDownX) > 100 || Math.abs(curY - onDownY) > 100) {
            isMoved = true;
        }

        if(isExpanded && !isPlayingAnim && isMoved) {
            needReExpand = true;
            toggleFloatView();
        }
        else if(isMoved) {
            // Near the top (status bar plus half a bubble) or the bottom (half a bubble) only X
            // follows; with a 72 px status bar and 180 px bubble, Y freezes while rawY is below
            // 162 or within 90 of the bottom.
            if(event.getRawY() < getStatusBarHeight() + mShrinkedWidth / 2 || event.getRawY() > getScreenHeight() - mShrinkedWidth / 2) {
                setLocationX(event.getRawX());
            }
            else {
                setLocationX(event.getRawX());
                setLocationY(event.getRawY());
            }

            updateFloatView();
        }
    }



    /**
     * A tap is an up within 100 ms of the down, less than 30 px away on each axis, with no
     * animation running; it opens the call screen. Any other release snaps the bubble to the right
     * edge.
     */
    private void onUp(MotionEvent event) {
        upTime = System.currentTimeMillis();
        onUpX = event.getRawX();
        onUpY = event.getRawY();
        if(!isPlayingAnim && (upTime - downTime < 100 && Math.abs(onUpX - onDownX) < 30 && Math.abs(onUpY - onDownY) < 30)) {
            // 启动通话界面
            Intent intent = new Intent(getContext(), CallControlActivity.class);
            // NEW_TASK is required because the view's context need not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
        else {
            moveToEdge(event);
        }
    }

    private void onDown(MotionEvent event) {
        onDownX = event.getRawX();
        onDownY = event.getRawY();
        downTime = System.currentTimeMillis();
    }


    /**
     * Puts the finger at the window centre using the current size's offset: rawX 500 with a 180 px
     * collapsed bubble gives x 410.
     */
    private void setLocationX(float rawX) {
        if(isExpanded) {
            mLayoutParams.x = (int)(((int)rawX) -  mExpanedOffsetX);
        }
        else {
            mLayoutParams.x = (int)(((int)rawX) -  mShrinkedOffsetX);
        }
    }
    /**
     * Also subtracts the status bar height: rawY 600, offset 90 and status bar 72 give y 438.
     */
    private void setLocationY(float rawY) {
        if(isExpanded) {
            mLayoutParams.y = ((int)rawY) -  ((int)(mExpanedOffsetY+statusBarHeight));

        }
        else {
            mLayoutParams.y = ((int)rawY) -  ((int)(mShrinkedOffsetY+statusBarHeight));
        }
    }
    /**
     * The one place position changes reach the window; each drag step and animation frame ends
     * here, and window manager errors are logged so callbacks keep running.
     */
    private void updateFloatView() {
        QLog.d(FloatView2.class.getSimpleName(), "("+mLayoutParams.x+","+mLayoutParams.y+")");
        try {
            // 只在已附加到窗口时更新，避免 updateViewLayout 抛异常
            if(isAttachedToWindow()) {
                mWindowManager.updateViewLayout(this, mLayoutParams);
            }
        } catch(Throwable e) {
            QLog.e(e);
        }
    }

    /**
     * Animates the centre X over 300 ms from its current place to half a bubble from the right
     * edge; each frame setLocationX subtracts the offset again. With a 1080 px screen and 180 px
     * bubble the centre goes to 990 and x ends at 900, flush with the edge. Y is left as it is.
     */
    private void moveToEdge(MotionEvent event) {
        int goalPositionX = getScreenWidth() - (int)mShrinkedOffsetX;

        ValueAnimator moveToEdgeAnim = ValueAnimator.ofInt(
                (int)(mLayoutParams.x+ mShrinkedOffsetX)
                , goalPositionX);

        moveToEdgeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setLocationX((Integer)animation.getAnimatedValue());
                updateFloatView();
            }
        });

        moveToEdgeAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });

        moveToEdgeAnim.setDuration(300);
        moveToEdgeAnim.start();
    }


    /**
     * Returns the platform status_bar_height dimension in pixels, or -1 when the resource is not
     * found.
     */
    private int getStatusBarHeight() {
        int result = -1;
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if(resourceId > 0) {
            result = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Forwards satellite clicks to PhoneManager; whether an item reacts depends on the clickable
     * flag setPhoneState last gave it.
     */
    @Override
    public void onClick(View view) {
        if(view.equals(mItemMainCircleContainer)) {
            getContext().startActivity(new Intent(getContext(), CallControlActivity.class));
        }
        else if(view.equals(mItemHangOn)) {
            PhoneManager.getInstance().toggleHold();
        }
        else if(view.equals(mItemHangUp)) {
            PhoneManager.getInstance().hangUp();
        }
        else if(view.equals(mItemMute)) {
            PhoneManager.getInstance().toggleMute();
        }
    }

    /**
     * Starts the animation toward the other state; isExpanded only changes when that animation's
     * first step ends.
     */
    private void toggleFloatView() {
        if (isExpanded) {
            doShrink();
        }
        else {
            doExpand();
        }
    }

    /**
     * Returning true on DOWN claims the gesture so MOVE and UP reach this listener; other events
     * return false.
     */
    class FloatViewTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onDown(event);
                    return true;
                case MotionEvent.ACTION_UP:
                    onUp(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    onMove(event);
                    break;
            }
            return false;
        }
    }

    /**
     * Sets the timer's text directly from the caller's string.
     */
    public void updateTick(String tick) {
        mStateTimer.setText(tick);
    }

    private void doShrink() {
        AnimatorSet shrinkAnimSet = generateShrinkAnimSet();
        shrinkAnimSet.start();
    }

    private void doExpand() {
        AnimatorSet expandAnimSet = generateExpandAnimSet();
        expandAnimSet.start();
    }


    /**
     * Collapses in two steps. For 100 ms the background scales from sizeMultiples to 0, the main
     * circle from 1 to 0, both fade, and the satellites slide back to the centre and fade to 0
     * while staying VISIBLE. When that ends the window is moved, and after a 210 ms delay a 20 ms
     * step pops both circles back from 0.3 to full size.
     */
    private AnimatorSet generateShrinkAnimSet() {
        AnimatorSet newShrinkAnimSetFirstStep = new AnimatorSet();
        ObjectAnimator animBgShrinkX = ObjectAnimator.ofFloat(mExpandableBg, "scaleX", sizeMultiples, 0f);
        ObjectAnimator animBgShrinkY = ObjectAnimator.ofFloat(mExpandableBg, "scaleY", sizeMultiples, 0f);
        ObjectAnimator animBgShrinkAlpha = ObjectAnimator.ofFloat(mExpandableBg, "alpha", 1f, 0f);
        ObjectAnimator animMainShrinkX = ObjectAnimator.ofFloat(mItemMainCircleContainer, "scaleX", 1f, 0.0f);
        ObjectAnimator animMainShrinkY = ObjectAnimator.ofFloat(mItemMainCircleContainer, "scaleY", 1f, 0.0f);
        ObjectAnimator animMainShrinkAlpha = ObjectAnimator.ofFloat(mItemMainCircleContainer, "alpha", 1f, 0.0f);
        newShrinkAnimSetFirstStep.play(animBgShrinkX)
                .with(animBgShrinkY)
                .with(animBgShrinkAlpha)
                .with(animMainShrinkX)
                .with(animMainShrinkY)
                .with(animMainShrinkAlpha);
        for(int i = 0; i < mSatelliteItems.size(); i++) {
            View itemView = mSatelliteItems.get(i);
            ObjectAnimator tmpAnimX = ObjectAnimator.ofFloat(itemView, "translationX", 0);
            ObjectAnimator tmpAnimY = ObjectAnimator.ofFloat(itemView, "translationY", 0);
            ObjectAnimator tmpAnimAlpha = ObjectAnimator.ofFloat(itemView, "alpha",  0f);

            newShrinkAnimSetFirstStep.play(tmpAnimX)
                    .with(tmpAnimY)
                    .with(tmpAnimAlpha);
        }


        newShrinkAnimSetFirstStep.setDuration(100);
        newShrinkAnimSetFirstStep.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                synchronized(FloatView2.class) {
                    isPlayingAnim = true;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Moves the window by half the size difference so its centre stays put: with
                // offsets 270 and 90, x and y each grow by 180.
                mLayoutParams.x += (int)(mExpanedOffsetX - mShrinkedOffsetX);
                mLayoutParams.y += (int)(mExpanedOffsetY - mShrinkedOffsetY);

                updateFloatView();

                synchronized(FloatView2.class) {
                    // From here on, onMeasure and setLocationX/Y use the collapsed size.
                    isExpanded = false;
                }

                AnimatorSet newShrinkAnimSetSecondStep = new AnimatorSet();
                ObjectAnimator animMainExpandX = ObjectAnimator.ofFloat(mItemMainCircleContainer, "scaleX", 0.3f, 1f);
                ObjectAnimator animMainExpandY = ObjectAnimator.ofFloat(mItemMainCircleContainer, "scaleY", 0.3f, 1f);
                ObjectAnimator animMainExpandAlpha = ObjectAnimator.ofFloat(mItemMainCircleContainer, "alpha", 0f, 1f);

                ObjectAnimator animBgExpandX = ObjectAnimator.ofFloat(mExpandableBg, "scaleX", 0.3f, 1f);
                ObjectAnimator animBgExpandY = ObjectAnimator.ofFloat(mExpandableBg, "scaleY", 0.3f, 1f);
                ObjectAnimator animBgExpandAlpha = ObjectAnimator.ofFloat(mExpandableBg, "alpha", 0f, 1f);

                newShrinkAnimSetSecondStep.play(animMainExpandX)
                        .with(animMainExpandY)
                        .with(animMainExpandAlpha)
                        .with(animBgExpandX)
                        .with(animBgExpandY)
                        .with(animBgExpandAlpha);

                newShrinkAnimSetSecondStep.setDuration(20);
                newShrinkAnimSetSecondStep.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        synchronized(FloatView2.class) {
                            isPlayingAnim = false;
                        }
                    }
                });
                // Keeps isPlayingAnim true for about 100 + 210 + 20 ms in all, until this step
                // ends.
                newShrinkAnimSetSecondStep.setStartDelay(210);
                newShrinkAnimSetSecondStep.start();
            }
        });

        return newShrinkAnimSetFirstStep;
    }

    /**
     * Expands in two steps. For 70 ms both circles shrink to 0.3 and fade out, hiding the jump
     * when the window grows. When that ends the window is enlarged, clamped and moved, and after
     * 150 ms a 300 ms step grows the background to sizeMultiples, restores the main circle and
     * fans out the satellites.
     */
    private AnimatorSet generateExpandAnimSet() {
        AnimatorSet newExpandAnimSetFirstStep = new AnimatorSet();

        int firstDuration = 70;
        ObjectAnimator animMainShrinkX = ObjectAnimator.ofFloat(mItemMainCircleContainer, "scaleX", 1f, 0.3f).setDuration(firstDuration);
        ObjectAnimator animMainShrinkY = ObjectAnimator.ofFloat(mItemMainCircleContainer, "scaleY", 1f, 0.3f).setDuration(firstDuration);
        ObjectAnimator animMainShrinkAlpha = ObjectAnimator.ofFloat(mItemMainCircleContainer, "alpha", 1f, 0f).setDuration(firstDuration);
        ObjectAnimator animBgShrinkX = ObjectAnimator.ofFloat(mExpandableBg, "scaleX", 1f, 0.3f).setDuration(firstDuration);
        ObjectAnimator animBgShrinkY = ObjectAnimator.ofFloat(mExpandableBg, "scaleY", 1f, 0.3f).setDuration(firstDuration);
        ObjectAnimator animBgShrinkAlpha = ObjectAnimator.ofFloat(mExpandableBg, "alpha", 1f, 0f).setDuration(firstDuration);

        newExpandAnimSetFirstStep
                .play(animMainShrinkX)
                .with(animMainShrinkY)
                .with(animBgShrinkX)
                .with(animBgShrinkY)
                .with(animMainShrinkAlpha)
                .with(animBgShrinkAlpha);

        newExpandAnimSetFirstStep.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                isPlayingAnim = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Set before requestLayout so onMeasure returns the expanded size.
                isExpanded = true;
                requestLayout();
                // 展开后保持在屏幕上下边界之内
                int clampedY = mLayoutParams.y;
                // Keeps the expanded circle inside the screen vertically. Half the growth,
                // (expanded - shrunk) / 2, must fit above and below the shrunk circle. If dip2px
                // scales by 3, shrunk = 180 and expanded = 540, so the margin is 180. With y = 50,
                // y - 180 < 0, so clampedY becomes 180 and the final y is 180 - 180 = 0, the top
                // edge.
                if (mLayoutParams.y - (mExpandedWidth - mShrinkedWidth) / 2  < 0) {
                    clampedY = (mExpandedWidth - mShrinkedWidth) / 2;
                }
                else if (mLayoutParams.y + mShrinkedWidth + (mExpandedWidth - mShrinkedWidth) / 2 > getScreenHeight() - getStatusBarHeight()) {
                    // Bottom case: the final y becomes screen height minus expanded width minus
                    // status bar, so the expanded window ends where that clamp puts it; with 1920,
                    // 540, 180 and 72, clampedY is 1488 and the final y 1308.
                    clampedY = getScreenHeight()
                            -  (mExpandedWidth + mShrinkedWidth) / 2      // offset
                            - getStatusBarHeight();
                }

                // Shifts left by half the size difference so the centre stays where the collapsed
                // bubble was, e.g. 180 px with offsets 270 and 90.
                mLayoutParams.x -= (int)(mExpanedOffsetX - mShrinkedOffsetX);
                // clampedY is used here instead of the old y, so the clamp and the
                // centering shift are applied together.
                mLayoutParams.y = clampedY - (int)(mExpanedOffsetY - mShrinkedOffsetY);

                updateFloatView();

                AnimatorSet newExpandAnimSetSecondStep = new AnimatorSet();

                int secondDuration = 300;
                ObjectAnimator animBgExpandX = ObjectAnimator.ofFloat(mExpandableBg, "scaleX", 0.00f, sizeMultiples).setDuration(secondDuration);
                ObjectAnimator animBgExpandY = ObjectAnimator.ofFloat(mExpandableBg, "scaleY", 0.00f, sizeMultiples).setDuration(secondDuration);
                ObjectAnimator animBgExpandAlpha = ObjectAnimator.ofFloat(mExpandableBg, "alpha", 0.5f, 1f).setDuration(secondDuration);


                ObjectAnimator animMainExpandX = ObjectAnimator.ofFloat(mItemMainCircleContainer, "scaleX", 0.80f, 1.0f).setDuration(secondDuration);
                ObjectAnimator animMainExpandY = ObjectAnimator.ofFloat(mItemMainCircleContainer, "scaleY", 0.80f, 1.0f).setDuration(secondDuration);
                ObjectAnimator animMainExpandAlpha = ObjectAnimator.ofFloat(mItemMainCircleContainer, "alpha", 0f, 1f).setDuration(secondDuration);


                newExpandAnimSetSecondStep.playTogether(animBgExpandX, animBgExpandY, animMainExpandX, animMainExpandY, animBgExpandAlpha, animMainExpandAlpha);


                // 卫星按钮沿半圆分布，两端各留出 blankAngle 的空白
                final double blankArc = blankAngle / 180f * Math.PI;

                // Spreads the items evenly over 180 degrees minus the blank ends: with 3 items and
                // 15 degrees the step is 75, giving angles 15, 90 and 165.
                final double arcPer = (Math.PI - 2 * blankArc) / (mSatelliteItems.size()-1);

                for(int i = 0; i < mSatelliteItems.size(); i++) {
                    View itemView = mSatelliteItems.get(i);
                    // Made visible at alpha 0 here, since generateItem leaves satellites
                    // INVISIBLE.
                    itemView.setVisibility(View.VISIBLE);
                    itemView.setAlpha(0f);

                    ObjectAnimator tmpAnimAlpha = ObjectAnimator.ofFloat(itemView, "alpha", 0f, 1f).setDuration(secondDuration);

                    // Angles run from straight up toward the left: x is -r sin, y is -r cos. With
                    // r 180 the items land near (-46, -173), (-180, 0) and (-46, 173), a half
                    // circle left of the centre.
                    ObjectAnimator tmpAnimX = ObjectAnimator.ofFloat(itemView, "translationX"
                            , -(int)(mItemDistance * Math.sin(blankArc + i * arcPer))
                    ).setDuration(secondDuration);

                    ObjectAnimator tmpAnimY = ObjectAnimator.ofFloat(itemView, "translationY"
                            , -(int) (mItemDistance * Math.cos(blankArc + i * arcPer))
                    ).setDuration(secondDuration);

                    // Each item's group starts 50 ms into the set.
                    newExpandAnimSetSecondStep
                            .play(tmpAnimX)
                            .with(tmpAnimY)
                            .with(tmpAnimAlpha)
                            .after(i * 0 + 50);
                }

                // Applied to every animator in the set, giving a slight pull-back before and
                // overshoot after the motion.
                newExpandAnimSetSecondStep.setInterpolator(new AnticipateOvershootInterpolator(0.7f));

                newExpandAnimSetSecondStep.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        synchronized(FloatView2.class) {
                            isPlayingAnim = false;
                        }
                    }
                });

                newExpandAnimSetSecondStep.setStartDelay(150);
                newExpandAnimSetSecondStep.start();
            }
        });

        return newExpandAnimSetFirstStep;
    }

}
