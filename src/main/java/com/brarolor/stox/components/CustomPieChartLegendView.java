/*
 * Builds a pie chart legend. setDataToPieChartLegend clears the inner layout and adds one
 * horizontal row for each one or two ChartData entries, each a bold TextView whose name is tinted
 * with the entry's graph color while its percentage of the total stays light gray. The percent
 * format and the color list are prepared once, in the constructors and init.
 */
package com.brarolor.stox.components;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.brarolor.stox.R;
import com.brarolor.stox.model.ChartData;
import com.brarolor.stox.utils.Helper;

import java.text.DecimalFormat;
import java.util.List;

public class CustomPieChartLegendView extends LinearLayout {

    View rootView;
    LinearLayout legendLinearLayout;

    int[] graphColorArray;

    /**
     * Formats a ratio as a whole percentage: the % suffix multiplies by 100, so 0.25 becomes
     * "25%".
     */
    DecimalFormat df;

    public CustomPieChartLegendView(Context context) {
        super(context);
        df = new DecimalFormat("##%");
        init(context);
    }

    public CustomPieChartLegendView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        df = new DecimalFormat("##%");
        init(context);
    }

    private void init(Context context) {
        rootView = inflate(context, R.layout.legend_layout, this);

        legendLinearLayout = rootView.findViewById(R.id.legendLinearLayout);

        // Entries take colors by index modulo 23, so the 24th entry reuses the first color.
        graphColorArray = Helper.getGraphRgbColorList(context);
    }

    /**
     * Entries go two per row, left to right, unless oneColumnRequested is set. With five entries
     * the rows hold 0 and 1, then 2 and 3, then 4 alone. In one-column mode each entry gets its
     * own row with a 12 px bottom margin. totalProfit divides every entry's count to give its
     * share.
     */
    public void setDataToPieChartLegend(List<ChartData> model, float totalProfit, boolean oneColumnRequested) {

        legendLinearLayout.removeAllViews();
        Typeface font = ResourcesCompat.getFont(getContext(), R.font.sf_text_regular);

        int index = 0;
        while (index < model.size()) {
            LinearLayout innerLegend = new LinearLayout(getContext());
            innerLegend.setOrientation(LinearLayout.HORIZONTAL);
            innerLegend.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // A pair is formed only while a next entry exists, so the last entry of an odd count
            // falls to the single-label branch.
            if (index + 1 != model.size() && !oneColumnRequested) {
                TextView label1 = new TextView(getContext());
                label1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                label1.setTextColor(getResources().getColor(R.color.lightGray));

                label1.setTypeface(Typeface.create(font, Typeface.BOLD));
                label1.setText(getSpannableLabel(graphColorArray[index % 23], model.get(index).getName(), totalProfit, model.get(index).getCount()));

                TextView label2 = new TextView(getContext());
                label2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                label2.setTextColor(getResources().getColor(R.color.lightGray));

                label2.setTypeface(Typeface.create(font, Typeface.BOLD));
                label2.setText(getSpannableLabel(graphColorArray[(index + 1) % 23], model.get(index + 1).getName(), totalProfit, model.get(index + 1).getCount()));

                innerLegend.addView(label1);
                innerLegend.addView(label2);

                index = index + 2;
            } else {
                TextView label = new TextView(getContext());
                LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                if (oneColumnRequested) {
                    labelParams.setMargins(0, 0, 0, 12);
                }
                label.setLayoutParams(labelParams);
                label.setTextColor(getResources().getColor(R.color.lightGray));

                label.setTypeface(Typeface.create(font, Typeface.BOLD));
                label.setText(getSpannableLabel(graphColorArray[index % 23], model.get(index).getName(), totalProfit, model.get(index).getCount()));
                index = index + 1;
                innerLegend.addView(label);
            }

            legendLinearLayout.addView(innerLegend);
        }
    }

    private SpannableString getSpannableLabel(int color, String labelName, float totalCount, float count) {
        String fullLabel = getFullLabelForLegend(labelName, totalCount, count);
        SpannableString ss = new SpannableString(fullLabel);
        // The percentage is appended after a space and holds none, so the last space marks its
        // start even when the name has spaces; only the text before that space is colored.
        int pertenceTextIndex = fullLabel.lastIndexOf(' ');

        if (pertenceTextIndex < 0) {
            return ss;
        }

        ss.setSpan(new ForegroundColorSpan(color), 0, pertenceTextIndex, 0);

        return ss;
    }

    private String getFullLabelForLegend(String label, float totalValue, float value) {
        // Example: name "Gold", value 30 and total 120 give "Gold 25%".
        String fullLabel = label + " " + df.format(value / totalValue);
        return fullLabel;
    }
}
