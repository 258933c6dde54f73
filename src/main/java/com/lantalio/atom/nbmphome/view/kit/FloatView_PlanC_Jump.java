/*
 * Builds a floating call-control bubble that lives in its own window: a draggable centre circle
 * that, when tapped, grows the window and fans three satellite buttons out on a half circle, then
 * draws them back in on the next tap. Touches on the centre circle flow through onDown, onMove and
 * onUp, which rewrite the x and y of the stored WindowManager params and push them with
 * updateFloatView. A long press or drag ends with moveToEdge sliding the window to the right
 * screen edge. toggleFloatView switches state, and the shared flags isExpanded, isPlayingAnim and
 * needReExpand keep a toggle from starting while an animation plays, and reopen the bubble after a
 * drag that collapsed it.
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

public class FloatView_PlanC_Jump extends FrameLayout implements View.OnClickListener {

    /**
     * 主体中心圆的正常大小（dp）
     */
    private int mMainCircleNormalWidth = 60;
    /**
     * 卫星点的正常大小（dp）
     */
    private int mItemNormalSize = 35;
    /**
     * 展开后的尺寸倍数
     */
    private float sizeMultiples = 3;
    /**
     * 主体中心与卫星点中心的距离
     */
    private int mItemDistance = BitmapHelper.dip2px(mMainCircleNormalWidth);
    /**
     * 卫星点分布时两侧空出的角度
     */
    private float blankAngle = 15;

    /**
     * Shared by all three satellite items; doExpand sets its gravity to centre and reapplies it,
     * so each item rests at the window centre before its translation animation moves it out.
     */
    FrameLayout.LayoutParams smallParams;

    /**
     * Also used for the background, so both start at the collapsed size and centred; the
     * background's expanded look comes from scaling, not from a larger layout size.
     */
    FrameLayout.LayoutParams mMainCircleLayoutPrams;
    /**
     * Wall-clock milliseconds of the last down and up on the centre circle; onUp uses their
     * difference to tell a tap from a drag.
     */
    double downTime, upTime;
    private ImageView mExpandableBg;
    private View mItemHangOn;
    private View mItemHangUp;
    private View mItemSpeaker;
    private View mItemMainCircle;


    /**
     * Read by onMeasure for the window size and by setLocationX/Y for which half-width to
     * subtract; it turns true as soon as expansion starts but false only when the shrink animation
     * ends.
     */
    private boolean isExpanded = false;
    /**
     * 收缩状态和展开状态下浮窗的边长（正方形）
     */
    private int mShrinkedWidth, mExpandedWidth;

    /**
     * Both are half the collapsed width, so the window is placed with its centre under the finger.
     */
    float mShrinkedOffsetX, mShrinkedOffsetY;//收缩状态下触摸点相对浮窗左上角的偏移
    float mExpanedOffsetX, mExpanedOffsetY;//展开状态下触摸点相对浮窗左上角的偏移
    float lastX, lastY;
    private WindowManager mWindowManager;
    private DisplayMetrics mDisplayMetrics;
    /**
     * The window params this view was added with; every move rewrites x and y here before
     * updateFloatView hands them back to the WindowManager.
     */
    WindowManager.LayoutParams mLayoutParams;
    /**
     * Set when a drag collapses the expanded bubble; moveToEdge's end listener expands it again
     * and clears the flag.
     */
    private boolean needReExpand;

    /**
     * True from the start to the end of a shrink or expand animation; onMove and onUp skip
     * toggling while it is set, but moveToEdge neither sets nor checks it.
     */
    private boolean isPlayingAnim;

    // 卫星item队列
    private List<View> mSatelliteItems;
    private Context mContext;


    /**
     * Only the two-argument constructor calls init, which builds the children and stores the
     * window manager and params that the touch and move methods use.
     */
    public FloatView_PlanC_Jump(Context context) {
        super(context);
    }

    /**
     * The view must already be attached to a window before the first touch, because each move
     * calls WindowManager.updateViewLayout on it.
     */
    public FloatView_PlanC_Jump(final Context context, final WindowManager.LayoutParams params) {
        super(context);
        init(context, params);
    }

    /**
     * Pixel height from the platform dimen "status_bar_height", or -1 when that resource is not
     * found; setLocationY subtracts it.
     */
    float statusBarHeight;//顶部状态栏的高度

    /**
     * 初始化
     */
    private void init(Context context, WindowManager.LayoutParams params) {
        // 1. get display metrics
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mDisplayMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);

        // 2. keep window layout params to use later.
        mLayoutParams = params;

        mSatelliteItems = new ArrayList<View>();

        mContext = context;
        // getStatusBarHeight reads resources through mContext, so mContext has to be assigned on
        // the line before.
        statusBarHeight = getStatusBarHeight();
        // 3. process main circle and its background and corresponding properties
        mShrinkedWidth = BitmapHelper.dip2px(mMainCircleNormalWidth);
        // With sizeMultiples 3 the expanded square is three times the collapsed one; if dip2px(60)
        // gives 180 px, the expanded side is 540 px.
        mExpandedWidth = BitmapHelper.dip2px(mMainCircleNormalWidth * sizeMultiples);
        // Half-widths serve as the touch offsets: 270 and 90 px in the example above.
        mExpanedOffsetX = mExpanedOffsetY = mExpandedWidth / 2;
        mShrinkedOffsetX = mShrinkedOffsetY = mShrinkedWidth / 2;
        mMainCircleLayoutPrams = new FrameLayout.LayoutParams(mShrinkedWidth, mShrinkedWidth);

        mExpandableBg = new ImageView(context);
        // Sits centred at collapsed size; the expand animation scales it by sizeMultiples, so it
        // fills the expanded square.
        mExpandableBg.setBackground(getResources().getDrawable(R.drawable.atom_nbmphome_satellite_expandable_circle_bg));
        mMainCircleLayoutPrams.gravity = Gravity.CENTER;
        //expandableBg是放在主按钮的背面的
        addView(mExpandableBg, mMainCircleLayoutPrams);

        // 4. process satellite items
        smallParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // The third argument is the label text size and the fourth the icon edge in pixels.
        mItemHangOn = generateItem("保持", R.drawable.atom_nbmphome_fi_holdon, 10, BitmapHelper.dip2px(23));
        mItemHangUp = generateItem("挂断", R.drawable.atom_nbmphome_fi_call, 10, BitmapHelper.dip2px(25));
        mItemSpeaker = generateItem("扬声", R.drawable.atom_nbmphome_fi_sound, 10, BitmapHelper.dip2px(23));
        addView(mItemHangOn, smallParams);
        addView(mItemHangUp, smallParams);
        addView(mItemSpeaker, smallParams);
        // List order fixes each item's place on the arc: index 0 goes up, 1 left and 2 down.
        mSatelliteItems.add(mItemHangOn);
        mSatelliteItems.add(mItemHangUp);
        mSatelliteItems.add(mItemSpeaker);
        // 5. init main circle
        mItemMainCircle = new TextView(mContext);
        ((TextView) mItemMainCircle).setText("19:21");
        ((TextView) mItemMainCircle).setTextSize(14);
        mItemMainCircle.setVisibility(View.VISIBLE);
        mItemMainCircle.setBackground(getResources().getDrawable(R.drawable.atom_nbmphome_satellite_item_bg));
        ((TextView) mItemMainCircle).setGravity(Gravity.CENTER);
        mItemMainCircle.setOnTouchListener(new FloatViewTouchListener());
        // Added last so it is drawn over the background and the items; only this view has the
        // touch listener, so every drag and tap starts here.
        addView(mItemMainCircle, mMainCircleLayoutPrams);


        // Lets touches through even while another visible window covers this one.
        setFilterTouchesWhenObscured(false);
    }

    /**
     * Builds a vertical layout with the icon above its label; it starts INVISIBLE and sends clicks
     * to onClick.
     */
    private View generateItem(String name, int icon, float size, int iconSize) {
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(iconSize, iconSize);
        ImageView mItemIcon = new ImageView(mContext);
        mItemIcon.setImageResource(icon);
        linearLayout.addView(mItemIcon, layoutParams);

        TextView itemText = new TextView(mContext);
        itemText.setTextColor(getResources().getColor(R.color.atom_nbmphome_colorItemText));
        itemText.setText(name);
        itemText.setTextSize(size);
        ViewGroup.LayoutParams textViewLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.addView(itemText, textViewLayoutParams);

        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setVisibility(View.INVISIBLE);
        linearLayout.setOnClickListener(this);
        return linearLayout;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super call still measures the children; the view's own size is then forced to a
        // square that follows isExpanded, which is how the window grows and shrinks.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (isExpanded) {
            setMeasuredDimension(mExpandedWidth, mExpandedWidth);
        } else {
            setMeasuredDimension(mShrinkedWidth, mShrinkedWidth);
        }
    }

    /**
     * 获取屏幕的相关属性
     */
    private DisplayMetrics getDisplayMetrics() {
        // Fallback for when init has not filled the metrics from the default display.
        if (mDisplayMetrics == null) {
            mDisplayMetrics = getContext().getResources().getDisplayMetrics();
        }

        return mDisplayMetrics;
    }

    /**
     * 获取屏幕宽度
     */
    private int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    /**
     * 获取屏幕高度
     */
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

    /**
     * 滑动
     */
    private void onMove(MotionEvent event) {
        // 1. shrink float view if necessary
        // Only a move of more than 100 raw pixels from the down point counts as a drag, so jitter
        // during a tap does not collapse the view.
        if (isExpanded && !isPlayingAnim
                && (Math.abs(event.getRawX() - onDownX) > 100 || Math.abs(event.getRawY() - onDownY) > 100)) {//展开状态下移动时先收起，停靠后再展开
            // Collapsing here makes the rest of the drag move the small circle; until the shrink
            // animation ends isExpanded stays true, so the moves in between use the expanded
            // offsets.
            needReExpand = true;
            toggleFloatView();
        }

        // 2. update item status
        setLocationX(event.getRawX());
        setLocationY(event.getRawY());
        // Both coordinates are set first so one updateViewLayout call moves the window.
        updateFloatView();
    }

    private void onUp(MotionEvent event) {
        // 1. record up time，按下时间不超过0.1秒视为点击，否则视为拖拽
        this.upTime = System.currentTimeMillis();
        // The tap/drag decision is based only on press duration, not on distance moved, so a quick
        // flick counts as a tap and a long press without movement counts as a drag. A tap while an
        // animation plays is ignored.
        if (upTime - downTime > 100) {//移动
            // 2. move to edge automatically
            moveToEdge(event);
        } else if (!isPlayingAnim) {    //点击
            // 3. toggle float view
            toggleFloatView();
        }
    }

    /**
     * Raw screen coordinates are kept so onMove can measure the 100-pixel drag threshold from the
     * press point.
     */
    private void onDown(MotionEvent event) {
        // 1. record down time and position
        onDownX = event.getRawX();
        onDownY = event.getRawY();
        downTime = System.currentTimeMillis();
    }

    /**
     * 根据触摸点横坐标设置浮窗位置
     */
    private void setLocationX(float x) {
        if (isExpanded) {
            // Turns a touch x into the window's left edge: a touch at 500 with a 90 px half-width
            // gives x = 410.
            mLayoutParams.x = (int) (((int) x) - mExpanedOffsetX);
        } else {
            mLayoutParams.x = (int) (((int) x) - mShrinkedOffsetX);
        }
    }

    /**
     * 根据触摸点纵坐标设置浮窗位置（扣除状态栏高度）
     */
    private void setLocationY(float y) {
        if (isExpanded) {
            // Touch y 800, half-width 90 and status bar 72 give y = 638; if the lookup returned
            // -1, the window sits one pixel lower than the offset alone.
            mLayoutParams.y = ((int) y) - (int) (mExpanedOffsetY + statusBarHeight);
        } else {
            mLayoutParams.y = ((int) y) - (int) (mShrinkedOffsetY + statusBarHeight);
        }
    }

    private void updateFloatView() {
        QLog.d(FloatView_PlanC_Jump.class.getSimpleName(), "(" + mLayoutParams.x + "," + mLayoutParams.y + ")");
        // Pushes the current params to the WindowManager; this is the only place the window moves.
        mWindowManager.updateViewLayout(FloatView_PlanC_Jump.this, mLayoutParams);
    }

    /**
     * 移动到屏幕右侧边缘
     */
    float onDownX, onDownY;//按下时的坐标

    private void moveToEdge(MotionEvent event) {
        // 1. 设置边缘动画
        // Start and goal are centres, using the half-width for the current state as setLocationX does.
        int goalPositionX = getScreenWidth() - (int) (isExpanded ? mExpanedOffsetX : mShrinkedOffsetX);
        // Animates the centre from its current value, left x plus the same half-width, over
        // integer pixels.
        final ValueAnimator animator = ValueAnimator.ofInt((int) (mLayoutParams.x + (isExpanded ? mExpanedOffsetX : mShrinkedOffsetX)),
                goalPositionX);

        // 2. update location on each animation step
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // setLocationX subtracts the half-width again, turning each animated centre back
                // into a left edge.
                setLocationX((Integer) animation.getAnimatedValue());
                updateFloatView();
            }
        });

        // 3. check if the float view needs to be re-expanded
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // A drag that collapsed the bubble reopens it only after docking, so expansion
                // starts at its final position.
                if (needReExpand) {
                    toggleFloatView();
                    needReExpand = false;
                }
            }
        });

        // 4. setup animation duration and start it
        animator.setDuration(300);
        animator.start();
    }

    class FloatViewTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onDown(event);
                    // Consuming the down keeps the MOVE and UP events of this gesture coming to
                    // this listener.
                    return true;
                case MotionEvent.ACTION_UP:
                    onUp(event);
                    // Returning false lets the centre circle's own touch handling see the event as
                    // well.
                    return false;
                case MotionEvent.ACTION_MOVE:
                    onMove(event);
                    return false;
                default:
                    return false;
            }
        }

    }

    private int getStatusBarHeight() {
        int result = -1;
        // Looks up the platform's status bar dimen by name; an id of 0 means it was not found and
        // -1 is kept.
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = mContext.getResources().getDimensionPixelSize(
                    resourceId);
        }

        return result;
    }


    /**
     * 打开或者关闭悬浮球
     */
    private void toggleFloatView() {
        if (isExpanded) {
            // 1. shrink float view
            doShrink();
        } else {
            // 2. expand float view，窗口左上角按展开后尺寸前移，使中心保持不变
            isExpanded = true;
            // isExpanded is set first so onMeasure and setLocationX use expanded sizes from here
            // on; the left and top shift by the half-width difference, so with 270 and 90 a window
            // at x 900 moves to 720 and its centre stays at 990.
            mLayoutParams.x = mLayoutParams.x - (int) (mExpanedOffsetX - mShrinkedOffsetX);
            mLayoutParams.y = mLayoutParams.y - (int) (mExpanedOffsetY - mShrinkedOffsetY);
            this.setVisibility(View.INVISIBLE);
            updateFloatView();
            this.setVisibility(View.VISIBLE);
            doExpand();
        }
    }

    /**
     * 聚集，即吸起来
     */
    private void doShrink() {
        // 1. generate shrink animation sets
        AnimatorSet animatorSet = generateShrinkAnimSet();

        // 2. listen to shrink animation process and restore float view location
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Guards against a tap during the animation, since onUp and onMove check this
                // flag.
                synchronized (FloatView_PlanC_Jump.class) {
                    isPlayingAnim = true;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Undoes the shift made in toggleFloatView, so the centre stays put as the window
                // returns to the collapsed size.
                mLayoutParams.x = mLayoutParams.x + (int) (mExpanedOffsetX - mShrinkedOffsetX);        //还原展开时的位移
                mLayoutParams.y = mLayoutParams.y + (int) (mExpanedOffsetY - mShrinkedOffsetY);
                updateFloatView();

                synchronized (FloatView_PlanC_Jump.class) {
                    isPlayingAnim = false;
                    // The only place isExpanded becomes false; onMeasure then reports the
                    // collapsed square again.
                    isExpanded = false;
                }
            }
        });

        // 3. start shrink animation.
        animatorSet.start();
    }

    /**
     * 扩散，即扔出去
     */
    private void doExpand() {
        // 1. config center main gravity and location
        smallParams.gravity = Gravity.CENTER;
        // Reapplies the layout params so the centred gravity takes effect before the items are
        // translated out.
        updateViewLayout(mItemMainCircle, mMainCircleLayoutPrams);
        updateViewLayout(mItemHangOn, smallParams);
        updateViewLayout(mItemHangUp, smallParams);
        updateViewLayout(mItemSpeaker, smallParams);


        // 2. generate expand animation sets
        AnimatorSet animatorSet = generateExpandAnimSet();

        // 3. listen to expand animation process
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                synchronized (FloatView_PlanC_Jump.class) {
                    isPlayingAnim = true;
                    // isExpanded was already set in toggleFloatView; setting it again here keeps
                    // both flags in one lock.
                    isExpanded = true;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                synchronized (FloatView_PlanC_Jump.class) {
                    isPlayingAnim = false;
                }
            }
        });

        // 4. start expand animation.
        animatorSet.start();
    }

    /**
     * 设置聚集的动画集合
     *
     * @return 返回聚集的动画集合
     */
    private AnimatorSet generateShrinkAnimSet() {
        // 1. 初始化动画集合
        AnimatorSet animatorSet = new AnimatorSet();
        Collection<Animator> animators = new ArrayList<Animator>();

        // 2. scale background back
        animators.add(ObjectAnimator.ofFloat(mExpandableBg, "scaleX", 1f));
        // Single-value animators start from the current scale, so the background returns from 3 to
        // 1 without a start value.
        animators.add(ObjectAnimator.ofFloat(mExpandableBg, "scaleY", 1f));

        // 3. move satellite items back to center
        for (int i = 0; i < mSatelliteItems.size(); i++) {
            View view = mSatelliteItems.get(i);
            // Items are made visible so they show while they slide back; they are left visible at
            // the centre afterwards.
            view.setVisibility(View.VISIBLE);
            // Translation 0 returns each item to its centred rest position from wherever the
            // expand put it.
            animators.add(ObjectAnimator.ofFloat(view, "translationX", 0));
            animators.add(ObjectAnimator.ofFloat(view, "translationY", 0));
        }

        // 4. play all animators together
        animatorSet.playTogether(animators);

        // 5. config duration property
        animatorSet.setDuration(300);

        return animatorSet;
    }


    /**
     * 设置扩散的动画集合
     *
     * @return 返回扩散的动画集合
     */
    private AnimatorSet generateExpandAnimSet() {
        // 1. initialize some properties
        AnimatorSet animatorSet = new AnimatorSet();
        // 15 degrees is π/12 rad; with three items the spacing is (π − 2·π/12)/2 = 5π/12, i.e. 75
        // degrees, so the items sit at 15, 90 and 165 degrees.
        double blankArc = (blankAngle / 180) * Math.PI;//角度换成弧度
        //去掉两侧空白后，卫星点之间的弧度间隔
        double satelliteItemAngle = ((180 / 180) * Math.PI - 2 * blankArc) / (mSatelliteItems.size() - 1);

        // 2. scale background up
        Collection<Animator> animators = new ArrayList<Animator>();
        // Scales from 1 to sizeMultiples, so the background grows from the collapsed size to the
        // full expanded square.
        animators.add(ObjectAnimator.ofFloat(mExpandableBg, "scaleX", 1f, sizeMultiples));
        animators.add(ObjectAnimator.ofFloat(mExpandableBg, "scaleY", 1f, sizeMultiples));

        // 3. 针对每一个卫星按钮
        for (int i = 0; i < mSatelliteItems.size(); i++) {
            // The angle is measured from straight up and turns toward the left, so the items fan
            // out on the left half circle, away from the right edge where moveToEdge docks.
            View view = mSatelliteItems.get(i);
            // 使view可见
            view.setVisibility(View.VISIBLE);
            // 根据当前是第几个view计算其在半圆上的位置
            animators.add(ObjectAnimator.ofFloat(view, "translationX", -(int) (mItemDistance * Math.sin(i * satelliteItemAngle + blankArc))));
            // With a distance of 180 px, item 0 at 15 degrees goes to (−46, −173), item 1 at 90
            // degrees to (−180, 0) and item 2 at 165 degrees to (−46, 173); the int cast truncates
            // each offset.
            animators.add(ObjectAnimator.ofFloat(view, "translationY", -(int) (mItemDistance * Math.cos(i * satelliteItemAngle + blankArc))));
        }

        // 4. play all animators together
        animatorSet.playTogether(animators);

        // 5. config duration
        animatorSet.setDuration(300);

        return animatorSet;
    }

    @Override
    public void onClick(View v) {
        // Satellite items register this listener in generateItem; each one shows a short toast
        // naming its action.
        if (v.equals(mItemMainCircle)) {
            toggleFloatView();
        } else if (v.equals(mItemHangOn)) {
            Toast.makeText(mContext, "HangOn", Toast.LENGTH_SHORT).show();
        } else if (v.equals(mItemHangUp)) {
            Toast.makeText(mContext, "HangUp", Toast.LENGTH_SHORT).show();
        } else if (v.equals(mItemSpeaker)) {
            Toast.makeText(mContext, "Speaker", Toast.LENGTH_SHORT).show();
        }
    }
}
