/*
 * Shows one market index row. setDataToMarketView fills the views that init found with the index
 * code, its value and its change. The change is green with an up icon when the change value is
 * positive, and red with a down icon otherwise. Helper.getMoneyStringFromDouble formats every
 * number.
 */
package com.brarolor.stox.components;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brarolor.stox.R;
import com.brarolor.stox.model.MarketIndex;
import com.brarolor.stox.utils.Helper;

public class SingleMarketView extends LinearLayout {

    View rootView;
    View marketColorView;
    TextView marketNameTextView;
    TextView priceTextView;
    TextView changePercentageTextView;
    TextView changePriceTextView;
    ImageView changeIconImageView;

    public SingleMarketView(Context context) {
        super(context);
        init(context);
    }

    public SingleMarketView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * colorValue must be a string Color.parseColor accepts, such as "#1F90FA", or that call throws
     * IllegalArgumentException.
     */
    public void setDataToMarketView(MarketIndex market, String colorValue) {

        marketColorView.setBackgroundColor(Color.parseColor(colorValue));

        marketNameTextView.setText(market.getCode());

        priceTextView.setText(Helper.getMoneyStringFromDouble(market.getValue()));

        // Only the value change picks the branch, and the percentage follows it; a change of
        // exactly 0 takes the red branch with the down icon. Example: a change of 12.5 shows "+"
        // before the formatted value, and its percentage shows "+" before the number and "%" after
        // it.
        if (market.getDiffValue() > 0) {
            changePercentageTextView.setText("+" + Helper.getMoneyStringFromDouble(market.getDiffPercentage()) + "%");
            changePriceTextView.setText("+" + Helper.getMoneyStringFromDouble(market.getDiffValue()));

            changePercentageTextView.setTextColor(getResources().getColor(R.color.gainGreen));
            changePriceTextView.setTextColor(getResources().getColor(R.color.gainGreen));

            changeIconImageView.setImageResource(R.drawable.up_icon);

        } else {
            // No "+" is added here, so the formatter's output is shown as is.
            changePercentageTextView.setText(Helper.getMoneyStringFromDouble(market.getDiffPercentage()) + "%");
            changePriceTextView.setText(Helper.getMoneyStringFromDouble(market.getDiffValue()));

            changePercentageTextView.setTextColor(getResources().getColor(R.color.lostRed));
            changePriceTextView.setTextColor(getResources().getColor(R.color.lostRed));

            changeIconImageView.setImageResource(R.drawable.down_icon);
        }

    }

    private void init(Context context) {

        rootView = inflate(context, R.layout.market_view, this);

        marketColorView = rootView.findViewById(R.id.marketColorView);
        marketNameTextView = rootView.findViewById(R.id.marketNameTextView);
        priceTextView = rootView.findViewById(R.id.priceTextView);
        changePercentageTextView = rootView.findViewById(R.id.changePercentageTextView);
        changePriceTextView = rootView.findViewById(R.id.changePriceTextView);
        changeIconImageView = rootView.findViewById(R.id.changeIconImageView);

    }

}
