package com.velmetec.mobileapp.view.dialog;

import android.content.Context;

import com.velmetec.mobileapp.R;

/**
 * Explains the coloured spans of the camera history timeline (video, camera off, camera offline,
 * internet offline, purged, annotation). OK closes it.
 */
public class DialogPngSpanLegend extends Dialog_Base_WithFooterButtons {

    public DialogPngSpanLegend(Context context) {
        super(context);
    }

    @Override
    protected void onButtonOk() {
        dismiss();
    }

    @Override
    protected void onButtonCancel() {
        dismiss();
    }

    @Override
    protected int getContentViewResourceId() {
        return R.layout.dialog_pngspanlegend;
    }
}
