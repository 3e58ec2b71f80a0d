/*
 * Shows a list of tag strings as clickable chips inside the inflated tags_layout, and each tap
 * opens a TagBottomSheet for that tag and the given stock code. With fewer than four tags every
 * chip goes in one inline row. With four or more, the inline row holds the first two tags plus a
 * "+N" toggle chip, and the remaining tags are packed three per row into a hidden container that
 * the toggle expands and collapses. Both constructors call init, which binds the two containers
 * that setDataToTagLayout fills. Tap handlers cast the construction context to AppCompatActivity
 * to reach its fragment manager.
 */
package com.brarolor.stox.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.brarolor.stox.R;
import com.brarolor.stox.adapters.TagBottomSheet;

import java.util.List;

public class TagLayoutView extends LinearLayout{

    /**
     * Context given at construction; the tap handlers cast it to AppCompatActivity, so a view
     * built from any other kind of context throws ClassCastException on the first tap.
     */
    Context mContext;
    /**
     * tagLinearLayout holds the always-visible chips; tagHiddenLayout holds the overflow rows and
     * stays GONE until the toggle chip opens it.
     */
    LinearLayout tagLinearLayout,tagHiddenLayout;
    View rootView;
    /**
     * Whether the overflow rows are expanded; reset to false on every data load and flipped by the
     * toggle chip.
     */
    boolean isShowMore = false;

    public TagLayoutView(Context context,AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TagLayoutView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Rebuilds both containers from scratch on each call; strings must not be null, and an empty
     * list leaves both containers empty. Example: 3 tags give three inline chips, while 4 tags
     * give two inline chips, a "+2" chip and one hidden row holding tags 2 and 3.
     */
    public void setDataToTagLayout(List<String> strings,Context context,String stockCode) {
        // Clearing first keeps repeated calls from stacking chips from earlier data.
        tagLinearLayout.removeAllViews();
        // New data starts collapsed, without the rows of earlier data
        tagHiddenLayout.removeAllViews();
        tagHiddenLayout.setVisibility(View.GONE);
        isShowMore = false;
        // Up to three tags fit inline; from four on, only two fit beside the toggle chip.
        if(strings.size() < 4) {
            for(String tagName:strings) {
                final SingleTagView singleTagView = new SingleTagView(context);
                singleTagView.setDataToTagView(tagName);
                tagLinearLayout.addView(singleTagView);
                singleTagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // tagName is the for-each variable, effectively final per iteration, so
                        // each chip opens the sheet for its own tag.
                        TagBottomSheet tagBottomSheet = TagBottomSheet.newInstance(tagName,stockCode);
                        tagBottomSheet.show(((AppCompatActivity)mContext).getSupportFragmentManager(),
                                "bottom_sheet");
                    }
                });
            }
        } else {
            final SingleTagView singleTagView = new SingleTagView(context);
            final String firstTag = strings.get(0);
            singleTagView.setDataToTagView(firstTag);
            tagLinearLayout.addView(singleTagView);
            singleTagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TagBottomSheet tagBottomSheet = TagBottomSheet.newInstance(firstTag,stockCode);
                    tagBottomSheet.show(((AppCompatActivity)mContext).getSupportFragmentManager(),
                            "bottom_sheet");
                }
            });
            final SingleTagView secondTagView = new SingleTagView(context);
            final String secondTag = strings.get(1);
            secondTagView.setDataToTagView(secondTag);
            tagLinearLayout.addView(secondTagView);
            secondTagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TagBottomSheet tagBottomSheet = TagBottomSheet.newInstance(secondTag,stockCode);
                    tagBottomSheet.show(((AppCompatActivity)mContext).getSupportFragmentManager(),
                            "bottom_sheet");
                }
            });
            final SingleTagView showMoreTagView = new SingleTagView(context);
            // N is the count of tags not shown inline, e.g. 7 tags give "+5".
            showMoreTagView.setShowMoreDataToTagView("+"+(strings.size()-2));
            tagLinearLayout.addView(showMoreTagView);

            // Toggles the rows of remaining tags
            showMoreTagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label switches between "+N" collapsed and "-N" expanded; N is recomputed
                    // from the same list so it never changes between taps.
                    if(isShowMore) {
                        tagHiddenLayout.setVisibility(View.GONE);
                        showMoreTagView.setShowMoreDataToTagView("+"+(strings.size()-2));
                        isShowMore = false;
                    } else {
                        tagHiddenLayout.setVisibility(View.VISIBLE);
                        showMoreTagView.setShowMoreDataToTagView("-"+(strings.size()-2));
                        isShowMore = true;
                    }
                }
            });

            // Remaining tags are laid out three per row
            for(int i = 2;i<strings.size();i+=3) {
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(HORIZONTAL);
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
                // setPadding takes pixels, so this 12px top gap separates rows regardless of
                // screen density.
                linearLayout.setPadding(0, 12, 0, 0);

                if(i<strings.size()) {
                    SingleTagView firstTagView = new SingleTagView(context);
                    firstTagView.setDataToTagView(strings.get(i));
                    linearLayout.addView(firstTagView);
                    final String tag = strings.get(i);
                    firstTagView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TagBottomSheet tagBottomSheet = TagBottomSheet.newInstance(tag,stockCode);
                            tagBottomSheet.show(((AppCompatActivity)mContext).getSupportFragmentManager(),
                                    "bottom_sheet");
                        }
                    });
                }

                // The second and third slots are filled only when that index exists, so the last
                // row can hold one or two chips.
                if((i+1) < strings.size()) {
                    SingleTagView secondTagViewInner = new SingleTagView(context);
                    secondTagViewInner.setDataToTagView(strings.get(i+1));
                    linearLayout.addView(secondTagViewInner);
                    final String tag = strings.get((i+1));
                    secondTagViewInner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TagBottomSheet tagBottomSheet = TagBottomSheet.newInstance(tag,stockCode);
                            tagBottomSheet.show(((AppCompatActivity)mContext).getSupportFragmentManager(),
                                    "bottom_sheet");
                        }
                    });
                }

                if((i+2) < strings.size()) {
                    SingleTagView thirdTagView = new SingleTagView(context);
                    thirdTagView.setDataToTagView(strings.get(i+2));
                    linearLayout.addView(thirdTagView);
                    final String tag = strings.get((i+2));
                    thirdTagView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TagBottomSheet tagBottomSheet = TagBottomSheet.newInstance(tag,stockCode);
                            tagBottomSheet.show(((AppCompatActivity)mContext).getSupportFragmentManager(),
                                    "bottom_sheet");
                        }
                    });
                }
                // Rows go into the hidden container, which stays GONE until the toggle chip is
                // tapped.
                tagHiddenLayout.addView(linearLayout);
            }
        }
    }

    /**
     * Inflating with this as the root attaches the layout's children to this view and returns
     * this, so both lookups search the inflated children.
     */
    private void init(Context context) {
        rootView = inflate(context, R.layout.tags_layout,this);
        this.mContext = context;
        tagLinearLayout = rootView.findViewById(R.id.tagsLinearLayout);
        tagHiddenLayout = rootView.findViewById(R.id.tagsHiddenLayout);
    }
}
