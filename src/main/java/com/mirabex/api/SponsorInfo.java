/*
 * Represents a sponsor's product as read from a sponsor-info response: display name, message,
 * audio source, extra info, product URL, cover art, and the same spsr_prod_id key that Song reads.
 * The constructors are protected, so outside callers reach parseList through the public static
 * template. parseList parses the object under get_spsr_info_srv into a one-element list.
 */
package com.mirabex.api;

import com.norvazo.api.Entity;
import com.norvazo.utils.ImageCache;
import com.norvazo.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SponsorInfo implements Entity {
   
   private static final String ROOT = "get_spsr_info_srv";
   private static final String SPONSOR_ID_PARAMETER = "spsr_prod_id";
   private static final String DISPLAY_NAME_PARAMETER = "prod_display_name";
   private static final String PROD_MSG_PARAMETER = "prod_msg";
   private static final String AUDIO_SRC_PARAMETER = "audio_src";
   private static final String MORE_INFO_PARAMETER = "more_info";
   private static final String URL_PARAMETER = "prod_url";
   private static final String COVER_ART_PARAMETER = "cover_art_sm";
   
   private ImageCache coverImageCache;

   private String sponsorId;
   private String displayName;
   private String prodMsg;
   private String audioSrc;
   private String info;
   private String url;
   private String coverArtSrc;
   
   
   /**
    * Blank instance used as the receiver for parseList; none of its product fields are set.
    */
   public static final SponsorInfo template = new SponsorInfo();

   protected SponsorInfo(){
      coverImageCache = new ImageCache();
   }

   /**
    * All seven keys are read with getString, so any missing key aborts with JSONException; none of
    * the fields here are optional.
    */
   protected SponsorInfo(JSONObject json) throws JSONException{
     super();
     coverImageCache = new ImageCache();
     sponsorId = json.getString(SPONSOR_ID_PARAMETER);
     displayName = json.getString(DISPLAY_NAME_PARAMETER);
     prodMsg = json.getString(PROD_MSG_PARAMETER);
     audioSrc = json.getString(AUDIO_SRC_PARAMETER);
     info = json.getString(MORE_INFO_PARAMETER);
     url = json.getString(URL_PARAMETER);
     coverArtSrc = json.getString(COVER_ART_PARAMETER);
  }

   public String getAudioSrc(){
      return audioSrc;
   }

  public String getCoverArtSrc(){
     return coverArtSrc;
  }

  public ImageCache getCoverImageCache(){
     return coverImageCache;
  }

  public String getDisplayName(){
     return displayName;
  }

  public String getInfo(){
     return info;
  }

  public String getProdMsg(){
     return prodMsg;
  }

  public String getUrl() {
     return url;
  }

  public String getSponsorId() {
     return sponsorId;
  }

  /**
   * An empty audio_src counts as no audio.
   */
  public boolean hasAudio(){
    return StringUtils.isNotEmpty(audioSrc);
  }

  @Override
  public List<Entity> parseList(String xml) throws Exception {
     JSONObject stationJson = new JSONObject(xml);
     JSONObject root = stationJson.getJSONObject(ROOT);
     List<Entity> result = new ArrayList<Entity>(1);
     SponsorInfo sponsorInfo = new SponsorInfo(root);
     result.add(sponsorInfo);
    return result;
  }

}
