/*
 * Lists cameras as checkbox rows and, on OK, passes the checked cameras to the listener and then
 * dismisses. Row i of listOfTWCs stands for camera i of addableCameras, because initDialog builds
 * both from the same list in the same order, and onButtonOk relies on that pairing.
 */
package com.velmetec.mobileapp.view.dialog;

import android.content.Context;
import android.widget.LinearLayout;

import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.models.EENCamera;
import com.velmetec.mobileapp.view.ViewTextWithCheckbox;

import java.util.ArrayList;
import java.util.List;

public class DialogLayoutAddCamera extends Dialog_Base_WithFooterButtons {

    /**
     * A no-op default, so onButtonOk never needs a null check.
     */
    DialogLayoutAddCameraListener dialogLayoutAddCameraListener_Mock = new DialogLayoutAddCameraListener() {
        @Override
        public void onOk(List<EENCamera> cameras) {}

    };

    DialogLayoutAddCameraListener dialogLayoutAddCameraListener = dialogLayoutAddCameraListener_Mock;
    List<ViewTextWithCheckbox> listOfTWCs = new ArrayList<>();
    List<EENCamera> addableCameras = new ArrayList<>();

    public DialogLayoutAddCamera(Context context, List<EENCamera> cameras) {
        super(context);
        initDialog( context,  cameras);
    }

    public void initDialog(Context context, List<EENCamera> cameras ) {
        // The caller's list is kept by reference, so changing it after init would break the index
        // pairing with the rows.
        this.addableCameras = cameras;

        setBackgroundTranslucency(true);
        LinearLayout optionsContainer = findViewById(R.id.dialog_userpermission_optionsContainer);

        // Clearing the container and the row list first lets initDialog run again without leaving
        // rows from an earlier call.
        optionsContainer.removeAllViews();
        listOfTWCs.clear();

        for(EENCamera camera: cameras){
            String name = camera.realmGet$name();
            ViewTextWithCheckbox twc = new ViewTextWithCheckbox(context, name );
            optionsContainer.addView(twc);
            listOfTWCs.add(twc);
        }
    }


    //------------------
    // BUTTON TRIGGERS
    //------------------
    @Override
    protected void onButtonOk() {
        List<EENCamera> selectedCameras =  new ArrayList<>();
        // Selected cameras keep the input order; if none are checked, or the list was empty, the
        // listener receives an empty list.
        for(int i = 0; i < listOfTWCs.size(); i++){
            if( listOfTWCs.get(i).isChecked()){
                selectedCameras.add( addableCameras.get(i));
            }
        }
        dialogLayoutAddCameraListener.onOk(selectedCameras);
        dismiss();
    }


    @Override
    protected void onButtonCancel() {
        dismiss();
    }

    //----------
    // SETTER
    //----------
    public void setDialogLayoutAddCameraListener(DialogLayoutAddCameraListener listener) {
        this.dialogLayoutAddCameraListener = listener;
    }


    //---------------
    //  LISTENER STUFF
    //---------------
    public interface DialogLayoutAddCameraListener {
        void onOk( List<EENCamera> cameras);
    }

    @Override
    protected int getContentViewResourceId() {
        return  R.layout.dialog_layoutaddcamera;
    }
}
