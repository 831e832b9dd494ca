/*
 * Maps a navigation label and a service string to an app action. navigateTo picks the first
 * handler whose keyword appears in the label. Each handler then either starts an activity with
 * intent extras or calls into the main view held by Kernel. The service string is passed on as a
 * URL only to the playlist, podcasts, help, Twitter and stations handlers. Twitter, podcasts and
 * stations share toPlaylistActivity, which tags the PlaylistActivity intent with a MirabexPlaylist
 * content id, while toPlaylist sends the URL alone.
 */
package com.mirabex.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mirabex.Kernel;
import com.mirabex.PlaylistActivity;
import com.mirabex.SettingsActivity;
import com.mirabex.WebContentActivity;
import com.mirabex.playlists.MirabexPlaylist;
import com.norvazo.logging.LogFactory;
import com.norvazo.utils.StringUtils;

public class Navigation {

    /**
     * Keywords are matched as substrings of the button name, so a name only has to contain one;
     * for example "Setup Menu" still reaches settings.
     */
    public static final String PLAYLIST = "Playlist";
    public static final String EXIT = "Exit";
    public static final String PODCASTS = "Podcasts";
    public static final String VIDEO = "Music Video";
    public static final String BUY = "Buy";
    public static final String FAVOURITE = "Add to Favorites";
    public static final String HELP = "Help";
    public static final String SETTINGS = "Setup";
    public static final String LOYALTY = "Loyalty";
    public static final String TWITTER = "Twitter Feeds";
    public static final String STATIONS = "Stations";

    /**
     * Keywords are checked in the fixed order below and the first one contained in nav wins. A
     * name holding two keywords, such as "Buy Playlist", goes to the playlist because PLAYLIST is
     * tested first. A name that matches nothing only logs a warning.
     */
    public static void navigateTo(String nav, String service, Context context) {
        // Logged before the emptiness check, so every call is recorded, including ones that
        // dispatch nothing.
        LogFactory.get().i(Navigation.class, "navigate to " + nav);
        // When StringUtils reports the name as empty, no handler runs.
        if (!StringUtils.isEmpty(nav)) {
            if (nav.contains(PLAYLIST)) {
                toPlaylist(context, service);
            } else if (nav.contains(EXIT)) {
                toExit(context);
            } else if (nav.contains(PODCASTS)) {
                toPodcasts(context, service);
            } else if (nav.contains(VIDEO)) {
                toVideo(context);
            } else if (nav.contains(BUY)) {
                toBuy(context);
            } else if (nav.contains(FAVOURITE)) {
                toFavorites(context);
            } else if (nav.contains(HELP)) {
                toHelp(context, service);
            } else if (nav.contains(SETTINGS)) {
                toSettings(context);
            } else if (nav.contains(LOYALTY)) {
                toLoyalty(context);
            } else if (nav.contains(TWITTER)) {
                toTwitter(context, service);
            } else if (nav.contains(STATIONS)) {
                toStations(context, service);
            } else {
                LogFactory.get().w(Navigation.class, "unknown navigation target");
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    // to exit
    ////////////////////////////////////////////////////////////////////////////////

    public static void toExit(Context context) {
        // Exit, like video, buy, favourites and loyalty below, is handed to Kernel or its main
        // view instead of launching an activity.
        Kernel.get().exit();
    }

    ////////////////////////////////////////////////////////////////////////////////
    // to video
    ////////////////////////////////////////////////////////////////////////////////

    public static void toVideo(Context context) {
        Kernel.get().getMainView().showVideo();
    }

    ////////////////////////////////////////////////////////////////////////////////
    // to buy
    ////////////////////////////////////////////////////////////////////////////////
    public static void toBuy(Context context) {
        Kernel.get().getMainView().showBuyScreen();
    }

    ////////////////////////////////////////////////////////////////////////////////
    // to favorites
    ////////////////////////////////////////////////////////////////////////////////
    public static void toFavorites(Context context) {
        Kernel.get().getMainView().addCurrentToFavorites();
    }

    ////////////////////////////////////////////////////////////////////////////////
    // to help
    ////////////////////////////////////////////////////////////////////////////////
    public static void toHelp(Context context, String url) {
        // Help always opens the web content screen without the share flag.
        toWebContent(context, url, false);
    }

    /**
     * The share extra is added only when share is true, so for unshared content the receiving
     * activity finds it missing rather than set to false.
     */
    public static void toWebContent(Context context, String url, boolean share) {
        Intent intent = new Intent();
        intent.setClass(context, WebContentActivity.class);
        intent.putExtra("content_url", url);
        if (share) {
            intent.putExtra("content_url_share", true);
        }
        context.startActivity(intent);
    }

    ////////////////////////////////////////////////////////////////////////////////
    // to playlist
    ////////////////////////////////////////////////////////////////////////////////
    public static void toPlaylist(Context context, String contentUrl) {
        // Sends only contentUrl and no contentId, unlike toPlaylistActivity, which sets both.
        Intent intent = new Intent();
        intent.setClass(context, PlaylistActivity.class);
        intent.putExtra("contentUrl", contentUrl);
        context.startActivity(intent);
    }

    ////////////////////////////////////////////////////////////////////////////////
    // to browser
    ////////////////////////////////////////////////////////////////////////////////

    public static void toBrowser(Context context, String url) {
        // Uses an implicit ACTION_VIEW intent, so the system chooses the app for the parsed URI.
        // startActivity throws ActivityNotFoundException when no app can handle it.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    ////////////////////////////////////////////////////////////////////////////////
    // to settings
    ////////////////////////////////////////////////////////////////////////////////

    public static void toSettings(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    ////////////////////////////////////////////////////////////////////////////////
    // to loyalty point
    ////////////////////////////////////////////////////////////////////////////////

    public static void toLoyalty(Context context) {
        Kernel.get().getMainView().showLoyalty();
    }

    ////////////////////////////////////////////////////////////////////////////////
    // to twitter
    ////////////////////////////////////////////////////////////////////////////////
    public static void toTwitter(Context context, String url) {
        // Twitter feeds open in the playlist screen and differ from podcasts and stations only by
        // the MirabexPlaylist id.
        toPlaylistActivity(context, url, MirabexPlaylist.ID_TWITTER);
    }

    ////////////////////////////////////////////////////////////////////////////////
    // to podcasts
    ////////////////////////////////////////////////////////////////////////////////
    public static void toPodcasts(Context context, String url) {
        toPlaylistActivity(context, url, MirabexPlaylist.ID_PODCASTS);
    }

    /**
     * contentId carries one of the MirabexPlaylist ids, and contentUrl the service URL under the
     * same extra key toPlaylist uses.
     */
    public static void toPlaylistActivity(Context context, String url, int content) {
        Intent intent = new Intent();
        intent.setClass(context, PlaylistActivity.class);
        intent.putExtra("contentId", content);
        intent.putExtra("contentUrl", url);
        context.startActivity(intent);
    }

    ////////////////////////////////////////////////////////////////////////////////
    // to stations
    ////////////////////////////////////////////////////////////////////////////////
    public static void toStations(Context context, String url) {
        toPlaylistActivity(context, url, MirabexPlaylist.ID_STATIONS);
    }

}
