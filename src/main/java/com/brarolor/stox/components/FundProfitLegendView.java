/*
 * Shows one legend row of a fund bar chart. init inflates the layout and finds its three text
 * views, and setDataToBarLegend then fills them with a criteria name drawn in the given color and
 * two value strings.
 */
package com.brarolor.stox.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brarolor.stox.R;

public class FundProfitLegendView extends LinearLayout {

    TextView criteriaName;
    TextView profitTlTextView;
    TextView profitUsdTextView;

    View rootView;

    public FundProfitLegendView(Context context) {
        super(context);
        init(context);
    }

    public FundProfitLegendView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Only the criteria name takes the color; the two values keep the layout's text color.
     */
    public void setDataToBarLegend(int color, String criteria, String indiaValue, String usaValue) {
        criteriaName.setTextColor(color);
        criteriaName.setText(criteria);
        profitTlTextView.setText(indiaValue);
        profitUsdTextView.setText(usaValue);
    }

    private void init(Context context) {

        rootView = inflate(context, R.layout.fund_bar_chart_legend_view, this);

        criteriaName = rootView.findViewById(R.id.criteriaName);
        profitTlTextView = rootView.findViewById(R.id.profitTlTextView);
        profitUsdTextView = rootView.findViewById(R.id.profitUsdTextView);
    }
}
