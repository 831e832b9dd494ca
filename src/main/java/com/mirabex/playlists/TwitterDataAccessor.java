/*
 * Fetches a single, unpaged list of tweets from a fixed url, parsing through Tweet.template and
 * forwarding the result or the error to the caller unchanged.
 */
package com.mirabex.playlists;

import com.mirabex.api.MirabexHttpUtils;
import com.mirabex.api.Tweet;
import com.norvazo.api.AsyncCallback;
import com.norvazo.widget.list.DataAccessor;

import java.util.List;

public class TwitterDataAccessor implements DataAccessor<Tweet> {

    private String url;

    public TwitterDataAccessor(String url) {
        this.url = url;
    }

    @Override
    public void get(final AsyncCallback<Tweet> callback) {
        // A new request is made on every get; hasNext and hasPrev stay false, so callers that
        // check them never reach the empty getNext and getPrev.
        MirabexHttpUtils.getTweetList(url, new AsyncCallback<Tweet>(Tweet.template) {
            @Override
            public void onError(String message, Throwable ex) {
                callback.onError(message, ex);
            }

            @Override
            public void onResult(List<Tweet> result) {
                callback.onResult(result);
            }
        });
    }

    @Override
    public void getNext(AsyncCallback<Tweet> callback) {

    }

    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public void getPrev(AsyncCallback<Tweet> callback) {
    }

    @Override
    public boolean hasPrev() {
        return false;
    }
}
