package com.mirabex.api;

import android.graphics.Color;

import com.norvazo.api.Entity;
import com.norvazo.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an entity, that contains information about podcast.
 * <p>
 * Example JSON response: <br/>
 * 
 * <pre>
 *  {
 *      "get_podcast_list_srv":
 *      {
 *          "list_txt_clr":"ff0000",
 *          "list_txt_alpha":0,
 *          "rtn_qty":2,
 *          "item_0": {
 *              "show_name":"Podcast Show Name 1",
 *              "podcast_id":"13527",
 *              "updated_at":"2011-03-30 18:12:00.727",
 *              "tag_id":"FF0000",
 *              "nxt_scrn_url":"host"
 *          },
 * 
 *          "item_1": {
 *              "show_name":"Podcast Show Name 2",
 *              "podcast_id":"12261",
 *              "updated_at":"2011-03-28 18:12:00.727",
 *              "tag_id":"FF0000",
 *              "nxt_scrn_url":"host"
 *          }
 *      }
 * }
 * </pre>
 */

public class Podcast implements Entity {

    public static final String NO_TAG = "";

    /**
     * Public marker constants for tag ids. Parsing here never assigns them.
     */
    public static final String FAKE_TAG = "fake_tag";

    private static final String NAME_PARAMETER = "show_name";

    private static final String PODCAST_ID = "podcast_id";

    private static final String UPDATED_AT_PARAMETER = "updated_at";

    private static final String TAG_ID = "tag_id";

    private static final String NEXT_SCREEN_URL_PARAMETER = "nxt_scrn_url";

    private static final String ITEM_PREFIX = "item_";

    protected static final String LIST_COLOR = "list_txt_clr";

    protected static final String LIST_ALPHA = "list_txt_alpha";

    private static final String ITEMS_COUNT = "rtn_qty";

    private static final String ROOT = "get_podcast_list_srv";

    /**
     * Instance used only to call parseList. Its textColor field also holds the list colour between
     * parses.
     */
    public static final Podcast template = new Podcast();

    private String name;

    private String podcastId;

    private String updatedAt;

    private String tagId;

    private String nextScreenUrl;

    private int textColor;

    /**
     * Constructs a template {@link Podcast} object.
     */
    protected Podcast() {
    }

    /**
     * Constructs Podcast from {@link JSONObject}
     */
    protected Podcast(JSONObject rootObject) throws JSONException {
        name = rootObject.getString(NAME_PARAMETER);
        podcastId = rootObject.getString(PODCAST_ID);
        updatedAt = rootObject.getString(UPDATED_AT_PARAMETER);
        tagId = rootObject.getString(TAG_ID);
        // The next-screen URL is optional and becomes "" when absent. The other fields are
        // required.
        nextScreenUrl = rootObject.optString(NEXT_SCREEN_URL_PARAMETER);
    }

    @Override
    public List<Entity> parseList(String response) throws Exception {
        JSONObject root = new JSONObject(response);
        root = root.getJSONObject(ROOT);

        // optString yields "" when the key is absent, so the colour block is skipped and textColor
        // stays 0, whatever an earlier list parsed through the same template gave.
        textColor = 0;
        String colorHex = root.optString(LIST_COLOR);
        if (StringUtils.isNotEmpty(colorHex)) {
            int color = Color.parseColor("#" + colorHex);
            // A missing alpha reads as 0, which makes the colour fully transparent after mixColor.
            int alpha = root.optInt(LIST_ALPHA);
            textColor = mixColor(color, alpha);
        }

        // Items must be keyed item_0 through item_(rtn_qty-1). A missing one throws JSONException.
        int length = root.getInt(ITEMS_COUNT);
        List<Entity> l = new ArrayList<Entity>(length);

        for (int i = 0; i < length; i++) {
            JSONObject rootObject = root.getJSONObject(ITEM_PREFIX + i);
            Podcast p = new Podcast(rootObject);
            // The list colour is copied onto every item, because it is parsed once from the list
            // level.
            p.textColor = textColor;
            l.add(p);
        }

        return l;
    }

    /**
     * @return the Podcast id.
     */
    public String getPodcastId() {
        return podcastId;
    }

    /**
     * @return the show name for podcast.
     */
    public String getName() {
        return name;
    }

    /**
     * @return the updated at timestamp.
     */
    public String getUpdatedAt() {
        return updatedAt;
    }

    /**
     * @return the tag id.
     */
    public String getTagId() {
        return tagId;
    }

    /**
     * Sets the tag id.
     */
    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public boolean isTagged() {
        return StringUtils.isNotEmpty(tagId);
    }

    /**
     * @return the url to request a list of podcasts for next screen.
     */
    public String getNextScreenUrl() {
        return nextScreenUrl;
    }

    /**
     * @return the list text color with the <b>list_txt_alpha</b> alpha applied, or 0 if no color was given.
     */
    public int getTextColor() {
        return textColor;
    }

    /**
     * Alpha arrives as a percentage from 0 to 100 and is scaled to 0 to 255 with truncation: 50
     * gives 127 and 100 gives 255. It replaces the top byte, so the parsed colour's own alpha is
     * dropped. Values above 100 wrap through the 0xFF mask.
     */
    protected int mixColor(int color, int alpha) {
        // convert from percents to hex value
        int alphaHex = alpha * 255 / 100;

        return (alphaHex & 0x000000FF) << 24 | (color & 0x00FFFFFF);
    }
}
