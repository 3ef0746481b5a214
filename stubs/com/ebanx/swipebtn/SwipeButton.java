// Small working replacement of com.ebanx.swipebtn's SwipeButton: drag the square thumb to the end of the
// track to report onStateChange(true); the thumb then goes back to the start.
package com.ebanx.swipebtn;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SwipeButton extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnStateChangeListener listener;
    private float offset;     // thumb's left edge, 0..width-thumb
    private float grabX;      // where in the thumb the finger went down
    private boolean dragging;

    public SwipeButton(Context context) {
        super(context);
    }

    public SwipeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultHeight = Math.round(56 * getResources().getDisplayMetrics().density);
        int height = resolveSize(defaultHeight, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(4 * height, widthMeasureSpec), height);
    }

    private float maxOffset() {
        return Math.max(0, getWidth() - getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        paint.setColor(0xFFBBDEFB); // track
        canvas.drawRect(0, 0, w, h, paint);
        paint.setColor(0xFF0D47A1); // text and thumb
        paint.setTextSize(h * 0.35f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("Swipe", w / 2f, (h - paint.ascent() - paint.descent()) / 2f, paint);
        canvas.drawRect(offset, 0, offset + h, h, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (x < offset || x > offset + getHeight()) {
                    return false;
                }
                dragging = true;
                grabX = x - offset;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    offset = Math.min(maxOffset(), Math.max(0, x - grabX));
                    invalidate();
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                // Only an ACTION_UP with the thumb at the end reports, and it only ever reports
                // onStateChange(true). The thumb always springs back afterwards, so this stub
                // never stays active or reports false. The library's SwipeButton, by contrast, can
                // keep an active state and report false when it collapses.
                boolean reachedEnd = event.getActionMasked() == MotionEvent.ACTION_UP && offset >= maxOffset();
                dragging = false;
                offset = 0;
                invalidate();
                if (reachedEnd && listener != null) {
                    listener.onStateChange(true);
                }
                return true;
            default:
                return dragging;
        }
    }
}
