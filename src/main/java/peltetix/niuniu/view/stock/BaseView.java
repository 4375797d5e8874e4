/*
 * A base View that turns fixed dp sizes into pixels using the display density, for subclasses to
 * use when drawing. The one- and two-argument constructors compute three text sizes and the DX and
 * DY spacing. The three-argument constructor skips this step, so those fields stay 0.
 * onSizeChanged ignores the new size, and onDraw only calls super.
 */
package peltetix.niuniu.view.stock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class BaseView extends View {
	
    /**
     * These sizes are in dp and are multiplied by density in the constructors.
     */
    protected int M_TEXT_SIZE = 16;
    protected int D_TEXT_SIZE = 15;
    protected int S_TEXT_SIZE = 13;
    
    protected int mTextSize;
    protected int dTextSize;
    protected int sTextSize;
    
    protected int DX;
    protected int DX_W = 20;
    protected int DY;
    protected int DY_H = 26;

    protected Bitmap bitmap;

    protected int width = 320;
    public int height = 0;

    public Canvas mCanvas = null;
    protected Paint mPaint = new Paint();

    public BaseView(Context context) {
        super(context);
        float scale = context.getResources().getDisplayMetrics().density;
        mTextSize = (int) (M_TEXT_SIZE * scale);
        // Screens 640 px wide or narrower get a fixed 12 px with no density scaling: at density 2
        // and 600 px wide, dTextSize is 12 instead of 30.
        if (context.getResources().getDisplayMetrics().widthPixels <= 640) {
            dTextSize = 12;
        } else {
            dTextSize = (int) (D_TEXT_SIZE * scale);
        }
        sTextSize = (int) (S_TEXT_SIZE * scale);
        DX = (int) (DX_W * scale);
        // The 5 is taken off after scaling, so it is in pixels: at density 2, 26 * 2 - 5 = 47.
        DY = (int) (DY_H * scale) - 5;
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float scale = context.getResources().getDisplayMetrics().density;
        mTextSize = (int) (M_TEXT_SIZE * scale);
        if (context.getResources().getDisplayMetrics().widthPixels <= 640) {
            dTextSize = 12;
        } else {
            dTextSize = (int) (D_TEXT_SIZE * scale);
        }
        sTextSize = (int) (S_TEXT_SIZE * scale);
        DX = (int) (DX_W * scale);
        DY = (int) (DY_H * scale) - 5;
    }

    public BaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * The new size is not stored here, so width stays 320 and height stays 0 unless a subclass
     * changes them.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    }

    protected int getColor(int id) {
        return getResources().getColor(id);
    }

}
