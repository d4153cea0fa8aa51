package com.velmetec.mobileapp.search;

import com.velmetec.mobileapp.models.EENCamera;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The app's one search query, shared by the screens that can search, and the cameras it finds.
 */
public class SearchManager {
    //region Declaration
    private static SearchManager manager;
    /** Set from the search box's background thread and read on the UI thread. */
    private volatile String _query = "";
    //endregion

    //region Constructor
    private SearchManager() {
    }
    //endregion

    //region Public Methods
    public static synchronized SearchManager get() {
        if (manager == null) {
            manager = new SearchManager();
        }
        return manager;
    }

    /**
     * The current query, "" when there is none.
     */
    public String getQuery() {
        return _query;
    }

    /**
     * A null query clears the search.
     */
    public void setQuery(String query) {
        _query = query == null ? "" : query;
    }

    /**
     * The stored cameras whose name contains the query, ignoring case and the query's outer
     * spaces, sorted by name; every camera for an empty query.
     */
    public List<EENCamera> getCamerasWithQuery(Realm realm) {
        String query = _query.trim().toLowerCase(Locale.ROOT);
        List<EENCamera> cameras = new ArrayList<>();
        for (EENCamera camera : EENCamera.getAll(realm)) {
            String name = camera.realmGet$name();
            if (name != null && name.toLowerCase(Locale.ROOT).contains(query)) {
                cameras.add(camera);
            }
        }
        Collections.sort(cameras, (a, b) -> a.realmGet$name().compareToIgnoreCase(b.realmGet$name()));
        return cameras;
    }
    //endregion
}
