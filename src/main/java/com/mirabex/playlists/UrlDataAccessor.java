/*
 * Base accessor that holds one fixed URL and defaults to no paging: hasNext and hasPrev return
 * false, and getNext and getPrev do nothing, leaving subclasses to override them.
 */
package com.mirabex.playlists;

import com.norvazo.api.AsyncCallback;
import com.norvazo.api.Entity;
import com.norvazo.widget.list.DataAccessor;

public abstract class UrlDataAccessor<T extends Entity> implements DataAccessor<T> {

    private final String url;

    public UrlDataAccessor(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public void getNext(AsyncCallback<T> callback) {

    }

    @Override
    public boolean hasPrev() {
        return false;
    }

    @Override
    public void getPrev(AsyncCallback<T> callback) {

    }
}
