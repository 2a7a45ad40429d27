package de.md.tourenapp.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Map marker icons with the POI number written on them.
 */
public class MarkerWithText {

    /**
     * Returns the drawable as a new bitmap with the text centred on it: white on the active
     * marker, black on the inactive one.
     */
    public static Bitmap writeTextOnDrawable(Context context, int drawableId, String text, boolean active) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId, options);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(active ? Color.WHITE : Color.BLACK);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(bitmap.getHeight() * 0.4f);

        Canvas canvas = new Canvas(bitmap);
        // The baseline sits below the centre by half the text height, so the digits are centred
        // vertically.
        float y = bitmap.getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(text, bitmap.getWidth() / 2f, y, paint);
        return bitmap;
    }
}
