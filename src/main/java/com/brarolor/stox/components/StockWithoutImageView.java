/*
 * Shows a stock's code as text in place of an image, inflating its layout once at construction and
 * then setting the label.
 */
package com.brarolor.stox.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.brarolor.stox.R;

public class StockWithoutImageView extends ConstraintLayout {

    View rootView;

    TextView stockCodeTextView;

    public StockWithoutImageView(Context context) {
        super(context);
        init(context);
    }

    public StockWithoutImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setDataToImageView(String stockCode){
        // Codes longer than four characters are cut to their first four, so "ABCDEF" shows "ABCD";
        // shorter codes show unchanged, and a null code throws here.
        if (stockCode.length() > 4){
            stockCodeTextView.setText(stockCode.substring(0,4));
        }
        else {
            stockCodeTextView.setText(stockCode);
        }
    }

    private void init(Context context) {
        rootView = inflate(context, R.layout.stock_without_image_view, this);
        stockCodeTextView = rootView.findViewById(R.id.stockCodeTextView);
    }
}
