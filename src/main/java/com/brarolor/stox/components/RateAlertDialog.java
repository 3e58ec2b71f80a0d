/*
 * Asks the user to rate the app through three choices that write into the SharedPreferences editor
 * passed from AppRater: never ask again, remind later, or open the store page. Each choice commits
 * its change and closes the dialog. Back presses and touches outside do not close it.
 */
package com.brarolor.stox.components;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.brarolor.stox.R;

public class RateAlertDialog extends DialogFragment {

    Context mContext;
    SharedPreferences.Editor editor;

    public RateAlertDialog(Context context, SharedPreferences.Editor editorFromApp) {
        this.editor = editorFromApp;
        mContext = context;
    }

    /**
     * Used by the framework to re-create a dialog that was showing when its screen was re-created.
     * Its context and editor are not kept, so onCreateView closes it; the new screen's AppRater
     * asks again.
     */
    public RateAlertDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.rate_layout, container);
        if (savedInstanceState != null) {
            dismiss();
        }

        Window window = getDialog().getWindow();
        getActivity().getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);

        this.setCancelable(false);

        TextView neverTextView = rootView.findViewById(R.id.neverTextView);
        TextView remindTextView = rootView.findViewById(R.id.remindTextView);
        TextView rateTextView = rootView.findViewById(R.id.rateTextView);
        RatingBar ratingBar = rootView.findViewById(R.id.ratingBar);

        neverTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor is null in an instance the framework re-created, so the click only
                // closes the dialog.
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dismiss();
            }
        });

        remindTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editor != null) {
                    // Zero in both values makes AppRater start counting launches from 1 again and
                    // record a new first-launch time. The prompt then returns after three more
                    // launches and three more days.
                    editor.putLong("launch_count", 0);
                    editor.putLong("date_firstlaunch", 0);
                    editor.commit();
                }
                dismiss();
            }
        });

        rateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The store intent is started from the context AppRater passed in, the
                    // activity that showed the dialog.
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.brarolor.stox")));
                } catch (ActivityNotFoundException e) {
                    // No store app on the device: the choice is still saved
                }
                if (editor != null) {
                    // Rating also stops future prompts, whether or not the store page opened.
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dismiss();
            }
        });


        return rootView;
    }
}
