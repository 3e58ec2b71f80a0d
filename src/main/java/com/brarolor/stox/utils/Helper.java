package com.brarolor.stox.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentManager;

import com.brarolor.stox.MainActivity;
import com.brarolor.stox.R;
import com.brarolor.stox.SecondVisitLoginActivity;
import com.brarolor.stox.SelectLoginMethodActivity;
import com.brarolor.stox.StartPageActivity;
import com.brarolor.stox.components.GenericAlertDialog;
import com.brarolor.stox.components.GenericDialogCallBack;
import com.brarolor.stox.model.SearchStock;
import com.google.firebase.auth.FirebaseAuth;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by screens, adapters and widgets. Preferences live in two files: the user
 * store, which is cleared on sign-out, and the common store (Constants.SHARED_PREFS), which keeps
 * device-wide values such as the theme, the sign-out flag and the purchased package.
 */
public class Helper {

    private static final String USER_SHARED_PREFS = "user_shared_prefs";
    private static final String SUBSCRIBE_VALUE_KEY = "subscribe_value_key";
    private static final String PURCHASE_TOKEN_KEY = "purchase_token_key";
    private static final String PURCHASE_SKU_KEY = "purchase_sku_key";

    // Set once by StoxApplication, so widgets can read preferences with no activity running
    private static Context applicationContext;

    public static SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
    public static SimpleDateFormat analitycsDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
    public static SimpleDateFormat WeeklyChartLabelFormat = new SimpleDateFormat("EEE", Locale.US);
    public static SimpleDateFormat MonthlyChartLabelFormat = new SimpleDateFormat("dd MMM", Locale.US);
    public static SimpleDateFormat YearlyChartLabelFormat = new SimpleDateFormat("MMM yy", Locale.US);

    // Fund list cache, filled by the first successful fund list call
    public static List<SearchStock> fundList = new ArrayList<>();

    public static void setApplicationContext(Context context) {
        applicationContext = context.getApplicationContext();
    }

    private static SharedPreferences getUserPreferences() {
        return applicationContext.getSharedPreferences(USER_SHARED_PREFS, Context.MODE_PRIVATE);
    }

    private static SharedPreferences getCommonPreferences() {
        return applicationContext.getSharedPreferences(Constants.SHARED_PREFS, Context.MODE_PRIVATE);
    }

    public static void writeStringValueToUserSharedPreference(String key, String value) {
        getUserPreferences().edit().putString(key, value).apply();
    }

    public static String getStringValueToUserSharedPreferenceByKey(String key) {
        return getUserPreferences().getString(key, null);
    }

    public static boolean getBooleanValueFromCommonPreferenceByKey(String key) {
        return getCommonPreferences().getBoolean(key, false);
    }

    public static void writeBooleanValueToCommonSharedPreference(String key, boolean value) {
        getCommonPreferences().edit().putBoolean(key, value).apply();
    }

    public static void saveLocalUserFirstNameAndFullName(String firstName, String fullName) {
        getUserPreferences().edit()
                .putString(Constants.LOCAL_USER_NAME, firstName)
                .putString(Constants.LOCAL_USER_FULL_NAME, fullName)
                .apply();
    }

    public static String getLocalUserFirstName() {
        return getStringValueToUserSharedPreferenceByKey(Constants.LOCAL_USER_NAME);
    }

    public static String getLocalUserFullName() {
        return getStringValueToUserSharedPreferenceByKey(Constants.LOCAL_USER_FULL_NAME);
    }

    /**
     * The package is "free" until a purchase stores "proStox" or "friendsOfStox".
     */
    public static String getSubscribeValueFromPref() {
        return getCommonPreferences().getString(SUBSCRIBE_VALUE_KEY, Constants.FREE_STOX_PREF_KEY);
    }

    public static void saveSubscribeValueToPref(String value) {
        getCommonPreferences().edit().putString(SUBSCRIBE_VALUE_KEY, value).apply();
    }

    public static String getPurchaseTokenValueFromPref() {
        return getCommonPreferences().getString(PURCHASE_TOKEN_KEY, null);
    }

    public static void savePurchaseTokenToPref(String token) {
        getCommonPreferences().edit().putString(PURCHASE_TOKEN_KEY, token).apply();
    }

    public static String getPurchaseSkuValueFromPref() {
        return getCommonPreferences().getString(PURCHASE_SKU_KEY, null);
    }

    public static void savePurchaseSkuToPref(String sku) {
        getCommonPreferences().edit().putString(PURCHASE_SKU_KEY, sku).apply();
    }

    /**
     * Signs out, forgets the user's local data and opens the start page as a new task, so back
     * cannot return to a signed-in screen. The sign_auth_key flag keeps the splash on the start
     * page until the next sign-in clears it.
     */
    public static void signOutAndRedirectLoginPage(Activity activity) {
        FirebaseAuth.getInstance().signOut();
        getUserPreferences().edit().clear().apply();
        writeBooleanValueToCommonSharedPreference(Constants.IS_SIGN_OUT_KEY, true);

        Intent intent = new Intent(activity, StartPageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    public static void checkLoginMethodAndStartIntent(Activity activity) {
        checkLoginMethodAndStartIntentFromWidget(activity, null);
    }

    /**
     * A PIN or fingerprint user unlocks first, a user who skipped the lock goes straight to the
     * main screen, and a user with no choice yet picks a login method. The stock code, if any, is
     * passed on.
     */
    public static void checkLoginMethodAndStartIntentFromWidget(Activity activity, String stockCode) {
        String loginMethod = getStringValueToUserSharedPreferenceByKey(Constants.LOGIN_METHOD);
        Intent intent;
        if (Constants.LOGIN_METHOD_PIN.equals(loginMethod) || Constants.LOGIN_METHOD_FINGER_PRINT.equals(loginMethod)) {
            intent = new Intent(activity, SecondVisitLoginActivity.class);
        } else if (Constants.NO_LOGIN_METHOD.equals(loginMethod)) {
            intent = new Intent(activity, MainActivity.class);
        } else {
            intent = new Intent(activity, SelectLoginMethodActivity.class);
        }
        intent.putExtra(Constants.STOCK_CODE_FOR_STOCK_DETAIL, stockCode);
        activity.startActivity(intent);
    }

    public static boolean isEmailValid(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void hideSoftKeyboard(Activity activity) {
        View focusedView = activity.getCurrentFocus();
        if (focusedView != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    /**
     * The context is only used for the texts, so the application context will do.
     */
    public static void showSomethingWentWrongErrorDialog(Context context, FragmentManager fragmentManager) {
        final GenericAlertDialog alertDialog = new GenericAlertDialog(Constants.ERROR_ALERT_DIALOG, context.getString(R.string.error),
                context.getString(R.string.something_went_wrong), context.getString(R.string.okey), null);
        alertDialog.show(fragmentManager, "CustomDialog");
        alertDialog.setCallBack(new GenericDialogCallBack() {
            @Override
            public void primaryButtonCallBack() {
                alertDialog.dismiss();
            }

            @Override
            public void secondaryButtonCallBack() {
                alertDialog.dismiss();
            }
        });
    }

    public static void showSuccessDialogAfterFinishActivity(final Activity activity, FragmentManager fragmentManager, String message) {
        final GenericAlertDialog alertDialog = new GenericAlertDialog(Constants.SUCCESS_ALERT_DIALOG, activity.getString(R.string.success),
                message, activity.getString(R.string.okey), null);
        alertDialog.show(fragmentManager, "CustomDialog");
        alertDialog.setCallBack(new GenericDialogCallBack() {
            @Override
            public void primaryButtonCallBack() {
                alertDialog.dismiss();
                activity.finish();
            }

            @Override
            public void secondaryButtonCallBack() {
                alertDialog.dismiss();
                activity.finish();
            }
        });
    }

    /**
     * Number texts always use '.' as decimal point and ',' for grouping, whatever the locale, and
     * keep at least two decimals, so callers can split the text at its last '.'.
     */
    private static String formatDouble(double value, String pattern) {
        return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    public static String getMoneyStringFromDouble(double value) {
        return formatDouble(value, "#,##0.00");
    }

    public static String getStringValueFromDoubleWithTwoDigit(double value) {
        return formatDouble(value, "#,##0.00");
    }

    public static String getStringValueFromDoubleWithFiveDigit(double value) {
        return formatDouble(value, "#,##0.00###");
    }

    public static String getStringValueFromDoubleWithEightDigit(double value) {
        return formatDouble(value, "#,##0.00######");
    }

    public static String getStringValueFromDoubleWithTenDigit(double value) {
        return formatDouble(value, "#,##0.00########");
    }

    /**
     * The same colour at 30% opacity, e.g. "#16264F" gives 0x4D16264F.
     */
    public static int ChangePercentageTransparentColor(String hexColor) {
        return (Color.parseColor(hexColor) & 0x00FFFFFF) | 0x4D000000;
    }

    /**
     * Decided by the stored theme, not the context's, because some callers pass the application
     * context.
     */
    public static int[] getGraphRgbColorList(Context context) {
        if (getBooleanValueFromCommonPreferenceByKey(Constants.USE_DARK_THEME))
            return Constants.GRAPH_COLORS_RGB_FOR_DARK_THEME;
        return Constants.GRAPH_COLORS_RGB;
    }

    /**
     * Shows the view and grows it from its current height to its full height.
     */
    public static void expandLayoutWithAnimation(final View view) {
        final int initialHeight = view.getVisibility() == View.VISIBLE ? view.getHeight() : 0;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.AT_MOST);
        view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();

        view.getLayoutParams().height = initialHeight;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                view.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : initialHeight + (int) ((targetHeight - initialHeight) * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(300);
        view.startAnimation(animation);
    }

    /**
     * Shrinks the view to nothing and hides it. A view that is already hidden stays as it is.
     */
    public static void collapseLayoutWithAnimation(final View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        final int initialHeight = view.getHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                    view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                }
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(300);
        view.startAnimation(animation);
    }
}
