package apps.pandoutah.radio;

/**
 * One entry of the station feed, as Gson reads it. Type 0 is a station, type 1 an app whose store
 * id is in url, and type 2 a recorded file.
 */
public class Station {

    public String name;
    public String url;
    public String logo;
    public String category;
    public int type;
    /**
     * 1 for a favourite. Transient, so it is set from the database and never from the feed.
     */
    public transient int favourite;

    /**
     * A missing or blank category counts as "N/A".
     */
    public String getCategory() {
        return category == null || category.trim().equals("") ? "N/A" : category;
    }
}
