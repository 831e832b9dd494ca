/*
 * Turns the navigation-control JSON response into a vertical taskbar model. parseList unwraps the
 * "getNavCntrl" object and passes it to the JSONObject constructor. That constructor reads the
 * "vtaskbar" block's item count, background URL and MD5, then builds one NavigationButtonData per
 * "item_<i>" key. parseList returns a list holding exactly one NavigationControl, or throws.
 */
package com.mirabex.api;

import com.norvazo.api.Entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an entity, that contains navigation control. <p>
 * Contains:
 * <ul>
 * <li>objects of vertical taskbar button</li>
 * </ul>
 * 
 * <b>Fields NAV_CNT_WDTH - width of vertical taskbar button. NAV_CNT_GAP - gap between buttons not supported in device</b>
 *  <pre><code>
 * {
    "vtaskbar":
        {
        "count":1,
        "nav_cntrl_bg_url":"...",
        "nav_cntrl_bg_md5":"91ceb0413e06be0a1b4ed5be395df162",
        "item_0":{
              "name":"Favorites",
              "enabled_url":"...",
              "enabled_md5":"91ceb0413e06be0a1b4ed5be395df162",
              "focus_url":"...",
              "focus_md5":"91ceb0413e06be0a1b4ed5be395df162",
              "disabled_url":"...",
              "disabled_md5":"91ceb0413e06be0a1b4ed5be395df162",
              "nxt_scrn_url":"/profile?stin=sid&screen=splash&reset=y&tgp=1&trk_atom_actn=a:As",
              "NAV_CNT_WDTH":30,
              "NAV_CNT_GAP":2
        }
    }
   }
 * </code></pre>
 */
public class NavigationControl implements Entity {

    private static final String ROOT = "getNavCntrl";

    private static final String NAV_CONTROL = "vtaskbar";

    private static final String ITEM = "item_";

    private static final String ITEMS_COUNT = "count";

    private static final String VERTICAL_TASKBAR_BACKGROUND = "nav_cntrl_bg_url";

    private static final String VERTICAL_TASKBAR_BACKGROUND_MD5 = "nav_cntrl_bg_md5";

    /**
     * Built by the no-arg constructor, so its list and background fields stay null; it serves only
     * as the receiver for parseList.
     */
    public static final NavigationControl template = new NavigationControl();

    private ArrayList<NavigationButtonData> navigationButtonDatas;

    private String verticalTaskbarBackgroundURL;

    private String verticalTaskbarBackgroundMD5;

    public NavigationControl(JSONObject rootObject) throws JSONException {
        navigationButtonDatas = new ArrayList<NavigationButtonData>();
        // When "vtaskbar" is absent or JSON null, no exception is raised: the list stays empty and
        // both background fields stay null.
        if (!rootObject.isNull(NAV_CONTROL)) {
            JSONObject verticalBarJsonObject = rootObject.getJSONObject(NAV_CONTROL);
            // The count drives the loop below; for example, a count of 2 reads "item_0" and
            // "item_1". A count of 0 or less gives an empty list, and a count larger than the
            // items present makes getJSONObject throw, which aborts the whole parse.
            int itemsCount = verticalBarJsonObject.getInt(ITEMS_COUNT);

            verticalTaskbarBackgroundURL = verticalBarJsonObject.getString(VERTICAL_TASKBAR_BACKGROUND);

            verticalTaskbarBackgroundMD5 = verticalBarJsonObject.getString(VERTICAL_TASKBAR_BACKGROUND_MD5);

            for (int i = 0; i < itemsCount; i++) {
                navigationButtonDatas.add(new NavigationButtonData(verticalBarJsonObject.getJSONObject(ITEM + i)));
            }
        }
    }

    protected NavigationControl() {
    }

    @Override
    public List<Entity> parseList(String response) throws Exception {
        List<Entity> entities = new ArrayList<Entity>(1);

        JSONObject root = new JSONObject(response);
        root = root.getJSONObject(ROOT);
        NavigationControl navigationControl = new NavigationControl(root);

        entities.add(navigationControl);

        return entities;
    }

    /**
     * @return the navigationButtonDatas
     */
    public ArrayList<NavigationButtonData> getNavigationButtonDatas() {
        // Returns the internal list itself, so any change a caller makes to it also changes this
        // control.
        return navigationButtonDatas;
    }

    /**
     * @return the verticalTaskbarBackgroundURL
     */
    public String getVerticalTaskbarBackgroundURL() {
        return verticalTaskbarBackgroundURL;
    }

    /**
     * @return the verticalTaskbarBackgroundMD5
     */
    public String getVerticalTaskbarBackgroundMD5() {
        return verticalTaskbarBackgroundMD5;
    }

}
