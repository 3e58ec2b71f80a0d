/*
 * Shows a dialog that can't be canceled, with a title, a description, an icon chosen by dialog
 * type and one or two text buttons that forward their clicks to a GenericDialogCallBack. The
 * caller builds it with the texts, sets the callback and then shows it. The button listeners don't
 * dismiss the dialog, so closing it is left to the callback.
 */
package com.brarolor.stox.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.brarolor.stox.R;
import com.brarolor.stox.utils.Constants;

public class GenericAlertDialog extends DialogFragment {

    String title, description, primaryButtonText, secondaryButtonText;
    int dialogType;
    /**
     * Starts as null, and setCallBack must be called before any button can be clicked, since both
     * listeners call it without a check.
     */
    private GenericDialogCallBack callBack;

    public GenericAlertDialog(int dialogType, String title, String description, String primaryButtonText, String secondaryButtonText) {
        this.primaryButtonText = primaryButtonText;
        this.secondaryButtonText = secondaryButtonText;
        this.dialogType = dialogType;
        this.title = title;
        this.description = description;
        this.callBack = null;
    }

    /**
     * Used by the framework to re-create a dialog that was showing when its screen was re-created.
     * Its texts and callback are not kept, so onCreateView closes it.
     */
    public GenericAlertDialog() {
    }

    public void setCallBack(GenericDialogCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.custom_alert_dialog, container);
        // A saved state means the framework re-created the dialog through the empty constructor,
        // so none of the texts are set and it is closed at once.
        if (savedInstanceState != null) {
            dismiss();
        }

        Window window = getDialog().getWindow();
        getActivity().getWindow();
        // requestFeature has to run before the dialog's content is set, which the fragment does
        // after onCreateView returns; without this call a title bar would sit above the layout.
        window.requestFeature(Window.FEATURE_NO_TITLE);

        // Back presses and touches outside do not close it, so only the buttons' callbacks can end
        // it.
        this.setCancelable(false);

        TextView primaryActionTextView = rootView.findViewById(R.id.primaryActionTextView);
        TextView secondaryActionTextView = rootView.findViewById(R.id.secondaryActionTextView);
        TextView titleTextView = rootView.findViewById(R.id.titleTextView);
        TextView descriptionTextView = rootView.findViewById(R.id.descriptionTextView);
        ImageView actionImageView = rootView.findViewById(R.id.actionImageView);
        View secondaryLineView = rootView.findViewById(R.id.secondaryLineView);

        titleTextView.setText(title);
        descriptionTextView.setText(description);

        //if second button has no text hide the button and its line
        if (secondaryButtonText == null) {
            secondaryActionTextView.setVisibility(View.GONE);
            secondaryLineView.setVisibility(View.GONE);
        }

        // A type that matches none of the three constants keeps the layout's default image.
        if (dialogType == Constants.ACTION_ALERT_DIALOG) {
            actionImageView.setImageResource(R.drawable.alert_action_icon);
        } else if (dialogType == Constants.SUCCESS_ALERT_DIALOG) {
            actionImageView.setImageResource(R.drawable.alert_success_icon);
        } else if (dialogType == Constants.ERROR_ALERT_DIALOG) {
            actionImageView.setImageResource(R.drawable.alert_error_icon);
        }

        primaryActionTextView.setText(primaryButtonText);
        secondaryActionTextView.setText(secondaryButtonText);

        primaryActionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.primaryButtonCallBack();
            }
        });

        secondaryActionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.secondaryButtonCallBack();
            }
        });

        return rootView;
    }
}
