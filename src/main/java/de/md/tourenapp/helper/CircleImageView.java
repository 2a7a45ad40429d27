package de.md.tourenapp.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A filled circle in the colour farbe ("#RRGGBB"), drawn behind the view's image.
 */
public class CircleImageView extends ImageView {

    /**
     * Static, so one value serves every circle; drawCircle() shows a new value.
     */
    public static String farbe = "#FFFFFF";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void drawCircle() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.parseColor(farbe));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
        super.onDraw(canvas);
    }
}
