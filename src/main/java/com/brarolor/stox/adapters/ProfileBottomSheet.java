/*
 * Bottom sheet of profile settings. It shows the chosen home screen, the base currency and the
 * dark mode state from shared preferences, and its rows open the currency, home screen,
 * transaction history, settings and purchase screens. onCreateView inflates the layout, registers
 * with the event bus and wires the row handlers. onResume refreshes the shown values each time the
 * sheet resumes. onDestroy unregisters from the bus. The dark mode switch changes only through its
 * touch handler, which writes app_theme_key and recreates the activity. MainActivity is restarted
 * when the stored flag and the active theme's name disagree, or when a paid purchase event
 * arrives.
 */
package com.brarolor.stox.adapters;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.common.util.Strings;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.brarolor.stox.MainActivity;
import com.brarolor.stox.R;
import com.brarolor.stox.SelectCurrencyActivity;
import com.brarolor.stox.SelectHomeScreen;
import com.brarolor.stox.SettingsActivity;
import com.brarolor.stox.TransactionHistoryActivity;
import com.brarolor.stox.eventBus.GlobalBus;
import com.brarolor.stox.eventBus.PurchaseListener;
import com.brarolor.stox.utils.Helper;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.Subscribe;

public class ProfileBottomSheet extends BottomSheetDialogFragment {
    private static final String ARG_SHORT_NAME= "bottomSheetDialog";

    TextView baseCurrencyFilterNameTextView;
    ImageView baseCurrencyImageView;
    Switch darkModeSwitch;
    TextView homePageTextView;

    /**
     * Builds the sheet with an empty arguments bundle; no values are passed in.
     */
    public static ProfileBottomSheet newInstance(){
        final ProfileBottomSheet fragment = new ProfileBottomSheet();
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A null value, or any value other than "watchlist", shows the portfolio label.
        String homeScreen = Helper.getStringValueToUserSharedPreferenceByKey("user_home_screen");
        if(homeScreen != null && homeScreen.equals("watchlist"))
            homePageTextView.setText(getString(R.string.watchlist));
        else
            homePageTextView.setText(getString(R.string.portfolio));

        String baseCurrencyFilterName = Helper.getStringValueToUserSharedPreferenceByKey("baseCurrencyFilterName");
        String baseCurrencyImageUrl = Helper.getStringValueToUserSharedPreferenceByKey("baseCurrencyImageUrl");

        baseCurrencyFilterNameTextView.setText(baseCurrencyFilterName);
        // With a blank or missing URL the image view keeps whatever it already shows.
        if(!Strings.isEmptyOrWhitespace(baseCurrencyImageUrl))
            Picasso.get().load(baseCurrencyImageUrl).into(baseCurrencyImageView);

        // This only ever checks the switch. Unchecking happens only in the touch handler.
        if(Helper.getBooleanValueFromCommonPreferenceByKey("app_theme_key")){
            darkModeSwitch.setChecked(true);
        }

        // Restart when the stored theme preference doesn't match the active theme
        TypedValue tv = new TypedValue();
        // Reads the theme name from the activity's current theme. Example: app_theme_key is true
        // and the name is "light", so MainActivity starts again and this activity finishes. A name
        // that is neither "light" nor "dark" never triggers a restart.
        getActivity().getTheme().resolveAttribute(R.attr.themeName, tv, true);
        if(Helper.getBooleanValueFromCommonPreferenceByKey("app_theme_key")&&"light".equals(tv.string)) {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            startActivity(intent);
            getActivity().finish();
        }
        if(!Helper.getBooleanValueFromCommonPreferenceByKey("app_theme_key")&&"dark".equals(tv.string)){
            Intent intent = new Intent(getActivity(), MainActivity.class);
            startActivity(intent);
            getActivity().finish();
        }
    }

    @Subscribe
    public void onEvent(PurchaseListener purchaseListener){
        // Only a completed purchase whose stored subscription is not "free" turns dark mode on and
        // restarts MainActivity. Events arrive only while the sheet is registered, between
        // onCreateView and onDestroy.
        if (purchaseListener.isPurchased()) {
            if(!"free".equals(Helper.getSubscribeValueFromPref())){
                Helper.writeBooleanValueToCommonSharedPreference("app_theme_key", true);
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.profile_bottom_sheet, container, false);
        // Paired with the unregister call in onDestroy.
        GlobalBus.getBus().register(this);
        LinearLayout currencyLayout = v.findViewById(R.id.currencyLayout);
        LinearLayout transactionHistoryLayout = v.findViewById(R.id.transactionHistoryLayout);
        LinearLayout homepageLayout = v.findViewById(R.id.homepageLayout);
        LinearLayout settingsLayout= v.findViewById(R.id.settingsLayout);
        LinearLayout becomeProLayout = v.findViewById(R.id.becomeProLayout);
        LinearLayout languageLayout = v.findViewById(R.id.languageLayout);
        View proLineView = v.findViewById(R.id.proLineView);
        darkModeSwitch = v.findViewById(R.id.darkModeSwitch);
        // Not clickable, so the switch never toggles itself. Its state changes only in code.
        darkModeSwitch.setClickable(false);
        baseCurrencyFilterNameTextView = v.findViewById(R.id.baseCurrencyFilterNameTextView);
        baseCurrencyImageView = v.findViewById(R.id.baseCurrencyImageView);
        homePageTextView = v.findViewById(R.id.homePageTextView);
        // Read once when the view is created and captured by the touch handler. A purchase made
        // while the sheet is open does not change how the switch acts until the view is created
        // again.
        String packageType = Helper.getSubscribeValueFromPref();
        // Pro subscribers do not see the become-pro row or its divider line.
        if("proStox".equals(packageType)){
            becomeProLayout.setVisibility(View.GONE);
            proLineView.setVisibility(View.GONE);
        }

        darkModeSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Every event of a touch comes here: the touch is taken whole and acted on once,
                // when the tap ends, so one tap opens one purchase sheet or flips the theme once
                if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
                    return true;
                }
                // Free users get the purchase sheet, opened with "friendsOfStox", and no theme
                // change.
                if("free".equals(packageType)){
                    PurchaseBottomSheet purchaseBottomSheet = PurchaseBottomSheet.newInstance("friendsOfStox");
                    purchaseBottomSheet.show(getActivity().getSupportFragmentManager(), "bottom_sheet");
                }else{
                    // Unchecked means dark mode is being turned on. The switch is not checked here
                    // because recreating the activity runs onResume again, which checks it from
                    // the stored flag.
                    if(!darkModeSwitch.isChecked()){
                        Helper.writeBooleanValueToCommonSharedPreference("app_theme_key",true);
                        getActivity().recreate();
                    }
                    else{
                        darkModeSwitch.setChecked(false);
                        Helper.writeBooleanValueToCommonSharedPreference("app_theme_key",false);
                        getActivity().recreate();
                    }
                }
                return false;
            }
        });

        transactionHistoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TransactionHistoryActivity.class);
                startActivity(intent);
            }
        });

        settingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingsActivity.class);
                startActivity(intent);
            }
        });

        // Opens the purchase sheet for the "proStox" package.
        becomeProLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PurchaseBottomSheet purchaseBottomSheet = PurchaseBottomSheet.newInstance("proStox");
                purchaseBottomSheet.show(getActivity().getSupportFragmentManager(), "bottom_sheet");
            }
        });


       currencyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SelectCurrencyActivity.class);
                // Marks the screen as opened from this sheet. The same extra is passed when
                // opening the home screen picker.
                intent.putExtra("FromSettingsButton","yes");
                startActivity(intent);
            }
        });

        homepageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SelectHomeScreen.class);
                intent.putExtra("FromSettingsButton","yes");
                startActivity(intent);
            }
        });

        return v;
    }

    @Override
    public void onDestroy() {
        // Unregisters before the superclass teardown, so no bus event reaches the sheet after
        // destruction.
        GlobalBus.getBus().unregister(this);
        super.onDestroy();
    }
}
