/*
 * Loads one station's podcast list from a URL and forwards the result or error unchanged to the
 * caller's callback. There is no paging: hasNext and hasPrev always return false, so the list
 * stays a single page.
 */
package com.mirabex.playlists.podcast;

import com.mirabex.api.MirabexHttpUtils;
import com.mirabex.api.Podcast;
import com.norvazo.api.AsyncCallback;
import com.norvazo.widget.list.DataAccessor;

import java.util.List;

public class PodcastDataAccessor implements DataAccessor<Podcast> {
	private final String url;
	private String stationId;

	public PodcastDataAccessor(String url, String aStationId) {
		this.url = url;
		stationId = aStationId;
	}
	
	@Override
	public void get(final AsyncCallback<Podcast> callback) {
		// The wrapper keeps no state, so each get call issues a fresh request.
		MirabexHttpUtils.getPodcastList(url, stationId, new AsyncCallback<Podcast>(Podcast.template) {
			@Override
			public void onResult(List<Podcast> result) {
				callback.onResult(result);		
			}

			@Override
			public void onError(String message, Throwable throwable) {
				callback.onError(message, throwable);
			}
		});
	}

	@Override
	public void getNext(AsyncCallback<Podcast> callback) {
	}

	@Override
	public boolean hasNext() {
		return false;
	}

	@Override
	public void getPrev(AsyncCallback<Podcast> callback) {
		// BY DEFAULT WE ONLY ALLOW 1 PAGE
	}

	@Override
	public boolean hasPrev() {
		return false;
	}

}
