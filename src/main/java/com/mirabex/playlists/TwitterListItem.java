/*
 * Renders one tweet row with three text lines, an image and a chevron. The text color is taken
 * from the station profile once, at layout time. Each update fills the lines and shows the chevron
 * only when the tweet has a non-empty url. It then shows the cached image, or a placeholder while
 * the image loads asynchronously.
 */
package com.mirabex.playlists;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirabex.Kernel;
import com.mirabex.R;
import com.mirabex.api.Tweet;
import com.norvazo.utils.ImageUtils;
import com.norvazo.utils.StringUtils;
import com.norvazo.widget.list.ListItem;
import com.norvazo.widget.list.ListItemUpdateListener;

public class TwitterListItem extends ListItem<Tweet> {

    private ImageView image;
    private TextView line1;
    private TextView line2;
    private TextView line3;
    private ImageView chevron;

    @Override
    protected int getItemLayoutId() {
        return R.layout.twitter_list_item;
    }

    /**
     * Constructor of list item
     *
     * @param context                - The context
     * @param listItemUpdateListener - The list item update listener
     */
    public TwitterListItem(Context context, ListItemUpdateListener<Tweet> listItemUpdateListener) {
        super(context, listItemUpdateListener);
    }

    @Override
    protected int getNotSelectedResourseId() {
        return 0;
    }

    @Override
    protected int getSelectedResourseId() {
        return 0;
    }

    @Override
    protected void initLayout() {
        // Applied only in initLayout, so a row keeps the color that was in force when its layout
        // was built; parseColor throws on an unrecognised string.
        int color = Color.parseColor(Kernel.get().getStationProfile().getRadioScreenTextColor());
        image = (ImageView) getView().findViewById(R.id.twitter_pic);
        line1 = (TextView) getView().findViewById(R.id.twitName);
        line1.setTextColor(color);
        line2 = (TextView) getView().findViewById(R.id.twitText);
        line2.setTextColor(color);
        line3 = (TextView) getView().findViewById(R.id.twitUrl);
        line3.setTextColor(color);
        chevron = (ImageView) getView().findViewById(R.id.twitter_chevron);
    }

    @Override
    public void update(Handler handler, Tweet data) {
        super.update(handler, data);
        line1.setText(data.getText1());
        line2.setText(data.getText2());
        line3.setText(data.getText3());
        // Both visibility states are set on every update because the same row can be bound to
        // tweets with and without a url.
        if (StringUtils.isEmpty(data.getUrl()))
            chevron.setVisibility(View.INVISIBLE);
        else
            chevron.setVisibility(View.VISIBLE);

        if (data.getImageCache().isCached())
            image.setImageBitmap(data.getImageCache().getBitmap());
        else {
            // The placeholder stays until the load finishes; the callback re-reads getData(), and
            // only a non-null cached bitmap triggers onItemUpdate, so the listener hears of the
            // row only when an image actually arrived.
            image.setImageResource(R.drawable.no_cover);
            ImageUtils.updateImage(handler, data.getImageCache(), data.getImageUrl(), new Runnable() {
                @Override
                public void run() {
                    if (listItemUpdateListener != null && getData().getImageCache().getBitmap() != null)
                        listItemUpdateListener.onItemUpdate(getData());
                }
            });
        }

    }

}
