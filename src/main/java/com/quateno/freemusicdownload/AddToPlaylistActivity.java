/*
 * Lets the user pick or create a playlist and adds the tracks named in the launching Intent to it.
 * onResume opens a PlaylistDao, reads either a list of track ids or a list of Track objects from
 * the Intent, sets the subtitle, and calls loadPlaylists. loadPlaylists fetches the playlists on a
 * worker thread and posts message 1 to the handler, which hands the list to the adapter on the UI
 * thread. Tapping a row records the chosen playlist id, and the done button writes the tracks
 * through the same DAO. The DAO is created in onResume and closed in onPause, so store calls
 * depend on that order.
 */
package com.quateno.freemusicdownload;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.quateno.freemusicdownload.persistence.Playlist;
import com.quateno.freemusicdownload.persistence.PlaylistDao;
import com.quateno.freemusicdownload.persistence.Track;
import com.brilano.common.support.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class AddToPlaylistActivity extends Activity {
	TextView titleText = null;
	TextView subtitleText = null;
	ListView playlistListView = null;
	AddToPlaylistAdapter playlistAdapter = null;
	View addPlaylistMenu = null;
	ImageButton backButton = null;
	ImageButton doneButton = null;
	InputMethodManager inputMethodManager = null;
	
	/**
	 * Stays null until a row is tapped, and the done button refuses to proceed while it is null.
	 */
	String selectedPlaylistId = null;
	String trackId = null;
	String trackTitle = null;
	/**
	 * Written by the worker thread in loadPlaylists and read on the UI thread by the handler and
	 * the row click listener.
	 */
	List<Playlist> playlists = null;
	/**
	 * Read from the Intent in onResume; when this is non-null, the done button uses it and ignores
	 * selectedTracks.
	 */
	List<String> selectedTrackIds = null;
	List<Track> selectedTracks = null;
	
	PlaylistDao playlistStore = null;
	
	private Thread workerThread = null;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is the only message sent, posted by loadPlaylists after the fetch
            // completes.
            switch(msg.what){
            case 1:
            	playlistAdapter.setPlaylists(playlists);
            	playlistAdapter.notifyDataSetChanged();
                break;
            }
        }
    };
    
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_add_to_playlist);
        
        this.titleText = (TextView)this.findViewById(R.id.top_bar_title);
        this.titleText.setText(R.string.player_add_to_playlist);
        
        this.inputMethodManager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);

        this.subtitleText = (TextView)this.findViewById(R.id.atp_top_title);
        this.playlistListView = (ListView)this.findViewById(R.id.playlist_list_view);
        // playlists is still null at this point; the real list reaches the adapter later through
        // the handler.
        this.playlistAdapter = new AddToPlaylistAdapter(this, this.playlists);
        this.playlistListView.setAdapter(this.playlistAdapter);
        
        this.playlistListView.setOnItemClickListener(new OnItemClickListener()
		{
			public void onItemClick( AdapterView<?> parent,View view, int position, long id)
			{
				playlistAdapter.setSelectedPosition(position);
				// The position indexes into the same list the adapter was given in the handler, so
				// both refer to the same playlist.
				selectedPlaylistId = AddToPlaylistActivity.this.playlists.get(position).id;
			}
		});
		
		this.backButton = (ImageButton)this.findViewById(R.id.back_button);
        this.backButton.setOnClickListener(new OnClickListener()
		{
			public void onClick( View v) {
				AddToPlaylistActivity.this.finish();
			}
		});
		
        this.doneButton = (ImageButton)this.findViewById(R.id.done_button);
        this.doneButton.setOnClickListener(new OnClickListener()
		{
			public void onClick( View v) {
				if (selectedPlaylistId != null) {
					// Ids are checked first, so if the Intent carried both lists, the Track
					// objects are not used.
					if (selectedTrackIds != null) {
						playlistStore.addTracksToPlaylist(selectedTrackIds, selectedPlaylistId);
					} else	{
						playlistStore.insertTracksIntoPlaylist(selectedTracks, selectedPlaylistId);
					}
					
					AddToPlaylistActivity.this.finish();
				} else {
					ToastUtil.showLongToast(AddToPlaylistActivity.this, AddToPlaylistActivity.this.getResources().getString(R.string.error_no_playlist_selected));
				}
			}
		});
		
        this.addPlaylistMenu = this.findViewById(R.id.add_playlist_menu);
        this.addPlaylistMenu.setOnClickListener(new OnClickListener()
		{
			public void onClick( View v) {
				final EditText playlistTitleEditText = new EditText(AddToPlaylistActivity.this);
				AlertDialog.Builder builder = new AlertDialog.Builder(AddToPlaylistActivity.this);
				builder.setTitle("New Playlist").setIcon(android.R.drawable.ic_dialog_info)
					.setView(playlistTitleEditText)
					.setNegativeButton("Cancel", null);
				builder.setPositiveButton("Create", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String title = playlistTitleEditText.getText().toString();
						// Whitespace-only input is dropped. For example, "  " trims to "", so
						// nothing is inserted and the dialog simply closes.
						if (title != null && !"".equals(title.trim())) {
							Playlist p = new Playlist(null, title, "0", null);
							List<Playlist> ps = new ArrayList<Playlist>();
							ps.add(p);
							// After inserting, the list is reloaded so the new playlist appears;
							// the current selection is left unchanged.
							playlistStore.insertPlaylists(ps);
							loadPlaylists();
						}
					}
				});
				
				// If showing the dialog throws, the method returns before asking for the soft
				// keyboard.
				try {
					builder.show();
				} catch (Exception e) {
					return;
				}
				
				// Opens the keyboard for the title field so the user can type at once.
				AddToPlaylistActivity.this.inputMethodManager.showSoftInput(playlistTitleEditText, 0);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh DAO is opened on each resume, paired with the close in onPause.
		this.playlistStore = new PlaylistDao(this);
		
		Intent intent = this.getIntent();
		this.trackId = intent.getStringExtra("trackId");
		this.trackTitle = intent.getStringExtra("trackTitle");
		
		this.selectedTrackIds = intent.getStringArrayListExtra("selectedTrackIdList");
		this.selectedTracks = intent.getParcelableArrayListExtra("selectedTrackList");
		// With one entry the subtitle shows the track title from the Intent, while three ids would
		// show "3 Audio". If both lists are missing or empty, the method returns early and no
		// playlists are loaded.
		if (this.selectedTrackIds != null) {
			if (!this.selectedTrackIds.isEmpty()) {
				if (this.selectedTrackIds.size() == 1) {
					this.subtitleText.setText(this.trackTitle);
				} else {
					this.subtitleText.setText(this.selectedTrackIds.size() + " Audio");
				}
			} else {
				return;
			}
		} else if (this.selectedTracks != null) {
			if (!this.selectedTracks.isEmpty()) {
				if (this.selectedTracks.size() == 1) {
					this.subtitleText.setText(this.trackTitle);
				} else {
					this.subtitleText.setText(this.selectedTracks.size() + " Audio");
				}
			} else {
				return;
			}
		} else {
			return;
		}

		this.loadPlaylists();
	}
	
	public void loadPlaylists() {
        // The run body never checks the interrupt flag, so an earlier fetch may still finish and
        // post its own message 1.
        if(this.workerThread != null){
        	this.workerThread.interrupt();
        	this.workerThread = null;
        }
        this.workerThread = new Thread(new Runnable(){
            public void run() {
            	// The field is assigned on the worker thread; the handler reads it only after
            	// receiving the message sent below.
            	playlists = playlistStore.getPlaylists();
            	
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }  
        });
        this.workerThread.start();
    }

	@Override
	protected void onPause() {
		// The store is closed before the superclass call, and onResume creates a new one.
		this.playlistStore.close();

		super.onPause();
	}

}
