package com.mirabex.api;

import com.norvazo.utils.ImageCache;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an entity, that contains navigation button data. <p>
 * Contains:
 * <ul>
 * <li>Button name</li>
 * <li> Enabled url</li>
 * <li> Enabled md5</li>
 * <li> Focus url</li>
 * <li> Focus md5</li>
 * <li> Disabled url</li>
 * <li> Disabled md5</li>
 * <li> Service</li>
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
public class NavigationButtonData {
    private static final String DISABLED_MD5_PARAMETER = "disabled_md5";

    private static final String DISABLED_URL_PARAMETER = "disabled_url";

    private static final String FOCUSED_MD5_PARAMETER = "focus_md5";

    private static final String FOCUSED_URL_PARAMETER = "focus_url";

    private static final String NAME_PARAMETER = "name";

    private static final String ENABLED_URL_PARAMETER = "enabled_url";

    private static final String ENABLED_MD5_PARAMETER = "enabled_md5";

    private static final String SERVICE_PARAMETER = "nxt_scrn_url";

    /**
     * One image cache per visual state (focused, not focused, disabled), each paired with its own
     * URL and MD5.
     */
    private ImageCache focusedImageCache = new ImageCache();

    private ImageCache notFocusedImageCache = new ImageCache();

    private ImageCache disabledImageCache = new ImageCache();

    private String name;

    private String enabledURL;

    private String enabledMD5;

    private String focusedURL;

    private String focusedMD5;

    private String disabledURL;

    private String disabledMD5;

    private String service;

    public NavigationButtonData(JSONObject jsonObject) throws JSONException {
        // Every key here is required, and any missing one throws JSONException. NAV_CNT_WDTH and
        // NAV_CNT_GAP are ignored.
        name = jsonObject.getString(NAME_PARAMETER);
        enabledURL = jsonObject.getString(ENABLED_URL_PARAMETER);
        enabledMD5 = jsonObject.getString(ENABLED_MD5_PARAMETER);
        focusedURL = jsonObject.getString(FOCUSED_URL_PARAMETER);
        focusedMD5 = jsonObject.getString(FOCUSED_MD5_PARAMETER);
        disabledURL = jsonObject.getString(DISABLED_URL_PARAMETER);
        disabledMD5 = jsonObject.getString(DISABLED_MD5_PARAMETER);
        // The next-screen URL is stored as the button's service.
        service = jsonObject.getString(SERVICE_PARAMETER);
    }

    /**
     * @return the focusedImageCache
     */
    public ImageCache getFocusedImageCache() {
        return focusedImageCache;
    }

    /**
     * @return the notFocusedImageCache
     */
    public ImageCache getNotFocusedImageCache() {
        return notFocusedImageCache;
    }

    /**
     * @return the disabledImageCache
     */
    public ImageCache getDisabledImageCache() {
        return disabledImageCache;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the enabledURL
     */
    public String getEnabledURL() {
        return enabledURL;
    }

    /**
     * @return the enabledMD5
     */
    public String getEnabledMD5() {
        return enabledMD5;
    }

    /**
     * @return the focusedURL
     */
    public String getFocusedURL() {
        return focusedURL;
    }

    /**
     * @return the focusedMD5
     */
    public String getFocusedMD5() {
        return focusedMD5;
    }

    /**
     * @return the disabledMD5
     */
    public String getDisabledMD5() {
        return disabledMD5;
    }

    /**
     * @return the disabledURL
     */
    public String getDisabledURL() {
        return disabledURL;
    }

    /**
     * @return the service
     */
    public String getService() {
        return service;
    }
    
    /**
     * Builds a file-friendly key from the name: trims it, then turns spaces and colons into
     * underscores. For example, " My Fav: A " becomes "My_Fav__A_focused".
     */
    public String getClearedFocusedName() {
    	return name.trim().replace(' ', '_').replace(':', '_').concat("_focused");
    }

    /**
     * Same normalisation as getClearedFocusedName, with the suffix "_not_focused".
     */
    public String getClearedNotFocusedName() {
    	return name.trim().replace(' ', '_').replace(':', '_').concat("_not_focused");
    }
    
    /**
     * Same normalisation as getClearedFocusedName, with the suffix "_disabled".
     */
    public String getClearedDisabledName() {
    	return name.trim().replace(' ', '_').replace(':', '_').concat("_disabled");
    }    
}
