/*
 * Builds a draggable floating call control shown in its own WindowManager window: a round main
 * button labeled with a time string that, on a tap, grows a circular background to three times its
 * size and fans three labeled action items out to its left. The view holds the window's
 * LayoutParams and rewrites x and y so that its center follows the finger, pushing each change to
 * the window manager. Expanding and shrinking change the window size through onMeasure, so each
 * toggle shifts the window's corner by the difference of half-widths and re-adds the view, keeping
 * the center fixed. The flags isExpanded, isPlayingAnim and needReExpand are shared between the
 * touch handlers and the animation listeners and decide whether a gesture toggles, drags or snaps
 * to the right edge.
 */
package com.lantalio.atom.nbmphome.view.kit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantalio.atom.nbmphome.R;
import com.lantalio.framework.utils.BitmapHelper;
import com.lantalio.tools.log.QLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FloatView_PlanB_Blink extends FrameLayout implements View.OnClickListener {
    private Context mContext;
    private DisplayMetrics mDisplayMetrics;
    private List<View> mSatelliteItems;
    private View mItemMainCircle;
    private View mItemFakeMain;
    private View mItemHangOn;
    private View mItemHangUp;
    private View mItemSpeaker;
    float onDownX;
    float onDownY;
    float mExpanedOffsetX, mExpanedOffsetY;
    float mShrinkedOffsetX, mShrinkedOffsetY;
    float lastX;
    float lastY;
    WindowManager.LayoutParams mLayoutParams;
    private WindowManager mWindowManager;
    float statusBarHeight;
    //Main Circle
    private int mMainCircleNormalWidth = 60;
    private int mShrinkedWidth;
    private int mExpandedWidth;
    private ImageView mExpandableBg;
    //Satellite Items
    private int mItemNormalSize = 35;
    /**
     * Scale factor for the background image and also the ratio of the expanded window width to the
     * shrunk one.
     */
    private float sizeMultiples = 3;
    /**
     * Computed in a field initializer from mMainCircleNormalWidth, which works because that field
     * is declared and set above; satellites end up one shrunk-circle width away from the center.
     */
    private int mItemDistance = BitmapHelper.dip2px(mMainCircleNormalWidth);
    private boolean isExpanded = false;
    FrameLayout.LayoutParams mMainCircleLayoutPrams;
    FrameLayout.LayoutParams smallParams;
    private boolean isPlayingAnim;
    double downTime;
    double upTime;
    /**
     * Set when a drag collapses an expanded view and cleared once the snap to the edge has
     * expanded it again.
     */
    private boolean needReExpand;
    /**
     * Angle in degrees left empty at both the top and the bottom of the half-circle fan.
     */
    private float blankAngle = 15;

    boolean isDocked = false;

    /**
     * This constructor skips init, so the window manager, layout params, items and sizes stay
     * unset, and the touch and toggle paths all need them.
     */
    public FloatView_PlanB_Blink(Context context){
        super(context);
    }

    public FloatView_PlanB_Blink(Context context, WindowManager.LayoutParams layoutParams){
        super(context);
        init(context, layoutParams);
    }

    private void init(Context context, WindowManager.LayoutParams layoutParams){
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mDisplayMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
        mLayoutParams = layoutParams;
        mSatelliteItems = new ArrayList<>();
        // Assigned before getStatusBarHeight and generateItem run, because both read mContext.
        mContext = context;
        statusBarHeight = getStatusBarHeight();
        mShrinkedWidth = BitmapHelper.dip2px(mMainCircleNormalWidth);
        mExpandedWidth = BitmapHelper.dip2px(mMainCircleNormalWidth * sizeMultiples);
        // These half-widths, in pixels, turn a touch point into the window's top-left corner. With
        // a 60dip main circle, the shrunk window is 60dip wide and the expanded one 180dip.
        mExpanedOffsetX = mExpanedOffsetY = mExpandedWidth / 2;
        mShrinkedOffsetX = mShrinkedOffsetY = mShrinkedWidth / 2;

        mMainCircleLayoutPrams = new FrameLayout.LayoutParams(mShrinkedWidth, mShrinkedWidth);
        mExpandableBg = new ImageView(context);
        mExpandableBg.setBackground(getResources().getDrawable(R.drawable.atom_nbmphome_satellite_expandable_circle_bg));
        mMainCircleLayoutPrams.gravity = Gravity.CENTER;
        addView(mExpandableBg, mMainCircleLayoutPrams);
        // One params object shared by all three satellites; it has no gravity until doExpand sets
        // CENTER, so before the first expand the hidden items sit at the top-left.
        smallParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mItemHangOn = generateItem("保持", R.drawable.atom_nbmphome_fi_holdon, 10, BitmapHelper.dip2px(23));
        mItemHangUp = generateItem("挂断", R.drawable.atom_nbmphome_fi_call, 10, BitmapHelper.dip2px(25));
        mItemSpeaker = generateItem("扬声", R.drawable.atom_nbmphome_fi_sound, 10, BitmapHelper.dip2px(23));
        addView(mItemHangOn, smallParams);
        addView(mItemHangUp, smallParams);
        addView(mItemSpeaker, smallParams);

        mSatelliteItems.add(mItemHangOn);
        mSatelliteItems.add(mItemHangUp);
        mSatelliteItems.add(mItemSpeaker);
        mItemMainCircle = new TextView(mContext);
        ((TextView) mItemMainCircle).setText("19:21");
        ((TextView) mItemMainCircle).setTextSize(14);
        mItemMainCircle.setVisibility(View.VISIBLE);
        mItemMainCircle.setBackground(getResources().getDrawable(R.drawable.atom_nbmphome_satellite_item_bg));
        ((TextView) mItemMainCircle).setGravity(Gravity.CENTER);
        mItemMainCircle.setOnTouchListener(new FloatViewTouchListener());
        // Added last so the main circle draws above the background and the satellites, and as the
        // top child it is offered touches at the center first.
        addView(mItemMainCircle, mMainCircleLayoutPrams);
        setFilterTouchesWhenObscured(false);
    }

    /**
     * Builds a vertical LinearLayout with a square icon of iconSize pixels above a label of
     * titleSize sp. It starts INVISIBLE and sends its clicks to this view's onClick.
     */
    private View generateItem(String title, int resId, float titleSize, int iconSize){
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams mItemParam = new ViewGroup.LayoutParams(
                iconSize, iconSize);
        ImageView mItemIcon = new ImageView(mContext);
        mItemIcon.setImageResource(resId);
        layout.addView(mItemIcon, mItemParam);
        TextView mItemText = new TextView(mContext);
        mItemText.setTextColor(getResources().getColor(R.color.atom_nbmphome_colorItemText));
        mItemText.setText(title);
        mItemText.setTextSize(titleSize);

        ViewGroup.LayoutParams mItemTextParam = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(mItemText, mItemTextParam);
        layout.setGravity(Gravity.CENTER);
        layout.setVisibility(View.INVISIBLE);
        layout.setOnClickListener(this);
        return layout;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super measures the children first; the view's own size is then forced to a square of the
        // expanded or shrunk width, so the window size follows isExpanded whatever the measure
        // specs say.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(isExpanded){
            setMeasuredDimension(mExpandedWidth, mExpandedWidth);
        }else{
            setMeasuredDimension(mShrinkedWidth, mShrinkedWidth);
        }
    }

    private DisplayMetrics getDisplayMetrics() {
        // Only null when init did not run; then the resource display metrics are used instead.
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
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    private void onMove(MotionEvent event) {
        if(isExpanded && !isPlayingAnim
                && (Math.abs(event.getRawX() - onDownX) > 100 || Math.abs(event.getRawY() - onDownY) > 100)){
            // Dragging an expanded view starts a shrink and remembers to re-expand once the snap
            // to the edge ends. While an animation plays, the drag just moves the window. Only a
            // move of more than 100 raw pixels from the down point counts as a drag, so jitter
            // during a tap does not collapse the view.
            needReExpand = true;
            toggleFloatView();
        }
        // Every move puts the view's center under the finger, using the half-width for the current
        // state.
        setLocationX(event.getRawX());
        setLocationY(event.getRawY());
        updateFloatView();
    }

    private void onUp(MotionEvent event) {
        upTime = System.currentTimeMillis();
        // A touch held longer than 100 ms counts as a drag and snaps the view to the right edge. A
        // shorter touch counts as a tap and toggles, unless an animation is playing. Movement
        // distance is not checked.
        if (upTime - downTime > 100) {
            moveToEdge(event);
        } else if (!isPlayingAnim) {
            toggleFloatView();
        }
    }

    private void onDown(MotionEvent event) {
        // Raw screen coordinates and time of the touch down; onMove measures the drag distance
        // from them and onUp measures the hold time.
        onDownX = event.getRawX();
        onDownY = event.getRawY();
        downTime = System.currentTimeMillis();
    }

    /**
     * The window's x is the finger x minus half the current width. For example, with a 120-pixel
     * shrunk width, a finger at x 500 gives x 440.
     */
    private void setLocationX(float x){
        if(isExpanded) {
            mLayoutParams.x = (int) ((int) x - mExpanedOffsetX);
        }
        else{
            mLayoutParams.x = (int) ((int) x - mShrinkedOffsetX);
        }
    }

    /**
     * Same as setLocationX but also subtracts statusBarHeight; if that lookup failed it holds -1,
     * so one pixel is added instead.
     */
    private void setLocationY(float y){
        if(isExpanded) {
            mLayoutParams.y = (int) y - (int) (mExpanedOffsetY + statusBarHeight);
        }else{
            mLayoutParams.y = (int) y - (int) (mShrinkedOffsetY + statusBarHeight);
        }
    }

    private void updateFloatView(){
        QLog.d(FloatView_PlanB_Blink.class.getSimpleName(), "(" + mLayoutParams.x + "," + mLayoutParams.y + ")");
        // setLocationX and setLocationY only change the fields; this call is what moves the
        // window.
        mWindowManager.updateViewLayout(this, mLayoutParams);
    }

    /**
     * The event argument is not read. For example, with a 1080-pixel screen and a 120-pixel shrunk
     * view, the goal is 1020 and the last setLocationX call sets x to 960, so the right edge of
     * the view meets the screen edge.
     */
    private void moveToEdge(MotionEvent event){
        // The target is the view's center in raw screen x, which puts the view flush with the
        // right edge. The animated value goes through setLocationX, which subtracts the
        // half-width for the current state.
        int goalPositionX = getScreenWidth() - (int)(isExpanded ? mExpanedOffsetX : mShrinkedOffsetX);
        // The start is the current left edge plus the half-width for the current state, meaning
        // the center of the view.
        ValueAnimator moveToEdgeAnim = ValueAnimator.ofInt((int)(mLayoutParams.x + (isExpanded ? mExpanedOffsetX : mShrinkedOffsetX)), goalPositionX);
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
                //如果在收缩的时候会被拖拽，那么拖拽结束后，应该再次展开
                if(needReExpand){
                    toggleFloatView();
                    needReExpand = false;
                }
            }
        });
        // 300 ms, the same length as the expand and shrink sets.
        moveToEdgeAnim.setDuration(300);
        moveToEdgeAnim.start();
    }

    /**
     * Looks up the platform dimen named status_bar_height by name and returns its size in pixels,
     * or -1 when no such resource is found.
     */
    private int getStatusBarHeight() {
        int statusBarHeight = -1;
        int resourceId = mContext.getResources().getIdentifier(
                "status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = mContext.getResources().getDimensionPixelSize(
                    resourceId);
        }
        return statusBarHeight;
    }

    @Override
    public void onClick(View v) {
        // Satellite items register this view as their click listener in generateItem; each of
        // their branches only shows a toast naming its action.
        if(v.equals(mItemMainCircle)){
            toggleFloatView();
        }else if(v.equals(mItemHangOn)){
            Toast.makeText(mContext, "HangOn", Toast.LENGTH_SHORT).show();
        }else if(v.equals(mItemHangUp)){
            Toast.makeText(mContext, "HangUp", Toast.LENGTH_SHORT).show();
        }else if(v.equals(mItemSpeaker)){
            Toast.makeText(mContext, "Speaker", Toast.LENGTH_SHORT).show();
        }
    }

    private void toggleFloatView(){
        if(isExpanded){
            //收缩
            doShrink();
        }else{
            //展开
            isExpanded = true;
            // Moves the corner up and left by the difference of half-widths so the center stays
            // put as the window grows; removing and re-adding the view makes the window measure it
            // again, now at the expanded size. With half-widths of 90 and 30 pixels, x and y each
            // drop by 60.
            mLayoutParams.x = mLayoutParams.x - (int)(mExpanedOffsetX - mShrinkedOffsetX);
            mLayoutParams.y = mLayoutParams.y - (int)(mExpanedOffsetY - mShrinkedOffsetY);
            mWindowManager.removeView(FloatView_PlanB_Blink.this);
            mWindowManager.addView(FloatView_PlanB_Blink.this, mLayoutParams);
            doExpand();
        }
    }

    /**
     * isExpanded stays true until the animation ends, so the window stays large while the items
     * slide back; only then is the corner moved back by the same difference and the view re-added
     * at the shrunk size.
     */
    private void doShrink(){
        AnimatorSet shrinkAnimSet = generateShrinkAnimSet();
        shrinkAnimSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Locks on the class object, shared by every instance, around the flag writes.
                synchronized (FloatView_PlanB_Blink.class) {
                    isPlayingAnim = true;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mLayoutParams.x = mLayoutParams.x + (int) (mExpanedOffsetX - mShrinkedOffsetX);
                mLayoutParams.y = mLayoutParams.y + (int) (mExpanedOffsetY - mShrinkedOffsetY);
                mWindowManager.removeView(FloatView_PlanB_Blink.this);
                mWindowManager.addView(FloatView_PlanB_Blink.this, mLayoutParams);
                synchronized (FloatView_PlanB_Blink.class) {
                    isPlayingAnim = false;
                    isExpanded = false;
                }
            }
        });
        shrinkAnimSet.start();
    }

    private void doExpand(){
        // Sets CENTER on the shared smallParams and reapplies it to each child so every item
        // starts from the center before it is translated outward.
        smallParams.gravity = Gravity.CENTER;
        updateViewLayout(mItemMainCircle, mMainCircleLayoutPrams);
        updateViewLayout(mItemHangOn, smallParams);
        updateViewLayout(mItemHangUp, smallParams);
        updateViewLayout(mItemSpeaker, smallParams);
        AnimatorSet expandAnimSet = generateExpandAnimSet();
        expandAnimSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                synchronized (FloatView_PlanB_Blink.class) {
                    isPlayingAnim = true;
                    // toggleFloatView has already set isExpanded; it is set again here together
                    // with isPlayingAnim.
                    isExpanded = true;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                synchronized (FloatView_PlanB_Blink.class) {
                    isPlayingAnim = false;
                }
            }
        });
        expandAnimSet.start();
    }

    /**
     * Each animator here has a single target value, so it runs from the property's current value:
     * the background returns to scale 1 and the items to zero translation, which leaves them
     * centered behind the main circle while still VISIBLE.
     */
    private AnimatorSet generateShrinkAnimSet() {
        AnimatorSet shrinkAnimSet = new AnimatorSet();

        Collection<Animator> shrinkAnimations = new ArrayList<>();
        ObjectAnimator bgShrinkX = ObjectAnimator.ofFloat(mExpandableBg, "scaleX", 1f);
        shrinkAnimations.add(bgShrinkX);
        ObjectAnimator bgShrinkY = ObjectAnimator.ofFloat(mExpandableBg, "scaleY", 1f);
        shrinkAnimations.add(bgShrinkY);
        for (int i = 0; i < mSatelliteItems.size(); i++) {
            View satelliteItem = mSatelliteItems.get(i);
            satelliteItem.setVisibility(View.VISIBLE);
            ObjectAnimator AniItemX = ObjectAnimator.ofFloat(satelliteItem, "translationX", 0);
            shrinkAnimations.add(AniItemX);
            ObjectAnimator AniItemY = ObjectAnimator.ofFloat(satelliteItem, "translationY", 0);
            shrinkAnimations.add(AniItemY);
        }
        shrinkAnimSet.playTogether(shrinkAnimations);
        shrinkAnimSet.setDuration(300);
        return shrinkAnimSet;
    }

    private AnimatorSet generateExpandAnimSet() {
        AnimatorSet expandAnimSet = new AnimatorSet();
        // Converts blankAngle to radians; arcPer splits what remains of the half-circle evenly
        // over the gaps between items, so the list needs at least two items for a finite step.
        // With 3 items and 15°, the step is (180 − 30) / 2 = 75°.
        double blankArc = blankAngle / 180f * Math.PI;
        double arcPer = (Math.PI - 2 * blankArc) / (mSatelliteItems.size() - 1);

        Collection<Animator> expandAnimations = new ArrayList<>();
        // The background always starts from scale 1, not from its current scale, and grows to
        // sizeMultiples.
        ObjectAnimator bg_expandX = ObjectAnimator.ofFloat(mExpandableBg, "scaleX", 1, sizeMultiples);
        expandAnimations.add(bg_expandX);
        ObjectAnimator bg_expandY = ObjectAnimator.ofFloat(mExpandableBg, "scaleY", 1, sizeMultiples);
        expandAnimations.add(bg_expandY);
        for (int i = 0; i < mSatelliteItems.size(); i++) {
            View satelliteItem = mSatelliteItems.get(i);
            satelliteItem.setVisibility(View.VISIBLE);
            // Item i sits at angle i*arcPer + blankArc from straight up, measured toward the left:
            // x = -distance*sin, y = -distance*cos. With 3 items and a 15° blank, the angles are
            // 15°, 90° and 165°, so the items fan out over the left half from top to bottom.
            // mItemDistance comes from dip2px, like the view sizes.
            ObjectAnimator AniItemX = ObjectAnimator.ofFloat(satelliteItem, "translationX", -(int) (mItemDistance * Math.sin(i * arcPer + blankArc)));
            expandAnimations.add(AniItemX);
            ObjectAnimator AniItemY = ObjectAnimator.ofFloat(satelliteItem, "translationY", -(int) (mItemDistance * Math.cos(i * arcPer + blankArc)));
            expandAnimations.add(AniItemY);
        }
        expandAnimSet.playTogether(expandAnimations);
        expandAnimSet.setDuration(300);
        return expandAnimSet;
    }

    /**
     * Attached only to the main circle; it routes raw touch events to onDown, onMove and onUp.
     */
    class FloatViewTouchListener implements OnTouchListener{

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onDown(event);
                    // Returning true on DOWN keeps the following MOVE and UP events coming to this
                    // listener; every other action returns false and CANCEL does nothing.
                    return true;
                case MotionEvent.ACTION_UP:
                    onUp(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    onMove(event);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;
            }
            return false;
        }
    }
}
