/*
 * Pager adapter for three onboarding slides. Each slide is inflated from slide_layout and shows
 * one description from string resources. The texts are loaded once in the constructor.
 * instantiateItem adds each page's view to the container and returns it as the page key,
 * isViewFromObject matches a key by identity, and destroyItem removes the view again.
 */
package com.brarolor.stox.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.brarolor.stox.R;

public class SlideAdapter extends PagerAdapter {
    Context context;
    LayoutInflater layoutInflater;
    public String[] slideDescription;


    public SlideAdapter(Context context){
        this.context = context;
        slideDescription = new String[]{ context.getResources().getString(R.string.slide_1_description),
                context.getResources().getString(R.string.slide_2_description),
                context.getResources().getString(R.string.slide_3_description)};
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The inflater is fetched from the stored context on every call and kept in the field.
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.slide_layout, container, false);

        TextView slideDescription = view.findViewById(R.id.txt_slide_description);

        // position runs from 0 to 2, matching the three entries loaded in the constructor.
        slideDescription.setText((this.slideDescription[position]));

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }

    @Override
    public int getCount() {
        // Fixed at three, the length of slideDescription.
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
