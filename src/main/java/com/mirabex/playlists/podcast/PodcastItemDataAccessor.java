/*
 * Loads pages of podcast episodes. get fetches the start URL, and getNext and getPrev fetch the
 * links kept from the last result. After each successful result, the paging flags and links are
 * read from the shared static PodcastItem.template, and they decide what hasNext and hasPrev
 * report.
 */
package com.mirabex.playlists.podcast;

import com.mirabex.api.MirabexHttpUtils;
import com.mirabex.api.PodcastItem;
import com.norvazo.api.AsyncCallback;
import com.norvazo.utils.StringUtils;
import com.norvazo.widget.list.DataAccessor;

import java.util.List;

public class PodcastItemDataAccessor implements DataAccessor<PodcastItem> {

	private String nextUrl;
	private String prevUrl;

	private final String url;

	/**
	 * Both flags start true, so hasNext and hasPrev return false until a first result replaces
	 * them.
	 */
	private boolean tol;
	private boolean eol;

	public PodcastItemDataAccessor(String aUrl) {
		url = aUrl;
		tol = true;
		eol = true;
	}

	@Override
	public void get(final AsyncCallback<PodcastItem> callback) {
		getData(url, callback);
	}

	@Override
	public void getNext(final AsyncCallback<PodcastItem> callback) {
		getData(nextUrl, callback);
	}

	private void getData(final String anUrl, final AsyncCallback<PodcastItem> callback) {
		MirabexHttpUtils.getPodcast(anUrl, new AsyncCallback<PodcastItem>(PodcastItem.template) {

			@Override
			public void onError(String message, Throwable throwable) {
				callback.onError(message, throwable);
			}

			@Override
			public void onResult(List<PodcastItem> result) {
				eol = PodcastItem.template.isEol();
				tol = PodcastItem.template.isTol();
				nextUrl = PodcastItem.template.getNext();
				prevUrl = PodcastItem.template.getPrev();
				callback.onResult(result);
			}

		});
	}

	@Override
	public boolean hasNext() {
		// Both a false eol and a non-empty link are needed. For example, eol false with an empty
		// next link still reports no next page, so callers check this before getNext.
		return !eol && StringUtils.isNotEmpty(nextUrl);
	}

	@Override
	public void getPrev(AsyncCallback<PodcastItem> callback) {
		getData(prevUrl, callback);
	}

	@Override
	public boolean hasPrev() {
		return !tol && StringUtils.isNotEmpty(prevUrl);
	}
}
