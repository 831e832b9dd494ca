/*
 * Models one song entry parsed from a JSON object. It adds cover art, lyrics, play time,
 * background, overlay placement, a next-screen URL, ad colors and polling settings to the fields
 * SongInfo reads. The JSON constructor first lets SongInfo parse the shared keys, then reads its
 * own. A second, protected constructor builds a template that only forwards parseList to another
 * Entity. Colors arrive as a hex string plus a 0–100 alpha and are packed into ARGB ints by
 * mixColor, which SongListTemplate also calls. The text color never comes from the song's own
 * JSON; list parsers set it afterwards through setTextColor.
 */
package com.mirabex.api;

import android.graphics.Color;

import com.norvazo.api.Entity;
import com.norvazo.utils.ImageCache;
import com.norvazo.utils.StringUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Song extends SongInfo implements Entity {
   
   private static final String COVER_ART_PARAMETER = "cover_art_sm";
   private static final String NEXT_SCREEN_URL_PARAMETER = "nxt_scrn_url";
   private static final String OVERLAY_ID_PARAMETER = "overlay_id";
   private static final String OVERLAY_URL_PARAMETER = "overlay_url";
   private static final String OVERLAY_CLICK_URL_PARAMETER = "overlay_click_url";
   private static final String OVERLAY_FROM_TOP_PARAMETER = "overlay_from_top";
   private static final String OVERLAY_FROM_RIGHT_PARAMETER = "overlay_from_right";
   private static final String BACKGROUND_URL = "live_bg_wide_url";
   private static final String BACKGROUND_MD5 = "live_bg_wide_md5";
   private static final String SPONSOR_ID_PARAMETER = "spsr_prod_id";
   private static final String SONG_ID_PARAMETER = "song_id";
   private static final String LYRICS_PARAMETER = "lyrics";
   private static final String PLAYED_DATE_PARAMETER = "played_date";
   private static final String PLAYED_TIME_PARAMETER = "played_time";
   public static final String AD_BG_COLOR = "list_ad_bg_clr";
   public static final String AD_COLOR = "list_ad_txt_clr";
   public static final String LIST_COLOR = "list_txt_clr";
   public static final String AD_ALPHA = "list_ad_txt_alpha";
   public static final String LIST_ALPHA = "list_txt_alpha";
   public static final String AD_BG_ALPHA = "list_ad_bg_alpha";
   protected static final String POLLING_URL = "polling_url";
   private static String POLLING_DELAY = "polling";
   private String coverImageUrl;
   /**
    * Set to a new cache for JSON-built songs and to null for templates. It is separate from the
    * cache SongInfo creates for itself, and getCoverImageCache returns this one.
    */
   private final ImageCache coverImageCache;
   private String lyrics;
   private String sponsorId;
   /**
    * Shadows SongInfo's private songId; getSongId is overridden to return this copy, which is read
    * again from the same song_id key.
    */
   private String songId;
   private String playedTime;
   private String playedDate;
   private String backgroundUrl;
   private String backgroundMD5;
   private String overlayId;
   private String overlayFromTop;
   private String overlayFromRight;
   private String overlayImageUrl;
   private String overlayClickUrl;
   private String nextScreenUrl;
   /**
    * Non-null only on instances made by the protected constructor, and parseList dereferences it.
    */
   private Entity template;
   /**
    * Null when the JSON has no ad text color; otherwise an ARGB int built by mixColor.
    */
   protected Integer adColor;
   protected Integer textColor;
   protected Integer adBgColor;
   protected String pollingUrl;
   private int delay;
   
   protected Entity getTemplate(){
      return template;
   }
   
   public String getCoverUrl() {
      return coverImageUrl;
   }
   
   public String getLyrics() {
      return lyrics;
   }
   
   @Override
   public ImageCache getCoverImageCache() {
      return coverImageCache;
   }

   public String getPlayedTime(){
      return playedTime;
   }
   
   public String getPlayedDate(){
      return playedDate;
   }
   
   public String getSponsorId() {
      return sponsorId;
   }

   @Override
   public String getSongId() {
      return songId;
   }

   /**
    * An entry with an empty song_id counts as a sponsor slot. The JSON constructor requires the
    * key to exist but accepts an empty value.
    */
   public boolean isSponsor(){
      return StringUtils.isEmpty(songId);
   }

   @Override
   public String getVideoSrc() {
      return videoSrc;
   }

   @Override
   public boolean hasVideo() {
      return StringUtils.isNotEmpty(videoSrc);
   }
   
   public boolean hasOverlay() {
      return StringUtils.isNotEmpty(overlayId);
   }
   
   /**
    * Delegates entirely to the wrapped template, so the list holds whatever entities that template
    * produces.
    */
   @Override
   public List<Entity> parseList(String xml) throws Exception {
      return getTemplate().parseList(xml);
   }
   
   public static Song createSongTemplate(Entity template){
      return new Song(template);
   }
   
   /**
    * super() runs SongInfo's no-arg constructor, so only SongInfo's cache exists and every song
    * field here stays null.
    */
   protected Song(Entity template){
      super();
      coverImageCache = null;
      this.template = template;
   }

   public Song(JSONObject json) throws JSONException {
      // SongInfo's constructor throws JSONException unless song_id, display_song, display_artist
      // and cover_art_sm are present.
      super(json);
      songId = json.getString(SONG_ID_PARAMETER);
      // spsr_prod_id is required even for ordinary songs, so a missing key aborts construction.
      sponsorId = json.getString(SPONSOR_ID_PARAMETER);
      coverImageUrl = json.optString(COVER_ART_PARAMETER);
      coverImageCache = new ImageCache();
      lyrics = json.optString(LYRICS_PARAMETER);
      playedTime = json.optString(PLAYED_TIME_PARAMETER);
      playedDate = json.optString(PLAYED_DATE_PARAMETER);
      backgroundUrl = json.optString(BACKGROUND_URL);
      backgroundMD5 = json.optString(BACKGROUND_MD5);
      overlayId = json.optString(OVERLAY_ID_PARAMETER);
      // The four overlay keys become mandatory only when overlay_id is non-empty; otherwise they
      // stay null and hasOverlay returns false.
      if (StringUtils.isNotEmpty(overlayId)){
         overlayFromRight = json.getString(OVERLAY_FROM_RIGHT_PARAMETER);
         overlayFromTop = json.getString(OVERLAY_FROM_TOP_PARAMETER);
         overlayClickUrl = json.getString(OVERLAY_CLICK_URL_PARAMETER);
         overlayImageUrl = json.getString(OVERLAY_URL_PARAMETER);
      }
      nextScreenUrl = json.optString(NEXT_SCREEN_URL_PARAMETER);
      String adColorHexVal = json.optString(AD_COLOR);
      if (StringUtils.isNotEmpty(adColorHexVal)) {
         // Color.parseColor throws IllegalArgumentException for text that is not a valid hex
         // color, and that unchecked exception escapes this constructor.
         int rgb = Color.parseColor("#" + adColorHexVal);
            // Once the color is present, its alpha key is mandatory: getInt throws if
            // list_ad_txt_alpha is missing.
            adColor = mixColor(rgb, json.getInt(AD_ALPHA));
      } else {
         adColor = null;
      }

      adColorHexVal = json.optString(AD_BG_COLOR);
      if (StringUtils.isNotEmpty(adColorHexVal)) {
         int rgb = Color.parseColor("#" + adColorHexVal);
         adBgColor = mixColor(rgb, json.getInt(AD_BG_ALPHA));
      } else {
         adBgColor = null;
      }
      pollingUrl = json.optString(POLLING_URL);
      // optInt yields 0 when the polling key is absent or not numeric.
      delay = json.optInt(POLLING_DELAY);
   }
   
   public String getBackgroundMD5() {
      return backgroundMD5;
   }
   
   public String getBackgroundUrl() {
      return backgroundUrl;
   }
   
   public String getOverlayId() {
      return overlayId;
   }
   
   public String getOverlayFromTop() {
      return overlayFromTop;
   }
   
   public String getOverlayFromRight() {
      return overlayFromRight;
   }
   
   public String getOverlayImageUrl() {
      return overlayImageUrl;
   }

   public String getOverlayClickUrl() {
      return overlayClickUrl;
   }
   
   public String getNextScreenUrl(){
      return nextScreenUrl;
   }
   
   public Integer getTextColor(){
      return textColor;
   }

   public void setTextColor(Integer textColor) {
      this.textColor = textColor;
   }
   
   public Integer getAdColor(){
      return adColor;
   }
   
   public Integer getAdBgColor(){
      return adBgColor;
   }
   
   /**
    * Packs a 0–100 percentage into the top byte above the RGB bits. For example, rgb 0xFF336699
    * with alpha 50 gives 50*255/100 = 127, so the result is 0x7F336699; alpha 100 gives 0xFF.
    */
   public static int mixColor(int rgb, int alpha) {
      int val = rgb;
      // Integer division truncates, and the mask keeps only the low byte, so alpha 120 gives 306,
      // which wraps to 50.
      int a = (alpha * 255 / 100) & 0xFF;
      // Discards any alpha the parsed color already carried, so an eight-digit hex value loses its
      // own alpha byte.
      val = val & 0xFFFFFF;
      return (a << 24) | val;
   }
   
   public String getPollingUrl() {
      return pollingUrl;
   }

   public int getDelay() {
      return delay;
   }
   
}
