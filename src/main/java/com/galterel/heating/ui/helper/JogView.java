/*
 * Draws the full track arc, a value arc from the start to the current fraction and a filled knob
 * at its end, all sized from the view's current width and height on each draw. Touches map through
 * fractionAt to a fraction, pass the jump rule in onTouchEvent and reach the listener; setValue
 * moves the knob from code without notifying. Nothing is drawn and no touch is taken until
 * setShowJog(true).
 */
package com.galterel.heating.ui.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Rotary knob ("jog") of the room detail screen. It shows a fraction from 0 to 1 as a knob on an
 * open ring and is turned by dragging around its centre. The caller maps the fraction to a value.
 */
public class JogView extends View {

    /**
     * Receives the knob position as a fraction from 0 to 1.
     */
    public interface JogListener {
        /**
         * Called while the knob is being turned.
         */
        void onKnobChanged(float percent);

        /**
         * Called once when the knob is released.
         */
        void onKnobChangefinished(float percent);
    }

    /**
     * The ring starts at the lower left and runs clockwise to the lower right, leaving a gap at
     * the bottom. Canvas degrees: 0 is three o'clock, clockwise.
     */
    private static final float START_ANGLE = 120F;

    /**
     * With the start at 120 degrees the ring ends at 420, that is 60 degrees, so the gap spans 60
     * to 120 around six o'clock.
     */
    private static final float SWEEP_ANGLE = 300F;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF ring = new RectF();

    private boolean showJog;

    private JogListener listener;

    private float value;

    public JogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float strokeWidth = 6 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(0x33000000);
        valuePaint.set(trackPaint);
        valuePaint.setColor(0xFFE8591A);
        knobPaint.setColor(0xFFE8591A);
    }

    public void setShowJog(boolean showJog) {
        this.showJog = showJog;
        invalidate();
    }

    /**
     * Null removes the listener.
     */
    public void setKnobListener(JogListener listener) {
        this.listener = listener;
    }

    /**
     * Moves the knob without calling the listener. The fraction is clamped to 0..1.
     */
    public void setValue(float fraction) {
        // Example: 1.3 becomes 1 and -0.2 becomes 0, so onDraw never sweeps past the ring.
        value = Math.max(0F, Math.min(1F, fraction));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!showJog) {
            return;
        }
        float knobRadius = trackPaint.getStrokeWidth() * 2;
        float cx = getWidth() / 2F;
        float cy = getHeight() / 2F;
        // Pulled in by the knob radius so the knob stays inside the view: a 200 by 200 view at
        // density 1 gives a knob of 12 and a ring radius of 88.
        float radius = Math.min(cx, cy) - knobRadius;
        ring.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(ring, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
        canvas.drawArc(ring, START_ANGLE, SWEEP_ANGLE * value, false, valuePaint);
        // Example: value 0.5 gives 120 + 150 = 270 degrees, which puts the knob at the top.
        double knobAngle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * value);
        canvas.drawCircle(cx + radius * (float) Math.cos(knobAngle),
                cy + radius * (float) Math.sin(knobAngle), knobRadius, knobPaint);
    }

    /**
     * A touch puts the knob at the touch angle. While dragging, a jump of half the ring or more
     * (crossing the gap at the bottom) keeps the knob at the end it was nearer to.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!showJog || listener == null) {
            // Returning false lets the touch go to views behind while the knob is hidden or nobody
            // listens.
            return false;
        }
        int action = event.getActionMasked();
        float fraction = fractionAt(event.getX(), event.getY());
        if (action == MotionEvent.ACTION_DOWN) {
            // A scrolling parent must not take over the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
            value = fraction;
        } else if (Math.abs(fraction - value) < 0.5F) {
            value = fraction;
        } else {
            // Example: at 0.9, a drag across the gap reads about 0.05, a jump of 0.85, so the knob
            // stays at 1 instead of swapping ends.
            value = value < 0.5F ? 0F : 1F;
        }
        invalidate();

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            listener.onKnobChangefinished(value);
        } else {
            listener.onKnobChanged(value);
        }
        return true;
    }

    /**
     * Maps the angle of a point around the centre to 0..1 along the ring. A point in the gap
     * counts as the nearer end.
     */
    private float fractionAt(float x, float y) {
        double angle = Math.toDegrees(Math.atan2(y - getHeight() / 2F, x - getWidth() / 2F));
        // The 720 keeps the dividend positive, since Java's % keeps the sign: atan2 yields
        // -180..180, so the sum is at least 420. Example: straight up, -90 degrees, gives 150 and
        // so 0.5.
        float fromStart = (float) ((angle - START_ANGLE + 720) % 360);
        if (fromStart > SWEEP_ANGLE) {
            // 330 degrees is the middle of the gap: 320, just right of six o'clock, returns 1, the
            // ring's end, and 340 returns 0, its start.
            return fromStart > (SWEEP_ANGLE + 360) / 2 ? 0F : 1F;
        }
        return fromStart / SWEEP_ANGLE;
    }
}
