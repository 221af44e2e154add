/*
 * Supplies a ViewPager with one page per drawable resource ID in images, each page an inflated
 * slider layout whose ImageView shows that image.
 */
package yeah.deepsan.dhbvn.mApp.mAdaptar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import yeah.deepsan.dhbvn.R;

public class SliderPagerAdapter extends PagerAdapter {

    int[] images;
    Context context;

    public SliderPagerAdapter(Context context, int[] images) {
        this.context = context;
        this.images = images;
    }


    @Override
    public int getCount() {
        return images.length;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_slider, container, false);
        ImageView imageView = view.findViewById(R.id.im_slider);
        imageView.setImageResource(images[position]);
        // The page view itself is returned as the key object, which is why isViewFromObject
        // compares by identity and destroyItem removes that same view.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);

    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
