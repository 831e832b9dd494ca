/*
 * Loads a station's favorite sponsors as one unpaged list. get calls MirabexHttpUtils.getMyTags
 * with a callback built on FavoriteSponsor.template, and passes its result or error on to the
 * caller's callback. Paging is not offered: hasNext and hasPrev return false, and getNext and
 * getPrev do nothing.
 */
package com.mirabex.favorites;

import com.mirabex.api.MirabexHttpUtils;
import com.norvazo.api.AsyncCallback;
import com.norvazo.widget.list.DataAccessor;

import java.util.List;

public class FavoritesSponsorsDataAccessor implements DataAccessor<FavoriteSponsor> {

    private String url;

    private final String stationId;

    public FavoritesSponsorsDataAccessor(String url, String stationId) {
        this.url = url;
        this.stationId = stationId;
    }

    @Override
    public void get(final AsyncCallback<FavoriteSponsor> callback) {
        MirabexHttpUtils.getMyTags(url, stationId, new AsyncCallback<FavoriteSponsor>(FavoriteSponsor.template) {

            @Override
            public void onResult(List<FavoriteSponsor> result) {
                callback.onResult(result);
            }

            @Override
            public void onError(String message, Throwable e) {
                callback.onError(message, e);
            }
        });
    }

    @Override
    public void getNext(AsyncCallback<FavoriteSponsor> callback) {

    }

    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public void getPrev(AsyncCallback<FavoriteSponsor> callback) {
    }

    @Override
    public boolean hasPrev() {
        return false;
    }
}
