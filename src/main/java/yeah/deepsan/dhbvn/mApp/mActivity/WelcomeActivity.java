/*
 * Shows five slide layouts in a ViewPager and then moves on to MainActivity. The adapter inflates
 * each slide from the layouts array when the pager asks for it and removes it when the pager drops
 * it, so the array length alone sets the slide count. Next moves forward one position at a time.
 * On the last slide Next, like Skip, goes through launchHomeScreen, which starts MainActivity and
 * finishes this screen.
 */
package yeah.deepsan.dhbvn.mApp.mActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import yeah.deepsan.dhbvn.R;

/**
 * Welcome slides shown after login or a new PIN. Next moves through them, and Next on the last one
 * or Skip opens the main screen.
 */
public class WelcomeActivity extends AppCompatActivity {

    ViewPager viewPager;
    Button btnNext, btnSkip;
    /**
     * The entries are shown in this order. Adding or removing one changes both getCount and the
     * point at which Next leaves the screen.
     */
    int[] layouts = {R.layout.welcome_slide1, R.layout.welcome_slide2, R.layout.welcome_slide3,
            R.layout.welcome_slide4, R.layout.welcome_slide5};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        viewPager = findViewById(R.id.view_pager);
        btnNext = findViewById(R.id.btn_next);
        btnSkip = findViewById(R.id.btn_skip);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return layouts.length;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // attachToRoot is false so that the page can be added by hand on the next line.
                // The view itself is returned as the page key, which isViewFromObject compares by
                // identity.
                View view = LayoutInflater.from(container.getContext()).inflate(layouts[position], container, false);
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
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the last slide, index 4, next is 5, which equals layouts.length, so Next
                // leaves the screen instead of paging.
                int next = viewPager.getCurrentItem() + 1;
                if (next < layouts.length) {
                    viewPager.setCurrentItem(next);
                } else {
                    launchHomeScreen();
                }
            }
        });
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchHomeScreen();
            }
        });
    }

    private void launchHomeScreen() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the slides from the back stack, so Back from the main screen does not
        // return to them.
        finish();
    }
}
