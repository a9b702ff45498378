package im.actor.sdk.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.CompoundButton;

import im.actor.sdk.util.Screen;

/**
 * A round checkbox: a white ring over a dark disc, which fills with blue when checked. The fill
 * grows or shrinks in an animation.
 */
public class CircleAnimatedCheckBox extends CompoundButton {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float fill;
    private ValueAnimator animator;

    public CircleAnimatedCheckBox(Context context) {
        super(context);
    }

    @Override
    public void setChecked(boolean checked) {
        // The super constructor calls this too, before the fields are set; nothing changes then.
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (changed) {
            if (animator != null) {
                animator.cancel();
            }
            animator = ValueAnimator.ofFloat(fill, checked ? 1 : 0).setDuration(150);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    fill = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Screen.dp(2);
        float x = getWidth() / 2f;
        float y = getHeight() / 2f;
        float radius = Math.min(x, y) - stroke;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x66000000);
        canvas.drawCircle(x, y, radius, paint);
        paint.setColor(0xFF33B5E5);
        canvas.drawCircle(x, y, radius * fill, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, radius, paint);
    }
}
