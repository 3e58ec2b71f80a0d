package com.brarolor.stox.components;

/**
 * Receives clicks from GenericAlertDialog's primary and secondary buttons.
 */
public interface GenericDialogCallBack {

    void primaryButtonCallBack();

    void secondaryButtonCallBack();
}
