package com.rensatia.android.dextrlite.inapp.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.rensatia.android.dextr.R;

/**
 * Explains how ads support the free keyboard. Its callers make it non-cancelable and set the
 * window up before showing it, so the content is set in onCreate and OK closes it.
 */
public class AdSupportDialog extends Dialog implements View.OnClickListener {

    public AdSupportDialog(Context context) {
        super(context);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ad_support);
        findViewById(R.id.bt_ad_support_ok).setOnClickListener(this);
    }
}
