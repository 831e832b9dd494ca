/*
 * Parses the currently playing song by taking the object under get_curr_playing_srv from the JSON
 * text. It returns a list holding that one Song, or throws if the root or a required key is
 * missing.
 */
package com.mirabex.api;

import com.norvazo.api.Entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Parse the currently playing song.
 * 
 */
public class SongTemplate implements Entity {
    
    private static final String ROOT = "get_curr_playing_srv";
    
    public SongTemplate(){
    }
    
    public List<Entity> parseList(String xml) throws Exception {
        List<Entity> result = new ArrayList<Entity>(1);
        JSONObject stationJson = new JSONObject(xml);
        JSONObject root = stationJson.getJSONObject(ROOT);
        Song song = new Song(root);
        result.add(song);
        return result;
    }

}
