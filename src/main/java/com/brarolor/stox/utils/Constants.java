/*
 * Holds shared constant values as static fields of one class: string keys and tag values, small
 * integer codes, period and region codes, and four chart color tables. Nothing here runs logic
 * except the emoji helper and the color parsing done when the class is first initialized. The two
 * hex arrays and the two int arrays are kept in step by position. Each dark version is its light
 * order rotated left by one.
 */
package com.brarolor.stox.utils;

import android.graphics.Color;

public class Constants {


    /**
     * The three dialog kinds are told apart only by the distinct integers 1, 2 and 3, so a new
     * kind needs a value not already used here.
     */
    public final static int ACTION_ALERT_DIALOG = 1;
    public final static int SUCCESS_ALERT_DIALOG = 2;
    public final static int ERROR_ALERT_DIALOG = 3;
    /**
     * Most fields below are final String literals, which Java inlines at each use site as
     * compile-time constants; only their text matters to comparisons, so renaming a field is
     * harmless while changing a string changes what matches.
     */
    public final static String FIREBASE_REG_ID = "reg_id";
    public final static String FIREBASE_REG_ID_IS_CHANGED = "reg_id_is_changed";
    public final static String LOGIN_METHOD = "login_method";
    /**
     * Every login method value, including the "not_used" one, starts with the same text as the
     * LOGIN_METHOD key, so a prefix test would match all four values and the key itself.
     */
    public static final String LOGIN_METHOD_PIN = "login_method_pin";
    public static final String LOGIN_METHOD_FINGER_PRINT = "login_method_finger_print";
    public static final String LOGIN_METHOD_FACE_ID = "login_method_face_id";
    public static final String NO_LOGIN_METHOD = "login_method_not_used";
    public static final String SHARED_PREFS = "shared_prefs";
    public static final String USE_DARK_THEME = "app_theme_key";
    public static final String LIGHT_THEME_NAME = "light";
    public static final String DARK_THEME_NAME = "dark";
    public static final String LOCAL_USER_NAME = "local_user_name";
    public static final String LOCAL_USER_FULL_NAME = "local_user_full_name";
    public static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch5";
    public final static String LATEST_COINS_LIST_KEY = "keyLatestCoinsList";
    public final static String LATEST_STOCK_LIST_KEY = "keyLatestStockList";
    public static final String USER_BASE_CURRENCY_FILTER_NAME = "baseCurrencyFilterName";
    public static final String USER_BASE_CURRENCY_IMG_URL = "baseCurrencyImageUrl";
    public static final String USER_BASE_CURRENCY_SYMBOL = "baseCurrencySymbol";
    public static final String USER_BASE_CURRENCY_CODE = "baseCurrencyCode";
    public static final String USER_HOME_SCREEN = "user_home_screen";
    public static final String HOME_SCREEN_PORTFOLIO = "portfolio";
    public static final String HOME_SCREEN_WATCH_LIST = "watchlist";
    public static final String STOCK_CODE_FOR_STOCK_DETAIL = "stockCode";
    public static final String AUTH_TYPE = "auth_type";
    public static final String USER_EMAIL = "user_email";
    public static final String AUTH_TYPE_PHONE = "Phone";
    public static final String AUTH_TYPE_FACEBOOK = "Facebook";
    public static final String AUTH_TYPE_GOOGLE = "Google";
    public static final String TRANSACTION_TYPE_FOR_PASS_ADD_TRANSACTION = "transactionType";
    public static final String DEPOSIT_TYPE = "deposit";
    public static final String WITHDRAW_TYPE = "withdraw";
    public static final String CURRENCY_CODE_FOR_DEPOSIT = "currencyCode";
    /**
     * TRANSACTION_TYPE_BUY and TRANSACTION_HISTORY_FILTER_TYPE_BUY share the text "buy", as the
     * sell pair shares "sell", so a transaction type string equals its matching filter string.
     */
    public static final String TRANSACTION_TYPE_BUY = "buy";
    public static final String PIN_PASS_VALUE_KEY = "login_pin_key";
    public static final String CURRENCY_SYMBOL_FOR_TRANSACTION_DETAIL = "currencySymbolTransactionDetail";
    public static final String STOCK_CODE_FOR_TRANSACTION_DETAIL = "stockCodeTransactionDetail";
    public static final String TRANSACTION_TYPE_SELL = "sell";
    public static final String TRANSACTION_HISTORY_FILTER_TYPE_ALL = "all";
    public static final String TRANSACTION_HISTORY_FILTER_TYPE_BUY = "buy";
    public static final String TRANSACTION_HISTORY_FILTER_TYPE_SELL = "sell";
    /**
     * Three distinct indices starting from zero: 0, 1 and 2.
     */
    public static final int DASHBOARD_PAGE = 0;
    public static final int ANALYTIC_PAGE = 1;
    public static final int DASHBOARD_PERIOD =2;
    /**
     * Button codes 1 and 2 overlap numerically with the dialog codes above, so an int alone does
     * not tell which set it came from.
     */
    public static final int PRIMARY_ACTION_BUTTON = 1;
    public static final int SECONDARY_ACTION_BUTTON = 2;
    public static final String FREE_STOX_PREF_KEY = "free";
    public static final String PRO_STOX_PREF_KEY = "proStox";
    public static final String FRIENDS_OF_STOX_PREF_KEY = "friendsOfStox";
    /**
     * These product identifiers differ from the preference key strings just above, and the "free"
     * key has no identifier here.
     */
    public static final String PRO_STOX_SKU = "pro_stox_free_trial";
    public static final String FRIENDS_OF_STOX_SKU = "friends_of_stox_free_trial";
    public static final String FROM_SETTING_BUTTON = "FromSettingsButton";
    public static final String IS_SIGN_OUT_KEY = "sign_auth_key";
    /**
     * These period codes are not final, so they are not compile-time constants: reads go to the
     * static field at runtime, any assignment is seen by later readers, and a first read triggers
     * class initialization, including the color parsing below.
     */
    public static String ONE_DAY_PERIOD_CODE ="d";
    public static String ONE_WEEK_PERIOD_CODE ="w";
    public static String ONE_MONTH_PERIOD_CODE ="m";
    public static String THREE_MONTH_PERIOD_CODE ="3m";
    public static String ONE_YEAR_PERIOD_CODE ="y";
    /**
     * The fund codes match the general ones for week, three months and year but use "1m" instead
     * of "m" for one month, so the two sets cannot be swapped for monthly data.
     */
    public static String FUND_ONE_WEEK_PERIOD_CODE ="w";
    public static String FUND_ONE_MONTH_PERIOD_CODE ="1m";
    public static String FUND_THREE_MONTH_PERIOD_CODE ="3m";
    public static String FUND_ONE_YEAR_PERIOD_CODE ="y";
    /**
     * Same text as the home screen values "portfolio" and "watchlist", so a value from either pair
     * compares equal to its counterpart.
     */
    public static final String HISTORICAL_DATA_PORTFOLIO_TYPE = "portfolio";
    public static final String HISTORICAL_DATA_WATCHLIST_TYPE = "watchlist";
    public static final String ALARM_TYPE_PRICE = "price";
    public static final String ALARM_TYPE_PERCENTAGE = "percentage";
    public static final String PASSING_ALARM_OBJECT = "passAlarmObject";
    public static final String PASSING_STOCK_OBJECT = "passStockObject";
    /**
     * Region codes for graphs, also non-final and read at runtime.
     */
    public static String GRAPH_COUNTRY_CODE_EUROPE ="europe";
    public static String GRAPH_COUNTRY_CODE_US ="us";
    public static String GRAPH_COUNTRY_CODE_ASIA ="asia";
    public static final String AGREEMENT_TYPE_KEY = "agreement_type_key";
    public static final String AGREEMENT_TYPE_TERMS = "term";
    public static final String AGREEMENT_TYPE_PRIVACY_POLICY = "privacy";
    public static final String AGREEMENT_TYPE_ABOUT_US = "about";

    /**
     * Character.toChars turns this code point, which lies above the 16-bit range, into a surrogate
     * pair, so the returned String has length 2 while holding one character; a new String is built
     * on every call.
     */
    public static final String wavingHandEmoji() {
        return new String(Character.toChars(0x1F44B));
    }
    /**
     * Twenty-three hex color strings; index i here names the same color as GRAPH_COLORS_RGB[i], so
     * adding, removing or reordering an entry needs the same edit in the int array.
     */
    public final static String[] GRAPH_COLORS_HEX = {"#16264F", "#CF1E2B","#23C0D2",
            "#F76707", "#23D2B6","#B301EE", "#1864AB",
            "#F03E3E", "#4DABF7", "#F49A08", "#51CF66", "#9C36B5", "#1971C2", "#FF6B6B", "#FF922B", "#12B886", "#CC5DE8",
            "#339AF0", "#FFA8A8", "#A5D8FF", "#FCC419", "#38D9A9", "#B197FC"};
    /**
     * The light list rotated left by one: "#16264F" moves from index 0 to index 22 and every other
     * color shifts down one place, so index 0 here is "#CF1E2B".
     */
    public final static String[] GRAPH_COLORS_HEX_FOR_DARK_THEME = {  "#CF1E2B","#23C0D2",
            "#F76707", "#23D2B6","#B301EE", "#1864AB",
            "#F03E3E", "#4DABF7", "#F49A08", "#51CF66", "#9C36B5", "#1971C2", "#FF6B6B", "#FF922B", "#12B886", "#CC5DE8",
            "#339AF0", "#FFA8A8", "#A5D8FF", "#FCC419", "#38D9A9", "#B197FC","#16264F"};
    /**
     * Parsed once during class initialization; a malformed string makes Color.parseColor throw
     * IllegalArgumentException, which fails initialization of the whole class.
     */
    public final static int[] GRAPH_COLORS_RGB = {
            Color.parseColor("#16264F"), Color.parseColor("#CF1E2B"), Color.parseColor("#23C0D2"),
            Color.parseColor("#F76707"), Color.parseColor("#23D2B6"), Color.parseColor("#B301EE"),
            Color.parseColor("#1864AB"), Color.parseColor("#F03E3E"), Color.parseColor("#4DABF7"),
            Color.parseColor("#F49A08"), Color.parseColor("#51CF66"), Color.parseColor("#9C36B5"),
            Color.parseColor("#1971C2"), Color.parseColor("#FF6B6B"), Color.parseColor("#FF922B"),
            Color.parseColor("#12B886"), Color.parseColor("#CC5DE8"), Color.parseColor("#339AF0"),
            Color.parseColor("#FFA8A8"), Color.parseColor("#A5D8FF"), Color.parseColor("#FCC419"),
            Color.parseColor("#38D9A9"), Color.parseColor("#B197FC")
    };

    /**
     * Mirrors GRAPH_COLORS_HEX_FOR_DARK_THEME entry for entry, 23 values, ending with "#16264F"
     * like its hex partner.
     */
    public final static int[] GRAPH_COLORS_RGB_FOR_DARK_THEME = {
            Color.parseColor("#CF1E2B"), Color.parseColor("#23C0D2"),
            Color.parseColor("#F76707"), Color.parseColor("#23D2B6"), Color.parseColor("#B301EE"),
            Color.parseColor("#1864AB"), Color.parseColor("#F03E3E"), Color.parseColor("#4DABF7"),
            Color.parseColor("#F49A08"), Color.parseColor("#51CF66"), Color.parseColor("#9C36B5"),
            Color.parseColor("#1971C2"), Color.parseColor("#FF6B6B"), Color.parseColor("#FF922B"),
            Color.parseColor("#12B886"), Color.parseColor("#CC5DE8"), Color.parseColor("#339AF0"),
            Color.parseColor("#FFA8A8"), Color.parseColor("#A5D8FF"), Color.parseColor("#FCC419"),
            Color.parseColor("#38D9A9"), Color.parseColor("#B197FC"), Color.parseColor("#16264F")  };
}
