/*
 * Shows a four-page welcome pager on first launch, and on later launches goes straight to the
 * destination list. onCreate checks the first-launch flag in PrefManager, then builds the pager.
 * Its adapter inflates each page layout and wires three language buttons on the last page. A page
 * change redraws the row of dots so the dot for the selected page uses its active color. Picking a
 * language stores it, clears the first-launch flag, records the language for analytics and opens
 * the destination list, so the welcome pages are not shown again.
 */
package de.md.tourenapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;

import de.md.tourenapp.helper.PrefManager;

public class WelcomeActivity extends Activity {

    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    /**
     * One TextView per page, rebuilt by addBottomDots on every page change.
     */
    private TextView[] dots;
    /**
     * Page layout resources in display order; the length sets both the adapter's page count and
     * the number of dots.
     */
    private int[] layouts;
    private PrefManager prefManager;
    private Button btnGerman, btnEnglish, btnItalian;
    private MyViewPagerAdapter myViewPagerAdapter;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Analytics must be set up before the first-launch check, because launchHomeScreen writes
        // a user property through mFirebaseAnalytics.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Collection follows the app's Firebase_Enabled property, read through MyApplication.
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(MyApplication.loadBooleanProp(getApplicationContext(), "Firebase_Enabled"));

        prefManager = new PrefManager(this);
        // If the welcome pages were already completed, go straight to the destination list.
        if (!prefManager.isFirstTimeLaunch()) {
            launchHomeScreen();
            finish();
        }

        View decorView = getWindow().getDecorView();

        // A stable, fullscreen layout lets the pages draw behind the status bar, which
        // changeStatusBarColor makes transparent.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);

        setContentView(R.layout.welcome);

        viewPager = findViewById(R.id.view_pager);
        dotsLayout = findViewById(R.id.layoutDots);

        layouts = new int[]{
                R.layout.fragment_welcome_1,
                R.layout.fragment_welcome_2,
                R.layout.fragment_welcome_3,
                R.layout.fragment_welcome_4};

        // Draws the dots before any page change, with the first page marked active.
        addBottomDots(0);

        changeStatusBarColor();

        myViewPagerAdapter = new MyViewPagerAdapter();
        viewPager.setAdapter(myViewPagerAdapter);
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);
    }

    /**
     * Clears and recreates one dot per page, then recolors the current one. Both color arrays are
     * indexed by the current page, so each needs at least as many entries as layouts has. Example:
     * on page 2 every dot takes colorsInactive[2], and dot 2 then takes colorsActive[2].
     */
    private void addBottomDots(int currentPage) {
        dots = new TextView[layouts.length];
        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);
        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            // A bullet character decoded from its HTML entity serves as the dot.
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(colorsInactive[currentPage]);
            dotsLayout.addView(dots[i]);
        }
        if (dots.length > 0)
            dots[currentPage].setTextColor(colorsActive[currentPage]);
    }

    private int getItem(int i) {
        return viewPager.getCurrentItem() + i;
    }

    /**
     * Clearing the first-launch flag makes the next onCreate skip the pager. The language stored
     * by the button handlers is sent as a user property before the destination list starts and
     * this activity closes.
     */
    private void launchHomeScreen() {
        prefManager.setFirstTimeLaunch(false);
        mFirebaseAnalytics.setUserProperty("Selected_Language", MyApplication.getLanguage(getApplicationContext()));
        startActivity(new Intent(WelcomeActivity.this, DestinationListActivity.class));
        finish();
    }

    /**
     * Only page selection is handled: the selected index goes to addBottomDots to move the active
     * dot.
     */
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            addBottomDots(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    /**
     * Pages are plain inflated views. instantiateItem returns the view itself as the page key,
     * which is why isViewFromObject compares by identity.
     */
    public class MyViewPagerAdapter extends PagerAdapter {

        private LayoutInflater layoutInflater;

        public MyViewPagerAdapter() {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without attaching, so the view can be added to the container explicitly on
            // the next line.
            View view = layoutInflater.inflate(layouts[position], container, false);
            container.addView(view);

            //Changing the font through the text view's property
            TextView textTitle = view.findViewById(R.id.welcomeText1);
            Typeface typefaceBold = ResourcesCompat.getFont(getApplicationContext(), R.font.taz_bold);

            TextView textDesc = (TextView) view.findViewById(R.id.welcomeText2);
            Typeface typefaceMedium = ResourcesCompat.getFont(getApplicationContext(), R.font.taz);

            TextView textList = (TextView) view.findViewById(R.id.welcomeText3);
            Typeface typefaceList = ResourcesCompat.getFont(getApplicationContext(), R.font.taz);
            // set the font
            textTitle.setTypeface(typefaceBold);

            textDesc.setTypeface(typefaceMedium);
            textDesc.setTextSize(16F);

            // Not every page layout has a third text view, so welcomeText3 may be absent.
            if(textList!= null) {
                textList.setTypeface(typefaceList);
                textList.setTextSize(16F);
            }
            // Position 3 is the last page, which holds the language buttons. They are looked up
            // through the activity, which finds them only because the page was added to the
            // container above.
            if(position == 3) {
                btnGerman = findViewById(R.id.button_german);
                btnEnglish = findViewById(R.id.button_englisch);
                btnItalian = findViewById(R.id.button_italian);

                // Each button stores its language code in MyApplication before leaving, so
                // launchHomeScreen can report it.
                btnGerman.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        MyApplication.setLanguage(getApplicationContext(), "de");
                        launchHomeScreen();
                    }
                });
                btnEnglish.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        MyApplication.setLanguage(getApplicationContext(), "en");
                        launchHomeScreen();
                    }
                });
                btnItalian.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        MyApplication.setLanguage(getApplicationContext(), "it");
                        launchHomeScreen();
                    }
                });
            }
            return view;
        }

        @Override
        public int getCount() {
            return layouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        /**
         * Removes the view that instantiateItem added, keeping the container in step with the
         * pages the pager holds.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }

    /**
     * The window must draw system bar backgrounds for setStatusBarColor to take effect. Together
     * with the fullscreen layout flags, a transparent bar lets the page show beneath it.
     */
    private void changeStatusBarColor() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
