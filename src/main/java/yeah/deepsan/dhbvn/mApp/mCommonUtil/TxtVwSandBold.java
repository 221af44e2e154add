/*
 * An AppCompatTextView that sets its typeface to Quicksand-Bold.ttf in each of its three
 * constructors. Unlike the Nunito views, the file is read from the fonts subfolder of the app's
 * assets. The font applies whether the view is built in code or inflated from layout XML. onDraw
 * only calls the parent.
 */
package yeah.deepsan.dhbvn.mApp.mCommonUtil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TxtVwSandBold extends androidx.appcompat.widget.AppCompatTextView {
    public TxtVwSandBold(Context context) {
        super(context);
        // Each view loads its own Typeface from assets; nothing is cached between instances.
        Typeface tf = Typeface.createFromAsset(context.getAssets(),"fonts/Quicksand-Bold.ttf");
        setTypeface(tf);
    }

    public TxtVwSandBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface tf = Typeface.createFromAsset(context.getAssets(),"fonts/Quicksand-Bold.ttf");
        setTypeface(tf);
    }
    public TxtVwSandBold(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Typeface tf = Typeface.createFromAsset(context.getAssets(),"fonts/Quicksand-Bold.ttf");
        setTypeface(tf);
    }
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
