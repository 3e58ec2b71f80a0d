/*
 * Builds the main screen toolbar from XML attributes. init inflates the layout, writes today's
 * date once using Helper.dateFormat (it is not refreshed later), and wires the profile and deposit
 * buttons. The hosting context must be an AppCompatActivity, because the profile button shows its
 * bottom sheet through that activity's fragment manager. setTitleToToolBar changes only the title
 * text.
 */
package com.brarolor.stox.components;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.brarolor.stox.DepositWithdrawActivity;
import com.brarolor.stox.R;
import com.brarolor.stox.adapters.ProfileBottomSheet;
import com.brarolor.stox.utils.Helper;

import java.util.Date;

public class MainScreenToolbarView extends LinearLayout {

    TextView dateTextView, titleTextView;
    ImageView profileButton, addDepositButton, logoImageView;

    View rootView;

    public MainScreenToolbarView(final Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setTitleToToolBar(String title) {
        titleTextView.setText(title);
    }

    private void init(final Context context) {

        rootView = inflate(context, R.layout.main_screen_tool_bar, this);

        dateTextView = rootView.findViewById(R.id.dateTextView);
        titleTextView = rootView.findViewById(R.id.titleTextView);
        profileButton = rootView.findViewById(R.id.profile_button);
        addDepositButton = rootView.findViewById(R.id.add_deposit_button);
        logoImageView = rootView.findViewById(R.id.logoImageView);

        //get time for now
        Date now = new Date();
        //get formatted date based on style
        String formattedDate = Helper.dateFormat.format(now);
        //set formatted date to date view
        dateTextView.setText(formattedDate);

        // Each tap creates and shows a new bottom sheet instance under the tag "bottom_sheet".
        profileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launch Bottom Sheet Dialog for user profile
                ProfileBottomSheet profileBottomSheet = ProfileBottomSheet.newInstance();
                profileBottomSheet.show(((AppCompatActivity)context).getSupportFragmentManager(),"bottom_sheet");
            }
        });

        addDepositButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // add deposit or start DepositWithdrawActivity
                Intent intent = new Intent(context, DepositWithdrawActivity.class);

                // The deposit screen needs the base currency code from the user preferences. When
                // none is stored, the activity is not started and an error toast is shown instead.
                String baseCurrencyCode = Helper.getStringValueToUserSharedPreferenceByKey("baseCurrencyCode");

                if (baseCurrencyCode != null) {
                    intent.putExtra("currencyCode", baseCurrencyCode);
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, context.getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                }
            }
        });


    }
}
