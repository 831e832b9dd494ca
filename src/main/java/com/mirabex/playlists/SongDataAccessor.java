/*
 * Paged song accessor whose navigator is the SongListTemplate, so next and previous URLs come from
 * that template after each response.
 */
package com.mirabex.playlists;

import com.mirabex.api.MirabexHttpUtils;
import com.mirabex.api.Song;
import com.mirabex.api.SongListTemplate;
import com.norvazo.api.AsyncCallback;
import com.norvazo.utils.HttpUtils;

public class SongDataAccessor extends ListDataAccessor<Song> {

    private final String stationId;
    private Song templateWrap;

    public SongDataAccessor(SongListTemplate template, String url, String stationId) {
        super(template, url);
        this.stationId = stationId;
        // Wrapped once here; the same Song template backs every proxy callback.
        templateWrap = Song.createSongTemplate(template);
    }

    @Override
    public Song getTemplate() {
        return templateWrap;
    }

    @Override
    protected void getData(String url, AsyncCallback<Song> callback) {
        // The station id is substituted on every request, including the next and previous URLs
        // taken from the navigator.
        url = MirabexHttpUtils.replaceParameter(url, MirabexHttpUtils.STATION_ID_PARAMETER, stationId);
        HttpUtils.executeRequestAsync(url, callback);
    }
}
