/*
 * Base for paged accessors: each request goes through the subclass's getData, with the caller's
 * callback wrapped in a proxy. When a result arrives, the proxy copies the navigator's next and
 * previous URLs and its tol and eol flags into this object, then passes the list on. The paging
 * methods therefore follow the latest successful response, and get should complete before getNext
 * or getPrev, whose URLs are unset until then.
 */
package com.mirabex.playlists;

import com.norvazo.api.AsyncCallback;
import com.norvazo.api.Entity;

import java.util.List;

public abstract class ListDataAccessor<T extends Entity> extends UrlDataAccessor<T> {

    private boolean tol;
    private boolean eol;
    private String prevUrl;
    private String nextUrl;
    /**
     * Consulted only inside the proxy's onResult, after the response has been delivered.
     */
    protected AccessorListI navigator;

    public ListDataAccessor(AccessorListI navigator, String url) {
        super(url);
        this.navigator = navigator;
    }

    @Override
    public void get(AsyncCallback<T> callback) {
        getData(getUrl(), getProxy(callback));
    }

    @Override
    public void getNext(AsyncCallback<T> callback) {
        getData(nextUrl, getProxy(callback));
    }

    @Override
    public boolean hasNext() {
        return !eol;
    }

    @Override
    public void getPrev(AsyncCallback<T> callback) {
        getData(prevUrl, getProxy(callback));
    }

    @Override
    public boolean hasPrev() {
        return !tol;
    }

    protected abstract void getData(final String url, final AsyncCallback<T> callback);

    public abstract T getTemplate();

    protected AsyncCallback<T> getProxy(final AsyncCallback<T> callback) {
        return new AsyncCallback<T>(getTemplate()) {

            @Override
            public void onError(String message, Throwable ex) {
                // Errors are forwarded without touching the stored URLs or flags, so a failed
                // request keeps the previous position.
                callback.onError(message, ex);
            }

            @Override
            public void onResult(List<T> result) {
                eol = navigator.isEol();
                tol = navigator.isTol();
                nextUrl = navigator.getNext();
                prevUrl = navigator.getPrev();
                callback.onResult(result);
            }
        };
    }
}
