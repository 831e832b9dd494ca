/*
 * Loads favorite songs for one station. get hands the stored URL, the station id and the caller's
 * callback straight to MirabexHttpUtils.getMyTags.
 */
package com.mirabex.favorites;

import com.mirabex.api.MirabexHttpUtils;
import com.mirabex.playlists.UrlDataAccessor;
import com.norvazo.api.AsyncCallback;

public class FavoritesDataAccessor extends UrlDataAccessor<FavoriteSong> {

    private final String stationId;

    public FavoritesDataAccessor(String url, String stationId) {
        super(url);
        this.stationId = stationId;
    }

    @Override
    public void get(AsyncCallback<FavoriteSong> callback) {
        MirabexHttpUtils.getMyTags(getUrl(), stationId, callback);
    }
}
