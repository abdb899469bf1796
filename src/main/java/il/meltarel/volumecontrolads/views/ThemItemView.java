/*
 * Draws a square swatch for one app theme: a circle in the theme's active colour on its
 * notification background colour, plus an outline in the same colour while the view is selected.
 */
package il.meltarel.volumecontrolads.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import il.meltarel.volumecontrolads.ThemeHelper;

public class ThemItemView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ThemeHelper.AppTheme appTheme;

    public ThemItemView(Context context) {
        super(context);
    }

    public void setAppTheme(ThemeHelper.AppTheme appTheme) {
        this.appTheme = appTheme;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A fixed 48 dp square whatever the parent offers; at density 2.0 that is 96 px.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = getWidth();
        // appTheme must be set before the first draw, because nothing here gives it a default.
        canvas.drawColor(appTheme.getBackgroundNotificationBigColor());
        paint.setColor(appTheme.getActiveColor());
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(size / 2, size / 2, size / 4, paint);
        if (isSelected()) {
            paint.setStyle(Paint.Style.STROKE);
            // The stroke is an eighth of the side and is centred on the edges, so about half of it
            // falls outside the view.
            paint.setStrokeWidth(size / 8);
            canvas.drawRect(0, 0, size, size, paint);
        }
    }
}
