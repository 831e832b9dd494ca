package com.mirabex.api;

import com.norvazo.api.Entity;
import com.norvazo.utils.ImageCache;
import com.norvazo.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Represents an entity, that contains information about podcast item.
 * <p>
 * Example JSON response: <br/>
 * 
 * <pre>
 *  {
 *       "get_podcast_info_srv":
 *       {
 *           "podcast_show_id":"133524",
 *           "show_name":"Random Show Name",
 *           "display_artist":"Random Show Display Artist",
 *           "cover_art_sm":"...",
 *           "audio_src":"...",
 *           "more_info":"Some random info here"
 *       }
 *   }
 * </pre>
 */
public class PodcastItemInfo implements Entity {

    private static final String AUDIO_SRC_PARAMETER = "audio_src";

    private static final String MORE_INFO_PARAMETER = "more_info";

    private static final String COVER_ART_PARAMETER = "cover_art_sm";

    private static final String DISPLAY_ARTIST_PARAMETER = "display_artist";

    private static final String SHOW_NAME_PARAMETER = "show_name";

    private static final String PODCAST_SHOW_ID_PARAMETER = "podcast_show_id";

    private static final String ROOT = "get_podcast_info_srv";

    /**
     * Instance used only to call parseList; its fields remain null.
     */
    public static final PodcastItemInfo template = new PodcastItemInfo();

    private String podcastShowId;

    private String showName;

    private String displayArtist;

    private String coverSrc;

    private String audioSrc;

    private String additionalInfo;

    /**
     * Each instance, the template included, gets its own cover cache.
     */
    private ImageCache coverImageCache = new ImageCache();

    /**
     * @return the Podcast Show Id.
     */
    public String getPodcastShowId() {
        return podcastShowId;
    }

    /**
     * @return the Podcast Show Name.
     */
    public String getShowName() {
        return showName;
    }

    /**
     * @return the Podcast Item source URL.
     */
    public String getAudioSrc() {
        return audioSrc;
    }

    /**
     * @return the Podcast's show Artist.
     */
    public String getDisplayArtist() {
        return displayArtist;
    }

    /**
     * @return the URL to the podcast item cover image.
     */
    public String getCoverSrc() {
        return coverSrc;
    }

    /**
     * @return the cover image cache.
     */
    public ImageCache getCoverImageCache() {
        return coverImageCache;
    }

    /**
     * @return the info text about the podcast item.
     */
    public String getAdditionalInfo() {
        return additionalInfo;
    }

    /**
     * @return <b>true</b> if podcast item has audio source.
     */
    public boolean hasAudio() {
        return StringUtils.isNotEmpty(audioSrc);
    }
    
    @Override
    public List<Entity> parseList(String response) throws Exception {
        JSONObject root = new JSONObject(response);
        root = root.getJSONObject(ROOT);

        List<Entity> l = new ArrayList<Entity>(1);

        // A fresh instance is filled in rather than the template, so repeated parses never share
        // state.
        PodcastItemInfo p = new PodcastItemInfo();
        // All six keys are required, and any missing one throws JSONException. hasAudio can still
        // be false when audio_src is "".
        p.podcastShowId = root.getString(PODCAST_SHOW_ID_PARAMETER);
        p.showName = root.getString(SHOW_NAME_PARAMETER);
        p.displayArtist = root.getString(DISPLAY_ARTIST_PARAMETER);
        p.audioSrc = root.getString(AUDIO_SRC_PARAMETER);
        p.coverSrc = root.getString(COVER_ART_PARAMETER);
        p.additionalInfo = root.getString(MORE_INFO_PARAMETER);
        l.add(p);

        return l;
    }
}
