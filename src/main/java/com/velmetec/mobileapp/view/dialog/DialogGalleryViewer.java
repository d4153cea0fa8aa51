/*
 * Fills a grid view with an AdapterGVMock created from the context and the value 9; OK and Cancel
 * both just dismiss the dialog.
 */
package com.velmetec.mobileapp.view.dialog;

import android.content.Context;
import android.widget.GridView;

import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.adapter.AdapterGVMock;

public class DialogGalleryViewer extends Dialog_Base_WithFooterButtons {
    AdapterGVMock adapter;
    public DialogGalleryViewer(Context context, String title, String description) {
        super(context);
        // Looking up the grid straight after super(context) relies on the layout from
        // getContentViewResourceId already being in place.
        GridView gridView = (GridView) findViewById(R.id.dialog_galleryviewer_gridview);
        adapter = new AdapterGVMock(context, 9);
        gridView.setAdapter(adapter);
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
        return  R.layout.dialog_galleryviewer;
    }
}
