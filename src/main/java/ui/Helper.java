/*
 * Static graphics helpers: theme colour lookup, dp/pixel conversion, inset list dividers, and
 * bitmap effects (rounded corners, transparent border, blur, drawable rasterizing). The divider
 * builders resolve colours through getColor and sizes through convertDpToPixel. The bitmap methods
 * catch Error, which includes OutOfMemoryError. They then return the input bitmap instead of a new
 * one, or null in drawableToBitmap.
 */
package ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class Helper {
    /**
     * The blur works on a quarter-size copy, and 25 is the largest radius ScriptIntrinsicBlur
     * accepts.
     */
    private static final float BITMAP_SCALE = 0.25f;
    private static final float BLUR_RADIUS = 25f;

    /**
     * attr is a theme attribute id, not a colour. References are followed, and the resolved data
     * is returned as a colour int.
     */
    public static int getColor(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.data;
    }

    /**
     * The scale is densityDpi / 160. At 480 dpi, 16 dp becomes 48 px. At 240 dpi, 1.5 dp gives
     * 2.25, which the cast cuts to 2.
     */
    public static int convertDpToPixel(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float fpixels = metrics.densityDpi / 160f;
        return (int) (dp * fpixels);
    }

    public static float convertPixelsToDp(Context context, float px) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float fpixels = metrics.densityDpi / 160f;
        return px / fpixels;
    }

    /**
     * Defaults the side inset to 16 dp; color is a theme attribute id.
     */
    public static Drawable createListDivider(Context context, int color) {
        return createListDivider(context, color, 16);
    }

    public static Drawable createListDivider(Context context, int color, float inset) {
        ShapeDrawable shapeDrawable = new ShapeDrawable (new RectShape());
        shapeDrawable.getPaint().setColor(getColor(context, color));

        // Wrapping the shape in a LayerDrawable allows a left and right inset, so the line stops
        // short of both edges. Its height comes from the ListView divider height.
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{ shapeDrawable });
        int margin = convertDpToPixel(context, inset);
        layerDrawable.setLayerInset(0, margin, 0, margin, 0);
        return layerDrawable;
    }

    public static Drawable createRecyclerViewDivider(Context context, int color, float inset) {
        ColorDrawable colorDrawable = new ColorDrawable(getColor(context, color));
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{ colorDrawable });
        // setLayerHeight exists only from API 23, so on older versions no 1 dp height is set here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            layerDrawable.setLayerHeight(0, convertDpToPixel(context, 1));
        int margin = convertDpToPixel(context, inset);
        layerDrawable.setLayerInset(0, margin, 0, margin, 0);
        return layerDrawable;
    }

    public static Bitmap roundedCorner(Bitmap bitmap, int pixels) {
        try {
            Bitmap resultBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultBitmap);

            Paint mPaint = new Paint();
            Rect r = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF rectF = new RectF(r);
            float roundX = pixels;
            mPaint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            mPaint.setColor(0xff424242);
            // The opaque rounded rectangle acts as a mask. SRC_IN then keeps bitmap pixels only
            // where the mask was drawn, so the corners end up transparent. pixels is the corner
            // radius.
            canvas.drawRoundRect(rectF, roundX, roundX, mPaint);
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, r, r, mPaint);
            return resultBitmap;
        }
        catch (Error ignore) {}
        return bitmap;
    }

    public static Bitmap withBorder(Bitmap bitmap, int border)  {
        try {
            // Pads the bitmap by border pixels on each side. A 100 x 80 bitmap with border 4
            // becomes 108 x 88, with the original drawn at (4, 4).
            Bitmap bmpWithBorder = Bitmap.createBitmap(bitmap.getWidth() + border * 2, bitmap.getHeight() + border * 2, bitmap.getConfig());
            Canvas canvas = new Canvas(bmpWithBorder);
            canvas.drawColor(Color.TRANSPARENT);
            canvas.drawBitmap(bitmap, border, border, null);
            return bmpWithBorder;
        }
        catch (Error ignore) {}
        return bitmap;
    }

    public static Bitmap blur(Context context, Bitmap image) {
        try {
            // A 400 x 300 image gives 100 x 75 here, and the returned blurred bitmap stays at that
            // smaller size.
            int width = Math.round(image.getWidth() * BITMAP_SCALE);
            int height = Math.round(image.getHeight() * BITMAP_SCALE);
            Bitmap inputBitmap = Bitmap.createScaledBitmap(image, width, height, false);
            Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);
            RenderScript rs = RenderScript.create(context);
            Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
            Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
            ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            theIntrinsic.setRadius(BLUR_RADIUS);
            theIntrinsic.setInput(tmpIn);
            theIntrinsic.forEach(tmpOut);
            tmpOut.copyTo(outputBitmap);
            // The native script, allocations and context are freed once the pixels are copied out.
            theIntrinsic.destroy();
            tmpIn.destroy();
            tmpOut.destroy();
            rs.destroy();
            return outputBitmap;
        }
        catch (Error ignore) {}
        return image;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap is returned without making a copy.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            // Non-empty bounds win over intrinsic size. A ColorDrawable reports -1 intrinsically,
            // so with empty bounds it becomes a 1 x 1 bitmap.
            int width = !drawable.getBounds().isEmpty() ?
                    drawable.getBounds().width() :
                    drawable.getIntrinsicWidth();

            int height = !drawable.getBounds().isEmpty() ?
                    drawable.getBounds().height() :
                    drawable.getIntrinsicHeight();

            Bitmap bitmap = Bitmap.createBitmap(width <= 0 ? 1 : width, height <= 0 ? 1 : height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // This overwrites the drawable's bounds with the bitmap's size.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
        catch (Error ignore) {}
        return null;
    }
}
