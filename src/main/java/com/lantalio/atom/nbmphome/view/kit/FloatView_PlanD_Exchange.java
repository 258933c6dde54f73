/*
 * Shows a draggable floating bubble in a system window. The bubble is a square FrameLayout holding
 * a scalable background circle, a central circle showing fixed text, and three icon-and-label
 * items that fan out on a half circle to its left; clicking an item shows a short toast. Touches
 * on the central circle go to onDown, onMove and onUp. These move the window by rewriting the
 * shared WindowManager.LayoutParams and pushing them through updateViewLayout, toggle between
 * shrunk and expanded state, or animate the window to the right screen edge. Expanding and
 * shrinking are each two chained animator sets. Between the two steps isExpanded flips, onMeasure
 * resizes the view and the window origin shifts so the centre stays in place.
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
import java.util.List;

/**
 * Description: PlanD:软交换窗口视图
 */
public class FloatView_PlanD_Exchange extends FrameLayout implements View.OnClickListener {

    /** 当前是否处于展开状态 */
    private boolean isExpanded;
    /** 是否正在播放动画 */
    private boolean isPlayingAnim;
    /** 是否需要再次展开 */
    private boolean needReExpand;
    /** 收缩状态下的宽度 */
    private int mShrinkedWidth;
    /** 展开状态下的宽度 */
    private int mExpandedWidth;
    /** 记录展开和收缩状态X坐标的差值 */
    float mExpanedOffsetX, mExpanedOffsetY;
    /**
     * Half of each width, so window x or y plus the offset is the view centre. For example, if
     * dip2px gives 180 and 540, the offsets are 90 and 270, which differ by 180.
     */
    float mShrinkedOffsetX, mShrinkedOffsetY;
    /** 向上扣除的状态栏高度 */
    float statusBarHeight;

    /** 系统窗口管理器 */
    private WindowManager mWindowManager;
    /** 显示度量 */
    private DisplayMetrics mDisplayMetrics;
    /** 悬浮窗口布局参数 */
    WindowManager.LayoutParams mLayoutParams;
    /**
     * Set in init before getStatusBarHeight, which reads resources through it.
     */
    private Context mContext;

    /** 正常大小的直径 */
    private int mMainCircleNormalWidth = 60;
    private int mItemNormalSize = 35;
    /**
     * Expanded width divided by shrunk width. It is also the scale that makes the shrunk-sized
     * background fill the expanded view.
     */
    private float sizeMultiples = 3;
    /**
     * Radius of the half circle the items move onto. This field initializer needs
     * mMainCircleNormalWidth, which is declared and set above it.
     */
    private int mItemDistance = BitmapHelper.dip2px(mMainCircleNormalWidth);
    /**
     * List order fixes each item's angle in the expand animation.
     */
    private List<View> mSatelliteItems;
    /** 逆时针顺序为顺序*/
    private View mItemHangOn, mItemHangUp, mItemSpeaker, mItemMainCircle;
    /**
     * Sized like the main circle. Scaling it by sizeMultiples makes it cover the expanded square.
     */
    private ImageView mExpandableBg;
    /**
     * Degrees left empty at each end of the half circle that the items span.
     */
    private float blankAngle = 15; // 空白角度
    /**
     * Shared by the background and the main circle, so both are centred and shrunk-sized.
     */
    FrameLayout.LayoutParams mMainCircleLayoutPrams;


    /** 卫星按钮的布局参数 */
    FrameLayout.LayoutParams smallParams;

    boolean isDocked = false;


    /**
     * Skips init, so no child views, sizes, window manager or layout params are set up.
     */
    public FloatView_PlanD_Exchange(Context context) {
        super(context);
    }

    /**
     * The params passed here are the window params that later moves write into and push to the
     * window manager.
     */
    public FloatView_PlanD_Exchange(Context context, WindowManager.LayoutParams params) {
        super(context);
        init(context, params);
    }


    /**
     * Builds the child views and the size values. mContext must be assigned before
     * getStatusBarHeight runs, because that call reads resources through it.
     */
    private void init(Context context, WindowManager.LayoutParams params) {
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mDisplayMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
        this.mLayoutParams = params;

        mSatelliteItems = new ArrayList<>();
        mContext = context;
        statusBarHeight = getStatusBarHeight();

        mShrinkedWidth = BitmapHelper.dip2px(mMainCircleNormalWidth);
        mExpandedWidth = BitmapHelper.dip2px(mMainCircleNormalWidth * sizeMultiples);
        // Integer division: an odd width such as 181 gives an offset of 90.
        mExpanedOffsetX = mExpanedOffsetY = mExpandedWidth/2;
        mShrinkedOffsetX = mShrinkedOffsetY = mShrinkedWidth/2;

        mMainCircleLayoutPrams = new FrameLayout.LayoutParams(mShrinkedWidth, mShrinkedWidth);
        /** 展开后的背景View */
        mExpandableBg = new ImageView(context);
        mExpandableBg.setBackground(getResources().getDrawable(R.drawable.atom_nbmphome_satellite_expandable_circle_bg));
        addView(mExpandableBg, mMainCircleLayoutPrams);
        // Set before the main circle is added with these same params at the end of init.
        mMainCircleLayoutPrams.gravity = Gravity.CENTER;
        // Every item is centred at rest, so the expand animation's translations measure from the
        // bubble centre.
        smallParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        smallParams.gravity = Gravity.CENTER;

        mItemHangOn = generateItem("保持", R.drawable.atom_nbmphome_fi_holdon, 10, BitmapHelper.dip2px(23.0f));
        mItemHangUp = generateItem("挂断", R.drawable.atom_nbmphome_fi_call, 10, BitmapHelper.dip2px(25.0f));
        mItemSpeaker = generateItem("扬声", R.drawable.atom_nbmphome_fi_sound, 10, BitmapHelper.dip2px(23.0f));
        addView(mItemHangOn, smallParams);
        addView(mItemHangUp, smallParams);
        addView(mItemSpeaker, smallParams);
        // Adding order gives HangOn 15°, HangUp 90° and Speaker 165°. That puts them upper-left,
        // directly left and lower-left of the centre.
        mSatelliteItems.add(mItemHangOn);
        mSatelliteItems.add(mItemHangUp);
        mSatelliteItems.add(mItemSpeaker);

        // Added last, so it is drawn above the background and the items.
        mItemMainCircle = new TextView(mContext);
        ((TextView) mItemMainCircle).setText("19:21");
        ((TextView) mItemMainCircle).setTextSize(14);
        mItemMainCircle.setVisibility(VISIBLE);
        mItemMainCircle.setBackground(getResources().getDrawable(R.drawable.atom_nbmphome_satellite_item_bg));
        ((TextView) mItemMainCircle).setGravity(Gravity.CENTER);
        // Drags and taps are read only from this circle. The items respond to clicks instead.
        mItemMainCircle.setOnTouchListener(new FloatViewTouchListener());
        addView(mItemMainCircle, mMainCircleLayoutPrams);

        // With this off, the view still receives touches while another window covers it.
        setFilterTouchesWhenObscured(false);
    }


    /**
     * Stacks an icon of iconSize pixels over a label of textSize. The item starts INVISIBLE, and
     * the expand animation makes it visible. Clicks go to onClick.
     */
    private View generateItem(String text, int drawableResourceId, float textSize, int iconSize) {
        LinearLayout itemView = new LinearLayout(mContext);
        itemView.setOrientation(LinearLayout.VERTICAL);

        ViewGroup.LayoutParams imageParams = new ViewGroup.LayoutParams(iconSize, iconSize);
        ImageView itemIcon = new ImageView(mContext);
        itemIcon.setImageResource(drawableResourceId);
        itemView.addView(itemIcon, imageParams);

        TextView itemText = new TextView(mContext);
        itemText.setTextColor(getResources().getColor(R.color.atom_nbmphome_colorItemText));
        itemText.setText(text);
        itemText.setTextSize(textSize);
        ViewGroup.LayoutParams textParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemView.addView(itemText, textParams);
        itemView.setGravity(Gravity.CENTER);
        itemView.setVisibility(INVISIBLE);
        itemView.setOnClickListener(this);
        return itemView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super measures the children first; the call after it only replaces this view's own size
        // with the square for the current state.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(isExpanded) {
            setMeasuredDimension(mExpandedWidth, mExpandedWidth);
        } else {
            setMeasuredDimension(mShrinkedWidth, mShrinkedWidth);
        }
    }


    /**
     * init fills the metrics from the default display, so this resource-based fallback runs only
     * when init did not.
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
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 处理移动事件
     */
    private void onMove(MotionEvent event) {
        // Raw coordinates are screen-based, so they stay valid while the window moves under the
        // finger.
        float curX = event.getRawX();
        float curY = event.getRawY();

        boolean isMoved = false;
        // A move counts only beyond 100 px on either axis from the down point. Down at (500, 800)
        // and now at (560, 900) gives dy = 100, which is not a move. If the finger comes back
        // within 100 px, the window stops following it.
        if (Math.abs(curX - onDownX) > 100 || Math.abs(curY - onDownY) > 100) {
            isMoved = true;
        }

        // 如果展开时就要移动，因为展开后x坐标会有偏差，移动前要先收缩
        if (isExpanded && !isPlayingAnim && isMoved) {
            // Read by moveToEdge's end listener, which expands again after the drag snaps to the
            // edge.
            needReExpand = true;
            toggleFloatView();
        } else if (isMoved) {
            // Uses the current isExpanded, so while a shrink is still in its first step the
            // expanded offsets apply.
            setLocationX(event.getRawX());
            setLocationY(event.getRawY());
            updateFloatView();
        }
    }

    double upTime;
    /**
     * A tap is under 100 ms and within 30 px on both axes while no animation plays. Anything else,
     * such as a 150 ms press without movement or a tap during an animation, snaps the window to
     * the edge.
     */
    private void onUp(MotionEvent event) {
        upTime = System.currentTimeMillis();
        onUpX = event.getRawX();
        onUpY = event.getRawY();
        QLog.d("ppppp", String.valueOf(upTime-downTime));
        QLog.d("pppppX", String.valueOf(onUpX - onDownX));
        QLog.d("pppppY", String.valueOf(onUpY - onDownY));
        if (!isPlayingAnim && upTime-downTime < 100 && Math.abs(onUpX - onDownX) < 30 && Math.abs(onUpY-onDownY) < 30) {
            toggleFloatView();
        } else {
            moveToEdge(event);
        }
    }

    float onDownX, onDownY, onUpX, onUpY;
    double downTime;
    /**
     * Records the gesture start that onMove and onUp measure against.
     */
    private void onDown(MotionEvent event) {
        onDownX = event.getRawX();
        onDownY = event.getRawY();
        downTime = System.currentTimeMillis();
    }


    /**
     * 设置一个新的x坐标
     *
     * @param x 新的x坐标
     */
    private void setLocationX(float x) {
        // Turns a centre x into the window's x: raw x 500 with offset 90 gives 410.
        if (isExpanded) {
            mLayoutParams.x = (int) ((int) x - mExpanedOffsetX);
        } else {
            mLayoutParams.x = (int) ((int) x - mShrinkedOffsetX);
        }
    }

    /**
     * Also subtracts the status bar height. For raw y 800, offset 90 and a 72 px bar, y is 800 −
     * 162 = 638. If the bar height was not found it is −1, which adds 1 px.
     */
    private void setLocationY(float y) {
        if (isExpanded) {
            mLayoutParams.y = (int) (y) - (int) (mExpanedOffsetY + statusBarHeight);
        } else {
            mLayoutParams.y = (int) (y) - (int) (mShrinkedOffsetY + statusBarHeight);
        }
    }

    private void updateFloatView() {
        QLog.d(FloatView_PlanD_Exchange.class.getSimpleName(), "(" + mLayoutParams.x + "," + mLayoutParams.y + ")");
        // updateViewLayout needs this view to be attached to the window manager already.
        mWindowManager.updateViewLayout(FloatView_PlanD_Exchange.this, mLayoutParams);
    }

    /**
     * 将悬浮窗口移动到屏幕边缘
     */
    private void moveToEdge(MotionEvent event) {
        // The animated value is a centre X. The goal puts the view, shrunk or expanded, flush with
        // the right screen edge, whichever side the drag ended on.
        int goalPositionX = getScreenWidth() - (int) (isExpanded ? mExpanedOffsetX : mShrinkedOffsetX);

        // Starts from the current centre x. With screen width 1080 and offset 90, the goal is 990,
        // and setLocationX turns that into x = 900, which is the screen width minus the 180 px
        // view width.
        ValueAnimator moveToEdgeAnim = ValueAnimator.ofInt((int) (mLayoutParams.x + (isExpanded ? mExpanedOffsetX : mShrinkedOffsetX)), goalPositionX);
        moveToEdgeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame turns the animated centre back into a window x and pushes it.
                setLocationX((Integer) animation.getAnimatedValue());
                updateFloatView();
            }
        });
        moveToEdgeAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // 重新展开
                if (needReExpand) {
                    // Cleared only after the toggle, so a drag that began expanded reopens once
                    // per snap.
                    toggleFloatView();
                    needReExpand = false;
                }
            }
        });
        moveToEdgeAnim.setDuration(300);
        moveToEdgeAnim.start();
    }

    /**
     * Looks up the platform dimen status_bar_height. Returns −1 when the resource id is not found.
     */
    private int getStatusBarHeight() {
        int statusBarHeight = -1;
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * Items built by generateItem register this listener; each one shows its own short toast.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(mItemMainCircle)) {
            toggleFloatView();
        } else if (v.equals(mItemHangOn)) {
            Toast.makeText(mContext, "HangOn", Toast.LENGTH_SHORT).show();
        } else if(v.equals(mItemHangUp)) {
            Toast.makeText(mContext, "HangUp", Toast.LENGTH_SHORT).show();
        } else if(v.equals(mItemSpeaker)) {
            Toast.makeText(mContext, "Speaker", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * No animation guard here. onMove and onUp check isPlayingAnim before calling, while
     * moveToEdge's end listener does not.
     */
    private void toggleFloatView() {
        if (isExpanded) {
            doShrink();
        } else {
            doExpand();
        }
    }

    /**
     * A new set is built for every toggle, because the listeners chain a second set and change
     * shared state.
     */
    private void doShrink() {
        AnimatorSet shrinkAnimSet = generateShrinkAnimSet();
        shrinkAnimSet.start();
    }

    private void doExpand() {
        AnimatorSet expandAnimSet = generateExpandAnimSet();
        expandAnimSet.start();
    }


    /**
     * Step one collapses everything to nothing over 100 ms. At its end the window shifts and the
     * view shrinks, and step two pops the circle and background back at shrunk size. isPlayingAnim
     * stays true for about 100 + 210 + 20 = 330 ms.
     */
    private AnimatorSet generateShrinkAnimSet() {
        AnimatorSet newShrinkAnimSetFirstStep = new AnimatorSet();
        // Starts from sizeMultiples, the scale the expand animation leaves the background at.
        ObjectAnimator animBgShrinkX = ObjectAnimator.ofFloat(mExpandableBg, "scaleX", sizeMultiples, 0);
        ObjectAnimator animBgShrinkY = ObjectAnimator.ofFloat(mExpandableBg, "scaleY", sizeMultiples, 0);
        ObjectAnimator animBgShrinkAlpha = ObjectAnimator.ofFloat(mExpandableBg, "alpha", 1, 0);

        ObjectAnimator animMainShrinkX = ObjectAnimator.ofFloat(mItemMainCircle, "scaleX", 1f, 0);
        ObjectAnimator animMainShrinkY = ObjectAnimator.ofFloat(mItemMainCircle, "scaleY", 1f, 0);
        ObjectAnimator animMainShrinkAlpha = ObjectAnimator.ofFloat(mItemMainCircle, "alpha", 1, 0);

        newShrinkAnimSetFirstStep.play(animBgShrinkX)
                .with(animBgShrinkY)
                .with(animBgShrinkAlpha)
                .with(animMainShrinkX)
                .with(animMainShrinkY)
                .with(animMainShrinkAlpha);

        // With one value each, these animate from the current translation and alpha back to the
        // centre and to transparent. The items stay VISIBLE.
        for(int i=0; i<mSatelliteItems.size(); i++) {
            View itemView = mSatelliteItems.get(i);
            newShrinkAnimSetFirstStep.play(ObjectAnimator.ofFloat(itemView, "translationX", 0))
                    .with(ObjectAnimator.ofFloat(itemView, "translationY", 0))
                    .with(ObjectAnimator.ofFloat(itemView, "alpha", 0));
        }

        // The set's duration overrides every child, so all of them run for 100 ms.
        newShrinkAnimSetFirstStep.setDuration(100);
        newShrinkAnimSetFirstStep.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                synchronized (FloatView_PlanD_Exchange.class) {
                    isPlayingAnim = true;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Moves the origin right and down by the offset difference, 180 in the example, so
                // the centre stays put while the view shrinks.
                mLayoutParams.x += (int)(mExpanedOffsetX - mShrinkedOffsetX);
                mLayoutParams.y += (int) (mExpanedOffsetY - mShrinkedOffsetY);
                updateFloatView();

                synchronized (FloatView_PlanD_Exchange.class) {
                    // onMeasure reads this flag, so it must change before the layout is requested.
                    isExpanded = false;
                }
                // onMeasure sizes this view from isExpanded, so the window takes the shrunk size
                // only once layout is requested.
                requestLayout();

                AnimatorSet newShrinkAnimSetSecondStep = new AnimatorSet();
                ObjectAnimator animMainExpandX = ObjectAnimator.ofFloat(mItemMainCircle, "scaleX", 0.3f, 1.0f);
                ObjectAnimator animMainExpandY = ObjectAnimator.ofFloat(mItemMainCircle, "scaleY", 0.3f, 1.0f);
                ObjectAnimator animMainExpandAlpha = ObjectAnimator.ofFloat(mItemMainCircle, "alpha", 0, 1);

                ObjectAnimator animBgExpandX = ObjectAnimator.ofFloat(mExpandableBg, "scaleX", 0.3f, 1.0f);
                ObjectAnimator animBgExpandY = ObjectAnimator.ofFloat(mExpandableBg, "scaleY", 0.3f, 1.0f);
                ObjectAnimator animBgExpandAlpha = ObjectAnimator.ofFloat(mExpandableBg, "alpha", 0, 1);

                newShrinkAnimSetSecondStep.play(animMainExpandX)
                        .with(animMainExpandY)
                        .with(animMainExpandAlpha)
                        .with(animBgExpandX)
                        .with(animBgExpandY)
                        .with(animBgExpandAlpha);
                // 20 ms, started 210 ms after step one ends.
                final int secondDuration = 200 / 10;
                newShrinkAnimSetSecondStep.setDuration(secondDuration);
                newShrinkAnimSetSecondStep.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        synchronized (FloatView_PlanD_Exchange.class) {
                            isPlayingAnim = false;
                        }
                    }
                });
                newShrinkAnimSetSecondStep.setStartDelay(210);
                newShrinkAnimSetSecondStep.start();
            }
        });

        return newShrinkAnimSetFirstStep;
    }

    /**
     * Step one shrinks and fades the circle and background over 70 ms. At its end the view grows
     * and the window shifts, and step two grows the background to sizeMultiples while the items
     * fly out. isPlayingAnim is cleared about 70 + 150 + 250 = 470 ms after the start.
     */
    private AnimatorSet generateExpandAnimSet() {

        final int firstDuration = 70;
        AnimatorSet newExpandAnimSetFirstStep = new AnimatorSet();
        // Durations are set on each animator because this set has none of its own.
        ObjectAnimator animMainShrinkX = ObjectAnimator.ofFloat(mItemMainCircle, "scaleX", 1f, 0.3f).setDuration(firstDuration);
        ObjectAnimator animMainShrinkY = ObjectAnimator.ofFloat(mItemMainCircle, "scaleY", 1f, 0.3f).setDuration(firstDuration);
        ObjectAnimator animMainShrinkAlpha = ObjectAnimator.ofFloat(mItemMainCircle, "alpha", 1, 0).setDuration(firstDuration);

        ObjectAnimator animBgShrinkX = ObjectAnimator.ofFloat(mExpandableBg, "scaleX", 1f, 0.3f).setDuration(firstDuration);
        ObjectAnimator animBgShrinkY = ObjectAnimator.ofFloat(mExpandableBg, "scaleY", 1f, 0.3f).setDuration(firstDuration);
        ObjectAnimator animBgShrinkAlpha = ObjectAnimator.ofFloat(mExpandableBg, "alpha", 1, 0).setDuration(firstDuration);

        newExpandAnimSetFirstStep.play(animMainShrinkX)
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

                // Flipped before the layout request, so onMeasure returns the expanded square.
                isExpanded = true;
                requestLayout();

                // Moves the origin left and up by the offset difference. x 410 becomes 230, and
                // the centre stays at 230 + 270 = 500.
                mLayoutParams.x -= (int) (mExpanedOffsetX - mShrinkedOffsetX);
                mLayoutParams.y -= (int) (mExpanedOffsetY - mShrinkedOffsetY);
                updateFloatView();

                AnimatorSet newExpandAnimSetSecondStep = new AnimatorSet();
                final int secondDuration = 200;
                // From 0 to 3 times the shrunk size, which fills the expanded view.
                ObjectAnimator animBgExpandX = ObjectAnimator.ofFloat(mExpandableBg, "scaleX", 0, sizeMultiples).setDuration(secondDuration);
                ObjectAnimator animBgExpandY = ObjectAnimator.ofFloat(mExpandableBg, "scaleY", 0, sizeMultiples).setDuration(secondDuration);
                ObjectAnimator animBgExpandAlpha = ObjectAnimator.ofFloat(mExpandableBg, "alpha", 0.5f, 1).setDuration(secondDuration);

                ObjectAnimator animMainExpandX = ObjectAnimator.ofFloat(mItemMainCircle, "scaleX", 0.8f, 1.0f).setDuration(secondDuration);
                ObjectAnimator animMainExpandY = ObjectAnimator.ofFloat(mItemMainCircle, "scaleY", 0.8f, 1.0f).setDuration(secondDuration);
                ObjectAnimator animMainExpandAlpha = ObjectAnimator.ofFloat(mItemMainCircle, "alpha", 0, 1).setDuration(secondDuration);
                newExpandAnimSetSecondStep.playTogether(animBgExpandX,
                        animBgExpandY,
                        animMainExpandX,
                        animMainExpandY,
                        animBgExpandAlpha,
                        animMainExpandAlpha);

                // 计算空白角度所占的弧度数
                double blankArc = blankAngle/180f*Math.PI;
                // With three items, blankArc is 15° and the step is (180° − 30°) / 2 = 75°, so the
                // angles are 15°, 90° and 165°.
                double arcPer = (Math.PI-2*blankArc)/(mSatelliteItems.size()-1);
                for(int i=0;i<mSatelliteItems.size(); i++) {
                    View itemView = mSatelliteItems.get(i);
                    // Made visible at alpha 0 so the fade-in below starts from transparent.
                    itemView.setVisibility(VISIBLE);
                    itemView.setAlpha(0);
                    ObjectAnimator tmpAnimAlpha = ObjectAnimator.ofFloat(itemView, "alpha", 0, 1).setDuration(secondDuration);
                    // The negated sine places every item to the left of the centre. Here
                    // mItemDistance is dip2px(60), 180 px at density 3. At 15° that is
                    // −sin(15°) × 180 ≈ −46, and at 90° it is −180.
                    ObjectAnimator tmpAnimX = ObjectAnimator.ofFloat(itemView, "translationX", -(int) (mItemDistance * Math.sin(i*arcPer+blankArc))).setDuration(secondDuration);
                    // The negated cosine moves the first item up and the last down. At density 3 and
                    // 15° this is about −173, at 90° it is 0, and at 165° it is about +173.
                    ObjectAnimator tmpAnimY = ObjectAnimator.ofFloat(itemView, "translationY", -(int)(mItemDistance*Math.cos(i*arcPer+blankArc))).setDuration(secondDuration);
                    // The added i*0 is zero, so every item starts 50 ms into this set and runs 200
                    // ms; the set ends at 250 ms.
                    newExpandAnimSetSecondStep.play(tmpAnimX)
                            .with(tmpAnimY)
                            .with(tmpAnimAlpha)
                            .after(i*0+50);
                }

                newExpandAnimSetSecondStep.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        synchronized (FloatView_PlanD_Exchange.class) {
                            isPlayingAnim = false;
                        }
                    }
                });
                // Starts 150 ms after step one ends, while the circle and background are still
                // transparent.
                newExpandAnimSetSecondStep.setStartDelay(150);

                newExpandAnimSetSecondStep.start();
            }
        });

        return newExpandAnimSetFirstStep;
    }


    /**
     * Passes touches on the central circle to onDown, onMove and onUp.
     */
    class FloatViewTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onDown(event);
                    // Returning true for DOWN claims the gesture, so the later MOVE and UP events
                    // reach this listener. The other cases return false.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    onMove(event);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;
                case MotionEvent.ACTION_OUTSIDE:
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    break;
                case MotionEvent.ACTION_UP:
                    onUp(event);
                    break;
            }
            return false;
        }
    }

}
