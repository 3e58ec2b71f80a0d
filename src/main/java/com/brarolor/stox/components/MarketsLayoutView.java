/*
 * Lists market indices. setDataToMarketLayout clears the inner layout and adds one
 * SingleMarketView for each MarketIndex in list order, giving each a color from a cycle of three.
 */
package com.brarolor.stox.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.brarolor.stox.R;
import com.brarolor.stox.model.MarketIndex;

import java.util.List;

public class MarketsLayoutView extends LinearLayout {

    View rootView;
    LinearLayout marketsLinearLayout;

    /**
     * Colors are picked by position modulo 3, so the fourth market reuses the first color.
     */
    private String[] colorsArray = new String[]{"#1F90FA","#993EF9","#F95738"};

    public MarketsLayoutView(Context context) {
        super(context);
        init(context);
    }

    public MarketsLayoutView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * A repeated call replaces the earlier rows instead of appending; an empty list leaves the
     * layout empty. The context argument builds the new rows.
     */
    public void setDataToMarketLayout(List<MarketIndex> markets, Context context) {

        marketsLinearLayout.removeAllViews();

        int index = 0;

        for (MarketIndex market : markets) {
            SingleMarketView itemMarketView = new SingleMarketView(context);
            itemMarketView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

            itemMarketView.setDataToMarketView(market, colorsArray[index %3]);

            marketsLinearLayout.addView(itemMarketView);

            index++;
        }
    }

    private void init(Context context) {

        rootView = inflate(context, R.layout.markets_layout, this);

        marketsLinearLayout = rootView.findViewById(R.id.marketsLinearLayout);
    }
}
