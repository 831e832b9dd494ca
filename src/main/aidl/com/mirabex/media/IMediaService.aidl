package com.mirabex.media;

interface IMediaService {
    void createPlayer(String url);
    int state();
    void stop();
    void playNative(String url, int startPos);
    void stopNative();
    void notifySongChanged(String title);
    String getUrl();
    void pause();
    void resume();
    int getNativePosition();
    int getDuration();
    void seek(int position);
    void playAAC(String url);
    void stopAAC();
    int getType();
}
