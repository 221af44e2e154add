/*
 * A TextView that sets its typeface to Nunito-Bold.ttf from the root of the app's assets in each
 * of its three constructors. The font applies whether the view is built in code or inflated from
 * layout XML. onDraw only calls the parent.
 */
package yeah.deepsan.dhbvn.mApp.mCommonUtil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextVwBold extends TextView {
    public TextVwBold(Context context) {
        super(context);
        // Each view loads its own Typeface from assets; nothing is cached between instances.
        Typeface tf = Typeface.createFromAsset(context.getAssets(),"Nunito-Bold.ttf");
        setTypeface(tf);
    }

    public TextVwBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface tf = Typeface.createFromAsset(context.getAssets(),"Nunito-Bold.ttf");
        setTypeface(tf);
    }

    public TextVwBold(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Typeface tf = Typeface.createFromAsset(context.getAssets(),"Nunito-Bold.ttf");
        setTypeface(tf);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
