/*
 * Represents a station and also parses a page of stations from JSON text under the get_stations
 * root. parseList is called on an instance such as the static template. It stores the page's next
 * URL, top and end flags and list text color on that instance. It then builds one Station for each
 * item from item_0 to item_(qty-1) and copies the text color into each. Item Stations read only
 * identifying and display fields, so their own paging fields keep their defaults. Colors are
 * packed the same way as Song.mixColor.
 */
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
 * Represent a station parsed from JSON.
 * 
 */
public class Station implements Entity {

    private static String ITEM_PARAM = "item_";
    private static final String ICON_URL_MD5_PARAMETER = "hs_icon_md5";
    private static final String ICON_URL_PARAMETER = "hs_icon_url";
    private static String ROOT = "get_stations";
    private static final String TOP_OF_LIST = "tol";
    private static final String END_OF_LIST = "eol";
    private static final String NEXT_LIST = "nxt_url";
    private static final String EXTRA_TEXT_1_PARAMETER = "text_1";
    private static final String EXTRA_TEXT_2_PARAMETER = "text_2";
    private static final String STATION_ID_PARAMETER = "station_id";
    private static final String STATION_NAME_PARAMETER = "display_station_name";
    protected static final String LIST_COLOR = "list_txt_clr";
    protected static final String LIST_ALPHA = "list_txt_alpha";
    /**
     * Shared instance whose paging getters reflect whichever page it parsed last.
     */
    public static final Station template = new Station();
    private static final String ITEMS_COUNT = "qty";

    private String next;
    private boolean tol;
    private boolean eol;
    private ImageCache imageCache;
    private String stationName;
    private String iconUrl;
    private String iconMd5;
    private String text1;
    private String text2;
    private String stationId;
    /**
     * A plain int, so it reads 0 (transparent black) when no color has been parsed.
     */
    private int textColor;
    private int itemsCount;

    protected Station() {
       imageCache = new ImageCache();
    }
    
    /**
     * All six keys are required; a missing one throws JSONException.
     */
    public Station(JSONObject root) throws JSONException {
        super();
        imageCache = new ImageCache();
        stationId = root.getString(STATION_ID_PARAMETER);
        stationName = root.getString(STATION_NAME_PARAMETER);
        iconUrl = root.getString(ICON_URL_PARAMETER);
        iconMd5 = root.getString(ICON_URL_MD5_PARAMETER);
        text1 = root.getString(EXTRA_TEXT_1_PARAMETER);
        text2 = root.getString(EXTRA_TEXT_2_PARAMETER);
    }

    public String getNext() {
        return next;
    }

    public boolean isEol() {
        return eol;
    }

    public boolean isTol() {
        return tol;
    }

    public String getStationName() {
        return stationName;
    }
    
    public String getStationId() {
        return stationId;
    }
    
    public String getIconUrl() {
        return iconUrl;
    }
    
    public String getIconMd5() {
        return iconMd5;
    }
    
    public String getText1() {
        return text1;
    }
    
    public String getText2() {
        return text2;
    }
    
    public ImageCache getImageCache() {
        return imageCache;
    }
    
    public int getTextColor() {
        return textColor;
    }

    @Override
    public List<Entity> parseList(String xml) throws Exception {
        JSONObject jsonObject = new JSONObject(xml);
        JSONObject root = jsonObject.getJSONObject(ROOT);
        // Only the exact string "1" sets a flag, and a missing key throws.
        eol = "1".equals(root.getString(END_OF_LIST));
        tol = "1".equals(root.getString(TOP_OF_LIST));
        next = root.optString(NEXT_LIST);
        itemsCount = root.getInt(ITEMS_COUNT);
        List<Entity> list = new ArrayList<Entity>(itemsCount);
        String listColorHexVal = root.optString(LIST_COLOR);
        if (StringUtils.isNotEmpty(listColorHexVal)) {
           int rgb = Color.parseColor("#" + listColorHexVal);
           // A missing alpha yields 0, which gives a fully transparent color.
           int alpha = root.optInt(LIST_ALPHA);
           textColor = mixColor(rgb, alpha);
        }
        for (int i = 0; i < itemsCount; i++) {
           JSONObject station = root.getJSONObject(ITEM_PARAM + i);
           Station s = new Station(station);
           // Written directly as a field because Station has no setter for the text color.
           s.textColor = textColor;
           list.add(s);
        }
        return list;
    }

    /**
     * Same packing as Song.mixColor. For example, alpha 50 becomes 127 and replaces the color's
     * top byte, turning 0x336699 into 0x7F336699.
     */
    protected int mixColor(int rgb, int alpha) {
       int val = rgb;
       int a = (alpha * 255 / 100) & 0xFF;
       val = val & 0xFFFFFF;
       return (a << 24) | val;
    }    
}
