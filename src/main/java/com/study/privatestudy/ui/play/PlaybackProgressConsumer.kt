/*
 * On each Long tick, whose value is ignored, checks the activity's player: it pauses once position
 * passes 30000 ms while playing, and reports completion near the end.
 */
package com.study.privatestudy.ui.play

import io.reactivex.functions.Consumer

class PlaybackProgressConsumer(
        private val activity: PlayerActivity
) : Consumer<Long> {

    override fun accept(playbackPosition: Long) {
        try {
            val position = PlayerActivity.getPlayer(activity)?.currentPosition ?: return
            if (position > 30 * 1000 && PlayerActivity.getPlayer(activity) != null && PlayerActivity.getPlayer(activity)?.playWhenReady ?: return) {
                PlayerActivity.pausePlayback(activity)
            }
            val duration = PlayerActivity.getPlayer(activity)?.duration ?: return
            // For example, duration 60000 and position 59200 give 800, which counts as finished.
            if (Math.abs(duration) - (PlayerActivity.getPlayer(activity)?.currentPosition ?: return)  <= 1000) {
                PlayerActivity.onPlaybackFinished(activity)
            }
        } catch (e: Exception) {
        }
    }

}
