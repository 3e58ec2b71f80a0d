/*
 * Shows a bottom-sheet paywall with two tabs, one per subscription tier, and runs the Play Billing
 * purchase for the tier the user picks. onCreateView builds the view and a BillingClient, then
 * opens the tab named by the fragment argument. The tab callbacks rewrite the texts, icons and
 * button labels and bind the upgrade button to subscribe with that tier's SKU. subscribe connects
 * the client when needed, initiatePurchase looks up the SKU and starts either a new purchase or a
 * replacement of the stored subscription, and Play's answer comes back through onPurchasesUpdated
 * into handlePurchases. The current tier, its purchase token and its SKU are shared with the rest
 * of the app through Helper preferences, and granted purchases are announced on GlobalBus.
 */
package com.brarolor.stox.adapters;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.common.util.Strings;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.tabs.TabLayout;
import com.brarolor.stox.R;
import com.brarolor.stox.StockDetailActivity;
import com.brarolor.stox.eventBus.GlobalBus;
import com.brarolor.stox.eventBus.PurchaseListener;
import com.brarolor.stox.utils.Helper;
import com.brarolor.stox.utils.Security;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PurchaseBottomSheet extends BottomSheetDialogFragment implements PurchasesUpdatedListener {

    /**
     * subscribe replaces this with a newly built client whenever it finds it not ready, and every
     * callback in this class uses whichever instance the field holds at that moment.
     */
    private BillingClient billingClient;
    /**
     * purchaseType starts from the fragment argument and is then overwritten by the tab callbacks.
     * currentPackageType holds the tier read from preferences when the view is created, and it
     * decides which button labels each tab shows.
     */
    String purchaseType = "friendsOfStox", currentPackageType = "free";
    TextView purchaseTitleTextView, purchaseDescriptionTextView, attr1TextView, attr2TextView, attr3TextView, attr4TextView,
            attr5TextView, attr6TextView, okTextView, userNameTextView;
    TabLayout typeTabs;
    /**
     * These two buttons only carry labels and visibility. The click that buys is bound to the
     * becomeProButton view held as upgradeButton in onCreateView.
     */
    Button newPackageButton, oldPackageButton;
    ImageView logo1, logo2, logo3, logo4, logo5, logo6;
    /**
     * Bundle key shared by newInstance, which writes the argument, and onCreateView, which reads
     * it back.
     */
    private static final String ARGS_PURCHASE_TYPE = "purchaseType";

    /**
     * The sheet must be created through this factory, because onCreateView reads the argument back
     * without a null check and an instance with no arguments fails there. Passing "proStox" opens
     * the second tab; any other value opens the first.
     */
    public static PurchaseBottomSheet newInstance(String purchaseType) {
        PurchaseBottomSheet purchaseBottomSheet = new PurchaseBottomSheet();

        Bundle args = new Bundle();
        args.putSerializable(ARGS_PURCHASE_TYPE, purchaseType);
        purchaseBottomSheet.setArguments(args);
        return purchaseBottomSheet;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The listener is called after every layout pass, so each time it forces the sheet to
        // fully expanded with a zero peek height. This keeps the sheet from resting half open or
        // collapsing to a peek strip.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The cast relies on BottomSheetDialogFragment supplying a BottomSheetDialog,
                // which owns the design_bottom_sheet container looked up next.
                BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
                FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                behavior.setPeekHeight(0);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This client is built but not connected here. The first subscribe call therefore finds it
        // not ready and builds and connects a new one.
        billingClient = BillingClient.newBuilder(getContext()).enablePendingPurchases().setListener(this).build();
        purchaseType = (String) getArguments().getSerializable(ARGS_PURCHASE_TYPE);
        // This is read once, so the button labels reflect the tier at the time the sheet opened,
        // even if a purchase completes while the sheet is still showing.
        currentPackageType = Helper.getSubscribeValueFromPref();
        View purchaseView = inflater.inflate(R.layout.purchase_bottom_sheet, container, false);
        // Declared final because the anonymous tab listeners capture it to rebind its click
        // handler.
        final Button upgradeButton = purchaseView.findViewById(R.id.becomeProButton);
        typeTabs = purchaseView.findViewById(R.id.typeTabs);
        purchaseTitleTextView = purchaseView.findViewById(R.id.purchaseTitleTextView);
        purchaseDescriptionTextView = purchaseView.findViewById(R.id.purchaseDescriptionTextView);
        attr1TextView = purchaseView.findViewById(R.id.attr1TextView);
        attr2TextView = purchaseView.findViewById(R.id.attr2TextView);
        attr3TextView = purchaseView.findViewById(R.id.attr3TextView);
        attr4TextView = purchaseView.findViewById(R.id.attr4TextView);
        attr5TextView = purchaseView.findViewById(R.id.attr5TextView);
        attr6TextView = purchaseView.findViewById(R.id.attr6TextView);
        okTextView = purchaseView.findViewById(R.id.okTextView);
        userNameTextView = purchaseView.findViewById(R.id.userNameTextView);
        userNameTextView.setText(Helper.getLocalUserFullName());
        logo1 = purchaseView.findViewById(R.id.logo1);
        logo2 = purchaseView.findViewById(R.id.logo2);
        logo3 = purchaseView.findViewById(R.id.logo3);
        logo4 = purchaseView.findViewById(R.id.logo4);
        logo5 = purchaseView.findViewById(R.id.logo5);
        logo6 = purchaseView.findViewById(R.id.logo6);
        oldPackageButton = purchaseView.findViewById(R.id.oldPackageButton);
        newPackageButton = purchaseView.findViewById(R.id.newPackageButton);
        // Both callbacks fill the same widgets. The listener has to be registered before the tab
        // is selected at the end of this method, so that the first selection already fills in the
        // screen.
        typeTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 is the friendsOfStox tier and position 1 the proStox tier; other
                // positions change nothing.
                switch (tab.getPosition()) {
                    case 0:
                        purchaseTitleTextView.setText(R.string.loving_the_app_title);
                        purchaseDescriptionTextView.setText(R.string.friends_of_stox_title);
                        attr1TextView.setText(R.string.get_dark_mode);
                        attr2TextView.setText(R.string.benchmark_stocks_text);
                        attr3TextView.setText(R.string.get_priority_support);
                        attr4TextView.setText(R.string.support_team);
                        logo1.setImageResource(R.drawable.moon_icon);
                        logo2.setImageResource(R.drawable.benchmark_icon);
                        logo3.setImageResource(R.drawable.float_icon);
                        logo4.setImageResource(R.drawable.like_icon_two);
                        // This tier lists four features, so the fifth and sixth rows and their
                        // icons are hidden; the Pro case shows them again.
                        attr5TextView.setVisibility(View.GONE);
                        attr6TextView.setVisibility(View.GONE);
                        logo5.setVisibility(View.GONE);
                        logo6.setVisibility(View.GONE);

                        // Worked cases: a free user sees the free option beside a Friends button,
                        // a Friends user sees only the Friends button, and any other stored value,
                        // such as proStox, leaves only a button labelled for Pro.
                        if ("friendsOfStox".equals(currentPackageType)) {
                            oldPackageButton.setVisibility(View.GONE);
                            okTextView.setVisibility(View.GONE);
                            newPackageButton.setText(R.string.friends_of_stox_button_text);
                        } else if ("free".equals(currentPackageType)) {
                            oldPackageButton.setVisibility(View.VISIBLE);
                            okTextView.setVisibility(View.VISIBLE);
                            oldPackageButton.setText(R.string.free_button_text);
                            newPackageButton.setText(R.string.friends_of_stox_button_text);
                        } else {
                            oldPackageButton.setVisibility(View.GONE);
                            okTextView.setVisibility(View.GONE);
                            newPackageButton.setText(R.string.pro_button_text);
                        }

                        // The click listener is replaced on each selection, so the upgrade button
                        // always buys the SKU of the tab now showing.
                        purchaseType = "friendsOfStox";
                        upgradeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                subscribe("friends_of_stox_free_trial");
                            }
                        });
                        break;
                    case 1:
                        purchaseTitleTextView.setText(R.string.pro_stox_title_purchase_screen);
                        purchaseDescriptionTextView.setText(R.string.pro_stox_description);
                        attr1TextView.setText(R.string.all_features_text);
                        attr2TextView.setText(R.string.advanced_metrics_description);
                        attr3TextView.setText(R.string.holders_also_own_description);
                        attr4TextView.setText(R.string.ratings_description);
                        attr5TextView.setText(R.string.why_its_moving_description);
                        attr6TextView.setText(R.string.constant_addition_description);
                        logo1.setImageResource(R.drawable.all_features_icon);
                        logo2.setImageResource(R.drawable.advanced_pl_metrics_icon);
                        logo3.setImageResource(R.drawable.holders_also_own_icon);
                        logo4.setImageResource(R.drawable.ratings);
                        logo5.setImageResource(R.drawable.why_its_moving);
                        logo6.setImageResource(R.drawable.new_feature_icon);
                        attr5TextView.setVisibility(View.VISIBLE);
                        attr6TextView.setVisibility(View.VISIBLE);
                        logo5.setVisibility(View.VISIBLE);
                        logo6.setVisibility(View.VISIBLE);

                        // On this tab a Friends user sees the current Friends package next to Pro,
                        // a free user sees free next to Pro, and any other stored tier leaves only
                        // the Pro button.
                        if ("friendsOfStox".equals(currentPackageType)) {
                            oldPackageButton.setVisibility(View.VISIBLE);
                            okTextView.setVisibility(View.VISIBLE);
                            oldPackageButton.setText(R.string.friends_of_stox_button_text);
                            newPackageButton.setText(R.string.pro_button_text);
                        } else if ("free".equals(currentPackageType)) {
                            oldPackageButton.setVisibility(View.VISIBLE);
                            okTextView.setVisibility(View.VISIBLE);
                            oldPackageButton.setText(R.string.free_button_text);
                            newPackageButton.setText(R.string.pro_button_text);
                        } else {
                            oldPackageButton.setVisibility(View.GONE);
                            okTextView.setVisibility(View.GONE);
                            newPackageButton.setText(R.string.pro_button_text);
                        }

                        // The SKU passed below is the one handlePurchases later matches to grant
                        // proStox.
                        purchaseType = "proStox";
                        upgradeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                subscribe("pro_stox_free_trial");
                            }
                        });
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) { }

            // Called when the tab that is already selected is selected again, including by the
            // select call at the end of onCreateView when the target tab is already current. It
            // rewrites the texts, the button labels and the click target. It leaves the icons and
            // the visibility of the fifth and sixth rows as they were, and in the free branches it
            // leaves the old button's visibility as it was.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        purchaseTitleTextView.setText(R.string.loving_the_app_title);
                        purchaseDescriptionTextView.setText(R.string.friends_of_stox_title);
                        attr1TextView.setText(R.string.get_dark_mode);
                        attr2TextView.setText(R.string.benchmark_stocks_text);
                        attr3TextView.setText(R.string.get_priority_support);
                        attr4TextView.setText(R.string.support_team);

                        if ("friendsOfStox".equals(currentPackageType)) {
                            oldPackageButton.setVisibility(View.GONE);
                            okTextView.setVisibility(View.GONE);
                            newPackageButton.setText(R.string.friends_of_stox_button_text);
                        } else if ("free".equals(currentPackageType)) {
                            oldPackageButton.setText(R.string.free_button_text);
                            newPackageButton.setText(R.string.friends_of_stox_button_text);
                        } else {
                            oldPackageButton.setVisibility(View.GONE);
                            okTextView.setVisibility(View.GONE);
                            newPackageButton.setText(R.string.pro_button_text);
                        }

                        purchaseType = "friendsOfStox";
                        upgradeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                subscribe("friends_of_stox_free_trial");
                            }
                        });
                        break;
                    case 1:
                        purchaseTitleTextView.setText(R.string.pro_stox_title_purchase_screen);
                        purchaseDescriptionTextView.setText(R.string.pro_stox_description);
                        attr1TextView.setText(R.string.all_features_text);
                        attr2TextView.setText(R.string.advanced_metrics_description);
                        attr3TextView.setText(R.string.holders_also_own_description);
                        attr4TextView.setText(R.string.ratings_description);

                        if ("friendsOfStox".equals(currentPackageType)) {
                            oldPackageButton.setText(R.string.friends_of_stox_button_text);
                            newPackageButton.setText(R.string.pro_button_text);
                        } else if ("free".equals(currentPackageType)) {
                            oldPackageButton.setText(R.string.free_button_text);
                            newPackageButton.setText(R.string.pro_button_text);
                        } else {
                            oldPackageButton.setVisibility(View.GONE);
                            okTextView.setVisibility(View.GONE);
                            newPackageButton.setText(R.string.pro_button_text);
                        }

                        purchaseType = "proStox";
                        upgradeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                subscribe("pro_stox_free_trial");
                            }
                        });
                        break;
                }
            }
        });

        // If the chosen tab is already the selected one, TabLayout reports it through
        // onTabReselected instead of onTabSelected, so either callback may fill in the first
        // screen.
        TabLayout.Tab tab = "proStox".equals(purchaseType)
                ? typeTabs.getTabAt(1): typeTabs.getTabAt(0);
        tab.select();

        return purchaseView;
    }

    /**
     * With a connected client the purchase starts at once. Otherwise a new client is built and
     * connected, and the purchase starts only once setup returns OK. Setup errors and disconnects
     * only show a toast, so the user has to tap again to retry.
     */
    public void subscribe(final String skuId) {
        if (billingClient.isReady()) {
            initiatePurchase(skuId);
        } else {
            // The rebuilt client registers this fragment as its purchase listener again, so
            // results still arrive in onPurchasesUpdated.
            billingClient = BillingClient.newBuilder(getContext()).enablePendingPurchases().setListener(this).build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        initiatePurchase(skuId);
                    } else {
                        Toast.makeText(getContext(), "Error " + billingResult.getDebugMessage() ,Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Toast.makeText(getContext(), "Service Disconnected ",Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Looks up the single SKU as a subscription and opens the Play purchase screen with the first
     * details returned. The lookup is skipped, and a toast shown instead, when the client reports
     * that subscriptions are not supported.
     */
    private void initiatePurchase(String skuId) {
        List<String> skuList = new ArrayList<>();
        skuList.add(skuId);
        final SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        if (billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode() == BillingClient.BillingResponseCode.OK) {
            billingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                         List<SkuDetails> skuDetailsList) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                    // An existing paid subscription is replaced instead of bought alongside
                                    if (!"free".equals(Helper.getSubscribeValueFromPref()) && !Strings.isEmptyOrWhitespace(Helper.getPurchaseTokenValueFromPref())) {
                                        BillingFlowParams.SubscriptionUpdateParams subscriptionUpdateParams = BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                                .setOldSkuPurchaseToken(Helper.getPurchaseTokenValueFromPref())
                                                .setReplaceSkusProrationMode(BillingFlowParams.ProrationMode.IMMEDIATE_AND_CHARGE_FULL_PRICE)
                                                .build();
                                        BillingFlowParams params = BillingFlowParams.newBuilder()
                                                .setSubscriptionUpdateParams(subscriptionUpdateParams)
                                                .setSkuDetails(skuDetailsList.get(0))
                                                .build();
                                        // Launching only opens the Play screen; the outcome is
                                        // delivered later to onPurchasesUpdated.
                                        billingClient.launchBillingFlow(getActivity(), params);
                                    } else {
                                        BillingFlowParams params = BillingFlowParams.newBuilder()
                                                .setSkuDetails(skuDetailsList.get(0))
                                                .build();
                                        billingClient.launchBillingFlow(getActivity(), params);
                                    }
                                } else {
                                    // Reached when the store returns no details for the SKU, for
                                    // example when that product id does not exist for the app.
                                    Toast.makeText(getContext(), "Item not Found", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getContext(), " Error " + billingResult.getDebugMessage(),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } else {
            Toast.makeText(getContext(), "Sorry Subscription not Supported. Please Update Play Store",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Receives the result of every billing flow that this fragment's client launches. An OK result
     * with a list goes straight to handlePurchases. ITEM_ALREADY_OWNED reloads the owned
     * subscriptions and sends them through the same path, so an owned tier is still written to
     * preferences.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        //if item newly purchased
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            handlePurchases(purchases);
        }
        //if item already purchased then check and reflect changes
        else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // queryPurchases returns synchronously from the client's local purchase cache, which
            // is why its list can be handled right away.
            Purchase.PurchasesResult queryAlreadyPurchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
            List<Purchase> alreadyPurchases = queryAlreadyPurchasesResult.getPurchasesList();
            if (alreadyPurchases != null) {
                handlePurchases(alreadyPurchases);
            }
        }
        //if Purchase canceled
        else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Toast.makeText(getContext(), "Purchase Canceled", Toast.LENGTH_SHORT).show();
        }
        // Handle any other error msgs
        else
        {
            // Also reached by an OK result that carries a null purchase list, since the first
            // branch requires both.
            Toast.makeText(getContext(), "Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs once Play answers the acknowledgement of a Pro purchase. Only an OK answer saves the
     * tier as proStox and posts PurchaseListener(true). Any other answer saves nothing here,
     * though handlePurchases already stored the token and SKU before asking.
     */
    AcknowledgePurchaseResponseListener ackPurchasePro = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Helper.saveSubscribeValueToPref("proStox");
                GlobalBus.getBus().post(new PurchaseListener(true));
            }
        }
    };

    /**
     * Mirrors ackPurchasePro for the Friends tier: an OK acknowledgement saves friendsOfStox and
     * posts the same bus event.
     */
    AcknowledgePurchaseResponseListener ackPurchaseFriends = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Helper.saveSubscribeValueToPref("friendsOfStox");
                GlobalBus.getBus().post(new PurchaseListener(true));
            }
        }
    };

    /**
     * Matches each purchase on its first SKU and its state. A verified, unacknowledged purchase
     * stores its token and SKU and is acknowledged, and the tier is saved in the acknowledgement
     * callback. An already acknowledged one is granted directly when the stored tier differs.
     * Pending purchases only show a toast, an unspecified state sets the tier to free, and SKUs
     * other than the two tiers are passed over.
     */
    void handlePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            //if item is purchased and Sub for Pro Stox
            if (("pro_stox_free_trial").equals(purchase.getSkus().get(0)) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // A failed check returns from the whole method, so purchases after this one in the
                // list are not handled in this call.
                if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                    // Invalid purchase show error to user
                    Toast.makeText(getContext(), "Error : invalid Purchase",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // else purchase is valid
                //if item is purchased and not Acknowledged
                if (!purchase.isAcknowledged()) {
                    // Storing the token before acknowledging lets initiatePurchase later pass it
                    // as the old subscription to replace.
                    Helper.savePurchaseTokenToPref(purchase.getPurchaseToken());
                    Helper.savePurchaseSkuToPref(purchase.getSkus().get(0));
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchasePro);
                }
                //else item is purchased and also acknowledged
                else {
                    // Grant entitlement to the user on item purchase check for duplicacy of request
                    if (!("proStox").equals(Helper.getSubscribeValueFromPref())) {
                        Helper.saveSubscribeValueToPref("proStox");
                        Helper.savePurchaseTokenToPref(purchase.getPurchaseToken());
                        Helper.savePurchaseSkuToPref(purchase.getSkus().get(0));
                        Toast.makeText(getContext(), "Item Purchased",
                                Toast.LENGTH_SHORT).show();
                        // Opening StockDetailActivity and posting the bus event happen only when
                        // the stored tier differed, so handling the same acknowledged purchase a
                        // second time repeats neither step.
                        startActivity(new Intent(getActivity(), StockDetailActivity.class));
                        GlobalBus.getBus().post(new PurchaseListener(true));
                    }
                }
            }
            //if purchase is pending
            else if (("pro_stox_free_trial").equals(purchase.getSkus().get(0)) && purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                Toast.makeText(getContext(), "Purchase is Pending. Please complete Transaction", Toast.LENGTH_SHORT).show();
            }
            //if purchase is unknown
            else if (("pro_stox_free_trial").equals(purchase.getSkus().get(0)) && purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                // The stored tier becomes free whatever was saved before, and the token and SKU
                // preferences are left unchanged.
                Helper.saveSubscribeValueToPref("free");
                Toast.makeText(getContext(), "Purchase Status Unknown", Toast.LENGTH_SHORT).show();
            }
            //if item is purchased and Sub for Friends of Stox
            else if (("friends_of_stox_free_trial").equals(purchase.getSkus().get(0)) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // Same steps as the Pro branch, but using ackPurchaseFriends, so the saved tier
                // becomes friendsOfStox.
                if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                    // Invalid purchase show error to user
                    Toast.makeText(getContext(), "Error : invalid Purchase",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // else purchase is valid
                //if item is purchased and not Acknowledged
                if (!purchase.isAcknowledged()) {
                    // Stored before acknowledging for the same reason as in the Pro branch: a
                    // later switch to Pro can replace this subscription.
                    Helper.savePurchaseTokenToPref(purchase.getPurchaseToken());
                    Helper.savePurchaseSkuToPref(purchase.getSkus().get(0));
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchaseFriends);
                }
                //else item is purchased and also acknowledged
                else {
                    // Grant entitlement to the user on item purchase check for duplicacy of request
                    if (!("friendsOfStox").equals(Helper.getSubscribeValueFromPref())) {
                        Helper.saveSubscribeValueToPref("friendsOfStox");
                        Helper.savePurchaseTokenToPref(purchase.getPurchaseToken());
                        Helper.savePurchaseSkuToPref(purchase.getSkus().get(0));
                        Toast.makeText(getContext(), "Item Purchased",
                                Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(getActivity(), StockDetailActivity.class));
                        GlobalBus.getBus().post(new PurchaseListener(true));
                    }
                }
            }
            //if purchase is pending
            else if (("friends_of_stox_free_trial").equals(purchase.getSkus().get(0)) && purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                Toast.makeText(getContext(), "Purchase is Pending. Please complete Transaction", Toast.LENGTH_SHORT).show();
            }
            //if purchase is unknown
            else if (("friends_of_stox_free_trial").equals(purchase.getSkus().get(0)) && purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                Helper.saveSubscribeValueToPref("free");
                Toast.makeText(getContext(), "Purchase Status Unknown", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Checks the purchase JSON against its signature through Security.verifyPurchase with the
     * app's public key. An IOException from that check counts as an invalid purchase, so
     * handlePurchases shows an error and stops.
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        // Play licensing public key used to check purchase signatures
        String base64Key = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        try {
            return Security.verifyPurchase(base64Key, signedData, signature);
        } catch (IOException e) {
            return false;
        }
    }
}
