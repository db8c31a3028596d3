/*
 * Binds a list of Track rows into swipeable list items, with an optional selection mode that shows
 * a check mark on each row. Callers hand in the track list and the selected-id list, and the
 * adapter keeps those references rather than copies, so toggleTrackSelection edits the caller's
 * own selected list. setSelectionMode moves the swipe offset. getView then resets each row's swipe
 * state and draws its check mark from selectedTrackIds. Artwork is loaded by a numeric id parsed
 * from the track id together with artworkUrl, and the playlist button starts an add-to-playlist
 * intent.
 */
package com.quateno.freemusicdownload.main.favorites;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.quateno.freemusicdownload.MainActivity;
import com.quateno.freemusicdownload.R;
import com.quateno.freemusicdownload.persistence.Track;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for the local track rows. setSwipeListView must be called before setSelectionMode or
 * getView, since both use swipeListView without a null check.
 */
public class LocalTracksAdapter extends BaseAdapter
{
	private Context context;
	private SwipeListView swipeListView = null;
	private List<Track> tracks;
	/**
	 * True while the list is being flung; getView passes it as the last argument of the image
	 * loader call.
	 */
	private boolean scrolling = false;
	private boolean selectionMode = false;
	/**
	 * Null until setSelectedTrackIds is called; getView in selection mode and toggleTrackSelection
	 * call contains on it, so it must be set first.
	 */
	private List<String> selectedTrackIds = null;
	
	public LocalTracksAdapter(Context context)
	{
		this.context = context;
	}
	
	public void setScrolling(boolean scrolling)
	{
		this.scrolling = scrolling;
	}
	
	public void setSwipeListView(SwipeListView swipeListView)
	{
		this.swipeListView = swipeListView;
	}
	
	public List<Track> getTracks()
	{
		return tracks;
	}

	public void setTracks(List<Track> tracks)
	{
		this.tracks = tracks;
	}
	
	public List<String> getSelectedTrackIds()
	{
		return selectedTrackIds;
	}

	public void setSelectedTrackIds(List<String> selectedTrackIds)
	{
		this.selectedTrackIds = selectedTrackIds;
	}

	public boolean isSelectionMode()
	{
		return selectionMode;
	}

	public void setSelectionMode(boolean selectionMode)
	{
		this.selectionMode = selectionMode;
		// The offset is two tenths of MainActivity.screenWidth in selection mode, for example 216
		// for a width of 1080, and the full width otherwise.
		if (selectionMode)
			swipeListView.setOffsetLeft(MainActivity.screenWidth*2/10);
		else
			swipeListView.setOffsetLeft(MainActivity.screenWidth);
	}

	@Override
	public int getCount()
	{
		// A null list and an empty list both give 0 rows, so the adapter can be attached to a list
		// before setTracks is called.
		if (tracks == null || tracks.isEmpty())
		{
			return 0;
		}
		
		return tracks.size();
	}

	@Override
	public Object getItem(int position) {
		return getTrack(position);
	}

	public Track getTrack(int position)
	{
		Track track = null;
		// An out-of-range position or a null list is printed and turned into a null result instead
		// of being thrown to the caller.
		try
		{
			track = tracks.get(position);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return track;
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids change whenever the track list is reordered.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// New rows are inflated once and their child views cached in a ViewHolder tag; recycled
		// rows read the tag back instead of calling findViewById again.
		if (convertView == null)
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.item_local, null);
			holder = new ViewHolder();
			holder.trackTitle = (TextView) convertView.findViewById(R.id.track_title);
			holder.trackUsername = (TextView) convertView.findViewById(R.id.track_username);
			holder.trackImage = (ImageView) convertView.findViewById(R.id.track_image);
			holder.frontView = (RelativeLayout) convertView.findViewById(R.id.front);
			holder.checkedImageView = (ImageView) convertView.findViewById(R.id.checked_image_view);

			holder.removeButton = (Button) convertView.findViewById(R.id.item_remove_button);
			holder.removeButton.setVisibility(View.GONE);
			
			holder.playlistAddButton = (ImageView) convertView.findViewById(R.id.playlist_add_button);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
        final Track track = tracks.get(position);
        // The cover is reset before binding so that a recycled row does not show the previous
        // track's artwork while the loader works.
        holder.trackImage.setImageResource(R.drawable.ic_fallback_cover);
        holder.trackTitle.setText(track.title);
        holder.trackUsername.setText(track.username);
        swipeListView.recycle(holder.frontView, position);
        
        if (selectionMode)
        {
        	swipeListView.recycle(holder.frontView, position, false);
        	// The check state comes from membership of the id, not the position, so a row keeps
        	// its mark if positions shift.
        	if (selectedTrackIds.contains(track.id))
        	{
        		holder.checkedImageView.setImageResource(R.mipmap.button_check_on);
        	}
        	else
        	{
        		holder.checkedImageView.setImageResource(R.mipmap.button_check_off);
        	}
        	holder.checkedImageView.setVisibility(View.VISIBLE);
        }
        else
        {
        	// INVISIBLE keeps the check image's layout space, so rows do not reflow when selection
        	// mode is switched off.
        	holder.checkedImageView.setVisibility(View.INVISIBLE);
        }

        final MainActivity activity = (MainActivity)context;
        holder.playlistAddButton.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) {
				swipeListView.closeAnimate(position);
				// The track is read again through tracks.get(position) when clicked, so it
				// reflects the list at click time, not at bind time.
				// Sent as a track, not an id: a local track is not stored yet, and the playlist
				// screen stores tracks it is given, so the entry shows in the playlist.
				Intent intent = new Intent("AddToPlaylistActivity.ADD_TO_PLAYLIST");
				List<Track> selectedTrackList = new ArrayList<Track>(1);
				selectedTrackList.add(tracks.get(position));
				
				intent.putExtra("trackId", tracks.get(position).id);
				intent.putExtra("trackTitle", tracks.get(position).title);
				intent.putParcelableArrayListExtra("selectedTrackList", (ArrayList<Track>)selectedTrackList);
				context.startActivity(intent);
			}
        });
        
        // For an id such as "local_42", the "local_" prefix is removed and 42 is parsed as a long;
        // artworkUrl must also parse as a long. A failed parse is printed and the fallback cover
        // stays in place.
        if (track.artworkUrl != null)
        {
        	try
        	{
	            // The two branches differ only in the last argument, which follows the scrolling
	            // flag.
	            if (!scrolling)
	    		{
	            	activity.getImageLoader().displayWithRange(track.id, Long.valueOf(track.id.replace("local_", "")), Long.valueOf(track.artworkUrl), holder.trackImage, false);
	    		}
	    		else
	    		{
	    			activity.getImageLoader().displayWithRange(track.id, Long.valueOf(track.id.replace("local_", "")), Long.valueOf(track.artworkUrl), holder.trackImage, true);
	    		}
        	}
        	catch (Exception ex)
        	{
        		ex.printStackTrace();
        	}
        }
        else
        {
            holder.trackImage.setImageResource(R.drawable.ic_fallback_cover);
        }
		return convertView;
	}
	
	/**
	 * Removes the track's id if present and adds it otherwise, then posts notifyDataSetChanged to
	 * the UI thread so callers on any thread can use it.
	 */
	public void toggleTrackSelection(int position)
	{
		Track track = tracks.get(position);
		if (selectedTrackIds.contains(track.id))
			selectedTrackIds.remove(track.id);
		else
			selectedTrackIds.add(track.id);
		
		((MainActivity)context).runOnUiThread(new Runnable()
		{
	        @Override
	        public void run()
	        {
	        	notifyDataSetChanged();
	        }
	    });
	}

	static class ViewHolder
	{
		ImageView trackImage;
		TextView trackTitle;
		TextView trackUsername;
        RelativeLayout frontView;
        Button removeButton;
        ImageView playlistAddButton;
        ImageView checkedImageView;
	}
}
