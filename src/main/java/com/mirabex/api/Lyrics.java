package com.mirabex.api;

import com.norvazo.api.Entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an entity, that contains information about lyrics. <p>
 * Contains:
 * <ul>
 * <li>Lyrics text</li>
 * </ul>
 *
 * Example JSON response:<br/>
 * <pre>
 *  {"get_lyrics_srv":{"lyrics":"Song lyrics"}}
 * </pre>
 */
public class Lyrics implements Entity {
    
    private static final String LYRICS_PARAMETER = "lyrics";

    private static final String ROOT = "get_lyrics_srv";

    /**
     * Instance used only to call parseList; its lyrics field stays null.
     */
    public static final Lyrics template = new Lyrics();
    
    private String lyrics;

    /**
     * @return the Lyrics text.
     */
    public String getLyrics() {
        return lyrics;
    }
    
    private Lyrics() {
        super();
    }
    
    public Lyrics(JSONObject root) throws JSONException {
        // A missing "lyrics" key throws JSONException.
        lyrics = root.getString(LYRICS_PARAMETER);
    }

    @Override
    public List<Entity> parseList(String response) throws Exception {
        // The result list always holds exactly one Lyrics entity.
        List<Entity> l = new ArrayList<Entity>(1);
        
        JSONObject root = new JSONObject(response);
        // Throws JSONException when the "get_lyrics_srv" wrapper is absent.
        root = root.getJSONObject(ROOT);
        Lyrics lyrics = new Lyrics(root);
        
        l.add(lyrics);
        
        return l;
    }
    
}
