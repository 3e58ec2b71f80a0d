/*
 * Shows the import-transaction selection screen by inflating its layout, with no other behaviour.
 */
package com.brarolor.stox;

import android.os.Bundle;

import com.brarolor.stox.utils.BaseActivity;

public class ImportTransactionSelectActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_transaction_select);
    }
}
