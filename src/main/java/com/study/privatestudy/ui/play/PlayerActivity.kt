/*
 * Plays one video, or a list of videos one after another, with ExoPlayer, and limits how much a
 * user who has not paid may watch. onCreate reads the intent extras into fields, builds the
 * player, starts the first url and, in preview mode, starts a one-second ticker whose consumer
 * receives this activity. When a video ends, the player listener calls the companion's
 * onPlaybackFinished, which runs finished(): it counts study progress and moves on through the
 * list. offerPurchase is reached the same way, through pausePlayback. onDestroy stops the ticker
 * and releases the player, and after that getPlayer answers null.
 */
package com.study.privatestudy.ui.play

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.study.privatestudy.Constant
import com.study.privatestudy.R
import com.study.privatestudy.account.AccountManager
import com.study.privatestudy.account.CourseManager
import com.study.privatestudy.album.contract.LoginView
import com.study.privatestudy.data.presenter.AlbumPresenter
import com.study.privatestudy.db.entity.CourseAlbumDbEntity
import com.study.privatestudy.dialog.VipPopupDialog
import com.study.privatestudy.ui.BaseActivity
import com.study.privatestudy.ui.pay.BuyAlbumActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Plays videoUrl, or videoUrlList from videoindex on. Without a url list, and for a user who is neither VIP nor
 * owner of the album, it is a preview: PlaybackProgressConsumer pauses it past 30 s and purchase is offered.
 */
class PlayerActivity : BaseActivity(), LoginView {

    /** Set on CourseAdapter/AlbumAdapter by callers; it has no members. */
    interface JumpPlayerListener

    /**
     * Null until onCreate builds the player and null again after onDestroy; play() and getPlayer
     * rely on that.
     */
    private var player: ExoPlayer? = null
    private var ticker: Disposable? = null
    private var album: CourseAlbumDbEntity? = null
    private var albumId: String? = null
    private var isFree = false
    /**
     * Null both when the extra is missing and when it is empty, so an empty list counts as no
     * list, both for picking the first url and for the preview test.
     */
    private var urls: List<String>? = null
    private var index = 0
    private var currentUrl: String? = null
    /**
     * The last url whose end was handled; finished() compares it with currentUrl so that a
     * repeated STATE_ENDED for one video counts only once.
     */
    private var finishedUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)
        findViewById<android.view.View>(R.id.back_img).setOnClickListener(BackClickListener(this))
        findViewById<TextView>(R.id.title).text = intent.getStringExtra("name") ?: ""
        album = intent.getSerializableExtra("album") as? CourseAlbumDbEntity
        albumId = intent.getStringExtra("albumId") ?: album?.caId
        isFree = intent.getBooleanExtra("isfree", false)
        urls = intent.getStringArrayListExtra("videoUrlList")?.takeIf { it.isNotEmpty() }
        index = intent.getIntExtra("videoindex", 0)
        // An index outside the list falls back to the single videoUrl extra: index 5 in a 3-url
        // list gives getOrNull(5) == null, so videoUrl plays.
        val first = urls?.getOrNull(index) ?: intent.getStringExtra("videoUrl")

        val exoPlayer = ExoPlayer.Builder(this).build()
        player = exoPlayer
        findViewById<PlayerView>(R.id.player_view).player = exoPlayer
        exoPlayer.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                if (state == Player.STATE_ENDED) onPlaybackFinished(this@PlayerActivity)
            }
        })
        play(first)
        // Preview applies only in single-video mode, for a non-VIP whose album is not marked
        // bought; a missing album counts as not bought because null != true.
        val preview = urls == null && AccountManager.getInstance().vipState != AccountManager.VipState.VIP &&
                album?.isBuy != true
        if (preview) {
            // Ticks every second, delivered on the main thread, where the player was created.
            ticker = Observable.interval(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(PlaybackProgressConsumer(this))
        }
    }

    private fun play(url: String?) {
        // currentUrl is recorded before the guards, so a null url leaves currentUrl null and
        // finished() then does nothing.
        currentUrl = url
        val exoPlayer = player ?: return
        // With a null or empty url nothing is loaded and the player stays idle.
        if (url.isNullOrEmpty()) return
        exoPlayer.setMediaItem(MediaItem.fromUri(url))
        exoPlayer.prepare()
        exoPlayer.playWhenReady = true
    }

    /** Stops the preview and offers purchase: VIP for a free video (or an unknown album), else this album. */
    private fun offerPurchase() {
        player?.pause()
        // Prefers the album passed in the intent; otherwise looks up albumId in
        // Constant.albumList.
        val target = album ?: Constant.albumList.firstOrNull { it.caId == albumId }
        if (isFree || target == null) {
            VipPopupDialog(this, "player").show()
        } else {
            startActivity(Intent(this, BuyAlbumActivity::class.java).putExtra("album", target))
        }
    }

    /** Once per video: raises the album's study progress and goes on to the next url of the list. */
    private fun finished() {
        // A null currentUrl, meaning nothing was played, also ends here.
        if (currentUrl == null || finishedUrl == currentUrl) return
        finishedUrl = currentUrl
        // Progress is counted for single videos as well as for list entries whenever an album id
        // is known; this activity serves as the LoginView the presenter needs.
        albumId?.takeIf { it.isNotEmpty() }?.let { AlbumPresenter(this, this).incrementStudyProcess(it) }
        val list = urls ?: return
        // Example: with 3 urls, index 1 moves to 2; at index 2 the test 3 < 3 fails, so playback
        // just stays ended.
        if (index + 1 < list.size) {
            index++
            val next = list[index]
            play(next)
            CourseManager.getInstance().playByUrl(next)
        }
    }

    override fun onPause() {
        super.onPause()
        player?.pause()
    }

    override fun onDestroy() {
        // The ticker is disposed first so no tick arrives after the player is released; nulling
        // player makes getPlayer answer null and play() do nothing.
        ticker?.dispose()
        player?.release()
        player = null
        super.onDestroy()
    }

    companion object {
        /**
         * These companion functions let other classes reach this activity's private player and
         * handlers.
         */
        fun getPlayer(activity: PlayerActivity): ExoPlayer? = activity.player

        fun pausePlayback(activity: PlayerActivity) = activity.offerPurchase()

        fun onPlaybackFinished(activity: PlayerActivity) = activity.finished()
    }
}
