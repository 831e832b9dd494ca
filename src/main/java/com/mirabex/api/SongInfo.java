/*
 * Holds the details of one song as read from a song-info response: title, artist, album, audio,
 * video and cover sources, review, lyrics status and URL, the album's track titles and one
 * merchant link. parseList takes the whole response text, picks the object under get_song_info_srv
 * and returns a one-element list built by the JSON constructor. The static template instance gives
 * callers an Entity on which to call parseList; none of its song fields are set. Song extends this
 * class and reuses the JSON constructor for the shared keys.
 */
package com.mirabex.api;

import com.norvazo.api.Entity;
import com.norvazo.utils.ImageCache;
import com.norvazo.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SongInfo implements Entity {

   private static final String DISPLAY_SONG_PARAMETER = "display_song";
   private static final String AUDIO_SRC_PARAMETER = "audio_src";
   private static final String ROOT = "get_song_info_srv";
   private static final String SONG_ID_PARAMETER = "song_id";
   private static final String DISPLAY_ARTIST_PARAMETER = "display_artist";
   private static final String DISPLAY_ALBUM_NAME_PARAMETER = "display_album_name";
   private static final String COVER_ART_PARAMETER = "cover_art_sm";
   private static final String ALBUM_REVIEW_PARAMETER = "album_review";
   private static final String VIDEO_SRC_PARAMETER = "video_src";
   private static final String ITEM_PREFIX = "item_";
   private static final String ALBUM_SONG_PARAMETER = "album_song";
   private static final String LYRICS_STATUS_PARAMETER = "lyrics_status";
   private static final String MERCHANT_SOURCE = "merchant_source";
   private static final String MERCHANT_ITEM_PREFIX = "merchant_";
   private static final String MERCHANT_SONG_URL = "song_url";
   private static final String LYRICS_URL_PARAMETER = "lyrics_url";
   
   private String songId;
   private String displaySong;
   private String audioSrc;
   private String displayArtist;
   private String albumName;
   private String coverSrc;
   private String albumReview;
   private ImageCache coverImageCache;
   /**
    * Protected so that Song can read it directly in its own getVideoSrc and hasVideo.
    */
   protected String videoSrc;
   /**
    * Stays 0 when lyrics_status is absent, because optInt defaults to 0.
    */
   private int lyricsStatus = 0;
   /**
    * Null unless the JSON contains an album_song object; getAlbumSongsHTML returns null in that
    * case.
    */
   protected List<String> albumSongs;
   private String merchantSongUrl;
   private String lyricsUrl;
   
   /**
    * Instance used to reach parseList; it has a cover cache but no parsed fields.
    */
   public static final SongInfo template = new SongInfo();
   
   public SongInfo(){
      coverImageCache = new ImageCache();
   }
   
   public SongInfo(JSONObject json) throws JSONException{
      // This calls Object's constructor, not SongInfo(), so the cover cache has to be created
      // explicitly below.
      super();
      songId = json.getString(SONG_ID_PARAMETER);
      displaySong = json.getString(DISPLAY_SONG_PARAMETER);
      audioSrc = json.optString(AUDIO_SRC_PARAMETER);
      displayArtist = json.getString(DISPLAY_ARTIST_PARAMETER);
      albumName = json.optString(DISPLAY_ALBUM_NAME_PARAMETER);
      // cover_art_sm is mandatory here, unlike the album name and audio source, which are read
      // with optString.
      coverSrc = json.getString(COVER_ART_PARAMETER);
      coverImageCache = new ImageCache();
      albumReview = json.optString(ALBUM_REVIEW_PARAMETER);
      videoSrc = json.optString(VIDEO_SRC_PARAMETER);
      lyricsStatus = json.optInt(LYRICS_STATUS_PARAMETER);
      JSONObject albumSongsJson = json.optJSONObject(ALBUM_SONG_PARAMETER);
      if (albumSongsJson != null){
         albumSongs = new ArrayList<String>();
         // Tracks are numbered from item_1 and read until the first missing or empty entry. So
         // item_1 A, item_2 B, item_4 D yields [A, B], and item_4 is never reached.
         int curr = 1;
         String songStr = albumSongsJson.optString(ITEM_PREFIX + curr);
         while (StringUtils.isNotEmpty(songStr)){
            albumSongs.add(songStr);
            curr ++;
            songStr = albumSongsJson.optString(ITEM_PREFIX + curr);
         }
      }
      JSONObject merchantSource = json.optJSONObject(MERCHANT_SOURCE);
      if (merchantSource != null){
         // Only merchant_1 is read. merchantSongUrl stays null if merchant_source or merchant_1 is
         // missing.
         JSONObject songSource = merchantSource.optJSONObject(MERCHANT_ITEM_PREFIX + 1);
         if (songSource != null){
            merchantSongUrl = songSource.optString(MERCHANT_SONG_URL);
         }
      }
      lyricsUrl = json.optString(LYRICS_URL_PARAMETER);
   }
   
   @Override
   public List<Entity> parseList(String xml) throws Exception {
      List<Entity> result = new ArrayList<Entity>(1);
      JSONObject songJson = new JSONObject(xml).getJSONObject(ROOT);
      SongInfo songInfo = new SongInfo(songJson);
      result.add(songInfo);
      return result;
   }

   public String getDisplaySong() {
      return displaySong;
   }
   
   public String getAudioSrc() {
      return audioSrc;
   }
   
   public String getDisplayArtist() {
      return displayArtist;
   }
   
   public String getAlbumName() {
      return albumName;
   }
   
   public String getCoverSrc() {
      return coverSrc;
   }

   public String getAlbumReview() {
      return albumReview;
   }
   
   public ImageCache getCoverImageCache() {
      return coverImageCache;
   }
   
   public String getSongId() {
      return songId;
   }
   
   public String getVideoSrc() {
      return videoSrc;
   }
   
   public boolean hasVideo() {
      return StringUtils.isNotEmpty(videoSrc);
   }

   public boolean hasAudio() {
      return StringUtils.isNotEmpty(audioSrc);
   }
   
   /**
    * Builds a numbered list with a <br> after each title, so [A, B] gives 1. A<br>2. B<br> and an
    * empty list gives an empty string.
    */
   public String getAlbumSongsHTML() {
      if (albumSongs == null){
         return null;
      }
      StringBuilder builder = new StringBuilder();
      for (int i = 0; i < albumSongs.size(); i++) {
         if (getDisplaySong().equals(albumSongs.get(i))) {
            builder.append((i + 1) + ". " + albumSongs.get(i) + "<br>");
         } else {
            builder.append((i + 1) + ". " + albumSongs.get(i) + "<br>");
         }
      }
      return builder.toString();
   }
   
   public String getMerchantSongUrl(){
      return merchantSongUrl;
   }

   public int getLyricsStatus(){
      return lyricsStatus;
   }
   
   public List<String> getAlbumSongs(){
      return albumSongs;
   }
   
   public String getLyricsUrl() {
      return lyricsUrl;
   }
   
}
