/*
 * Onboarding screen with a three-page slide pager, a bar indicator and two buttons.
 * addDotsIndicator rebuilds the indicator from scratch for the selected page; onCreate calls it
 * once for page 0 and the page-change listener calls it on every later selection. Both buttons
 * open SignUpActivity.
 */
package com.brarolor.stox;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.brarolor.stox.adapters.SlideAdapter;
import com.brarolor.stox.components.HeightWrapperViewPager;
import com.brarolor.stox.utils.BaseActivity;

public class StartPageActivity extends BaseActivity {

    private HeightWrapperViewPager slideViewPager;
    private LinearLayout dotsLayout;
    private SlideAdapter slideAdapter;
    private Button signUpButton;
    private Button loginButton;
    /**
     * Holds the bars of the current indicator; every addDotsIndicator call replaces it with a new
     * array.
     */
    private View[] lineView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_page);

        slideViewPager = findViewById(R.id.slideViewPager);
        dotsLayout = findViewById(R.id.layoutDots);

        slideAdapter = new SlideAdapter(this);

        slideViewPager.setAdapter(slideAdapter);
        // Page 0 is drawn by hand because the listener only fires when the selection changes.
        addDotsIndicator(0);
        // The listener is a field initializer, so it already exists when onCreate runs.
        slideViewPager.addOnPageChangeListener(viewPageChangeListener);

        signUpButton = findViewById(R.id.btnSignUp);
        loginButton = findViewById(R.id.btnLogin);

        TextView textView_header = findViewById(R.id.txt_slide_header);
        // The header is set to the first slide's text once; nothing here changes it when the page
        // changes.
        textView_header.setText(getString(R.string.slide_1_header));

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(StartPageActivity.this, SignUpActivity.class);
                startActivity(intent);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(StartPageActivity.this, SignUpActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Clears dotsLayout, adds three bars and then a "current/total" label after them. The position
     * must be 0 to 2, or the array access throws. Example: position 1 makes the second bar 12 high
     * and the label "2/3".
     */
    public void addDotsIndicator(int position){

        final int color_size = 3;
        lineView = new View[color_size];

        // Clearing first keeps repeated calls from stacking extra bars and labels.
        dotsLayout.removeAllViews();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT );
        // These sizes are raw pixels, not dp.
        params.height = 3;
        params.width = 50;

        for(int i=0; i<color_size; i++){

            lineView[i] = new View(this);
            // All three bars share one params object; the selected bar gets its own params2 below,
            // so enlarging it leaves the others 3 high.
            lineView[i].setLayoutParams(params);
            lineView[i].setBackgroundColor(getResources().getColor(R.color.darkBlue));
            dotsLayout.addView(lineView[i]);
        }

        if (lineView.length > 0){

            // The selected bar keeps the same colour as the rest; only its 12-pixel height marks
            // it.
            lineView[position].setBackgroundColor(getResources().getColor(R.color.darkBlue));
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT );
            params2.height = 12;
            params2.width = 50;
            lineView[position].setLayoutParams(params2);
            TextView textView = new TextView(this);

            // Position 2 gives "3/3", for example.
            textView.setText(Html.fromHtml((position+1)+"/"+ color_size));
            textView.setTextSize(14);

            LinearLayout.LayoutParams marginParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT );
            // The 12-pixel left margin separates the label from the last bar.
            marginParams.setMargins(12,0,0,0);

            textView.setLayoutParams(marginParams);
            textView.setTextColor(getResources().getColor(R.color.darkBlue));
            dotsLayout.addView(textView);

        }

    }

    ViewPager.OnPageChangeListener viewPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {

            // Only selection redraws the indicator; the scroll callbacks are no-ops.
            addDotsIndicator(i);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };
}
