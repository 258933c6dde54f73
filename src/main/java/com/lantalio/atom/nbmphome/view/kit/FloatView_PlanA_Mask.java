/*
 * A floating overlay window with a central circle that serves as both drag handle and toggle. A
 * tap grows a background circle threefold and fans three labelled satellite items out in an arc,
 * and a second tap draws them back in. Dragging moves the window through WindowManager, and
 * releasing it animates the window to the right screen edge. Touch handlers and animator callbacks
 * share isExpanded, isPlayingAnim and needReExpand to decide whether a gesture toggles, collapses
 * before a drag, or re-expands after the snap.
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

/**
 * 整个FloatView 都是一个遮罩层
 */

public class FloatView_PlanA_Mask extends FrameLayout implements View.OnClickListener {
    /**
     * Half of each width in pixels. Subtracting an offset from a touch point gives the window's
     * left or top edge that centres the window on that point.
     */
    float mShrinkedOffsetX;
    float mShrinkedOffsetY;
    float mExpanedOffsetX;
    float mExpanedOffsetY;

    /**
     * Satellite items built by generateItem. They stay INVISIBLE until an expand or shrink
     * animation makes them visible.
     */
    private View mItemHangUp;
    private View mItemSpeaker;
    private View mItemHangOn;
    private View mItemMainCircle;
    private ImageView mExpandableBg;

    /**
     * Window parameters supplied by the constructor. setLocationX/Y write x and y, and
     * updateFloatView passes them to WindowManager.updateViewLayout, which requires this view to
     * be already added to that window manager.
     */
    WindowManager.LayoutParams mLayoutParams;
    /**
     * Shared by the background and the main circle, so both start at the same size and centre.
     */
    FrameLayout.LayoutParams mMainCircleLayoutPrams;
    /**
     * Shared by all three items. Its gravity is unset until doExpand sets CENTER and reapplies it.
     */
    FrameLayout.LayoutParams smallParams;

    /**
     * List order fixes each item's angle in generateExpandAnimSet: index 0 gets the first angle,
     * index 2 the last.
     */
    private List<View> mSatelliteItems;

    /**
     * Pixel sizes derived in init from dp values.
     */
    private int mShrinkedWidth;
    private int mExpandedWidth;

    /**
     * Diameter of the main circle in dp, before dip2px.
     */
    private int mMainCircleNormalWidth = 60;
    private int mItemNormalSize = 35;
    // ExpandedWidth
    private float sizeMultiples = 3.0f;

    // 卫星位置中心到original位置
    private int mItemDistance = BitmapHelper.dip2px(mMainCircleNormalWidth);

    /**
     * Filled from the default display in init; getDisplayMetrics only falls back to resources if
     * it is null.
     */
    private DisplayMetrics mDisplayMetrics;
    /**
     * Set true before the expand animation starts, but cleared only when the shrink animation
     * ends, so it reads true for the whole shrink.
     */
    private boolean isExpanded = false;
    /**
     * True from the start to the end of an expand or shrink animation; onMove checks it so that a
     * drag does not start another toggle.
     */
    private boolean isPlayingAnim;
    private Context mContext;
    private WindowManager mWindowManager;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, which onMove uses as the origin of its drag
     * threshold.
     */
    float onDownX, onDownY;
    /**
     * Wall-clock milliseconds; onUp compares the two values to tell a tap from a drag.
     */
    double downTime,upTime;

    // AutoExpaned
    private boolean needReExpand;

    /**
     * Skips init, so the window manager, layout params and child views stay null, and touch,
     * layout and animation code would fail on them.
     */
    public FloatView_PlanA_Mask(Context context) {
        super(context);
    }

    public FloatView_PlanA_Mask(Context context, WindowManager.LayoutParams lp) {
        super(context);
        init(context, lp);
    }

    // 弧度 to 角度的公式为 n*180/π
    // 正余弦 计算坐标或其它属性  坐标轴：手机右边为X轴 手机头顶是 Y轴
    // 90°即 π/2 是圆心右边一点试的坐标
    private float blankAngle = 15; // 拓扑位置间的空白角度

    boolean isDocked = false;

    /**
     * Builds every child view and derives all sizes; it must run before any touch or animation
     * method.
     */
    private void init(Context context, WindowManager.LayoutParams lp) {
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mDisplayMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);

        mLayoutParams = lp;
        mSatelliteItems = new ArrayList<>();
        mContext = context;

        // Relies on mContext being assigned just above, because getStatusBarHeight reads its
        // resources.
        statusBarHeight = getStatusBarHeight();

        // 作为基准图形的直径
        mShrinkedWidth = BitmapHelper.dip2px(mMainCircleNormalWidth);
        // With sizeMultiples 3 this is dip2px(180), the size the background reaches after scaling
        // by 3 from the shrunk diameter.
        mExpandedWidth = BitmapHelper.dip2px(mMainCircleNormalWidth * sizeMultiples);

        // Integer division happens before the float assignment; for example, a width of 541 gives
        // an offset of 270.
        mExpanedOffsetX = mExpanedOffsetY = mExpandedWidth / 2;
        mShrinkedOffsetX = mShrinkedOffsetY = mShrinkedWidth / 2;

        mMainCircleLayoutPrams = new FrameLayout.LayoutParams(
                BitmapHelper.dip2px(mMainCircleNormalWidth),
                BitmapHelper.dip2px(mMainCircleNormalWidth));

        // 添加放大bg(Drawable)
        mExpandableBg = new ImageView(context);
        mExpandableBg.setBackground(getResources().getDrawable(R.drawable.atom_nbmphome_satellite_expandable_circle_bg));
        mMainCircleLayoutPrams.gravity = Gravity.CENTER;
        // Added first, so FrameLayout draws it beneath the satellite items and the main circle.
        addView(mExpandableBg, mMainCircleLayoutPrams);

        smallParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Labels are 10 sp; icon sizes are in pixels, which dip2px converts from 23 or 25 dp.
        mItemHangOn = generateItem("保持", R.drawable.atom_nbmphome_fi_holdon,
                10, BitmapHelper.dip2px(23));
        mItemHangUp = generateItem("挂断", R.drawable.atom_nbmphome_fi_call,
                10, BitmapHelper.dip2px(25));
        mItemSpeaker = generateItem("扬声", R.drawable.atom_nbmphome_fi_sound,
                10, BitmapHelper.dip2px(23));

        // 添加相关的Item
        addView(mItemHangOn, smallParams);
        addView(mItemHangUp, smallParams);
        addView(mItemSpeaker, smallParams);

        // 记录卫星Item
        mSatelliteItems.add(mItemHangOn);
        mSatelliteItems.add(mItemHangUp);
        mSatelliteItems.add(mItemSpeaker);

        // Added last, so it draws on top of the items stacked at the centre. It receives touches
        // through the listener rather than through onClick.
        mItemMainCircle = new TextView(mContext);
        ((TextView) mItemMainCircle).setText("19:21");
        ((TextView) mItemMainCircle).setTextSize(14);
        mItemMainCircle.setVisibility(View.VISIBLE);
        mItemMainCircle.setBackground(getResources().getDrawable(R.drawable.atom_nbmphome_satellite_item_bg));
        ((TextView) mItemMainCircle).setGravity(Gravity.CENTER);
        mItemMainCircle.setOnTouchListener(new FloatViewTouchListener());
        addView(mItemMainCircle, mMainCircleLayoutPrams);

        setFilterTouchesWhenObscured(false);
    }


    /**
     * Builds a vertical LinearLayout with the icon above the label. textSize is in sp, as
     * TextView.setTextSize uses by default, and iconSize is in pixels. Clicks route to onClick.
     */
    private View generateItem(String text, int bgId, float textSize, int iconSize) {
        LinearLayout mItem = new LinearLayout(mContext);
        mItem.setOrientation(LinearLayout.VERTICAL);

        ViewGroup.LayoutParams iconParams = new ViewGroup.LayoutParams(iconSize, iconSize);
        ImageView mPic = new ImageView(mContext);
        mPic.setImageResource(bgId);
        mItem.addView(mPic, iconParams);

        TextView mText = new TextView(mContext);
        mText.setTextColor(getResources().getColor(R.color.atom_nbmphome_colorItemText));
        mText.setText(text);
        mText.setTextSize(textSize);
        ViewGroup.LayoutParams textParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mItem.addView(mText, textParams);

        mItem.setGravity(Gravity.CENTER);
        mItem.setVisibility(View.INVISIBLE);
        mItem.setOnClickListener(this);
        return mItem;
    }


    /**
     * After super measures the children, the measured size is overridden to a square of
     * mExpandedWidth in both states.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (isExpanded) {
            setMeasuredDimension(mExpandedWidth, mExpandedWidth);
        } else {
            setMeasuredDimension(mExpandedWidth, mExpandedWidth);
        }
    }


    /**
     * Lazily falls back to the resources' metrics if init has not filled the field.
     */
    private DisplayMetrics getDisplayMetrics() {
        // 获取屏幕宽高等信息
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


    // Touch Event Process
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    float lastX, lastY;

    /**
     * Dragging while expanded collapses the view first. needReExpand restores it after the snap to
     * the edge. The check on isPlayingAnim stops each move event from starting another toggle
     * mid-animation. Only a move of more than 100 raw pixels from the down point counts as a drag,
     * so jitter during a tap does not collapse the view.
     */
    private void onMove(MotionEvent event) {
        if(isExpanded && !isPlayingAnim
                && (Math.abs(event.getRawX() - onDownX) > 100 || Math.abs(event.getRawY() - onDownY) > 100)) {
            needReExpand = true;
            toggleFloatView();
        }
        setLocationX(event.getRawX());
        setLocationY(event.getRawY());

        updateFloatView();
    }

    private void onUp(MotionEvent event) {
        upTime = System.currentTimeMillis();

        // The decision depends only on press duration. For example, a press held 80 ms toggles,
        // while one held 250 ms snaps to the edge whatever the distance moved.
        if (upTime - downTime > 100) {
            moveToEdge(event);
        } else {
            toggleFloatView();
        }
    }

    private void onDown(MotionEvent event) {
        onDownX = event.getRawX();
        onDownY = event.getRawY();
        downTime = System.currentTimeMillis();
    }


    // 居中的偏移
    private void setLocationX(float x) {
        // Converts a raw x to the window's left edge. For example, a raw x of 500 with an offset
        // of 270 gives 230.
        if (isExpanded) {
            mLayoutParams.x = (int) ((int) x - mExpanedOffsetX);
        } else {
            mLayoutParams.x = (int) ((int) x - mExpanedOffsetX);
        }
    }

    private void setLocationY(float y) {
        if (isExpanded) {
            // Also subtracts the status bar height. For example, a raw y of 800, an offset of 270
            // and a bar of 72 give 458; if the bar height resolves to -1, the window sits one
            // pixel lower.
            mLayoutParams.y = (int) y - (int) (mExpanedOffsetY + statusBarHeight);
        } else {
            mLayoutParams.y = (int) y - (int) (mExpanedOffsetY + statusBarHeight);
        }
    }

    private void updateFloatView() {
        QLog.d(FloatView_PlanA_Mask.class.getSimpleName(), "(" + mLayoutParams.x + "," + mLayoutParams.y + ")");
        mWindowManager.updateViewLayout(this, mLayoutParams);
    }

    /**
     * The goal simplifies to screenWidth − mShrinkedOffsetX. On a 1080-pixel screen with a shrunk
     * offset of 90 the goal is 990, so the window's left edge is 990 − 270 = 720, and the main
     * circle's right edge lands on 1080. Only x animates; y keeps its value.
     */
    private void moveToEdge(MotionEvent event) {
        int goalPositionX = getScreenWidth() - (int) mExpanedOffsetX + (int) (mExpanedOffsetX - mShrinkedOffsetX);
        ValueAnimator moveToEdgeAnim = ValueAnimator
                .ofInt((int) (mLayoutParams.x + mExpanedOffsetX), goalPositionX);
        moveToEdgeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setLocationX((Integer) animation.getAnimatedValue());
                updateFloatView();
            }
        });

        moveToEdgeAnim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Re-Expand
                if (needReExpand) {
                    toggleFloatView();
                    needReExpand = false;
                }

            }

        });

        moveToEdgeAnim.setDuration(300);
        moveToEdgeAnim.start();
    }

    float statusBarHeight;

    /**
     * Returns -1 when the system dimension is not found, and that value then feeds into
     * setLocationY.
     */
    private int getStatusBarHeight() {
        int result = -1;
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        // Satellite items only show a toast naming their action.
        if (view.equals(mItemMainCircle)) {
            toggleFloatView();
        } else if (view.equals(mItemHangOn)) {
            Toast.makeText(mContext, "HangOn", Toast.LENGTH_SHORT).show();
        } else if (view.equals(mItemHangUp)) {
            Toast.makeText(mContext, "HangUp", Toast.LENGTH_SHORT).show();
        } else if (view.equals(mItemSpeaker)) {
            Toast.makeText(mContext, "Speaker", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Expanding marks isExpanded immediately, while shrinking leaves the flag to doShrink's end
     * callback.
     */
    private void toggleFloatView() {
        if (isExpanded) {
            doShrink();
            return;
        } else {
            isExpanded = true;

            mLayoutParams.x = mLayoutParams.x - (int) (mExpanedOffsetX - mExpanedOffsetX);
            mLayoutParams.y = mLayoutParams.y - (int) (mExpanedOffsetY - mExpanedOffsetY);
            // 收起悬浮窗的VISIBILITY
            setVisibility(View.INVISIBLE);
            updateFloatView();
            setVisibility(View.VISIBLE);
            doExpand();
            return;
        }
    }

    /**
     * isExpanded stays true until this animation ends, so a toggle made during the shrink takes
     * the shrink branch again.
     */
    private void doShrink() {
        AnimatorSet shrinkAnimSet = generateShrinkAnimSet();
        shrinkAnimSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The lock is the class object, so it is shared by every instance.
                synchronized (FloatView_PlanA_Mask.class) {
                    isPlayingAnim = true;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mLayoutParams.x = mLayoutParams.x + (int) (mExpanedOffsetX - mExpanedOffsetX);
                mLayoutParams.y = mLayoutParams.y + (int) (mExpanedOffsetY - mExpanedOffsetY);
                updateFloatView();
                synchronized (FloatView_PlanA_Mask.class) {
                    isPlayingAnim = false;
                    isExpanded = false;
                }
            }
        });
        shrinkAnimSet.start();
    }

    /**
     * Reapplies the parameters with CENTER gravity so that each item starts under the main circle
     * before its translation moves it out.
     */
    private void doExpand() {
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
                synchronized (FloatView_PlanA_Mask.class) {
                    isPlayingAnim = true;
                    isExpanded = true;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                synchronized (FloatView_PlanA_Mask.class) {
                    isPlayingAnim = false;
                }
            }
        });
        expandAnimSet.start();
    }

    /**
     * A single-value ObjectAnimator runs from the property's current value, so the background
     * scales back to 1 and the items slide back to translation 0 from wherever they are. The items
     * stay VISIBLE afterwards.
     */
    private AnimatorSet generateShrinkAnimSet() {
        AnimatorSet shrinkAnimSet = new AnimatorSet();
        Collection<Animator> animators = new ArrayList<>();

        animators.add(ObjectAnimator.ofFloat(mExpandableBg, "scaleX", 1));
        animators.add(ObjectAnimator.ofFloat(mExpandableBg, "scaleY", 1));

        for (int i = 0; i < mSatelliteItems.size(); i++) {
            View itemView = mSatelliteItems.get(i);
            itemView.setVisibility(View.VISIBLE);
            animators.add(ObjectAnimator.ofFloat(itemView, "translationX", 0));
            animators.add(ObjectAnimator.ofFloat(itemView, "translationY", 0));
        }

        shrinkAnimSet.playTogether(animators);
        shrinkAnimSet.setDuration(300);
        return shrinkAnimSet;
    }

    private AnimatorSet generateExpandAnimSet() {
        AnimatorSet expandAnimSet = new AnimatorSet();

        double blankArc = blankAngle / 180 * Math.PI;
        // With 15° and three items, blankArc is π/12 and arcPer is (π − π/6)/2 = 75°, giving
        // angles of 15°, 90° and 165°. The formula needs at least two items, because one item
        // makes the divisor zero.
        double arcPer = (Math.PI - 2 * blankArc) / (mSatelliteItems.size() - 1);
        Collection<Animator> animators = new ArrayList<>();
        // Both scale animations start explicitly from 1 and end at sizeMultiples, matching the
        // expanded width.
        animators.add(ObjectAnimator.ofFloat(mExpandableBg, "scaleX", 1, sizeMultiples));
        animators.add(ObjectAnimator.ofFloat(mExpandableBg, "scaleY", 1, sizeMultiples));

        // translation = (−d·sin a, −d·cos a) with d = dip2px(60), so it scales with the window. At
        // 15° an item moves up and slightly left, at 90° straight left, and at 165° down and
        // slightly left. The arc therefore opens toward the left, away from the right edge the
        // view docks on.
        for (int i = 0; i < mSatelliteItems.size(); i++) {
            View itemView = mSatelliteItems.get(i);
            itemView.setVisibility(View.VISIBLE);
            animators.add(ObjectAnimator.ofFloat(
                    itemView,
                    "translationX",
                    -(int) (mItemDistance * Math.sin(i * arcPer + blankArc))));
            animators.add(ObjectAnimator.ofFloat(
                    itemView,
                    "translationY",
                    -(int) (mItemDistance * Math.cos(i * arcPer + blankArc))));
        }

        expandAnimSet.playTogether(animators);
        expandAnimSet.setDuration(300);
        return expandAnimSet;
    }


    /**
     * 作为触摸监听器
     */
    class FloatViewTouchListener implements OnTouchListener {

        /**
         * Returns true only for ACTION_DOWN, which makes this view receive the rest of the
         * gesture. MOVE and UP return false after they are handled.
         */
        @Override
        public boolean onTouch(View view, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onDown(event);
                    return true;
                case MotionEvent.ACTION_UP:
                    onUp(event);
                    break;// 需要Break
                case MotionEvent.ACTION_MOVE:
                    onMove(event);
                    break;// 需要Break

                default:
                    break;
            }
            return false;
        }
    }

}
