/*
 * Small replacement for the RTMP client library's interface of that name (the library is not
 * served): how a stream's connection reports to its user.
 */
package com.brilevex.motioncamera.rtmp;

public interface ConnectCheckerRtmp {
    void onConnectionSuccessRtmp();

    void onConnectionFailedRtmp(String reason);

    void onNewBitrateRtmp(long bitrate);

    void onDisconnectRtmp();

    void onAuthErrorRtmp();

    void onAuthSuccessRtmp();
}
