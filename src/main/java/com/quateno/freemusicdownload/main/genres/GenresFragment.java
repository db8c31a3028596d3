/*
 * A fragment that shows a pull-to-refresh list of genre tracks through GenresAdapter. onCreateView
 * first parses tracks cached in AppSettings and shows them. onViewCreated then starts
 * LoadTracksTask, which fetches from TrackRepository on a pool thread and replaces the adapter's
 * list on the UI thread. Pulling the list and tapping the refresh icon start the same task.
 * Stopping the scroll on the last row advances the adapter one page and shows or hides the
 * load-more footer. The player button's animation follows the playback state from PlaybackService.
 */
package com.quateno.freemusicdownload.main.genres;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quateno.freemusicdownload.MainActivity;
import com.quateno.freemusicdownload.R;
import com.quateno.freemusicdownload.api.TrackRepository;
import com.quateno.freemusicdownload.persistence.Track;
import com.quateno.freemusicdownload.player.PlaybackService;
import com.brilano.common.support.AppSettings;
import com.brilano.common.support.ClientIdProvider;
import com.brilano.common.support.RateDialog;
import com.brilano.common.support.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class GenresFragment extends Fragment implements PlaybackService.PlaybackListener
{
	PullToRefreshListView pullToRefreshList = null;
    ListView listView = null;
    /**
     * Created in onCreate with null tracks, so the list has 0 rows until cached or fetched tracks
     * arrive.
     */
    GenresAdapter adapter = null;
    View footerView = null;
    
    TrackRepository trackRepository = null;

    LinearLayout playerButtonLayout = null;
    ImageButton playerButton = null;

    private ProgressBar refreshProgressBar;
    private ImageView refreshImageView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // onCreate runs before onCreateView, so the adapter already exists when
        // listView.setAdapter is called.
        trackRepository = new TrackRepository(getActivity());
        
        adapter = new GenresAdapter(getActivity(), null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.fragment_genres, container, false);
        
        refreshImageView = (ImageView)view.findViewById(R.id.refresh_image_view);
        refreshProgressBar = (ProgressBar)view.findViewById(R.id.refresh_progress_bar);
        refreshImageView.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				// Each tap creates a new task, so several loads can overlap; whichever finishes
				// last sets the list.
				new LoadTracksTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
			}
        });

        view.findViewById(R.id.help_button).setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				RateDialog.showHelpDialog(getActivity());
			}
        });

        playerButton = (ImageButton) view.findViewById(R.id.player_button);
        playerButton.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				((MainActivity)getActivity()).showPlayer();
			}
        });

        playerButtonLayout = (LinearLayout) view.findViewById(R.id.player_button_layout);
        playerButtonLayout.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				((MainActivity)getActivity()).showPlayer();
			}
        });

        // The footer is inflated once and kept, so loadMoreTracks and showTracks can switch its
        // visibility later.
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_load_more, null, true);
        pullToRefreshList = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				try
				{
				    // The label is the current date and time in abbreviated form, shown as the
				    // time of the last refresh.
				    String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				    // Update the LastUpdatedLabel
				    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				    new LoadTracksTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
				}
				catch (Exception ex)
				{
					// Failures while starting the refresh are reported to Crashlytics instead of
					// crashing the fragment.
					com.crashlytics.android.Crashlytics.getInstance().core.logException(ex);
				}
			}
		});
        pullToRefreshList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				Toast.makeText(getActivity(), "End of List!", Toast.LENGTH_SHORT).show();
			}
		});
        
        listView = pullToRefreshList.getRefreshableView();
        listView.setSelector(R.color.list_trans);
        registerForContextMenu(listView);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(scrollListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
                ((MainActivity)getActivity()).playTracks(adapter.getTracks(), adapter.getTrackIndex(position - 1));

                // The screen positions and sizes of the row and the player button give the start
                // and end points of the fly-to-player animation.
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                int[] size = new int[] {view.getWidth(), view.getHeight()};
                int[] iconLocation = new int[2];
                playerButton.getLocationOnScreen(iconLocation);
                int[] iconSize = new int[] {playerButton.getWidth(), playerButton.getHeight()};
                ((MainActivity)getActivity()).animateStartToPlayIcon(location, size, iconLocation, iconSize);
			}
		});

        if(listView.getFooterViewsCount() == 1)
        {
        	// Added with null data and isSelectable false, so tapping the footer does not count as
        	// an item click.
        	listView.addFooterView(footerView, null, false);
        }
        
        // Loading counts as playing here, so the speaker animation starts as soon as a track
        // begins buffering.
        if (PlaybackService.instance != null)
        	onPlayStateChanged(PlaybackService.instance.isPlaying() || PlaybackService.instance.isLoading() ? 1 : 0);

        // Cached tracks are shown right away, before the network load that onViewCreated starts.
        loadCachedTracks();
        return view;
    }
    
    @Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
        super.onViewCreated(view, savedInstanceState);
        
        // Shows the refresh once the view exists and starts the network load; the library's
        // setRefreshing() only shows the spinner and does not call onRefresh.
        pullToRefreshList.setRefreshing();
        new LoadTracksTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
	}

    private void loadCachedTracks()
    {
    	// The cached text must be a JSON object whose "collection" array holds items that each
    	// have a "track" object.
    	String tracksResult = AppSettings.getInstance(getActivity()).getCachedData();
    	if (!TextUtils.isEmpty(tracksResult))
    	{
        	JSONObject trackJsonResults;
        	List<Track> tracks = null;
			try
			{
				trackJsonResults = new JSONObject(tracksResult);

	            if(tracks == null)
	                tracks = new ArrayList<Track>();
	
	            if (trackJsonResults != null)
	            {
	            	JSONArray collection = trackJsonResults.getJSONArray("collection");
		            for (int i = 0; i < collection.length(); i++){
		                JSONObject jsonObject = collection.getJSONObject(i);
		
		                JSONObject trackJsonObject = jsonObject.getJSONObject("track");
		                // Tracks whose "streamable" value reads as "false" are skipped; a missing
		                // key throws and ends parsing.
		                if(!"false".equals(trackJsonObject.getString("streamable")))
		                {
				            Track trackInfo = new Track();
				            trackInfo.id = trackJsonObject.getString("id");
				            trackInfo.title = trackJsonObject.getString("title");
				            JSONObject userJsonObject = trackJsonObject.getJSONObject("user");
				            if(userJsonObject != null){
				                trackInfo.username = userJsonObject.getString("username");
				            }
				            // isNull is true for both a missing key and a JSON null, so optional
				            // fields fall back to null or 0 in either case.
				            trackInfo.artworkUrl = trackJsonObject.isNull("artwork_url") ? null : trackJsonObject.getString("artwork_url");
				            // The stream URL is built from the track's "uri" plus
				            // "/stream?client_id=" and the client id from ClientIdProvider.
				            trackInfo.streamUrl = trackJsonObject.getString("uri") + "/stream?client_id=" + ClientIdProvider.getClientId(getActivity());
				            trackInfo.permalinkUrl = trackJsonObject.isNull("permalink_url") ? null : trackJsonObject.getString("permalink_url");
				            trackInfo.playbackCount = trackJsonObject.isNull("playback_count") ? 0 : trackJsonObject.getInt("playback_count");
				            trackInfo.likesCount = trackJsonObject.isNull("likes_count") ? 0 : trackJsonObject.getInt("likes_count");
				            trackInfo.duration = trackJsonObject.isNull("duration") ? 0 : trackJsonObject.getInt("duration");
				            tracks.add(trackInfo);
		                }
		            }
	            }
			}
			catch (JSONException e)
			{
				// A parse error partway through leaves the tracks parsed so far in the list, and
				// they are still shown below.
				e.printStackTrace();
			}

            if (tracks != null && !tracks.isEmpty())
            {
                // setTracks also resets the adapter to page 1 and reloads the ads.
                adapter.setTracks(tracks);
                adapter.notifyDataSetChanged();
            }
    	}
    }

    private void loadMoreTracks()
    {
        // Advances at most one page per call. With 30 tracks, page 1 goes to 2 and the footer
        // stays visible (24 < 30); page 2 goes to 3 and the footer hides (36 ≥ 30).
        if(adapter != null && adapter.hasNextPage())
        {
            adapter.nextPage();
            if(adapter.hasNextPage())
    			footerView.setVisibility(View.VISIBLE);
    		else
    			footerView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Uses the raw AsyncTask type, so the result is passed around as Object and cast back to
     * List<Track> in onPostExecute.
     */
    private class LoadTracksTask extends AsyncTask
	{
		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... params)
		{
			return fetchTracks((String[])params);
		}

		@Override
		protected void onPostExecute(Object result)
		{
			showTracks((List<Track>)result);
		}
		
		protected List<Track> fetchTracks(String... params)
		{
			List<Track> tracks = null;
        	try
			{
        		// Runs on the pool thread. Any exception is logged and turned into a null result,
        		// which showTracks reports with the error toast.
        		tracks = trackRepository.fetchTracks(0, 100, false);
        		if(tracks != null && !tracks.isEmpty())
        		{
	                ((MainActivity)getActivity()).getImageLoader().preloadTracks(adapter.getPageTracks());
        		}
			}
			catch (Exception e)
			{
				Log.e("Load track", e.getMessage() + "\n" + e.getStackTrace());
				tracks = null;
			}
			return tracks;
		}

		protected void showTracks(List<Track> tracks)
		{
			// On failure the list keeps whatever tracks it already showed, cached or previously
			// fetched.
			if (tracks == null || tracks.isEmpty())
			{
				try
				{
					ToastUtil.showLongToast(getActivity(), getActivity().getString(R.string.error_pull));
				}
				catch (Exception ex)
				{
					com.crashlytics.android.Crashlytics.getInstance().core.logException(ex);
				}
			}
			else
			{
		        adapter.setTracks(tracks);
				adapter.notifyDataSetChanged();
				// The new tracks start again at page 1, so the footer shows whether more follow.
				footerView.setVisibility(adapter.hasNextPage() ? View.VISIBLE : View.GONE);
			}

			// Runs in both branches, so the spinner from setRefreshing or a pull always ends.
			pullToRefreshList.onRefreshComplete();
			super.onPostExecute(tracks);
		}
	}

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener()
	{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			switch (scrollState)
			{
				case SCROLL_STATE_IDLE: {
	                adapter.setScrolling(false);
	
	                // Pages are added only once scrolling has stopped with the final list row,
	                // footer included, in view.
	                if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
	                    loadMoreTracks();
	                }
	                break;
	            }
	            
				case SCROLL_STATE_TOUCH_SCROLL: {
	                // A finger drag loads artwork normally; only a fling defers it.
	                adapter.setScrolling(false);
	
	                View currentFocus = getActivity().getCurrentFocus();
	                if (null != currentFocus) {
	                    currentFocus.clearFocus();
	                }
	                break;
	            }
	            
				// Artwork is taken only from the cache while flinging. Every scroll state change
				// rebinds the visible rows.
				case SCROLL_STATE_FLING: {
	                adapter.setScrolling(true);
	                break;
	            }
				
				default: {
					break;
				}
			}
	        adapter.notifyDataSetChanged();
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
		}
	};
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
	    super.setUserVisibleHint(isVisibleToUser);
	    // When the fragment becomes the visible page, the player icon is synced with the current
	    // playback state.
	    if (isVisibleToUser)
	    {
	    	if (PlaybackService.instance != null)
	    		onPlayStateChanged(PlaybackService.instance.isPlaying() || PlaybackService.instance.isLoading() ? 1 : 0);
	    }
	}
	
    @Override
    public void onResume() {
        super.onResume();

        if(adapter != null)
        {
        }
    }

	@Override
	public void onPlayStateChanged(int state)
	{
		// playerButton is null before onCreateView. State 1 starts the speaker animation, and any
		// other value stops it and shows frame 0; the button's background must be an
		// AnimationDrawable.
		if (playerButton != null)
		{
			if (state == 1)
			{
		    	AnimationDrawable speaker = (AnimationDrawable) playerButton.getBackground();
		    	speaker.start();
			}
			else
			{
		    	AnimationDrawable speaker = (AnimationDrawable) playerButton.getBackground();
		    	speaker.stop();
		    	speaker.selectDrawable(0);
			}
		}

	}
}
