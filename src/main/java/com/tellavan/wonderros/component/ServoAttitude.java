/*
 * Draws a horizontal two-position slider whose ball is dragged between a left and a right end, and
 * reports the end it settles at to a ServoChangeListener. onLayout derives the ball size and both
 * end points from the view height and width. onTouchEvent records the drag state in isTouching and
 * hands each move and the release to setBallRect, which moves the ball, notifies the listener and
 * sets the rectangle onDraw paints the ball into. While dragging, coming within distanceNear of an
 * end reports that end and every 21st move reports ATTITUDE_MOVE; on release the ball snaps to the
 * nearer end.
 */
package com.tellavan.wonderros.component;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.tellavan.wonderros.R;

public class ServoAttitude extends View {
    /**
     * Codes passed to onAttitudeChange; LEFT and RIGHT are also the values currentPos takes, MOVE
     * is only reported during a drag, and MID is only currentPos's starting value, which a layout
     * places at the right end.
     */
    public static final int ATTITUDE_LEFT = 0;
    public static final int ATTITUDE_MID = 1;
    public static final int ATTITUDE_RIGHT = 2;
    public static final int ATTITUDE_MOVE = 3;
    private static final String TAG = "ServoAttitude";
    private Paint paint;
    private Bitmap ballBgBmp, ballBmp;
    private Rect dest, bgDest;
    private Point center, ballCenter, highPoint, midPoint, lowPoint;
    private int ballRadius;
    /**
     * Pixel distance from an end within which a drag already counts as reaching it.
     */
    private int distanceNear = 10; // 范围
    private int argDistance;
    private int currentPos;

    /**
     * Drag state: 0 idle, 1 dragging, 2 released and waiting for setBallRect to snap the ball.
     */
    private int isTouching;

    private ServoChangeListener servoChangeListener;
    AttributeSet attrs;

    /**
     * Without attributes setAttribute is not called, so both bitmaps start null: onDraw shows an
     * outline circle and no ball until a release loads a ball bitmap.
     */
    public ServoAttitude(Context context) {
        super(context);
        init(null, 0);
    }

    public ServoAttitude(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
        this.attrs = attrs;
        setAttribute(context, attrs, 0, 0);
    }

    public ServoAttitude(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
        this.attrs = attrs;
        setAttribute(context, attrs, defStyle, 0);
    }

    public ServoChangeListener getServoChangeListener() {
        return servoChangeListener;
    }

    public void setServoChangeListener(ServoChangeListener servoChangeListener) {
        this.servoChangeListener = servoChangeListener;
    }

    private void init(AttributeSet attrs, int defStyle) {
        isTouching = 0;
        paint = new Paint();
        paint.setAntiAlias(true);

        dest = new Rect(0, 0, 0, 0);
        bgDest = new Rect(0, 0, 0, 0);
        highPoint = new Point();
        midPoint = new Point();
        lowPoint = new Point();
        center = new Point();
        ballCenter = new Point();
        currentPos = ATTITUDE_MID; // 默认当前位置为中间
    }

    protected void setAttribute(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        TypedArray typeArr = context.obtainStyledAttributes(attrs, R.styleable.ServoAttitude, defStyle, defStyleRes);
        // Both must be BitmapDrawable, because of the cast.
        Drawable d = typeArr.getDrawable(R.styleable.ServoAttitude_ballBackground);
        if (d != null) ballBgBmp = ((BitmapDrawable) d).getBitmap();
        d = typeArr.getDrawable(R.styleable.ServoAttitude_ball);
        if (d != null) ballBmp = ((BitmapDrawable) d).getBitmap();
        typeArr.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int h = bottom - top;//获取本控件的高
        // Worked example for a 400x196 view: ballRadius = 196*75/196 = 75, argDistance =
        // (196-150)/2 = 23, center (200, 98), so lowPoint.x = 23+75 = 98 and highPoint.x =
        // 400-23-75 = 302, the limits the ball is held between.
        ballRadius = h * 75 / 196;
        argDistance = (h - ballRadius * 2) / 2;
        center.x = (right - left) / 2;
        center.y = h / 2;
        // left, top, right and bottom are in the parent; the view draws and is touched in its own.
        bgDest.top = 0;
        bgDest.right = right - left;
        bgDest.bottom = h;
        bgDest.left = 0;
        highPoint.x = bgDest.right - argDistance - ballRadius;
        highPoint.y = center.y;
        midPoint.x = center.x;
        midPoint.y = center.y;
        lowPoint.x = argDistance + ballRadius;
        lowPoint.y = center.y;
        // A layout keeps the ball at the end currentPos names: the left end for ATTITUDE_LEFT, else
        // the right end. It changes neither currentPos nor calls the listener.
        ballCenter.x = currentPos == ATTITUDE_LEFT ? lowPoint.x : highPoint.x;
        ballCenter.y = center.y;
        setBallDest();//设置Ball来绘制的位置
    }

    /**
     * Converts dp to pixels with the display metrics of the given resources.
     */
    public float dpToPx(float dp, Resources resources) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    /**
     * Only x is read; y is ignored and the ball stays on the center line. In state 1 the ball
     * follows the finger, in state 2 it snaps and the state returns to 0, and in state 0 nothing
     * happens.
     */
    private void setBallRect(float x, float y) {
        if (isTouching == 1) {    //当前处于拖动状态

            float tmpX = x;
            ballCenter.y = center.y;
            // Clamps to the end points; with the example layout x = 40 becomes 98 and x = 390
            // becomes 302.
            if (tmpX < bgDest.left + argDistance + ballRadius) {
                tmpX = bgDest.left + argDistance + ballRadius;
            } else if (tmpX > bgDest.right - ballRadius - argDistance) { //设置X轴的坐标的临界值
                tmpX = bgDest.right - ballRadius - argDistance;
            }
            ballCenter.x = (int) tmpX;//确定小球的位置，根据拖动的位置
            dest.left = ballCenter.x - ballRadius;
            dest.top = ballCenter.y - ballRadius;
            dest.right = ballCenter.x + ballRadius;
            dest.bottom = ballCenter.y + ballRadius;

            // Both points share y, so these are horizontal gaps; the left end is tested first, and
            // an end is reported only when currentPos changes to it, so lingering there reports it
            // once.
            double disHigh = distance(highPoint.x, highPoint.y, ballCenter.x, ballCenter.y);
            double disLow = distance(lowPoint.x, lowPoint.y, ballCenter.x, ballCenter.y);
            if (disLow <= distanceNear) {
                synchronized (syncLock) {
                    if (currentPos != ATTITUDE_LEFT) {
                        currentPos = ATTITUDE_LEFT;
                        if (servoChangeListener != null)
                            servoChangeListener.onAttitudeChange(ATTITUDE_LEFT);
                    }
                }
            } else {
                if (disHigh <= distanceNear) {
                    synchronized (syncLock) {
                        if (currentPos != ATTITUDE_RIGHT) {
                            currentPos = ATTITUDE_RIGHT;
                            if (servoChangeListener != null)
                                servoChangeListener.onAttitudeChange(ATTITUDE_RIGHT);
                        }
                    }
                }
            }
            // touchCnt counts move events of the drag; on the 21st it resets and reports
            // ATTITUDE_MOVE without changing currentPos.
            Log.i(TAG, String.valueOf(++touchCnt));
            if (touchCnt > 20) {
                touchCnt = 0;
                synchronized (syncLock) {
                    if (servoChangeListener != null)
                        servoChangeListener.onAttitudeChange(ATTITUDE_MOVE);
                }
            }
        } else if (isTouching == 2) {  //当前处于停止拖动状态
            // The x from ACTION_UP is not used; the ball snaps from where the last move left it,
            // and an equal distance goes to the left end. A tap with no move keeps the ball at its
            // end and reports only if currentPos differs from that end.
            isTouching = 0;
            touchCnt = 0;
            double disHigh = distance(highPoint.x, highPoint.y, ballCenter.x, ballCenter.y);
            double disLow = distance(lowPoint.x, lowPoint.y, ballCenter.x, ballCenter.y);
            if (disHigh < disLow) {
                ballCenter.x = bgDest.right - ballRadius - argDistance;
                setBallDest();
                synchronized (syncLock) {
                    // The ball bitmap is decoded again from resources on every release, the fast
                    // image for the right end and the slow one for the left, replacing any bitmap
                    // set from attributes.
                    ballBmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.speed_fast);
                    if (currentPos != ATTITUDE_RIGHT) {
                        currentPos = ATTITUDE_RIGHT;
                        if (servoChangeListener != null)
                            servoChangeListener.onAttitudeChange(ATTITUDE_RIGHT);
                    }
                }
            } else {
                ballCenter.x = bgDest.left + ballRadius + argDistance;
                setBallDest();
                synchronized (syncLock) {
                    ballBmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.speed_slow);
                    if (currentPos != ATTITUDE_LEFT) {
                        currentPos = ATTITUDE_LEFT;
                        if (servoChangeListener != null)
                            servoChangeListener.onAttitudeChange(ATTITUDE_LEFT);
                    }
                }
            }
        }

    }

    /**
     * Guards the currentPos checks, ballBmp swaps and listener calls made from setBallRect.
     */
    private final Object syncLock = new Object();

    private void setBallDest() {
        dest.left = ballCenter.x - ballRadius;
        dest.top = ballCenter.y - ballRadius;
        dest.right = ballCenter.x + ballRadius;
        dest.bottom = ballCenter.y + ballRadius;
    }

    private double distance(float i, float j, float x, float y) {
        return Math.sqrt(Math.pow(i - x, 2) + Math.pow(j - y, 2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without a background bitmap an outline circle of radius argDistance is drawn at the
        // center instead; bitmaps are scaled to fill bgDest and dest.
        if (ballBgBmp == null) {
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(center.x, center.y, argDistance, paint);
        } else {
            canvas.drawBitmap(ballBgBmp, null, bgDest, null);
        }
        if (ballBmp != null)
            canvas.drawBitmap(ballBmp, null, dest, null);
    }

    private long touchCnt = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_DOWN only marks the drag; the ball first moves on ACTION_MOVE.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:// 当前为按下状态
                if (isTouching != 1) {
                    isTouching = 1;
                }
                break;
            case MotionEvent.ACTION_MOVE:// 当前为移动状态
                if (isTouching != 1) {
                    isTouching = 1;
                }
                setBallRect(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:// 当前为抬起状态
                if (isTouching == 1) {
                    isTouching = 2;
                }
                setBallRect(event.getX(), event.getY());
                break;
            default:
                // Any other action, such as a cancel, ends the drag without snapping, so the ball
                // stays where it was dragged and nothing is reported.
                isTouching = 0;
        }
        // Every event, handled or not, triggers a redraw, and returning true keeps the rest of the
        // gesture coming to this view.
        invalidate(); // 强制重绘
        return true;
    }

    /**
     * Receives ATTITUDE_LEFT, ATTITUDE_RIGHT or ATTITUDE_MOVE.
     */
    public interface ServoChangeListener {
        void onAttitudeChange(int attitude);
    }
}
