/*
 * Holds a snapshot of media player state (URL, state code, buffering and playing percentages) that
 * can cross process or component boundaries in an Android Parcel. writeToParcel and the Parcel
 * constructor must keep the same field order, and CREATOR rebuilds instances on the receiving
 * side.
 */
package com.norvazo.media;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaPlayerState implements Parcelable {
	private int playerState;
	private int bufferingPercent;
	private int playingPercent;
	private String url;
	
	public MediaPlayerState() {
	}
	
	/**
	 * Reads fields in the order writeToParcel writes them, URL first and then the three ints;
	 * changing one side alone misaligns every later value.
	 */
	public MediaPlayerState(Parcel in) {
		url = in.readString();
		playerState = in.readInt();
		bufferingPercent = in.readInt();
		playingPercent = in.readInt();
	}
	
	public int describeContents() {
		// No file descriptors or other special objects are flattened, hence 0.
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(url);
		dest.writeInt(playerState);
		dest.writeInt(bufferingPercent);
		dest.writeInt(playingPercent);
	}
	
	public static final Parcelable.Creator<MediaPlayerState> CREATOR = new Parcelable.Creator<MediaPlayerState>() {
        public MediaPlayerState createFromParcel(Parcel in) {
            return new MediaPlayerState(in);
        }

        public MediaPlayerState[] newArray(int size) {
            return new MediaPlayerState[size];
        }
    };

	public int getPlayerState() {
		return playerState;
	}

	public void setPlayerState(int playerState) {
		this.playerState = playerState;
	}

	public int getBufferingPercent() {
		return bufferingPercent;
	}

	public void setBufferingPercent(int bufferingPercent) {
		this.bufferingPercent = bufferingPercent;
	}

	public int getPlayingPercent() {
		return playingPercent;
	}

	public void setPlayingPercent(int playingPercent) {
		this.playingPercent = playingPercent;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
