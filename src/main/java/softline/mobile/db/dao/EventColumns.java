package softline.mobile.db.dao;

import android.provider.BaseColumns;

public abstract class EventColumns implements BaseColumns {
    /**
     * EVENT_ID and _ID also name the events_vendors columns in DatabaseAccess.
     */
    public static final String EVENT_ID = "event_id";
    public static final String IS_WEBINAR = "is_webinar";
    public static final String START_DATE = "start_date";
    public static final String END_DATE = "end_date";
    public static final String REGION_ID = "region_id";
    public static final String HEADER = "header";
    public static final String PROVIDERS = "providers";
    public static final String LOCATION = "location";
    public static final String PROGRAM = "program";
    public static final String COMMITTEE = "committee";
    public static final String BODY = "body";

    /**
     * Full projection for events.
     */
    public static final String[] columns = new String[]{
            _ID,
            EVENT_ID,
            IS_WEBINAR,
            START_DATE,
            END_DATE,
            REGION_ID,
            HEADER,
            PROVIDERS,
            LOCATION,
            PROGRAM,
            COMMITTEE,
            BODY
    };

    /**
     * The list projection is the full set minus program, committee and body.
     */
    public static final String[] listColumns = new String[]{
            _ID,
            EVENT_ID,
            IS_WEBINAR,
            START_DATE,
            END_DATE,
            REGION_ID,
            HEADER,
            PROVIDERS,
            LOCATION,
    };
}
