package com.mirabex.api;

import android.graphics.Color;

import com.norvazo.api.Entity;
import com.norvazo.utils.ImageCache;
import com.norvazo.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an entity, that contains information about podcast item.
 * <p>
 * Example JSON response: <br/>
 * 
 * <pre>
 *  {
 *       "get_podcasts_srv":
 *       {
 *           "list_txt_clr":"ff0000",
 *           "list_txt_alpha":0,
 *           "eol":"1",
 *           "tol":"1",
 *           "nxt_lst_url":"...",
 *           "prv_lst_url":"...",
 *           "rtn_qty":2,
 *           "item_0": {
 *               "podcast_show_id":"133525",
 *               "spsr_prod_id":"0000",
 *               "show_name":"Pods Show Name 1",
 *               "display_artist":"Pods Show",
 *               "cover_art_sm": "...",
 *               "pub_date":"01/01/2009",
 *               "pub_time":"15:00:00",
 *               "nxt_scrn_url":"host",
 *               "list_ad_txt_clr":"ff0000",
 *               "list_ad_txt_alpha":0,
 *               "list_ad_bg_clr":"ff0000",
 *               "list_ad_bg_alpha":0
 *           },
 *           "item_1": {
 *               "podcast_show_id":"122611",
 *               "spsr_prod_id":"0000",
 *               "show_name":"Pods Show Name 2",
 *               "display_artist":"Pods Show",
 *               "cover_art_sm": "...",
 *               "pub_date":"02/02/2009",
 *               "pub_time":"14:01:00",
 *               "nxt_scrn_url":"host",
 *               "list_ad_txt_clr":"ff0000",
 *               "list_ad_txt_alpha":0,
 *               "list_ad_bg_clr":"ff0000",
 *               "list_ad_bg_alpha":0
 *           }
 *       }
 *   }
 * </pre>
 */
public class PodcastItem implements Entity {

    private static final String COVER_ART_PARAMETER = "cover_art_sm";

    private static final String NEXT_SCREEN_URL_PARAMETER = "nxt_scrn_url";

    private static final String PUBLICATION_TIME_PARAMETER = "pub_time";

    private static final String PUBLICATION_DATE_PARAMETER = "pub_date";

    private static final String SHOW_NAME_PARAMETER = "show_name";

    private static final String PODCAST_SHOW_ID_PARAMETER = "podcast_show_id";

    private static final String DISPLAY_ARTIST_PARAMETER = "display_artist";

    private static final String ITEM_PREFIX = "item_";

    protected static final String LIST_COLOR = "list_txt_clr";

    protected static final String LIST_ALPHA = "list_txt_alpha";

    protected static final String AD_COLOR = "list_ad_txt_clr";

    protected static final String AD_BG_COLOR = "list_ad_bg_clr";

    protected static final String AD_ALPHA = "list_ad_txt_alpha";

    protected static final String AD_BG_ALPHA = "list_ad_bg_alpha";

    private static final String ITEMS_COUNT = "rtn_qty";

    private static final String TOP_OF_LIST = "tol";

    private static final String NEXT_LIST = "nxt_lst_url";

    private static final String PREV_LIST = "prv_lst_url";

    private static final String SPONSOR_ID = "spsr_prod_id";

    private static final String END_OF_LIST = "eol";

    private static final String ROOT = "get_podcasts_srv";

    /**
     * Instance used only to call parseList. It also receives the list-level fields eol, tol, next,
     * prev, the item count and the text colour.
     */
    public static final PodcastItem template = new PodcastItem();

    private String podcastShowId;

    private String sponsorId;

    private String showName;

    private String displayArtist;

    private String coverImageUrl;

    private String publicationDate;

    private String publicationTime;

    private String nextScreenUrl;

    /**
     * Null only on the template; every parsed item gets its own cache.
     */
    private final ImageCache coverImageCache;

    private boolean eol;

    private boolean tol;

    private String next;

    private String prev;

    private int itemsCount;

    private Integer textColor;

    protected Integer adColor;

    protected Integer adBgColor;

    /**
     * Constructs a template {@link PodcastItem} object.
     */
    protected PodcastItem() {
        // The template never shows a cover, so it gets no cache.
        coverImageCache = null;
    }

    protected PodcastItem(JSONObject rootObject) throws JSONException {
        // Show id, sponsor id, show name and artist are required. The remaining fields fall back
        // to "" when absent.
        podcastShowId = rootObject.getString(PODCAST_SHOW_ID_PARAMETER);

        sponsorId = rootObject.getString(SPONSOR_ID);

        showName = rootObject.getString(SHOW_NAME_PARAMETER);

        displayArtist = rootObject.getString(DISPLAY_ARTIST_PARAMETER);
        coverImageUrl = rootObject.optString(COVER_ART_PARAMETER);
        coverImageCache = new ImageCache();
        publicationDate = rootObject.optString(PUBLICATION_DATE_PARAMETER);
        publicationTime = rootObject.optString(PUBLICATION_TIME_PARAMETER);
        nextScreenUrl = rootObject.optString(NEXT_SCREEN_URL_PARAMETER);

        // Ad colours are optional and stay null when absent. When a colour is present, its alpha
        // key is required and getInt throws without it.
        String colorHex = rootObject.optString(AD_COLOR);
        if (StringUtils.isNotEmpty(colorHex)) {
            int color = Color.parseColor("#" + colorHex);
            int alpha = rootObject.getInt(AD_ALPHA);
            adColor = mixColor(color, alpha);
        } else {
            adColor = null;
        }

        colorHex = rootObject.optString(AD_BG_COLOR);
        if (StringUtils.isNotEmpty(colorHex)) {
            int color = Color.parseColor("#" + colorHex);
            int alpha = rootObject.getInt(AD_BG_ALPHA);
            adBgColor = mixColor(color, alpha);
        } else {
            adBgColor = null;
        }
    }

    @Override
    public List<Entity> parseList(String response) throws Exception {
        JSONObject root = new JSONObject(response);
        root = root.getJSONObject(ROOT);

        // The flags are true only for the exact string "1", and the key must be present. They are
        // stored on the parsing instance, not on the returned items.
        eol = "1".equals(root.getString(END_OF_LIST));
        tol = "1".equals(root.getString(TOP_OF_LIST));
        next = root.optString(NEXT_LIST);
        prev = root.optString(PREV_LIST);

        itemsCount = root.getInt(ITEMS_COUNT);

        // The list colour is null when absent, which lets callers tell "no colour" apart from a
        // transparent black.
        String colorHex = root.optString(LIST_COLOR);
        if (StringUtils.isNotEmpty(colorHex)) {
            int color = Color.parseColor("#" + colorHex);
            int alpha = root.optInt(LIST_ALPHA);
            textColor = mixColor(color, alpha);
        } else {
            textColor = null;
        }

        List<Entity> l = new ArrayList<Entity>(itemsCount);

        // Items must be keyed item_0 through item_(rtn_qty-1). A missing one throws JSONException.
        for (int i = 0; i < itemsCount; i++) {
            JSONObject rootObject = root.getJSONObject(ITEM_PREFIX + i);
            PodcastItem p = new PodcastItem(rootObject);
            // Items share the list colour. Their eol, tol, next and prev values stay at defaults,
            // so the list-level fields are read from the parsing instance.
            p.textColor = textColor;
            l.add(p);
        }

        return l;
    }

    /**
     * @return the Podcast show id.
     */
    public String getPodcastShowId() {
        return podcastShowId;
    }

    /**
     * @return the show name for podcast.
     */
    public String getShowName() {
        return showName;
    }

    /**
     * @return the podcast show display artist name.
     */
    public String getDisplayArtist() {
        return displayArtist;
    }

    /**
     * @return the cover image url.
     */
    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    /**
     * @return the podcast item's publication date.
     */
    public String getPublicationDate() {
        return publicationDate;
    }

    /**
     * @return the podcast item's publication time.
     */
    public String getPublicationTime() {
        return publicationTime;
    }

    /**
     * @return the cover image cache.
     */
    public ImageCache getCoverImageCache() {
        return coverImageCache;
    }

    /**
     * @return the <b>eol</b> flag, true if this the end of podcast list.
     */
    public boolean isEol() {
        return eol;
    }

    /**
     * @return the <b>tol</b> flag, true if this the top of podcast list.
     */
    public boolean isTol() {
        return tol;
    }

    /**
     * @return the next podcast list URL.
     */
    public String getNext() {
        return next;
    }

    /**
     * @return the prev podcast list URL.
     */
    public String getPrev() {
        return prev;
    }

    /**
     * @return the sponsor's production id.
     */
    public String getSponsorId() {
        return sponsorId;
    }

    /**
     * @return true if this item is an AD. (Has sponsor production ID).
     */
    public boolean isSponsor() {
        // An ad is any item with a non-empty sponsor id. The key itself is always required.
        return StringUtils.isNotEmpty(sponsorId);
    }

    /**
     * @return the url to request a podcast for next screen.
     */
    public String getNextScreenUrl() {
        return nextScreenUrl;
    }

    /**
     * @return the list text color with the <b>list_txt_alpha</b> alpha applied, or null if no color was given.
     */
    public Integer getTextColor() {
        return textColor;
    }

    /**
     * <b>For AD's</b>
     * 
     * @return the text color for the ad.
     */
    public Integer getAdColor() {
        return adColor;
    }

    /**
     * <b>For AD's</b>
     * 
     * @return the background color for the ad.
     */
    public Integer getAdBgColor() {
        return adBgColor;
    }

    /**
     * Same conversion as Podcast.mixColor: a 0 to 100 percent alpha scaled to 0 to 255 replaces
     * the colour's alpha. For example, 50 gives 0x7F.
     */
    protected int mixColor(int color, int alpha) {
        // convert from percents to hex value
        int alphaHex = alpha * 255 / 100;

        return (alphaHex & 0x000000FF) << 24 | (color & 0x00FFFFFF);
    }
}
