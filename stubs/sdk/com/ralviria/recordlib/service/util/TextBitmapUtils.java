// Stand-in for recordlib's text bitmap helper
// (com.ralviria.recordlib.service.util.TextBitmapUtils, missing from the tree): draws one line of
// white text on a transparent bitmap just large enough for it, as the time overlay needs.
package com.ralviria.recordlib.service.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class TextBitmapUtils {

    /**
     * fontSize is the text size in pixels; while it is not set (0 or less) defaultSize is used.
     */
    public static Bitmap createTextBitmap(String text, int fontSize, float defaultSize) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(fontSize > 0 ? fontSize : defaultSize);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        int height = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
        return bitmap;
    }
}
