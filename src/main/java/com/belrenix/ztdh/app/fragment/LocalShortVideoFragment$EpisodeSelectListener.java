/*
 * Holds the feed position and the fetched redfruit episode list for the episode picker, and passes
 * a chosen index that is in range to the fragment's requestRedfruitEpisode.
 */
package com.belrenix.ztdh.app.fragment;

import com.library.net.bean.RedfruitEpisodesBack;

import app.callback.IndexCallback;

public class LocalShortVideoFragment$EpisodeSelectListener implements IndexCallback {
	public final LocalShortVideoFragment fragment;

	public final RedfruitEpisodesBack back;

	public final int index;

	public LocalShortVideoFragment$EpisodeSelectListener(LocalShortVideoFragment fragment,
			RedfruitEpisodesBack back, int index) {
		this.fragment = fragment;
		this.back = back;
		this.index = index;
	}

	@Override
	public void onItemSelected(int episodeIndex) {
		// Out-of-range indexes, such as -1 or records.size(), are dropped without making a
		// request.
		if (episodeIndex < 0 || episodeIndex >= this.back.records.size()) return;
		fragment.requestRedfruitEpisode(this.index, episodeIndex,
			this.back.records.get(episodeIndex));
	}
}
