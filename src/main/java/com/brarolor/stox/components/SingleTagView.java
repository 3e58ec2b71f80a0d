/*
 * Inflates a single tag label and sets its text, either in the layout's default style or, for a
 * show-more entry, restyled with an outlined background and light blue text.
 */
package com.brarolor.stox.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brarolor.stox.R;

public class SingleTagView extends LinearLayout {

    View rootView;
    /**
     * Kept so that the setters can look up drawables and colours after construction.
     */
    Context mContext;

    TextView tagNameTextView;

    public SingleTagView(Context context) {
        super(context);
        mContext = context;
        init(context);
    }

    public SingleTagView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context);
    }

    public void setDataToTagView(String tag){
        tagNameTextView.setText(tag);
    }

    public void setShowMoreDataToTagView(String tag){
        // Applies the outlined background and light blue text that set the show-more tag apart
        // from ordinary tags.
        tagNameTextView.setBackground(mContext.getDrawable(R.drawable.tag_empty_rounded));
        tagNameTextView.setTextColor(mContext.getColor(R.color.lightBlue));
        tagNameTextView.setText(tag);
    }

    private void init(Context context) {
        rootView = inflate(context, R.layout.tag_view, this);
        tagNameTextView = rootView.findViewById(R.id.tagNameTextView);

    }

}
