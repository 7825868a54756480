/*
 * Registers a receiver for the music metadata-changed broadcast and passes each broadcast's
 * "artist" and "track" extras to the callback given to init; either extra is null when the sender
 * left it out.
 */
package com.valdevan.sound.booster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Receives music players' metadata broadcasts and hands artist and track to the listener.
 */
public class SongInfoReceiver extends BroadcastReceiver {

	public interface OnMetaChanged {
		void onMetaChanged(String artist, String track);
	}

	private OnMetaChanged listener = null;

	private SongInfoReceiver(OnMetaChanged listener) {
		this.listener = listener;
	}

	/**
	 * Each call registers a new instance on the given context, so two calls mean two callbacks for
	 * every broadcast.
	 */
	public static void init(Context context, OnMetaChanged listener) {
		context.registerReceiver(new SongInfoReceiver(listener), 
				new IntentFilter("com.android.music.metachanged"));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.listener.onMetaChanged(intent.getStringExtra("artist"), intent.getStringExtra("track"));
	}
}
