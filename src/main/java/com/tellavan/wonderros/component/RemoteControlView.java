/*
 * Draws a round direction pad of four ring-sector buttons around a central disc and reports
 * presses to a MenuListener. onSizeChanged builds the five paths and their hit Regions in a frame
 * centered on (0,0). onDraw moves the canvas origin to the view center and stores the inverse
 * canvas matrix, which onTouchEvent uses to map touch points into that same frame. When a listener
 * is set, a press starts a scheduled task that calls it every 40 ms with the pressed area; release
 * or cancel stops the task and sends one last call with isSelected false. The pressed button is
 * repainted in the selected color until release.
 */
package com.tellavan.wonderros.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RemoteControlView extends View {

    //内圆与四个按钮之间的间距
    private int padding = 20;
    //圆RectF绘制的位置
    private RectF bigRectF;
    private RectF smallRectF;
    //左上右下四个按键及中心键的范围
    private Region topRegion;
    private Region bottomRegion;
    private Region leftRegion;
    private Region rightRegion;
    private Region centerRegion;

    /**
     * Clip for Region.setPath: a view-sized rectangle centered on the origin, so each button
     * Region keeps only the part of its path that falls inside the view.
     */
    private Region globalRegion;

    //左上右下四个按键的路径
    private Path topPath;
    private Path bottomPath;
    private Path leftPath;
    private Path rightPath;
    private Path centerPath;

    private Paint TriangPaint;
    private Region rightTriangRegion;
    private Path selectedPath;
    private Path topTrianglePath;
    private Path bottomTrianglePath;
    private Path leftTrianglePath;
    private Path rightTrianglePath;

    /**
     * Maps view touch coordinates into the centered drawing frame; while it is identity, onDraw
     * recomputes it, so the reset in onSizeChanged makes the next frame refresh it.
     */
    Matrix mMapMatrix;

    /**
     * Angular width in degrees of each button's inner edge; the rest of the circle is split into
     * four gaps, offsetAngel = (360 - 4*80)/4 = 10 degrees between neighbours.
     */
    private int sweepAngel = 80;
    private int offsetAngel;
    private int bigRadius;
    private int smallRadius;
    private int mWidth;
    private int mHeight;
    /**
     * Area code from TouchArea for the current press; 0, the INVALID code, between gestures.
     */
    private int mTouchArea = 0;
    private int unselectedColor = 0x00FFFFFF;
    private int selectedColor = 0x00FFFFFF;

    private boolean isSelected = false;

    private MenuListener mListener;

    private Paint mPaint = new Paint();

    public RemoteControlView(Context context, AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(4);
        mPaint.setColor(unselectedColor);

        //显示四个方向键的偏移量
        offsetAngel = (360 - sweepAngel * 4) / 4;
        bigRectF = new RectF();
        smallRectF = new RectF();

        topRegion = new Region();
        bottomRegion = new Region();
        leftRegion = new Region();
        rightRegion = new Region();
        centerRegion = new Region();

        globalRegion = new Region();

        topPath = new Path();
        bottomPath = new Path();
        leftPath = new Path();
        rightPath = new Path();
        centerPath = new Path();
        TriangPaint = new Paint();
        topTrianglePath = new Path();
        bottomTrianglePath = new Path();
        leftTrianglePath = new Path();
        rightTrianglePath = new Path();

        //记录屏幕相对于图像的变换
        mMapMatrix = new Matrix();
    }

    public RemoteControlView(Context context) {
        this(context, null);
    }

    public RemoteControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Hit-tests the mapped point against the five Regions in a fixed order, so where Regions
     * overlap the later test wins and the center is checked last. Always returns true so the view
     * keeps receiving the rest of the gesture after ACTION_DOWN.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //将屏幕坐标转换成图像坐标
        float[] mapPoint = new float[2];
        mapPoint[0] = event.getX();
        mapPoint[1] = event.getY();
        // Without this step, raw view coordinates with the origin at the top-left corner would be
        // tested against Regions built around (0,0); e.g. in a 450x450 view, once onDraw has set
        // the matrix, a touch at (225,225) maps to (0,0) inside the center disc.
        mMapMatrix.mapPoints(mapPoint);

        int x = (int) mapPoint[0];
        int y = (int) mapPoint[1];

        //touchflag是用按键位置的标志位
        int touchflag;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                timeDown = System.currentTimeMillis();
                touchflag = leftRegion.contains(x, y) ? TouchArea.LEFT : TouchArea.INVALID;
                touchflag = topRegion.contains(x, y) ? TouchArea.TOP : touchflag;
                touchflag = rightRegion.contains(x, y) ? TouchArea.RIGHT : touchflag;
                touchflag = bottomRegion.contains(x, y) ? TouchArea.BOTTOM : touchflag;
                touchflag = centerRegion.contains(x, y) ? TouchArea.CENTER : touchflag;
                // A press outside every button leaves isSelected as it was, false after any
                // earlier release, so nothing is highlighted, but mTouchArea becomes INVALID.
                if (touchflag == TouchArea.INVALID) {
                    mTouchArea = touchflag;
                    Log.w("tellavan", "ACTION_DOWN    点击outside");
                } else {
                    isSelected = true;
                    mTouchArea = touchflag;
                }
                // The repeating callback starts on every press while a listener is set, whatever
                // the area; the area and flag are passed by value here and stay fixed for the
                // whole press.
                if (mListener != null) {
                    updateAddOrSubtract(mTouchArea,isSelected);
                }
                invalidate();
                Log.d("touch123", "ACTION_DOWN   按钮状态 mTouchArea " + mTouchArea + " isSelected: " + isSelected);
                break;
            case MotionEvent.ACTION_MOVE:

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                touchflag = leftRegion.contains(x, y) ? TouchArea.LEFT : TouchArea.INVALID;
                touchflag = topRegion.contains(x, y) ? TouchArea.TOP : touchflag;
                touchflag = rightRegion.contains(x, y) ? TouchArea.RIGHT : touchflag;
                touchflag = bottomRegion.contains(x, y) ? TouchArea.BOTTOM : touchflag;
                touchflag = centerRegion.contains(x, y) ? TouchArea.CENTER : touchflag;

                // On release only a point outside every button changes mTouchArea; a release over
                // any button, even a different one, keeps the area recorded at ACTION_DOWN.
                if (touchflag == TouchArea.INVALID) {
                    mTouchArea = touchflag;
                    Log.w("touch123", "ACTION_UP    点击outside");
                }
                isSelected = false;
                mPaint.setColor(unselectedColor);//初始默认的颜色
                Log.w("touch123", "ACTION_UP   按钮状态 mTouchArea " + mTouchArea + " isSelected: " + isSelected);
                // The executor is shut down before the single call with isSelected false that
                // reports the release.
                if (mListener != null) {
                    stopAddOrSubtract();
                    mListener.onMenuClicked(mTouchArea, isSelected);
                }
                //此处将mTouchArea置为0 方便后续判断
                mTouchArea = 0;
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    private ScheduledExecutorService scheduledExecutor;
    long timeDown;
    long timeMove;
    boolean isLongClick;

    // 按住期间每40毫秒重复回调一次
    private void updateAddOrSubtract(final int mTouchArea, final boolean isSelected) {
        // Each press creates a new single-thread executor and replaces this reference, and
        // stopAddOrSubtract shuts down only the one stored here. With zero initial delay the first
        // callback fires at once, then again 40 ms after each run ends, on the executor's own
        // thread rather than the UI thread.
        scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                mListener.onMenuClicked(mTouchArea, isSelected);
                Log.d("touch123", "按钮状态 mTouchArea " + mTouchArea + " isSelected: " + isSelected);
            }
        }, 0, 40, TimeUnit.MILLISECONDS);
    }

    /**
     * Interrupts the repeating task and drops the executor; does nothing if no press started one.
     */
    private void stopAddOrSubtract() {
        if (scheduledExecutor != null) {
            scheduledExecutor.shutdownNow();
            scheduledExecutor = null;
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d("tellavan", "w : = " + w);
        Log.d("tellavan", "h : = " + h);

        mWidth = w;
        mHeight = h;

        // Worked example for a 450x450 view: bigRadius = (450-50)/2 = 200, smallRadius =
        // (200-20)/3 = 60, and smallRectF spans ±80, so the center disc (radius 60) and the inner
        // edges of the buttons (radius 80) lie padding apart.
        bigRadius = (Math.min(w, h) - 50) / 2;
        Log.d("tellavan", "bigRadius : = " + bigRadius);
        bigRectF.set(-bigRadius, -bigRadius, bigRadius, bigRadius);
        smallRadius = (bigRadius - padding) / 3;
        Log.d("tellavan", "smallRadius : = " + smallRadius);
        smallRectF.set(-smallRadius - padding, -smallRadius - padding, smallRadius + padding, smallRadius + padding);

        //当图像改变大小,矩阵置空
        mMapMatrix.reset();

        //当尺寸改变的时候必须重置
        globalRegion.set(-mWidth / 2, -mHeight / 2, mWidth / 2, mHeight / 2);

        // The paths are built again at the new size, not added to those of the old one.
        centerPath.reset();
        rightPath.reset();
        bottomPath.reset();
        leftPath.reset();
        topPath.reset();

        //由于Canvas原点移动,所有也要移动各个圆弧范围和按钮点击范围,也就是Region
        //添加中心点
        centerPath.addCircle(0, 0, smallRadius, Path.Direction.CW);
        //设置中心点范围
        centerRegion.setPath(centerPath, globalRegion);

        // Angles run clockwise from the positive x axis because Android's y points down, so with
        // sweep 80 and gap 10 the buttons start at -40 (right), 50 (bottom), 140 (left) and 230
        // (top).
        float startAngle = -(float) sweepAngel / 2;

        //从初始角度开始绘制
        //右边:   （0，0）注意，这里不一定是圆心哦。
        rightPath.addArc(bigRectF, startAngle, sweepAngel + 4);
        //从现有的最后一个点画一条线段到arc(oval,startAngle + sweepAngel, -sweepAngel)的起点,
        // 再从arc(oval,startAngle + sweepAngel, -sweepAngel)的起点到arc(oval,startAngle + sweepAngel, -sweepAngel)的终点
        rightPath.arcTo(smallRectF, startAngle + sweepAngel, -sweepAngel);
        //连接:
        //对本Path所绘制的arc起始点和终点画一条线段让其最终构成一个封闭的区域
        rightPath.close();
        //结合范围确定点击范围
        rightRegion.setPath(rightPath, globalRegion);

        //底部
        startAngle = startAngle + sweepAngel + offsetAngel;
        // The outer arc sweeps 84 degrees and the inner one 80 from the same start, so each outer
        // edge runs 4 degrees further than its inner edge and the trailing side is a slanted line;
        // e.g. the bottom outer arc spans 50 to 134 degrees, its inner arc 130 back to 50.
        bottomPath.addArc(bigRectF, startAngle, sweepAngel + 4);
        bottomPath.arcTo(smallRectF, startAngle + sweepAngel, -sweepAngel);
        //对本Path所绘制的arc起始点和终点画一条线段让其最终构成一个封闭的区域
        bottomPath.close();
        // The touch tests in onTouchEvent use these Regions, not the paths themselves.
        bottomRegion.setPath(bottomPath, globalRegion);

        //左边
        startAngle = startAngle + sweepAngel + offsetAngel;
        leftPath.addArc(bigRectF, startAngle, sweepAngel + 4);
        leftPath.arcTo(smallRectF, startAngle + sweepAngel, -sweepAngel);
        //对本Path所绘制的arc起始点和终点画一条线段让其最终构成一个封闭的区域
        leftPath.close();
        leftRegion.setPath(leftPath, globalRegion);

        //顶部
        startAngle = startAngle + sweepAngel + offsetAngel;
        topPath.addArc(bigRectF, startAngle, sweepAngel + 4);
        topPath.arcTo(smallRectF, startAngle + sweepAngel, -sweepAngel);
        //对本Path所绘制的arc起始点和终点画一条线段让其最终构成一个封闭的区域
        topPath.close();
        topRegion.setPath(topPath, globalRegion);
        Log.d("zhen", "globalRegion: " + globalRegion);

        Log.d("zhen", "globalRegion: " + globalRegion);
        Log.d("zhen", "leftRegion: " + leftRegion);
        Log.d("zhen", "topRegion: " + topRegion);
        Log.d("zhen", "rightRegion: " + rightRegion);
        Log.d("zhen", "bottomRegion: " + bottomRegion);
        Log.d("zhen", "centerRegion: " + centerRegion);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Puts the origin at the view center so the paths, built around (0,0), are drawn in the
        // middle; the inverse of the resulting canvas matrix lets onTouchEvent map touches back
        // into this frame.
        canvas.translate(mWidth / 2, mHeight / 2);

        //记录canvas到图像的变换矩阵.
        if (mMapMatrix.isIdentity()) //检查这个矩阵是不是身份矩阵。
            canvas.getMatrix().invert(mMapMatrix);

        //初始颜色
        mPaint.setColor(unselectedColor);
        // All five buttons are painted in the unselected color first, then while isSelected holds
        // the pressed one is painted again on top in selectedColor.
        canvas.drawPath(centerPath, mPaint);
        canvas.drawPath(rightPath, mPaint);
        canvas.drawPath(bottomPath, mPaint);
        canvas.drawPath(leftPath, mPaint);
        canvas.drawPath(topPath, mPaint);
        if (isSelected) {
            mPaint.setColor(selectedColor);
            switch (mTouchArea) {
                case TouchArea.TOP:
                    canvas.drawPath(topPath, mPaint);
                    break;
                case TouchArea.RIGHT:
                    canvas.drawPath(rightPath, mPaint);
                    break;
                case TouchArea.BOTTOM:
                    canvas.drawPath(bottomPath, mPaint);
                    break;
                case TouchArea.LEFT:
                    canvas.drawPath(leftPath, mPaint);

                    break;
                case TouchArea.CENTER:
                    canvas.drawPath(centerPath, mPaint);
                    break;
                default:
                    break;
            }

            Log.e("zhen", " touchArea: " + mTouchArea);
        }
    }

    public void setListener(MenuListener listener) {
        mListener = listener;
    }

    /**
     * Receives an area code from TouchArea and a flag; repeated calls come from the executor
     * thread during a press, and the call sent on release carries isSelected false.
     */
    public interface MenuListener {
        void onMenuClicked(int touchArea, boolean isSelected);
    }

    /**
     * Source-retained holder of the area codes; INVALID is 0, the value mTouchArea is reset to
     * after each release.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface TouchArea {
        int INVALID = 0;
        int LEFT = 1;
        int TOP = 2;
        int RIGHT = 3;
        int BOTTOM = 4;
        int CENTER = 5;
    }
}
