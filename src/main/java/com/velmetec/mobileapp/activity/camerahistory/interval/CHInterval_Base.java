package com.velmetec.mobileapp.activity.camerahistory.interval;

import android.content.Context;

import com.velmetec.mobileapp.ActivityCameraHistory;
import com.velmetec.mobileapp.constant.Constants;
import com.velmetec.mobileapp.model.EENUser;
import com.velmetec.mobileapp.util.UtilDateTime;

import io.realm.Realm;

import org.joda.time.DateTime;

/**
 * Turns a timeline scroll position back into a timestamp. Subclasses define the cell length and
 * the alignment.
 */
public abstract class CHInterval_Base implements CHInterval__Interface {

    private Context context;
    protected final String TAG = getClass().getSimpleName();
    String timestampNow = "";

    @Override
    public String getTimestampGivenTheScrollAmount(ActivityCameraHistory.CameraHistoryHandler handler, int scrollAmount) {
        context = handler.getContext();

        final double widthTimelineCellNormal = handler.getWidth_Timeline_CellNormal();
        final int cameraUtcOffset = handler.getCameraUtcOffset();

        final float cellWidthAsRatio = getDynamicCellWidthAsRatio(); // Given a cell width of 180, this is the ratio used for this cell
        final float cellRemainingRatio = 1.00f - cellWidthAsRatio; // If this CELL is 180 wide, and our progress is as wide as if we only counted 75 of this CELL's width, currently 75/180 = 0.4167, we have a (1 - 0.417) of ratio remaining
        final double scrollProgressRatio = scrollAmount / widthTimelineCellNormal; // The # of cell-widths that the scroll amount represents. EG: 1.296.  As the cell-width-normal CHANGES, this variable changes, but the widthCellDynamicRatio does NOT.
        final double scrollProgressInMillis = scrollProgressRatio * getNumMilliseconds(); // The # of milliseconds that the scroll amount represents.
        // When none of the current cell has elapsed, the remaining part counts as zero rather than
        // as one full cell.
        final double dynamicCellsRemainingInMillis = cellWidthAsRatio != 0f ? cellRemainingRatio * getNumMilliseconds() : 0f; // The rest of the CURRENT cell selected on its BOTTOM floor, plus some more cells
        // Example with one-minute cells: a scroll of 1.5 cell widths and a ratio of 0.25 gives
        // 90000 + 45000 = 135000 ms, i.e. 135 s and 0 ms back from the ceiling.
        final long milliseconds =  (long)(scrollProgressInMillis + dynamicCellsRemainingInMillis );
        final int secs = (int) (milliseconds / Constants.NUM_MILLISECONDS_PER_SECOND);
        final int millis = (int) (milliseconds % Constants.NUM_MILLISECONDS_PER_SECOND);

        // Get the initial timestamp to base the math on
        final String timestampUnaltered = getNearestCeilFromNowAsTimestamp(cameraUtcOffset);

        // Remove seconds, then the milliseconds
        String timestampMinusSecs = UtilDateTime.getTimestampMinusXSeconds(timestampUnaltered, secs);
        return UtilDateTime.getTimestampMinusXMilliseconds(timestampMinusSecs, millis);
    }

    @Override
    public boolean tick(int hour, int minute, int second, String timestamp) {
        // Subclasses call this first so that getTimestampNow and getDateTimeNow see the latest
        // tick.
        this.timestampNow = timestamp;
        // The base class never reports a new cell; each subclass makes that decision.
        return false;
    }

    @Override
    public int getUIRefreshIntervalInMilliseconds() {
        return 1000;
    }

    @Override
    public int getNumMilliseconds() {
        return getNumSeconds() * Constants.NUM_MILLISECONDS_PER_SECOND;
    }

    /**
     * Reads the user's show_AMPM setting from the default Realm on every call; try-with-resources
     * closes the instance.
     */
    protected String getJodaDateTimeFormat() {
        try (Realm realm = Realm.getDefaultInstance()) {
            final EENUser eenUser;
            eenUser = EENUser.get(realm);
            return eenUser.realmGet$show_AMPM() ? "hh:mm aa" : "HH:mm";
        }
    }

    protected String getTimestampNow()                  {
        return timestampNow;
    }
    protected DateTime getDateTimeNow()                 {
        return UtilDateTime.getDateTimeForTimestampEEN(timestampNow);
    }
    protected abstract String getNearestCeilFromNowAsTimestamp(int offset);
}
