package com.velmetec.mobileapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velmetec.mobileapp.ActivityCameraHistory;
import com.velmetec.mobileapp.activity.camerahistory.interval.CHInterval__Interface;
import com.velmetec.mobileapp.pocu.PoCuTimelineCell;
import com.velmetec.mobileapp.util.UtilDateTime;
import com.velmetec.mobileapp.view.ViewTimelineCell;

import java.util.HashMap;
import java.util.Map;

/**
 * The history timeline, oldest on the left: a filler, one normal cell per interval from the cell
 * holding the beginning timestamp up to the cell before now, the dynamic cell of now (it grows
 * with the time elapsed in it), and a filler. Cells are aligned to the interval in camera-local
 * time. A cell keeps its spans while it stays in the timeline; notifyDataSetChanged() recounts the
 * cells up to now, so the timeline grows as time passes.
 */
public class AdapterTWVTimeline extends BaseAdapter {

    private static final String TAG = "AdapterTWVTimeline";

    private final Context _context;
    private final ActivityCameraHistory.CameraHistoryHandler _handler;
    private final AdapterTWVTimelineHandler _adapterHandler = new AdapterTWVTimelineHandler();

    private CHInterval__Interface _interval;
    private final String _timestampBeginning;

    /** Start of the first normal cell, and the number of normal cells before the dynamic one. */
    private String _timestampFirstCell;
    private int _numCellsNormal;

    private final PoCuTimelineCell _cellFiller = new PoCuTimelineCell(PoCuTimelineCell.Type.FILLER);
    private final Map<String, PoCuTimelineCell> _cellsNormal = new HashMap<>();
    private PoCuTimelineCell _cellDynamic;
    private String _timestampCellDynamic;

    public AdapterTWVTimeline(Context context,
                              ActivityCameraHistory.CameraHistoryHandler handler,
                              CHInterval__Interface interval,
                              String timestampBeginning) {
        _context = context;
        _handler = handler;
        _interval = interval;
        _timestampBeginning = timestampBeginning;
        countCells();
    }

    /** Other handlers (the cells) read the adapter's state through here. */
    public class AdapterTWVTimelineHandler {

        public float getWidth_Filler() {
            return _handler.getWidth_Timeline_CellFiller();
        }

        public float getWidth_Cell() {
            return _handler.getWidth_Timeline_CellNormal();
        }

        public CHInterval__Interface getInterval() {
            return _interval;
        }

        /** The cell's place counted back from now: 1 for the dynamic cell, 2 for the one before. */
        public int convertPosListView_to_PosTimeline(int position) {
            return _numCellsNormal + 2 - position;
        }

        public int getUtcOffset() {
            return _handler.getCameraUtcOffset();
        }
    }

    public CHInterval__Interface getInterval() {
        return _interval;
    }

    /** Rebuilds the timeline for another interval; the cells and their spans start empty. */
    public void setInterval(CHInterval__Interface interval) {
        _interval = interval;
        _cellsNormal.clear();
        _cellDynamic = null;
        notifyDataSetChanged();
    }

    /** The start timestamp of the cell at the list position; null for a filler. */
    public String getTimestampOfPosition(int position) {
        if (position <= 0 || position >= getCount() - 1) {
            return null;
        }
        return UtilDateTime.getTimestampPlusXSeconds(_timestampFirstCell, (position - 1) * _interval.getNumSeconds());
    }

    @Override
    public void notifyDataSetChanged() {
        countCells();
        super.notifyDataSetChanged();
    }

    private void countCells() {
        int offset = _handler.getCameraUtcOffset();
        _timestampFirstCell = _interval.getNearestFloorTimestampAsEEN(_timestampBeginning, offset);
        String timestampNowCell = _interval.getNearestFloorTimestampAsEEN(UtilDateTime.getTimestampNowAsEEN(), offset);
        _numCellsNormal = (int) Math.max(0,
                UtilDateTime.differenceInMillis(_timestampFirstCell, timestampNowCell) / _interval.getNumMilliseconds());
    }

    //region Adapter Overrides
    @Override
    public int getCount() {
        return _numCellsNormal + 3;
    }

    @Override
    public PoCuTimelineCell getItem(int position) {
        String timestamp = getTimestampOfPosition(position);
        if (timestamp == null) {
            return _cellFiller;
        }

        if (_adapterHandler.convertPosListView_to_PosTimeline(position) == 1) {
            if (_cellDynamic == null || !timestamp.equals(_timestampCellDynamic)) {
                _cellDynamic = new PoCuTimelineCell(PoCuTimelineCell.Type.DYNAMIC);
                _timestampCellDynamic = timestamp;
            }
            return _cellDynamic;
        }

        PoCuTimelineCell cell = _cellsNormal.get(timestamp);
        if (cell == null) {
            cell = new PoCuTimelineCell(PoCuTimelineCell.Type.NORMAL);
            _cellsNormal.put(timestamp, cell);
        }
        return cell;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewTimelineCell view = convertView instanceof ViewTimelineCell ? (ViewTimelineCell) convertView : new ViewTimelineCell(_context);
        view.updateView(getItem(position), position, _adapterHandler);
        return view;
    }
    //endregion
}
