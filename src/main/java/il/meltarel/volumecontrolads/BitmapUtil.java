/*
 * Renders a vector drawable resource into a new ARGB bitmap tinted with one color, at the
 * drawable's own size or at a given size.
 */
package il.meltarel.volumecontrolads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public class BitmapUtil {

    public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId, int color) {
        // Passing -1 for both sizes selects the drawable's intrinsic dimensions.
        return getBitmapFromVectorDrawable(context, drawableId, color, -1, -1);
    }

    public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId, int color, int width, int height) {
        // mutate gives this drawable its own state, so the color filter does not tint other
        // drawables loaded from the same resource.
        Drawable drawable = ContextCompat.getDrawable(context, drawableId).mutate();
        // SRC_IN keeps the drawable's alpha shape and paints every visible pixel in the given
        // color.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        // If either size is -1, both intrinsic sizes are used, so a given width is dropped when
        // height is -1.
        if (width == -1 || height == -1) {
            width = drawable.getIntrinsicWidth();
            height = drawable.getIntrinsicHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
