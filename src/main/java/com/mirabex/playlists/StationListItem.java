/*
 * Renders one station row in the shared tweet-style layout: a name, two text lines and an icon,
 * with all text in the station's own color. The click action, stored as the view's tag, switches
 * to that station and finishes the hosting activity. The icon comes from the station's image
 * cache. Otherwise a placeholder is shown while an asynchronous load runs, and the load then asks
 * the update listener to refresh the row.
 */
package com.mirabex.playlists;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirabex.Kernel;
import com.mirabex.R;
import com.mirabex.api.Station;
import com.norvazo.utils.ImageUtils;
import com.norvazo.utils.StringUtils;
import com.norvazo.widget.list.ListItem;
import com.norvazo.widget.list.ListItemUpdateListener;

public class StationListItem extends ListItem<Station> {

    private ImageView image;
    private TextView stationName;
    private TextView text1;
    private TextView text2;
    private ImageView shadowImageView;


    @Override
    protected int getItemLayoutId() {
        // Reuses the tweet row layout, so the view ids below are the twit* ids, and the chevron in
        // that layout is left untouched here.
        return R.layout.twitter_list_item;
    }

    /**
     * Constructor of list item
     *
     * @param context                - The context
     * @param listItemUpdateListener - The list item update listener
     */
    public StationListItem(Context context, ListItemUpdateListener<Station> listItemUpdateListener) {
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
        image = (ImageView) getView().findViewById(R.id.twitter_pic);
        stationName = (TextView) getView().findViewById(R.id.twitName);
        text1 = (TextView) getView().findViewById(R.id.twitText);
        text2 = (TextView) getView().findViewById(R.id.twitUrl);
        shadowImageView = (ImageView) getView().findViewById(R.id.shadow_image);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty station id skips the switch, but the activity is still finished.
                if (StringUtils.isNotEmpty(getData().getStationId()))
                    Kernel.get().updateStation(getData().getStationId());
                // Finishing applies only when the view's context is an Activity; with any other
                // context nothing is finished.
                if (v.getContext() instanceof Activity) {
                    Activity act = (Activity) v.getContext();
                    act.finish();
                }
            }
        };
        getView().setTag(onClickListener);
    }

    @Override
    public void update(Handler handler, Station data) {
        super.update(handler, data);
        stationName.setTextColor(data.getTextColor());
        text1.setTextColor(data.getTextColor());
        text2.setTextColor(data.getTextColor());
        stationName.setText(data.getStationName());
        text1.setText(data.getText1());
        text2.setText(data.getText2());
        // Hidden on every bind, whatever the station.
        shadowImageView.setVisibility(View.INVISIBLE);

        if (data.getImageCache().isCached())
            image.setImageBitmap(data.getImageCache().getBitmap());
        else {
            image.setImageResource(R.drawable.no_cover);
            ImageUtils.updateImage(handler, data.getImageCache(), data.getIconUrl(), new Runnable() {
                @Override
                public void run() {
                    // Runs after the load attempt, re-reading getData() at that moment; only a
                    // non-null cached bitmap notifies the listener, so a load that leaves no
                    // bitmap triggers no refresh.
                    if (listItemUpdateListener != null && getData().getImageCache().getBitmap() != null)
                        listItemUpdateListener.onItemUpdate(getData());
                }
            });
        }
    }


}
