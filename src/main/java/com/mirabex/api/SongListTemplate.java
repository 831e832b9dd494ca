/*
 * Parses one page of a song list, such as recent plays or popular songs, from JSON text whose root
 * key is fixed per instance by the factory methods. Each parseList call overwrites this instance's
 * paging state (next and previous URLs, top and end flags, item count) and its list text color.
 * The getters therefore describe the most recently parsed page. Every item becomes a Song that
 * receives the list-wide text color. The getJSOName methods supply the keys, and a subclass can
 * override them to read differently named fields.
 */
package com.mirabex.api;

import android.graphics.Color;

import com.mirabex.favorites.FavoriteTemplate;
import com.mirabex.playlists.AccessorListI;
import com.norvazo.api.Entity;
import com.norvazo.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Parse and represent list of songs.
 * Used for playhistory and popular lists.
 * 
 */
public class SongListTemplate extends FavoriteTemplate implements AccessorListI {

    private static final String PREV_LIST = "prv_lst_url";
    private static final String NEXT_LIST = "nxt_lst_url";
    private static final String END_OF_LIST = "eol";
    private static final String TOP_OF_LIST = "tol";
    private static final String POPULAR_ROOT = "get_popular_srv";
    private static final String RECENTLY_PLAYED_ROOT = "get_station_playlist_srv";
    
    private String next;
    private String prev;
    private String jsonRoot;
    private boolean tol;
    private boolean eol;
    private int itemsCount;
    
    public static SongListTemplate createRecentlyPlayedSongTemplate(){
       return new SongListTemplate(RECENTLY_PLAYED_ROOT);
    }
    
    public static SongListTemplate createPopularSongTemplate(){
       return new SongListTemplate(POPULAR_ROOT);
    }
   
    public SongListTemplate(String jsonRoot){
       this.jsonRoot = jsonRoot;
    }
    
    @Override
    public List<Entity> parseList(String xml) throws Exception {
        JSONObject jsonObject = new JSONObject(xml);
        JSONObject root = jsonObject.getJSONObject(getJSONameRoot());
        // Both flags are required keys, and only the exact string "1" counts as true.
        eol = "1".equals(root.getString(getJSONameEndOfList()));
        tol = "1".equals(root.getString(getJSONameTopOfList()));
        next = root.optString(getJSONameNextList());
        prev = root.optString(getJSONamePrevList());
        // The count must match the items present: a missing item key throws JSONException, and a
        // negative count makes the ArrayList constructor throw IllegalArgumentException.
        itemsCount = root.getInt(getJSONameItemsCount());
        String listColorHexVal = root.optString(getJSONameListColor());
        if (StringUtils.isNotEmpty(listColorHexVal)) {
           int rgb = Color.parseColor("#" + listColorHexVal);
           // optInt falls back to 0, so a color sent without an alpha is fully transparent. For
           // example, FF0000 with alpha 100 becomes 0xFFFF0000, and without an alpha it becomes
           // 0x00FF0000.
           int alpha = root.optInt(Song.LIST_ALPHA);
           textColor = Song.mixColor(rgb, alpha);
        } else {
           // Cleared on each parse so that a page without a color does not inherit the previous
           // page's color.
           textColor = null;
        }
        List<Entity> list = new ArrayList<Entity>(itemsCount);
        for (int i = 0; i < itemsCount; i++) {
            // Items are numbered from 0 to the count minus one, unlike SongInfo's album tracks,
            // which start at 1.
            JSONObject item = root.getJSONObject(getJSONameItemPrefix() + i);
            Song song = new Song(item);
            // Song's JSON constructor never sets textColor, so this is where list songs get one.
            song.setTextColor(textColor);
            list.add(song);
         }
        return list;
    }
        
    @Override
    public String getNext() {
        return next;
    }

    @Override
    public String getPrev() {
        return prev;
    }

    @Override
    public boolean isEol() {
        return eol;
    }

    @Override
    public boolean isTol() {
        return tol;
    }

    protected String getJSONameEndOfList(){
       return END_OF_LIST;
    }
    
    protected void setJSONameEndOfList(String jsonNameEndOfList){
       
    }
    
    protected String getJSONameTopOfList(){
       return TOP_OF_LIST;
    }
    
    protected void setJSONameTopOfList(String jsonNameTopOfList){
       
    }

    
    /**
     * The root is the only key this instance stores; setJSONameRoot can replace it before the next
     * parse.
     */
    protected String getJSONameRoot(){
       return jsonRoot;
    }
    
    protected void setJSONameRoot(String jsonNameRoot){
       this.jsonRoot = jsonNameRoot;
    }
    
   public String getJSONameNextList() {
      return NEXT_LIST;
   }
   
   public void setJSONameNextList(String jsonNameNextList) {
      
   }
   
   public String getJSONamePrevList() {
      return PREV_LIST;
   }
   
   public void setJSONamePrevList(String jsonNamePrevList) {
      
   }

   public String getJSONameItemsCount() {
      return ITEMS_COUNT;
   }
   
   public void setJSONameItemsCount(String jsonNameItemsCount) {
      
   }
   
   public String getJSONameListColor() {
      return Song.LIST_COLOR;
   }
   
   public void setJSONameListColor(String jsonNameListColor) {
      
   }

   public String getJSONameItemPrefix() {
      return ITEM_PREFIX;
   }
   
   public void setJSONameItemPrefix() {
      
   }
    
}
