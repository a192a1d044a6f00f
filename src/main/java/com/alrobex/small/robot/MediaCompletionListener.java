package com.alrobex.small.robot;

import android.media.MediaPlayer;

class MediaCompletionListener
        implements MediaPlayer.OnCompletionListener {
	final DeviceLiveActivity activity;
	
	MediaCompletionListener(DeviceLiveActivity deviceliveactivity)
	{
		super();
		activity = deviceliveactivity;
	}
	@Override
	public void onCompletion(MediaPlayer mediaplayer)
	{
        // This only asks the VM for a collection when playback ends. The player is not released
        // here.
        System.gc();
	}
}
