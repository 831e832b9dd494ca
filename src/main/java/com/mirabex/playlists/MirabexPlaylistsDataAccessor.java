/*
 * Fetches a fixed playlist list in one request and forwards the parsed entries or the error to the
 * caller's callback unchanged. Paging is not supported: hasNext and hasPrev report false, and
 * getNext and getPrev do nothing.
 */
package com.mirabex.playlists;

import com.mirabex.api.MirabexHttpUtils;
import com.norvazo.api.AsyncCallback;
import com.norvazo.widget.list.DataAccessor;

import java.util.List;

public class MirabexPlaylistsDataAccessor implements DataAccessor<MirabexPlaylist> {

    private String url;

    public MirabexPlaylistsDataAccessor(String url) {
        this.url = url;
    }

    /**
     * Each call issues a new request to the same url; this class keeps no results between calls.
     */
    public void get(final AsyncCallback<MirabexPlaylist> callback) {
        // The template is passed so the result can be parsed into MirabexPlaylist objects.
        MirabexHttpUtils.getStationPlaylist(url, new AsyncCallback<MirabexPlaylist>(MirabexPlaylist.template) {

            @Override
            public void onError(String message, Throwable ex) {
                callback.onError(message, ex);
            }

            @Override
            public void onResult(List<MirabexPlaylist> result) {
                callback.onResult(result);
            }
        });
    }

    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public void getNext(AsyncCallback<MirabexPlaylist> callback) {

    }

    @Override
    public void getPrev(AsyncCallback<MirabexPlaylist> callback) {

    }

    @Override
    public boolean hasPrev() {
        return false;
    }
}
