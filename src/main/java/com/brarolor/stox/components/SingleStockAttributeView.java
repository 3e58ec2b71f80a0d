/*
 * Inflates a card that shows one stock attribute as a title and a value, optionally with a
 * gain/loss icon and a market open/closed indicator. init wires up the child views in each
 * constructor, and setDataToAttributeView then fills them from a StockAttribute, choosing the
 * formatting from the attribute's decimal, percentage and market flags. The percentage branch runs
 * after the decimal/string branch, so for a percentage attribute its text replaces whatever was
 * set before.
 */
package com.brarolor.stox.components;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brarolor.stox.R;
import com.brarolor.stox.model.StockAttribute;
import com.brarolor.stox.utils.Helper;

public class SingleStockAttributeView extends LinearLayout {

    View rootView;

    TextView attributeTitle;
    TextView attributeDescription;
    TextView marketStatusDescription;
    View marketStatusView;
    ImageView diffIconImageView;

    public SingleStockAttributeView(Context context) {
        super(context);
        init(context);

    }

    public SingleStockAttributeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * isOpen counts as open only when it equals 1; any other value shows the closed state.
     * pricePrefix is added only to decimal values, not to percentages or plain strings.
     */
    public void setDataToAttributeView(StockAttribute stockAttribute, int isOpen, String pricePrefix, boolean isUserLoggedIn){
        if (false == isUserLoggedIn){
            // The blur radius is a third of the text size, so 42px text gives a 14px radius; this
            // hides the value from logged-out users while keeping its shape.
            float radius = attributeDescription.getTextSize() / 3;
            BlurMaskFilter filter = new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL);
            attributeDescription.getPaint().setMaskFilter(filter);
        }
        attributeTitle.setText(stockAttribute.getName());
        if (stockAttribute.isDecimal()){
            String result = Helper.getStringValueFromDoubleWithTenDigit(stockAttribute.getDecimalValue());
            // A trailing ".00" is dropped so that whole numbers read cleanly, e.g. "12.00" becomes
            // "12".
            if (result.endsWith(".00")){
                result = result.replace(".00","");
            }
            attributeDescription.setText(pricePrefix + result);
        }else{
            attributeDescription.setText(stockAttribute.getStringValue());
        }
        if(stockAttribute.isPercentage()){
            String result = Helper.getStringValueFromDoubleWithTenDigit(stockAttribute.getDecimalValue());
            if (result.endsWith(".00")){
                result = result.replace(".00","");
            }
            attributeDescription.setText(result+ "%");
            // A value above zero is coloured green; zero or below turns red and swaps the icon to
            // the down arrow.
            diffIconImageView.setVisibility(VISIBLE);
            if (stockAttribute.getDecimalValue() > 0.0){
                attributeDescription.setTextColor(getContext().getColor(R.color.gainGreen));
            }
            else {
                attributeDescription.setTextColor(getContext().getColor(R.color.lostRed));
                diffIconImageView.setImageResource(R.drawable.down_icon);
            }
        }

        if(stockAttribute.isMarketAttribute()){
            this.marketStatusDescription.setVisibility(VISIBLE);
            this.marketStatusView.setVisibility(VISIBLE);
            if (isOpen == 1){
                this.marketStatusDescription.setText(getResources().getString(R.string.market_open));
                this.marketStatusView.setBackground(getContext().getDrawable(R.drawable.dot_for_market_open));
            }
            else {
                this.marketStatusDescription.setText(getResources().getString(R.string.market_close));
                this.marketStatusView.setBackground(getContext().getDrawable(R.drawable.dot_for_market_close));
            }
        }
    }

    private void init(Context context) {
        // Inflating with this as the parent attaches the layout, so the findViewById lookups below
        // resolve inside it; the setter depends on these fields being set.
        rootView = inflate(context, R.layout.stock_detail_attribute_view, this);
        attributeTitle = rootView.findViewById(R.id.attributeTitle);
        attributeDescription = rootView.findViewById(R.id.attributeDescription);
        marketStatusDescription = rootView.findViewById(R.id.marketAttributeStatusTextView);
        marketStatusView = rootView.findViewById(R.id.marketAttributeStatusView);
        diffIconImageView = rootView.findViewById(R.id.diffIconImageView);
    }
}
