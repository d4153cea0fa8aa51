/*
 * Holds the description of one camera video request: camera id, server base URL, credentials, an
 * optional time window, a title and date display settings. Instances come only from the nested
 * Builder. Its two static factories fix the camera id, base URL and window, chained setters fill
 * the optional fields, and build() passes them all into a new item. An item whose start and end
 * are both null is treated as live by the player, which then hides its seek controls.
 */
package com.lornelix.eensdk.android.model;

import java.util.Date;
import java.util.TimeZone;

@SuppressWarnings("unused")
public class EENMediaItem {
    private final String _cameraId;
    private final String _baseUrl;
    private final String _authToken;
    private final String _apiKey;
    private final Date _startTime;
    private final Date _endTime;
    private final String _title;
    private final String _dateFormat;
    private final TimeZone _timeZone;

    /**
     * Private, so the Builder is the only way to create an item. Date and TimeZone references are
     * stored as given, not copied.
     */
    private EENMediaItem(String cameraId, String baseUrl, String authToken, String apiKey, Date startTime, Date endTime, String title, String dateFormat, TimeZone timeZone) {
        _cameraId = cameraId;
        _baseUrl = baseUrl;
        _authToken = authToken;
        _apiKey = apiKey;
        _startTime = startTime;
        _endTime = endTime;
        _title = title;
        _dateFormat = dateFormat;
        _timeZone = timeZone;
    }

    public String getCameraId() {
        return _cameraId;
    }

    public String getBaseUrl() {
        return _baseUrl;
    }

    public String getAuthToken() {
        return _authToken;
    }

    public String getApiKey() {
        return _apiKey;
    }

    public Date getStartTime() {
        return _startTime;
    }

    public Date getEndTime() {
        return _endTime;
    }

    public String getTitle() {
        return _title;
    }

    public String getDateFormat() {
        return _dateFormat;
    }

    public TimeZone getTimeZone() {
        return _timeZone;
    }

    public static final class Builder {
        private String _cameraId;
        private String _baseUrl;
        private String _authToken;
        private String _apiKey;
        private Date _startTime;
        private Date _endTime;
        private String _title;
        private String _dateFormat;
        private TimeZone _timeZone;

        /**
         * A live item is a historical item whose start and end are both null.
         */
        public static Builder builderForLiveItem(String cameraId, String baseUrl) {
            return builderForHistoricalItem(cameraId, baseUrl, null, null);
        }

        /**
         * Nothing checks that the times are non-null or that start comes before end. An item with
         * only one time set still counts as historical.
         */
        public static Builder builderForHistoricalItem(String cameraId, String baseUrl, Date startTime, Date endTime) {
            return new Builder(cameraId, baseUrl, startTime, endTime);
        }

        private Builder(String cameraId, String baseUrl, Date startTime, Date endTime) {
            this._cameraId = cameraId;
            this._baseUrl = baseUrl;
            this._startTime = startTime;
            this._endTime = endTime;
        }

        public Builder setAuthToken(String authToken) {
            this._authToken = authToken;
            return this;
        }

        public Builder setApiKey(String apiKey) {
            this._apiKey = apiKey;
            return this;
        }

        public Builder setTitle(String title) {
            this._title = title;
            return this;
        }

        public Builder setDateFormat(String dateFormat) {
            this._dateFormat = dateFormat;
            return this;
        }

        public Builder setTimeZone(TimeZone timeZone) {
            this._timeZone = timeZone;
            return this;
        }

        /**
         * Can be called more than once; each call makes a new item from the builder's current
         * values. Fields that were never set stay null.
         */
        public EENMediaItem build() {
            return new EENMediaItem(_cameraId, _baseUrl, _authToken, _apiKey, _startTime, _endTime, _title, _dateFormat, _timeZone);
        }
    }
}
