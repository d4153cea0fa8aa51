/*
 * Shows a camera's latest image with a timestamp label, reading both from the camera record in the
 * default Realm by camera id. updateView sets the stored image data as a bitmap, or an invisible
 * pixel drawable when there is none, and fills in the formatted timestamp. onConfigurationChanged
 * waits for the next layout pass before running setTVTimestampPos. That method reads the same
 * bitmap again, works out where FIT_CENTER scaling places the image's top left corner, and moves
 * the label there. The two size methods fix the image view at the screen width with a 4:3 height.
 */
package com.velmetec.mobileapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.model.EENUser;
import com.velmetec.mobileapp.models.EENCamera;
import com.velmetec.mobileapp.util.UtilDateTime;
import com.velmetec.mobileapp.util.UtilScreen;

import io.realm.Realm;

public class ViewCHCamera extends LinearLayout {
    protected final String TAG = this.getClass().getSimpleName();
    Context context;

    public ViewCHCamera(Context context) {
        super(context);
        initView(context);
    }

    public ViewCHCamera(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ViewCHCamera(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Every constructor routes here, so the layout is inflated and the context is stored for the
     * screen-width lookups whichever constructor the inflater picks.
     */
    private void initView(Context context) {
        this.context = context;
        View.inflate(getContext(), R.layout.view_ch_camera, this);
    }

    public void changeCameraImageStyleToBlock() {
        ImageView ivCameraImage = getCameraImage();
        ViewGroup.LayoutParams p = ivCameraImage.getLayoutParams();
        p.width = UtilScreen.getWidthInPx(context);
        // A 4:3 box: for a screen width of 1080 px the height is 1080 * 3 / 4 = 810 px, and the
        // cast truncates any fraction.
        p.height = (int) (p.width * 3.0f / 4.0f);
        ivCameraImage.setLayoutParams(p);
    }

    public void updateWidthAndHeightAndStretchImage(int width, int height) {
        ImageView ivCameraImage = getCameraImage();
        ViewGroup.LayoutParams p = ivCameraImage.getLayoutParams();
        p.width = UtilScreen.getWidthInPx(context);
        p.height = (int) (p.width * 3.0f / 4.0f);
        ivCameraImage.setLayoutParams(p);
        // Sizes the image view exactly as changeCameraImageStyleToBlock does, then sets
        // FIT_CENTER, the scaling that setTVTimestampPos assumes when it computes the label
        // offset.
        ivCameraImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public ImageView getCameraImage() {
        return (ImageView) this.findViewById(R.id.view_camera_ch_iv_cameraimage);
    }

    public void onConfigurationChanged(final String cameraId) {
        // Waiting for a global layout means the image view's getWidth and getHeight are its
        // laid-out size. The listener removes itself after its first call, so each call positions
        // the label once.
        this.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        setTVTimestampPos(cameraId);
                        ViewCHCamera.this.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                    }
                });
    }

    /**
     * Moves the timestamp label to the top left corner of the image as it is rendered with FIT_CENTER.
     */
    private void setTVTimestampPos(String cameraId) {
        // The Realm instance is closed when the block exits, including on each early return.
        try (Realm realm = Realm.getDefaultInstance()) {
            EENCamera eenCamera = EENCamera.get(realm, cameraId);
            if (eenCamera == null || !eenCamera.isValid()) {
                return;
            }

            ImageView ivCameraImage = (ImageView) this.findViewById(R.id.view_camera_ch_iv_cameraimage);
            Bitmap bitmap = eenCamera.getFileDataAsBitmap();

            if (bitmap == null) {
                return;
            }

            // A zero-sized bitmap would make vRatio zero or infinite, so the label is left where
            // it is.
            if (bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
                return;
            }

            double vRatio = (double) bitmap.getWidth() / bitmap.getHeight();
            double sRatio = (double) ivCameraImage.getWidth() / ivCameraImage.getHeight();
            double renderedImageWidth = 0;
            double renderedImageHeight = 0;
            double tvLeft = 0;
            double tvTop = 0;

            // vRatio above sRatio means the bitmap is wider than the view, so FIT_CENTER fills the
            // width and leaves equal bands above and below. Example: a 1600x900 bitmap (1.78) in a
            // 1080x810 view (1.33) renders 0.75 * 810 = 607 px tall, giving tvTop = (810 - 607) /
            // 2 = 101.5, which is set as 101.
            if (vRatio > sRatio) {
                renderedImageWidth = ivCameraImage.getWidth();
                renderedImageHeight = (int) ((sRatio / vRatio) * ivCameraImage.getHeight());
                tvTop = (ivCameraImage.getHeight() - renderedImageHeight) / 2;
            } else {
                renderedImageWidth = (int) ((vRatio / sRatio) * ivCameraImage.getWidth());
                renderedImageHeight = ivCameraImage.getHeight();
                tvLeft = (ivCameraImage.getWidth() - renderedImageWidth) / 2;
            }

            TextView textView = (TextView) this
                    .findViewById(R.id.view_camera_ch_timestamp);

            textView.setX((int) tvLeft);
            textView.setY((int) tvTop);
        }
    }

    public void updateView(String cameraId) {
        if (cameraId == null) {
            return;
        }

        try (Realm realm = Realm.getDefaultInstance()) {
            EENCamera eenCamera = EENCamera.get(realm, cameraId);
            // A missing or deleted camera leaves the view as it was.
            if (eenCamera == null || !eenCamera.isValid()) {
                return;
            }
            Bitmap bitmap = eenCamera.getFileDataAsBitmap();
            ImageView ivCameraImage = (ImageView) this
                    .findViewById(R.id.view_camera_ch_iv_cameraimage);

            // When there is no image data, the invisible pixel replaces any bitmap set by an
            // earlier call, so an old image does not remain.
            if (bitmap != null) {
                ivCameraImage.setImageBitmap(bitmap);
                ivCameraImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                ivCameraImage.setImageDrawable(getResources().getDrawable(
                        R.drawable.pixel_invisible));
                ivCameraImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }

            // The user record comes from the same Realm instance, which is still open here.
            String timestamp = UtilDateTime.getTimestampHumanReadable(eenCamera, EENUser.get(realm));
            TextView textView = (TextView) this.findViewById(R.id.view_camera_ch_timestamp);
            textView.setText(timestamp);
        }
    }
}
