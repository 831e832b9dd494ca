/*
 * Parses the playlist-list response into MirabexPlaylist entries and maps each entry's handle
 * string to one of the ID constants. parseList walks the object under the root key, reading a
 * count and then that many numbered item objects, and builds each entry with the JSON constructor.
 * The shared template instance serves as the parser handed to callbacks.
 */
package com.mirabex.playlists;

import com.norvazo.api.Entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MirabexPlaylist implements Entity {

    public static final int ID_ROOT = 0;
    public static final int ID_RECENTLY_PLAYED = 1;
    public static final int ID_PODCASTS = 2;
    public static final int ID_MOST_PLAYED = 3;
    public static final int ID_MOST_POPULAR_FAVORITES = 4;
    public static final int ID_MY_FAVORITES = 5;
    public static final int ID_PODCAST_CONTENT = 6;
    public static final int ID_TWITTER = 7;
    public static final int ID_STATIONS = 8;

    private static final String ROOT = "getStPlistItems";
    private static final String HANDLER_PARAM = "handle";
    private static final String NAME_PARAM = "txt";
    private static final String URL_PARAM = "url";
    private static final String COUNT_PARAM = "itemCt";
    private static final String ITEM_LIST = "PlistItems";
    private static final String ITEM_PARAM = "item_";
    private static final String MOST_PLAYED_VALUE = "mostPlayed";
    private static final String MOST_TAGGED_VALUE = "mostTagged";
    private static final String MY_TAGS_VALUE = "myTags";
    private static final String RECENTLY_PLAYED_VALUE = "recentlyPlayed";
    private static final String PODCASTS_VALUE = "podcasts";

    /**
     * Built with the empty constructor, so its id is 0 (equal to ID_ROOT) and its name and url are
     * null.
     */
    public static final MirabexPlaylist template = new MirabexPlaylist();

    private String name;
    private String url;
    private int id;

    public MirabexPlaylist(JSONObject json) throws JSONException {
        // Stays -1 when the handle matches none of the five known values; ID_ROOT,
        // ID_PODCAST_CONTENT, ID_TWITTER and ID_STATIONS are never produced by this constructor.
        id = -1;
        if (!json.isNull(NAME_PARAM)) {
            name = json.getString(NAME_PARAM);
        }
        if (!json.isNull(URL_PARAM)) {
            url = json.getString(URL_PARAM);
        }
        // optString yields an empty string for a missing handle, and trim lets a padded value such
        // as " mostTagged " still map to ID_MOST_POPULAR_FAVORITES (4).
        String handle = json.optString(HANDLER_PARAM).trim();
        if (RECENTLY_PLAYED_VALUE.equals(handle)) {
            id = ID_RECENTLY_PLAYED;
        } else if (MOST_PLAYED_VALUE.equals(handle)) {
            id = ID_MOST_PLAYED;
        } else if (MOST_TAGGED_VALUE.equals(handle)) {
            id = ID_MOST_POPULAR_FAVORITES;
        } else if (MY_TAGS_VALUE.equals(handle)) {
            id = ID_MY_FAVORITES;
        } else if (PODCASTS_VALUE.equals(handle)) {
            id = ID_PODCASTS;
        }
    }

    public MirabexPlaylist() {

    }

    @Override
    public List<Entity> parseList(String result) throws Exception {
        JSONObject json = new JSONObject(result);
        json = json.getJSONObject(ROOT);
        // A missing count gives 0 and an empty list; with a count of 2 the loop reads item_0 and
        // item_1, and any absent numbered item throws JSONException out of parseList.
        int c = json.optInt(COUNT_PARAM);
        List<Entity> playlists = new ArrayList<>(c);
        // If the item container is absent or null, the list comes back empty whatever the count
        // says.
        if (!json.isNull(ITEM_LIST)) {
            json = json.getJSONObject(ITEM_LIST);
            for (int i = 0; i < c; ++i) {
                JSONObject jsonItem = json.getJSONObject(ITEM_PARAM + i);
                playlists.add(new MirabexPlaylist(jsonItem));
            }
        }
        return playlists;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
