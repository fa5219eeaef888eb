package tv.danmaku.ijk.media.player;

/**
 * Stand-in for ijkplayer's player interface (a native player, not rebuilt here): the listener
 * types the project's code uses.
 */
public interface IMediaPlayer {

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }
}
