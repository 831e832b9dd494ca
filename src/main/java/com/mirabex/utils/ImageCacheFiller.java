/*
 * Fills a caller-supplied map that links string keys, read from the app's string resources, to the
 * drawable resource ids that go with them. The map is changed in place and nothing is returned;
 * entries already in it stay there unless a key read here matches theirs, and then this method's
 * value replaces the old one. A Context is needed only to resolve the string resources into their
 * key text. The keys cover a set of panel buttons, each with a plain, a focus and a disabled
 * image, followed by a few images for the rest of the app.
 */
package com.mirabex.utils;

import android.content.Context;

import com.mirabex.R;

import java.util.HashMap;

public class ImageCacheFiller {

    /**
     * Uses HashMap.put, so if two resource strings resolve to the same text, the entry written
     * later wins. With a null map or context the first put throws before anything is added.
     */
    public static final void fillCache(Context context, HashMap<String, Integer> cachedProfile){
        // Each panel button takes three entries in a row: its plain image, then the focus image,
        // then the disabled image.
        cachedProfile.put(context.getString(R.string.cache_panel_md5_video), R.drawable.musicvideo);
        cachedProfile.put(context.getString(R.string.cache_panel_md5_video_focus), R.drawable.musicvideo_focus);
        cachedProfile.put(context.getString(R.string.cache_panel_md5_video_disabled), R.drawable.musicvideo_disabled);
        cachedProfile.put(context.getString(R.string.cache_panel_md5_addfav), R.drawable.addtofav);
        cachedProfile.put(context.getString(R.string.cache_panel_md5_addfav_focus), R.drawable.addtofav_focus);
        cachedProfile.put(context.getString(R.string.cache_panel_md5_addfav_disabled), R.drawable.addtofav_disabled);
        cachedProfile.put(context.getString(R.string.cache_panel_md5_buy), R.drawable.buy);
        cachedProfile.put(context.getString(R.string.cache_panel_md5_buy_focus), R.drawable.buy_focus);
        cachedProfile.put(context.getString(R.string.cache_panel_md5_buy_disabled), R.drawable.buy_disabled);
        cachedProfile.put(context.getString(R.string.cache_panel_md5_playlist), R.drawable.playlist);
        cachedProfile.put(context.getString(R.string.cache_panel_md5_playlist_focus), R.drawable.playlist_focus);
        cachedProfile.put(context.getString(R.string.cache_panel_md5_playlist_disabled), R.drawable.playlist_disabled);
        cachedProfile.put(context.getString(R.string.cache_panel_md5_help), R.drawable.help);
        cachedProfile.put(context.getString(R.string.cache_panel_md5_help_focus), R.drawable.help_focus);
        cachedProfile.put(context.getString(R.string.cache_panel_md5_help_disabled), R.drawable.help_disabled);
        cachedProfile.put(context.getString(R.string.cache_panel_md5_exit), R.drawable.exit);
        cachedProfile.put(context.getString(R.string.cache_panel_md5_exit_focus), R.drawable.exit_focus);
        cachedProfile.put(context.getString(R.string.cache_panel_md5_exit_disabled), R.drawable.exit_disabled);
        // The setup, twitter, podcasts, comments, info, lyrics, sample, share, tell-more and
        // text-station buttons follow the same three-entry pattern as the buttons above.
        cachedProfile.put(context.getString(R.string.cache_panel_md5_setup), R.drawable.setup);
        cachedProfile.put(context.getString(R.string.cache_panel_md5_setup_focus), R.drawable.setup_focus);
        cachedProfile.put(context.getString(R.string.cache_panel_md5_setup_disabled), R.drawable.setup_disabled);
        cachedProfile.put(context.getString(R.string.cache_panel_md5_twitter), R.drawable.twitter);
        cachedProfile.put(context.getString(R.string.cache_panel_md5_twitter_focus), R.drawable.twitter_focus);
        cachedProfile.put(context.getString(R.string.cache_panel_md5_twitter_disabled), R.drawable.twitter_disabled);
        cachedProfile.put(context.getString(R.string.cache_panel_md5_podcasts), R.drawable.podcasts);
        cachedProfile.put(context.getString(R.string.cache_panel_md5_podcasts_focus), R.drawable.podcasts_focus);
        cachedProfile.put(context.getString(R.string.cache_panel_md5_podcasts_disabled), R.drawable.podcasts_disabled);
        cachedProfile.put(context.getString(R.string.cache_panel_md5_comments), R.drawable.comments);
        cachedProfile.put(context.getString(R.string.cache_panel_md5_comments_focus), R.drawable.comments_focus);
        cachedProfile.put(context.getString(R.string.cache_panel_md5_comments_disabled), R.drawable.comments_disabled);
        cachedProfile.put(context.getString(R.string.cache_panel_md5_info), R.drawable.info);
        cachedProfile.put(context.getString(R.string.cache_panel_md5_info_focus), R.drawable.info_focus);
        cachedProfile.put(context.getString(R.string.cache_panel_md5_info_disabled), R.drawable.info_disabled);
        cachedProfile.put(context.getString(R.string.cache_panel_md5_lyrics), R.drawable.lyrics);
        cachedProfile.put(context.getString(R.string.cache_panel_md5_lyrics_focus), R.drawable.lyrics_focus);
        cachedProfile.put(context.getString(R.string.cache_panel_md5_lyrics_disabled), R.drawable.lyrics_disabled);
        cachedProfile.put(context.getString(R.string.cache_panel_md5_sample), R.drawable.sample);
        cachedProfile.put(context.getString(R.string.cache_panel_md5_sample_focus), R.drawable.sample_focus);
        cachedProfile.put(context.getString(R.string.cache_panel_md5_sample_disabled), R.drawable.sample_disabled);
        cachedProfile.put(context.getString(R.string.cache_panel_md5_share), R.drawable.share);
        cachedProfile.put(context.getString(R.string.cache_panel_md5_share_focus), R.drawable.share_focus);
        cachedProfile.put(context.getString(R.string.cache_panel_md5_share_disabled), R.drawable.share_disabled);
        // The resource names here read "tellmore", while the drawables read "tellmemore".
        cachedProfile.put(context.getString(R.string.cache_panel_md5_tellmore), R.drawable.tellmemore);
        cachedProfile.put(context.getString(R.string.cache_panel_md5_tellmore_focus), R.drawable.tellmemore_focus);
        cachedProfile.put(context.getString(R.string.cache_panel_md5_tellmore_disabled), R.drawable.tellmemore_disabled);
        cachedProfile.put(context.getString(R.string.cache_panel_md5_textstation), R.drawable.text_station);
        cachedProfile.put(context.getString(R.string.cache_panel_md5_textstation_focus), R.drawable.text_station_focus);
        cachedProfile.put(context.getString(R.string.cache_panel_md5_textstation_disabled), R.drawable.text_station_disabled);
        // Only one image is mapped to this key, with no focus or disabled variant.
        cachedProfile.put(context.getString(R.string.cache_panel_md5_bg), R.drawable.vtaskbar);
        // Images used outside the panel, each with a single entry.
        cachedProfile.put(context.getString(R.string.cache_app_live_bg), R.drawable.live);
        cachedProfile.put(context.getString(R.string.cache_app_splash), R.drawable.sp);
        cachedProfile.put(context.getString(R.string.cache_app_playlist_bg), R.drawable.playlist_bg);
        cachedProfile.put(context.getString(R.string.cache_app_logo), R.drawable.logo);
    }
}
