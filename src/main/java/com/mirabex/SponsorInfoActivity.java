/*
 * Shows a sponsor's details on the shared record screen. onCreate fetches sponsor info from the
 * intent's content URL, and a Handler made on the UI thread runs updateUI and the cover load once
 * the info arrives. The buy button is relabelled and kept disabled until then. updateUI enables it
 * and points it at onBuyButtonClick, which opens the sponsor's site in WebContentActivity. Play,
 * video, buy and favorites all read the sponsorInfo field, which stays null until the fetch
 * succeeds. Each play, video or site visit is logged with the station and sponsor id.
 */
package com.mirabex;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.mirabex.api.MirabexHttpUtils;
import com.mirabex.api.SponsorInfo;
import com.mirabex.favorites.FavoriteSong;
import com.norvazo.api.AsyncCallback;
import com.norvazo.logging.LogFactory;

import java.util.Date;
import java.util.List;

public class SponsorInfoActivity extends RecordActivity {
    public static final String PARAMETER_CONTENT_URL = "contentUrl";
    private static final String MORE_INFO_CAPTION = "More Info:";
    private static final String TELL_ME_MORE = "Tell Me More";

    private SponsorInfo sponsorInfo;
    private String sponsorUrl;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relabelled and disabled so it can't be pressed before there is a sponsor URL to open.
        buyButton.setText(TELL_ME_MORE);
        buyButton.setEnabled(false);

        final Intent intent = getIntent();
        sponsorUrl = intent.getStringExtra(PARAMETER_CONTENT_URL);

        final Handler sponsorInfoHandler = new Handler();
        showProgressDialog();

        MirabexHttpUtils.getSponsorInfo(sponsorUrl, new AsyncCallback<SponsorInfo>(SponsorInfo.template) {
            @Override
            public void onResult(final List<SponsorInfo> result) {
                // Only the first result is used. It is stored before posting, so the posted UI
                // work and the later click handlers read it.
                sponsorInfo = result.get(0);
                sponsorInfoHandler.post(new Runnable() {
                    public void run() {
                        updateUI();
                        // The cover loads after the labels are filled, and the progress dialog
                        // closes last.
                        loadCover(sponsorInfoHandler, sponsorInfo.getCoverImageCache(), sponsorInfo.getCoverArtSrc());
                        hideProgressDialog();
                    }
                });
            }

            @Override
            public void onError(final String message, final Throwable throwable) {
                hideProgressDialog();
                LogFactory.get().e(SponsorInfoActivity.class, message, throwable);
            }
        });

        findViewById(R.id.song_background_layout).setVisibility(View.GONE);
        findViewById(R.id.song_pause_layout).setVisibility(View.GONE);
    }

    @Override
    protected String getSourceUrl() {
        return sponsorInfo.getAudioSrc();
    }

    private void updateUI() {
        songName.setText(sponsorInfo.getDisplayName());
        setUpTitle(sponsorInfo.getDisplayName());

        // The artist line shows the sponsor's product message.
        songArtist.setText(sponsorInfo.getProdMsg());
        showAdditionalInfo(getSponsorInfoHTML());

        playButton.setEnabled(sponsorInfo.hasAudio());
        addToFavoritesButton.setEnabled(!disableFavorites);

        buyButton.setEnabled(true);
        // The listener is set only after the info is stored, so a press through it has sponsorInfo
        // to read.
        buyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                onBuyButtonClick();
            }
        });
    }

    private String getSponsorInfoHTML() {
        return getHtmlBlock(MORE_INFO_CAPTION, sponsorInfo.getInfo());
    }

    @Override
    protected void onBuyButtonClick() {
        // The visit is logged before the web screen opens.
        MirabexHttpUtils.logSponsorInfo(MirabexHttpUtils.LogAction.WEB, Kernel.get()
                .getStationId(), sponsorInfo.getSponsorId());

        final Intent intent = new Intent();

        intent.setClass(this, WebContentActivity.class);

        String sponsorSiteHref = sponsorInfo.getUrl();
        // Prepend a scheme only when the link has none
        if (!sponsorSiteHref.startsWith("http://") && !sponsorSiteHref.startsWith("https://"))
            sponsorSiteHref = "http://".concat(sponsorSiteHref);

        intent.putExtra(WebContentActivity.CONTENT_URL, sponsorSiteHref);
        // WebContentActivity shows its share button only when this flag is true.
        intent.putExtra(WebContentActivity.CONTENT_SHOW_SHARE, true);
        startActivity(intent);
    }

    @Override
    protected void onVideoButtonClick() {
        super.onVideoButtonClick();
        MirabexHttpUtils.logSponsorInfo(MirabexHttpUtils.LogAction.VIDEO, Kernel.get()
                .getStationId(), sponsorInfo.getSponsorId());
    }

    @Override
    protected void startSong(final int position) {
        // Any position is replaced by 0 before the base class starts playback, and then an audio
        // play is logged.
        super.startSong(0);
        MirabexHttpUtils.logSponsorInfo(MirabexHttpUtils.LogAction.AUDIO, Kernel.get()
                .getStationId(), sponsorInfo.getSponsorId());
    }

    @Override
    protected FavoriteSong getFavorite() {
        final FavoriteSong res = new FavoriteSong();
        res.setItemId(sponsorInfo.getSponsorId());
        res.setName(sponsorInfo.getDisplayName());
        res.setTagType(MirabexHttpUtils.TAG_SPONSOR);
        res.setFullTime(FavoriteSong.fullTimeFormatter.format(new Date()));
        return res;
    }
}
