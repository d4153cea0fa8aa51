package com.velmetec.mobileapp.pocu;

import com.velmetec.mobileapp.models.EENLayoutPane;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One dashboard page: a layout, a tag or a search result, with its panes in grid order. layoutId
 * is null for a page that is not a layout.
 */
public class EENLayoutPage {
    public final String layoutId;
    private String name;
    private final EENPageSettings settings;
    private final List<EENLayoutPane> panes = new ArrayList<>();

    public EENLayoutPage(String layoutId, String name, EENPageSettings settings) {
        this.layoutId = layoutId;
        this.name = name;
        this.settings = settings;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public EENPageSettings getSettings() {
        return settings;
    }

    /** The page's own list; changes to it change the page. */
    public List<EENLayoutPane> getPanes() {
        return panes;
    }

    public void addPanes(List<EENLayoutPane> newPanes) {
        panes.addAll(newPanes);
    }

    public void removeAllPanes() {
        panes.clear();
    }

    /** Removes every pane of this camera. */
    public void removePane(String cameraId) {
        for (Iterator<EENLayoutPane> it = panes.iterator(); it.hasNext(); ) {
            if (it.next().getCameraId().equals(cameraId)) it.remove();
        }
    }

    /** The camera ids of the panes, in grid order. */
    public List<String> getCameraIds() {
        List<String> ids = new ArrayList<>();
        for (EENLayoutPane pane : panes) {
            ids.add(pane.getCameraId());
        }
        return ids;
    }
}
