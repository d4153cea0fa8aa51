package com.velmetec.mobileapp.activity.dashboard;

import com.velmetec.mobileapp.ActivityDashboard;
import com.velmetec.mobileapp.enum_ee.E_ScaleFactorMobile;
import com.velmetec.mobileapp.models.EENCamera;
import com.velmetec.mobileapp.models.EENLayoutPane;
import com.velmetec.mobileapp.pocu.EENLayoutPage;
import com.velmetec.mobileapp.pocu.EENPageSettings;
import com.velmetec.mobileapp.pojo.EENLayoutDetails;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the pages of the dashboard and their titles: one list for the layouts, one for the tags
 * and the single page of a search. The mode decides which of them the dashboard shows. A page's
 * index is its position in the view pager.
 */
public class HolderDaDisplayInfo extends HolderDa_Base {

	private static final String TAG = "HolderDaDisplayInfo";

	public enum Mode {
		LAYOUTS, TAGS, SEARCH
	}

	private Mode _mode;
	/** The mode a search replaced, restored by disableSearch(). */
	private Mode _modeBeforeSearch;

	private final List<EENLayoutPage> _pagesLayouts = new ArrayList<>();
	private final List<String> _pageTitlesLayouts = new ArrayList<>();
	private final List<EENLayoutPage> _pagesTags = new ArrayList<>();
	private final List<String> _pageTitlesTags = new ArrayList<>();
	private EENLayoutPage _pageSearch;

	public HolderDaDisplayInfo(ActivityDashboard.ActivityDashboardHandler handler, Mode mode) {
		super(handler);
		_mode = mode;
		_modeBeforeSearch = mode;
	}

	/** Nothing is kept between resumes: the loader builds the pages again. */
	public void onResume() {
	}

	//region Modes
	public boolean isLayoutsMode() {
		return _mode == Mode.LAYOUTS;
	}

	public boolean isTagsMode() {
		return _mode == Mode.TAGS;
	}

	public boolean isSearchMode() {
		return _mode == Mode.SEARCH;
	}

	public void switchToLayouts() {
		_mode = Mode.LAYOUTS;
	}

	public void switchToTags() {
		_mode = Mode.TAGS;
	}

	public void switchToSearch() {
		if (_mode != Mode.SEARCH) _modeBeforeSearch = _mode;
		_mode = Mode.SEARCH;
	}

	public void disableSearch() {
		_mode = _modeBeforeSearch;
	}
	//endregion

	//region Titles
	/** The titles of the mode's pages; a search page has an empty title. */
	public List<String> getPageTitles() {
		switch (_mode) {
			case LAYOUTS:
				return _pageTitlesLayouts;
			case TAGS:
				return _pageTitlesTags;
			default:
				return Collections.singletonList("");
		}
	}

	/** The held list itself, so a title set in it stays. */
	public List<String> getPageTitlesForLayouts() {
		return _pageTitlesLayouts;
	}

	public void setPageTitlesForLayouts(List<String> pageTitles) {
		_pageTitlesLayouts.clear();
		_pageTitlesLayouts.addAll(pageTitles);
	}

	public void setPageTitlesForTags(List<String> pageTitles) {
		_pageTitlesTags.clear();
		_pageTitlesTags.addAll(pageTitles);
	}
	//endregion

	//region Pages
	/** The mode's page at the index; null when there is none. */
	public EENLayoutPage getPageOfPanes(int index) {
		if (isSearchMode()) {
			return index == 0 ? _pageSearch : null;
		}
		List<EENLayoutPage> pages = isLayoutsMode() ? _pagesLayouts : _pagesTags;
		return index >= 0 && index < pages.size() ? pages.get(index) : null;
	}

	/** The camera ids of the mode's page at the index, in grid order; empty when there is no page. */
	public List<String> getCameraIds(int index) {
		EENLayoutPage page = getPageOfPanes(index);
		return page == null ? new ArrayList<>() : page.getCameraIds();
	}

	/** Pages follow the pager's order, so a position is the page's index. */
	public int getIndexFromPosition(int position) {
		return position;
	}

	public int getPreviousIndex(int index) {
		return index - 1;
	}

	public int getNextIndex(int index) {
		return index + 1;
	}

	/**
	 * The page of a stored layout, with its settings and a pane for each of its cameras still
	 * stored. A page added after the last one also gets its title.
	 */
	public EENLayoutPage createPageOfPanesForLayout(int index, EENLayoutDetails layoutDetails) {
		EENPageSettings settings = new EENPageSettings(E_ScaleFactorMobile.DEFAULT);
		settings.setAspectRatio(layoutDetails.getAspectRatio());
		settings.setShowHeader(layoutDetails.realmGet$show_header());
		settings.setShowBorder(layoutDetails.realmGet$show_border());

		EENLayoutPage page = new EENLayoutPage(layoutDetails.realmGet$id(), layoutDetails.realmGet$name(), settings);
		List<EENLayoutPane> panes = new ArrayList<>();
		try (Realm realm = Realm.getDefaultInstance()) {
			for (com.velmetec.mobileapp.pojo.EENLayoutPane storedPane : layoutDetails.realmGet$panes()) {
				EENCamera camera = EENCamera.get(realm, storedPane.realmGet$camera_id());
				if (camera != null) panes.add(new EENLayoutPane(camera, storedPane.realmGet$size()));
			}
		}
		page.addPanes(panes);

		setPage(_pagesLayouts, index, page);
		if (index == _pageTitlesLayouts.size()) _pageTitlesLayouts.add(page.getName());
		return page;
	}

	/** Removes the layout page and its title; the pages after it move up one index. */
	public void removePageOfPanesForLayout(int index) {
		if (index >= 0 && index < _pagesLayouts.size()) _pagesLayouts.remove(index);
		if (index >= 0 && index < _pageTitlesLayouts.size()) _pageTitlesLayouts.remove(index);
	}

	public void createPageOfPanesForTag(int index, String tagName, List<String> cameraIds) {
		setPage(_pagesTags, index, createPage(tagName, cameraIds));
	}

	public void createPageOfPanesForSearch(List<String> cameraIds) {
		_pageSearch = createPage("", cameraIds);
	}
	//endregion

	/** A page with one single-cell pane per stored camera, drawn with the default settings. */
	private static EENLayoutPage createPage(String name, List<String> cameraIds) {
		EENLayoutPage page = new EENLayoutPage(null, name, new EENPageSettings(E_ScaleFactorMobile.DEFAULT));
		List<EENLayoutPane> panes = new ArrayList<>();
		try (Realm realm = Realm.getDefaultInstance()) {
			for (String cameraId : cameraIds) {
				EENCamera camera = EENCamera.get(realm, cameraId);
				if (camera != null) panes.add(new EENLayoutPane(camera, 1));
			}
		}
		page.addPanes(panes);
		return page;
	}

	/** Puts the page at the index, padding the list with empty slots up to it. */
	private static void setPage(List<EENLayoutPage> pages, int index, EENLayoutPage page) {
		while (pages.size() <= index) {
			pages.add(null);
		}
		pages.set(index, page);
	}
}
