/*
 * Builds a grid of attribute cards, two per row, from a list of StockAttribute.
 * setDataToAttributeLayout walks the list in pairs and creates a horizontal row for each pair. It
 * fills each card through SingleStockAttributeView.setDataToAttributeView and appends the row to
 * the container found by init. Rows are added after any rows already in that container.
 */
package com.brarolor.stox.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.brarolor.stox.R;
import com.brarolor.stox.model.StockAttribute;

import java.util.List;

public class StockAttributeLayoutView extends LinearLayout {

    View rootView;

    LinearLayout linearLayout;

    public StockAttributeLayoutView(Context context) {
        super(context);
        init(context);
    }

    public StockAttributeLayoutView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * An empty list adds no rows. With an odd count the last row holds one card: five attributes
     * give rows (0,1), (2,3) and (4).
     */
    public void setDataToAttributeLayout(List<StockAttribute> attributes, Context context, String pricePrefix, int isOpen, boolean isUserLoggedIn){
        int attributesNumber = attributes.size();
        for (int i=0; i < attributesNumber;i++){
            LinearLayout cardsLinearLayout = new LinearLayout(context);
            cardsLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 2.0f);
            StockAttribute attribute = attributes.get(i);
            SingleStockAttributeView attributeView = new SingleStockAttributeView(context);
            // Equal weights of 1.0 split a row's width evenly between its cards; the same params
            // object is shared by both cards in the row.
            LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
            attributeView.setLayoutParams(viewParams);
            attributeView.setDataToAttributeView(attribute, isOpen,pricePrefix,isUserLoggedIn);
            cardsLinearLayout.addView(attributeView);
            
            // Each row holds two attributes; the second one is added if present
            i = i + 1;
            // Together with the loop's own increment, this moves i forward by two on each pass;
            // the check avoids reading past the end when the last attribute has no partner.
            if ( i != attributesNumber){
                StockAttribute attribute2 = attributes.get(i);
                SingleStockAttributeView attributeView2 = new SingleStockAttributeView(context);
                attributeView2.setLayoutParams(viewParams);

                attributeView2.setDataToAttributeView(attribute2,isOpen,pricePrefix,isUserLoggedIn);
                cardsLinearLayout.addView(attributeView2);

            }
            linearLayout.addView(cardsLinearLayout);
        }


    }


    private void init(Context context) {
        rootView = inflate(context, R.layout.stock_detail_attribute_layout, this);
        linearLayout = rootView.findViewById(R.id.attributesLinearLayout);
    }
}
