/*
 * Parses a favorites response from the root object named by ROOT. It reads the item count and an
 * optional list text colour, then builds one FavoriteSong per item_N entry, each sharing that
 * colour. An item that fails to parse is logged and skipped, so the list can be shorter than the
 * stated count.
 */
package com.mirabex.favorites;

import android.graphics.Color;

import com.mirabex.api.Song;
import com.norvazo.api.Entity;
import com.norvazo.logging.LogFactory;
import com.norvazo.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FavoriteTemplate implements Entity {

    public static final String ITEMS_COUNT = "rtn_qty";

    public static final String ITEM_PREFIX = "item_";

    protected static final String ROOT = "get_mytags_srv";

    protected Integer textColor;

    @Override
    public List<Entity> parseList(String response) throws Exception {
        List<Entity> entities = new ArrayList<Entity>();

        JSONObject root = new JSONObject(response).getJSONObject(ROOT);
        int size = root.getInt(ITEMS_COUNT);
        String textColorStr = root.optString("list_txt_clr");

        if (StringUtils.isNotEmpty(textColorStr)) {
            // The colour arrives as hex without '#'; for example "FF0000" becomes "#FF0000".
            // optInt makes a missing alpha 0 before Song.mixColor combines the two.
            int clr = Color.parseColor("#" + textColorStr);
            int alpha = root.optInt("list_txt_alpha");
            textColor = Song.mixColor(clr, alpha);
        } else {
            // textColor lives on the template instance, so it is reset here to keep one response's
            // colour from carrying into the next parse.
            textColor = null;
        }

        FavoriteSong favorite;
        for (int i = 0; i < size; i++) {
            try {
                // Keys run from item_0 to item_(size-1); a count of 3 reads item_0, item_1 and
                // item_2.
                favorite = new FavoriteSong(root.getJSONObject(ITEM_PREFIX + i));
                favorite.textColor = textColor;
                entities.add(favorite);
            } catch (Exception e) {
                LogFactory.get().e(FavoriteSponsor.class, "", e);
            }
        }

        return entities;
    }
}
