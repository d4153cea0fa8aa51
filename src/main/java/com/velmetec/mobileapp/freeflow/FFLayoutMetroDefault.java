package com.velmetec.mobileapp.freeflow;

import android.content.Context;
import android.graphics.Rect;

import com.comcast.freeflow.core.FreeFlowItem;
import com.comcast.freeflow.core.FreeFlowLayout;
import com.comcast.freeflow.core.Section;
import com.comcast.freeflow.core.SectionedAdapter;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.adapter.AdapterFFPane;
import com.velmetec.mobileapp.models.EENLayoutPane;
import com.velmetec.mobileapp.pocu.EENLayoutPage;
import com.velmetec.mobileapp.pocu.EENPageSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The metro grid. The width is split into columns of equal cells; a cell is as tall as its image at
 * the page's aspect ratio, plus the pane header when the page shows headers. A pane of size n covers
 * n x n cells (n capped by the zoom level and the column count). Panes are placed in adapter order,
 * each at the first free spot, scanning rows from the top and each row from the left, so a small
 * pane can fill a gap left beside a bigger one. With borders, every pane is inset by the border width.
 * <p>
 * This class places the default zoom and the two zoom-out levels: 3 columns, with pane sizes up to
 * 3 at DEFAULT, up to 2 at ZOOMOUT_1 and 1 at ZOOMOUT_2.
 */
public class FFLayoutMetroDefault implements FreeFlowLayout {

    private static final String TAG = "FFLayoutMetroDefault";

    private int _columns = 3;
    private int _maxPaneSize = 3;
    private float _aspectRatio;
    private int _headerHeight;
    private int _border;

    private int _width;
    private SectionedAdapter _adapter;

    private List<FreeFlowItem> _items = new ArrayList<>();
    private int _contentHeight;

    public FFLayoutMetroDefault(Context context) {
    }

    public void updateLayoutParams(Context context, EENLayoutPage page, AdapterFFPane adapter) {
        int maxPaneSize;
        switch (adapter.getScaleFactorMobile()) {
            case ZOOMOUT_2:
                maxPaneSize = 1;
                break;
            case ZOOMOUT_1:
                maxPaneSize = 2;
                break;
            default:
                maxPaneSize = 3;
                break;
        }
        setLayoutParams(context, page, 3, maxPaneSize);
    }

    /** Takes the column count and the biggest pane size, and the page's aspect ratio, header and border. */
    protected void setLayoutParams(Context context, EENLayoutPage page, int columns, int maxPaneSize) {
        _columns = columns;
        _maxPaneSize = Math.min(maxPaneSize, columns);

        EENPageSettings settings = page == null ? null : page.getSettings();
        _aspectRatio = settings == null ? 9f / 16f : settings.getAspectRatio().getAspectRatioAsFloat();
        boolean showHeader = settings == null || settings.getShowHeader();
        boolean showBorder = settings != null && settings.getShowBorder();

        _headerHeight = showHeader ? context.getResources().getDimensionPixelSize(R.dimen.ffpane_header_height) : 0;
        _border = showBorder ? context.getResources().getDimensionPixelSize(R.dimen.ffpane_border_width) : 0;
    }

    //region FreeFlowLayout
    @Override
    public void setDimensions(int measuredWidth, int measuredHeight) {
        _width = measuredWidth;
    }

    @Override
    public void setAdapter(SectionedAdapter adapter) {
        _adapter = adapter;
    }

    @Override
    public void prepareLayout() {
        _items = new ArrayList<>();
        _contentHeight = 0;
        if (_adapter == null || _adapter.getNumberOfSections() == 0 || _width <= 0) {
            return;
        }

        float cellWidth = (float) _width / _columns;
        int cellHeight = Math.round(cellWidth * _aspectRatio) + _headerHeight;

        // occupied[row][column]; rows are added as the panes need them
        List<boolean[]> occupied = new ArrayList<>();

        Section section = _adapter.getSection(0);
        for (int i = 0; i < section.getDataCount(); i++) {
            EENLayoutPane pane = (EENLayoutPane) section.getDataAtIndex(i);
            int size = Math.max(1, Math.min(pane.getSize(), _maxPaneSize));

            int row = 0;
            int column;
            while ((column = findFreeColumn(occupied, row, size)) < 0) {
                row++;
            }
            for (int r = row; r < row + size; r++) {
                while (occupied.size() <= r) {
                    occupied.add(new boolean[_columns]);
                }
                for (int c = column; c < column + size; c++) {
                    occupied.get(r)[c] = true;
                }
            }

            FreeFlowItem item = new FreeFlowItem();
            item.itemSection = 0;
            item.itemIndex = i;
            item.data = pane;
            item.frame = new Rect(
                    Math.round(column * cellWidth) + _border,
                    row * cellHeight + _border,
                    Math.round((column + size) * cellWidth) - _border,
                    (row + size) * cellHeight - _border);
            _items.add(item);
        }

        _contentHeight = occupied.size() * cellHeight;
    }

    @Override
    public List<FreeFlowItem> getItems() {
        return _items;
    }

    @Override
    public int getContentHeight() {
        return _contentHeight;
    }
    //endregion

    /** The first column of the row where a size x size block fits, or -1. Rows not made yet are free. */
    private int findFreeColumn(List<boolean[]> occupied, int row, int size) {
        for (int column = 0; column + size <= _columns; column++) {
            boolean free = true;
            for (int r = row; r < row + size && r < occupied.size() && free; r++) {
                for (int c = column; c < column + size; c++) {
                    if (occupied.get(r)[c]) {
                        free = false;
                        break;
                    }
                }
            }
            if (free) {
                return column;
            }
        }
        return -1;
    }
}
