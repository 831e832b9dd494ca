/*
 * Turns a JSON result into a SongInfo and hands it to the abstract onResult(SongInfo). A
 * JSONException raised while parsing is routed to onError instead.
 */
package com.mirabex.api;

import com.norvazo.api.AsyncCallback;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SongInfoAsyncCallback extends AsyncCallback<SongInfo> {

   public SongInfoAsyncCallback(SongInfo entity) {
    super(entity);
  }

   public void onResult(JSONObject json) {
      try {
         onResult(new SongInfo(json));
      } catch (JSONException e) {
         onError("JSON parsing error", e);
      }
   }

   public abstract void onResult(SongInfo songInfo);
}
