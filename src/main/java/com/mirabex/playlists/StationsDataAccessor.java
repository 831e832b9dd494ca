/*
 * Loads station lists with forward-only paging, whose state is copied from the shared static
 * Station.template after each successful response. get uses the starting url and getNext the last
 * stored next URL.
 */
package com.mirabex.playlists;

import com.mirabex.api.MirabexHttpUtils;
import com.mirabex.api.Station;
import com.norvazo.api.AsyncCallback;
import com.norvazo.utils.StringUtils;
import com.norvazo.widget.list.DataAccessor;

import java.util.List;

public class StationsDataAccessor implements DataAccessor<Station> {

    private String url;
    private boolean eol;
    private String nextUrl;

    public StationsDataAccessor(String url) {
        this.url = url;
        // Starting at true keeps hasNext false until a response reports otherwise.
        eol = true;
    }

    @Override
    public void get(AsyncCallback<Station> callback) {
        getData(url, callback);
    }

    @Override
    public void getNext(AsyncCallback<Station> callback) {
        getData(nextUrl, callback);
    }

    @Override
    public boolean hasNext() {
        // With eol false but a null or empty next URL, paging still stops.
        return !eol && StringUtils.isNotEmpty(nextUrl);
    }

    @Override
    public void getPrev(AsyncCallback<Station> callback) {
    }

    @Override
    public boolean hasPrev() {
        return false;
    }


    private void getData(String url, final AsyncCallback<Station> callback) {
        MirabexHttpUtils.getStationList(url, new AsyncCallback<Station>(Station.template) {
            @Override
            public void onError(String message, Throwable ex) {
                // Errors skip the state update, so the previous next URL and eol survive a failed
                // request.
                callback.onError(message, ex);
            }

            @Override
            public void onResult(List<Station> result) {
                eol = Station.template.isEol();
                nextUrl = Station.template.getNext();
                callback.onResult(result);
            }
        });
    }
}
