/*
 * Player screen that shows the track held by PlaybackService.instance: artwork, title, progress,
 * cycle mode, favourite state and the track list. When the pager shows it, setUserVisibleHint
 * stores it in the static PlaybackService.playerFragment and refreshes every view. Its public
 * update methods post their work to the UI thread with runOnUiThread, and most return at once
 * while hidden is set. A background HandlerThread handles message 10, a repeating progress tick
 * while playing, and message 11, a seek forwarded to the service off the UI thread. Clicks map to
 * PlayerAction commands, favourite toggling, the playlist screen or a share chooser.
 */
package com.quateno.freemusicdownload.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quateno.freemusicdownload.MainActivity;
import com.quateno.freemusicdownload.R;
import com.quateno.freemusicdownload.media.LocalTrackLoader;
import com.quateno.freemusicdownload.persistence.Track;
import com.brilano.common.support.ToastUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("ValidFragment")
public class PlayerFragment extends Fragment
        implements Handler.Callback, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Loads artwork for tracks whose id starts with "local_"; other tracks go through the
     * activity's image cache.
     */
    LocalTrackLoader artworkLoader = null;

    ProgressBar progressBar = null;
    TextView topBarTitle = null;
    TextView trackTitle = null;
    TextView trackUsername = null;
    TextView pageInfo = null;
    TextView permalinkUrl = null;
    View scTitle = null;
    View scLogo = null;
    ViewFlipper viewFlipper = null;
    ImageView trackImage = null;
    ListView trackList = null;
    TrackListAdapter trackListAdapter = null;
    ImageButton favoritesButton = null;
    ImageButton playlistButton = null;

    TextView currentDuration = null;
    TextView totalDuration = null;
    SeekBar seekBar = null;
    ImageButton cycleModeButton = null;
    ImageButton playPauseButton = null;

    boolean showingFlag = false;

    /**
     * Duration of the shown track in ms, set by showTrack; 0 means no track. It is the basis for
     * converting between seek-bar permille and time.
     */
    private long currentTrackDuration = 0;
    /**
     * True while the user drags the seek bar, so that updateProgress does not move the thumb under
     * their finger.
     */
    private boolean seekTracking = false;

    /**
     * Reused buffer for DateUtils.formatElapsedTime. Every use runs on the UI thread, so it is
     * never shared between threads.
     */
    private final StringBuilder formatBuilder = new StringBuilder();

    /**
     * Bound to the background looper, so handleMessage runs off the UI thread.
     */
    protected Handler handler;
    protected Looper looper;

    int defaultTimeout = 1000 * 5;
    int maxTimeout = 1000 * 5;
    /**
     * Set by setUserVisibleHint. While true, the update methods other than updatePlayPauseButton
     * skip their work, which also ends the progress tick.
     */
    private boolean hidden;

    /**
     * Tracks which ViewFlipper child shows: false is the player page (child 0), true is the track
     * list (child 1).
     */
    private boolean listShown = false;

    SharedPreferences preferences = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        artworkLoader = new LocalTrackLoader(getActivity());
        trackListAdapter = new TrackListAdapter(getActivity(), null);
        preferences = getActivity().getSharedPreferences("playerService", Context.MODE_PRIVATE);

        // Lowest-priority thread for ticks and seeks; onDestroy quits its looper.
        HandlerThread thread = new HandlerThread(getClass().getName(), Process.THREAD_PRIORITY_LOWEST);
        thread.start();
        looper = thread.getLooper();
        handler = new Handler(looper, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player, container, false);

        topBarTitle = (TextView) view.findViewById(R.id.top_bar_title);

        scTitle = view.findViewById(R.id.sc_title);
        scLogo = view.findViewById(R.id.sc_logo);
        trackTitle = (TextView) view.findViewById(R.id.track_title);
        trackUsername = (TextView) view.findViewById(R.id.track_username);
        permalinkUrl = (TextView) view.findViewById(R.id.track_permalink_url);
        permalinkUrl.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        permalinkUrl.getPaint().setColor(getResources().getColor(R.color.white60));
        pageInfo = (TextView) view.findViewById(R.id.page_info);

        viewFlipper = (ViewFlipper) view.findViewById(R.id.view_flipper);
        trackImage = (ImageView) view.findViewById(R.id.track_image);
        trackList = (ListView) view.findViewById(R.id.track_list_view);
        trackList.setAdapter(trackListAdapter);
        trackList.setSelector(R.color.list_trans);

        view.findViewById(R.id.back_button).setOnClickListener(this);
        view.findViewById(R.id.show_list_button).setOnClickListener(this);

        trackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The track is selected before ShiftToTrack is sent. The list position equals the
                // index in the service's trackList, because updateTrackList feeds the adapter that
                // same list.
                PlaybackService.instance.selectTrack(position);
                PlaybackService.instance.handleAction(PlayerAction.ShiftToTrack);
            }
        });

        favoritesButton = (ImageButton) view.findViewById(R.id.add_to_favorites_button);
        favoritesButton.setOnClickListener(this);

        playlistButton = (ImageButton) view.findViewById(R.id.add_to_playlist_button);
        playlistButton.setOnClickListener(this);

        currentDuration = (TextView) view.findViewById(R.id.current_duration);

        totalDuration = (TextView) view.findViewById(R.id.total_duration);

        seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
        // Progress is a permille of the track duration. updateProgress and onProgressChanged both
        // convert with this scale of 1000.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(this);

        cycleModeButton = (ImageButton) view.findViewById(R.id.button_cycle_mode);
        cycleModeButton.setOnClickListener(this);

        view.findViewById(R.id.button_previous).setOnClickListener(this);

        playPauseButton = (ImageButton) view.findViewById(R.id.button_play_pause);
        playPauseButton.setOnClickListener(this);

        view.findViewById(R.id.button_next).setOnClickListener(this);

        view.findViewById(R.id.button_share).setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * hidden is cleared before the refresh calls, because those calls return early while it is
     * set. The fragment registers itself even when no service instance exists yet. On hide, the
     * flipper goes back to the player page so that it shows first next time.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            PlaybackService.playerFragment = this;
            hidden = false;
            if (PlaybackService.instance != null) {
                updateArtwork();
                updateTrackInfo();
                updateProgress();
                updateCycleModeIcon();
                updateFavoriteIcon();
                updateTrackList();
                showTrack(PlaybackService.instance.getCurrentTrack());
                updatePlayPauseButton();
            }
        } else {
            hidden = true;
            if (viewFlipper != null) {
                viewFlipper.setDisplayedChild(0);
                listShown = false;
            }
        }
    }

    /**
     * Runs on the UI thread. For a local track the id "local_42" gives 42, and artworkUrl must
     * also be numeric; Long.valueOf throws if either is not. Other tracks are looked up in the
     * activity's bitmap cache. On a miss the placeholder is shown at once, and BitmapLoadTask may
     * replace it later. For a local track with no artwork, the numeric artworkUrl is not a valid
     * URL, so new URL throws and the placeholder stays.
     */
    private void updateArtwork() {

        if (PlaybackService.instance.currentTrack != null) {
            Bitmap bitmap = null;
            MainActivity act = (MainActivity) getActivity();
            if (PlaybackService.instance.currentTrack.id.startsWith("local_")) {
                bitmap = artworkLoader.loadArtwork(
                        Long.valueOf(PlaybackService.instance.currentTrack.id.replace("local_", "")),
                        Long.valueOf(PlaybackService.instance.currentTrack.artworkUrl), true);
            } else {
                bitmap = act.imageLoader.getCachedBitmap(PlaybackService.instance.currentTrack.artworkUrl);
            }
            if (bitmap == null) {
                String artworkURL = PlaybackService.instance.currentTrack.artworkUrl;
                if (artworkURL != null) {
                    try {
                        URL imgAddress = new URL(artworkURL);
                        new BitmapLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imgAddress);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (bitmap == null) {
                trackImage.setImageResource(R.drawable.pic_album_play);
            } else {
                trackImage.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Downloads artwork on the thread pool and shows it on the UI thread. The requested address is
     * kept for the staleness check in onPostExecute.
     */
    private class BitmapLoadTask extends AsyncTask<URL, Void, Bitmap> {
        private URL address;

        @Override
        protected Bitmap doInBackground(URL... params) {
            address = params[0];
            return decodeBitmap(params);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Downloads can finish out of order; one for a track that is no longer current, or
            // that ends after the service has gone, is dropped, so it cannot replace the current
            // track's artwork.
            Track track = PlaybackService.instance == null ? null : PlaybackService.instance.currentTrack;
            if (track != null && address.toString().equals(track.artworkUrl)) {
                showBitmap(bitmap);
            }
        }

        /**
         * Reads only the first URL. Any network or decode exception gives null, which showBitmap
         * turns into the placeholder.
         */
        protected Bitmap decodeBitmap(URL... params) {
            Bitmap bitmap = null;
            try {
                InputStream in = params[0].openStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void showBitmap(Bitmap bitmap) {
            if (bitmap == null) {
                trackImage.setImageResource(R.drawable.pic_album_play);
            } else {
                trackImage.setImageBitmap(bitmap);
            }
            super.onPostExecute(bitmap);
        }
    }

    /**
     * Unlike the other update methods, this ignores hidden and expects a non-null service
     * instance. Playing takes precedence over loading, then the play icon.
     */
    public void updatePlayPauseButton() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (PlaybackService.instance.isPlaying()) {
                    playPauseButton.setImageResource(R.mipmap.player_button_pause);
                } else if(PlaybackService.instance.isLoading()) {
                    playPauseButton.setImageResource(R.mipmap.player_button_hightlight);
                } else {
                    playPauseButton.setImageResource(R.mipmap.player_button_play);
                }
            }
        });
    }

    /**
     * A null list or an index past the end clears every field and shows a toast. For example,
     * index 3 in a list of size 3 fails 3 > 2, so the fields clear. Index -1 leaves the fields
     * unchanged. Otherwise pageInfo is 1-based: index 0 of 3 shows "1/3".
     */
    public void updateTrackInfo() {
        if (!hidden) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (PlaybackService.instance.trackList == null || PlaybackService.instance.currentTrackIndex > PlaybackService.instance.trackList.size() - 1) {
                        trackTitle.setText(null);
                        trackUsername.setText(null);
                        permalinkUrl.setText(null);
                        currentDuration.setText(DateUtils.formatElapsedTime(0));
                        totalDuration.setText(DateUtils.formatElapsedTime(0));
                        pageInfo.setText(null);
                        ToastUtil.showLongToast(getActivity(), getResources().getString(R.string.error_no_track_player));
                    } else {
                        if (PlaybackService.instance.currentTrackIndex != -1) {
                            Track track = PlaybackService.instance.trackList.get(PlaybackService.instance.currentTrackIndex);
                            trackTitle.setText(track.title);
                            trackUsername.setText(track.username);
                            permalinkUrl.setText(track.permalinkUrl);
                            totalDuration.setText(DateUtils.formatElapsedTime(formatBuilder, track.duration / 1000));
                            pageInfo.setText((PlaybackService.instance.currentTrackIndex + 1) + "/" + PlaybackService.instance.trackList.size());
                        }
                    }
                }
            });
        }
    }

    /**
     * Stores the duration that seek-bar math uses even when the views do not exist yet; the
     * trackTitle null check covers that case. The total time is only rewritten for tracks under 15
     * minutes (900,000 ms); a longer track keeps the previous text. Local tracks hide the scLogo
     * and scTitle views.
     */
    public void showTrack(final Track track) {
        if (!hidden) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    currentTrackDuration = (track == null ? 0 : track.duration);
                    if (trackTitle != null) {
                        if (track == null) {
                            trackTitle.setText(null);
                            trackUsername.setText(null);
                            totalDuration.setText(DateUtils.formatElapsedTime(0));
                        } else {
                            trackTitle.setText(track.title);
                            trackUsername.setText(track.username);
                            if(track.duration < 15 * 60 * 1000) {
                                totalDuration.setText(DateUtils.formatElapsedTime(formatBuilder, track.duration / 1000));
                            }
                        }
                    }
                    if (track != null) {
                        if (track.id.startsWith("local_")) {
                            scLogo.setVisibility(View.INVISIBLE);
                            scTitle.setVisibility(View.INVISIBLE);
                        } else {
                            scLogo.setVisibility(View.VISIBLE);
                            scTitle.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

    /**
     * The thumb is set to position*1000/duration: 90,000 ms into 180,000 ms gives 500. While
     * playing, the next tick is scheduled 50 ms past the next whole second. At 12,300 ms,
     * remaining is 1000+50-300 = 750, so the next tick runs at 13,050 ms. removeMessages keeps a
     * single tick pending. The tick runs on the background thread and calls back here, which posts
     * to the UI again.
     */
    public void updateProgress() {
        if (!hidden) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    long position = (PlaybackService.instance != null ? PlaybackService.instance.getPlaybackPosition() : 0);
                    if (!seekTracking) {
                        seekBar.setProgress(
                                currentTrackDuration != 0 ? (int) ((position * 1000) / currentTrackDuration) : 0);
                    }
                    currentDuration.setText(DateUtils.formatElapsedTime(formatBuilder, position / 1000));
                    // update progress every second
                    if (PlaybackService.instance.isPlaying()) {
                        long remaining = 1000 + 50 - (position % 1000);
                        handler.removeMessages(10);
                        handler.sendEmptyMessageDelayed(10, remaining);
                    }
                }
            });
        }
    }

    /**
     * cycleMode 1 shows the repeat icon and 2 the shuffle icon; any other value shows the normal
     * icon.
     */
    public void updateCycleModeIcon() {
        if (!hidden) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (PlaybackService.instance.cycleMode == 1) {
                        cycleModeButton.setImageResource(R.mipmap.player_cycle_repeat);
                    } else if (PlaybackService.instance.cycleMode == 2) {
                        cycleModeButton.setImageResource(R.mipmap.player_cycle_shuffle);
                    } else {
                        cycleModeButton.setImageResource(R.mipmap.player_cycle_normal);
                    }
                }
            });
        }
    }

    public void updateFavoriteIcon() {
        if (!hidden) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Track currentTrack = PlaybackService.instance.getCurrentTrack();
                    // A null addFavoritesTime means the track is not a favourite.
                    if (currentTrack == null || currentTrack.addFavoritesTime == null) {
                        favoritesButton.setImageDrawable(getResources().getDrawable(R.mipmap.player_add_to_favorites));
                    } else {
                        favoritesButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_star));
                    }
                }
            });
        }
    }

    /**
     * Wraps updateArtwork so that callers off the UI thread can use it.
     */
    public void refreshArtwork() {
        if (!hidden) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateArtwork();
                }
            });
        }
    }

    public void updateTrackList() {
        if (!hidden) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    trackListAdapter.setTracks(PlaybackService.instance.trackList);
                    trackListAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Quitting the looper drops pending ticks and seeks, so later sends to the handler do nothing.
     */
    @Override
    public void onDestroy() {
        looper.quit();
        super.onDestroy();
    }

    /**
     * Only user drags seek. newPosition is in seconds: progress 500 with a 180,000 ms track gives
     * 500*180000/1000000 = 90. The multiply is done in long because currentTrackDuration is long.
     * removeMessages(11) collapses queued seeks, so a fast drag sends only the latest permille.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            long newPosition = (progress * currentTrackDuration / 1000000);
            currentDuration.setText(DateUtils.formatElapsedTime(formatBuilder, newPosition));
            handler.removeMessages(11);
            handler.sendMessage(handler.obtainMessage(11, progress, 0));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seekTracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seekTracking = false;
    }

    /**
     * Runs on the HandlerThread, so seekToPermille is called off the UI thread. Returning false
     * for other codes lets Handler fall back to its own handling.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 10:
                updateProgress();
                break;
            case 11:
                PlaybackService.instance.seekToPermille(msg.arg1);
                updateProgress();
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button: {
                MainActivity mainActivity = (MainActivity) getActivity();
                // Switches the activity's pager back to its first page.
                mainActivity.viewPager.setCurrentItem(0);
                break;
            }

            case R.id.show_list_button: {
                // The slide direction follows the move: the list comes in from the right, and the
                // player page returns from the left.
                if (!listShown) {
                    viewFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right));
                    viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left));
                    viewFlipper.setDisplayedChild(1);
                    listShown = true;
                } else {
                    viewFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left));
                    viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right));
                    viewFlipper.setDisplayedChild(0);
                    listShown = false;
                }
                break;
            }

            case R.id.add_to_favorites_button: {
                if (PlaybackService.instance != null) {
                    Track currentTrack = PlaybackService.instance.getCurrentTrack();
                    if (currentTrack != null) {
                        // A null addFavoritesTime means not yet a favourite. Adding stamps the
                        // current epoch ms as a string, and removing clears it. The icon is set
                        // directly in both branches rather than through updateFavoriteIcon.
                        if (currentTrack.addFavoritesTime == null) {
                            List<Track> tracks = new ArrayList<>();
                            tracks.add(currentTrack);
                            currentTrack.addFavoritesTime = String.valueOf(new Date().getTime());
                            MainActivity.localStore.addFavorites(tracks);
                            favoritesButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_star));
                        } else {
                            List<String> trackIds = new ArrayList<>();
                            trackIds.add(currentTrack.id);
                            currentTrack.addFavoritesTime = null;
                            MainActivity.localStore.unmarkFavorite(trackIds);
                            favoritesButton.setImageDrawable(getResources().getDrawable(R.mipmap.player_add_to_favorites));
                        }
                    }
                }
                break;
            }

            case R.id.add_to_playlist_button: {
                if (PlaybackService.instance != null) {
                    Track currentTrack = PlaybackService.instance.getCurrentTrack();
                    if (currentTrack != null) {
                        // The playlist screen is started by action string and gets the track
                        // through three extras: id, title and a one-element id list.
                        Intent intent = new Intent("AddToPlaylistActivity.ADD_TO_PLAYLIST");
                        ArrayList<String> tracks = new ArrayList<String>(1);
                        tracks.add(currentTrack.id);
                        intent.putExtra("trackId", currentTrack.id);
                        intent.putExtra("trackTitle", currentTrack.title);
                        intent.putStringArrayListExtra("selectedTrackIdList", tracks);
                        startActivity(intent);
                    }
                }
                break;
            }

            case R.id.button_cycle_mode: {
                PlaybackService.instance.handleAction(PlayerAction.SwitchCycleMode);
                break;
            }

            case R.id.button_previous: {
                PlaybackService.instance.handleAction(PlayerAction.PreviousTrack);
                break;
            }

            case R.id.button_play_pause: {
                PlaybackService.instance.handleAction(PlayerAction.PlayPause);
                break;
            }

            case R.id.button_next: {
                PlaybackService.instance.handleAction(PlayerAction.NextTrack);
                break;
            }

            case R.id.button_share: {
                // Shares the title as the subject and the permalink as plain text through a
                // chooser. A null service or track does nothing.
                if (PlaybackService.instance == null || PlaybackService.instance.currentTrack == null) {
                    break;
                }
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, PlaybackService.instance.currentTrack.title);
                sendIntent.putExtra(Intent.EXTRA_TEXT, PlaybackService.instance.currentTrack.permalinkUrl);
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(sendIntent, "Share"));
                break;
            }
        }
    }

}
