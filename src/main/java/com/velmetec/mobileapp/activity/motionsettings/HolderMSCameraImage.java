package com.velmetec.mobileapp.activity.motionsettings;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.widget.ImageView;

import com.velmetec.mobileapp.ActivityMotionSettings;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.models.EENDevice;
import com.velmetec.mobileapp.pocu.PoCuMotionRegion;
import com.velmetec.mobileapp.view.ViewMotionRegion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The camera image with the motion regions drawn over it. The image is the newest preview the
 * poll events brought; it is stretched over the whole area, so a region point is kept as a
 * fraction of the image's width and height.
 *
 * The device's regions are its user setting "motion_regions": {id: {"name": name, "points":
 * [[x, y], ...]}}, x and y from 0 to 1. Regions are found by id, so a copy of a region with the
 * same id names the one drawn.
 */
public class HolderMSCameraImage
{
    protected final String TAG = getClass().getSimpleName();

    static final String KEY_MOTION_REGIONS = "motion_regions";

    ActivityMotionSettings.ActivityMotionSettingsHandler _handler;
    ImageView        _ivCameraImage;
    ViewMotionRegion _viewMotionRegion;

    /**
     * Every region drawn, by id: the device's and those created on this screen.
     */
    Map<String, PoCuMotionRegion> _regions = new HashMap<>();
    List<PoCuMotionRegion>        _deviceRegions = new ArrayList<>();
    JSONObject                    _joDeviceRegions;

    /**
     * The timestamp of the image shown; an older image arriving later is dropped.
     */
    String _timestampShown;

    public HolderMSCameraImage(ActivityMotionSettings.ActivityMotionSettingsHandler handler)
    {
        _handler = handler;
        _ivCameraImage = (ImageView) handler.findViewById(R.id.activity_motionsettings_iv_cameraimage);
        _viewMotionRegion = (ViewMotionRegion) handler.findViewById(R.id.activity_motionsettings_viewmotionregion);
    }

    /**
     * Redraws the device's regions. Points need the area's size, so before the first layout they
     * are drawn just after it.
     */
    public void update(EENDevice device)
    {
        _joDeviceRegions = device.getJoUserSettings().optJSONObject(KEY_MOTION_REGIONS);

        if (_viewMotionRegion.getWidth() > 0)
        {
            drawDeviceRegions();
        }
        else
        {
            _viewMotionRegion.post(this::drawDeviceRegions);
        }
    }

    private void drawDeviceRegions()
    {
        for (PoCuMotionRegion region : _deviceRegions)
        {
            deleteRegion(region);
        }
        _deviceRegions.clear();

        if (_joDeviceRegions == null)
        {
            return;
        }

        int width = _viewMotionRegion.getWidth();
        int height = _viewMotionRegion.getHeight();
        for (Iterator<String> ids = _joDeviceRegions.keys(); ids.hasNext(); )
        {
            String id = ids.next();
            JSONObject joRegion = _joDeviceRegions.optJSONObject(id);
            JSONArray joPoints = joRegion == null ? null : joRegion.optJSONArray("points");
            if (joPoints == null)
            {
                continue;
            }

            List<PointF> points = new ArrayList<>();
            for (int i = 0; i < joPoints.length(); i++)
            {
                JSONArray joPoint = joPoints.optJSONArray(i);
                if (joPoint != null)
                {
                    points.add(new PointF((float) joPoint.optDouble(0) * width, (float) joPoint.optDouble(1) * height));
                }
            }

            PoCuMotionRegion region = new PoCuMotionRegion(id, joRegion.optString("name", null));
            _viewMotionRegion.addMotionRegion(region, points);
            _regions.put(id, region);
            _deviceRegions.add(region);
        }
    }

    /**
     * Called on the HTTP thread with the preview fetched for a poll event; the image is shown on
     * the UI thread unless a newer one already is.
     */
    public void assetGetOnSuccess(final String timestamp, Header[] headers, byte[] assetData)
    {
        final Bitmap bitmap = BitmapFactory.decodeByteArray(assetData, 0, assetData.length);
        if (bitmap == null)
        {
            return;
        }

        _handler.getActivity().runOnUiThread(() ->
                                             {
                                                 // EEN timestamps compare as text in time order.
                                                 if (timestamp != null && _timestampShown != null && timestamp.compareTo(_timestampShown) < 0)
                                                 {
                                                     return;
                                                 }
                                                 _timestampShown = timestamp;
                                                 _ivCameraImage.setImageBitmap(bitmap);
                                             });
    }

    /**
     * A new region with the default square, its points movable.
     */
    public PoCuMotionRegion createRegion()
    {
        PoCuMotionRegion region = _viewMotionRegion.createRegion();
        _regions.put(region.id, region);
        return region;
    }

    public void disableModifyPoints(PoCuMotionRegion region)
    {
        PoCuMotionRegion drawn = _regions.get(region.id);
        if (drawn != null)
        {
            _viewMotionRegion.disableModifyPoints(drawn);
        }
    }

    public void deleteRegion(PoCuMotionRegion region)
    {
        PoCuMotionRegion drawn = _regions.remove(region.id);
        if (drawn != null)
        {
            _viewMotionRegion.deleteRegion(drawn);
        }
    }

    /**
     * The drawn region with this id in the device's form: {"name": name, "points": [[x, y], ...]}.
     */
    public JSONObject getRegion(PoCuMotionRegion region) throws JSONException
    {
        PoCuMotionRegion drawn = _regions.get(region.id);
        int width = _viewMotionRegion.getWidth();
        int height = _viewMotionRegion.getHeight();
        JSONArray joPoints = new JSONArray();
        for (PointF point : _viewMotionRegion.getMotionRegion(drawn))
        {
            joPoints.put(new JSONArray().put((double) point.x / width).put((double) point.y / height));
        }
        return new JSONObject().put("name", drawn.name).put("points", joPoints);
    }

    /**
     * Makes the points of the region with this id movable; an unknown id does nothing.
     */
    public void editRegion(String regionId)
    {
        PoCuMotionRegion region = _regions.get(regionId);
        if (region != null)
        {
            _viewMotionRegion.editRegion(region);
        }
    }
}
