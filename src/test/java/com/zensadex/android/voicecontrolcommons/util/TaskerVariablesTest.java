/*
 * putTaskerExtra writes values as Tasker local variables into the intent's EXTRA_LOCAL_VARIABLES
 * bundle, with names lower-cased and prefixed by %. A list gets one variable per element with its
 * index appended, so "Rooms" with two entries gives %rooms0 and %rooms1. A playlist MediaInfo
 * gives its name under %playlist_name and its id under %playlist_google_music_3_id.
 */
package com.zensadex.android.voicecontrolcommons.util;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.zensadex.android.voicecontrolcommons.parser.provider.impl.MediaInfo;
import com.zensadex.android.voicecontrolcommons.parser.provider.impl.MediaType;
import com.zensadex.android.voicecontrolcommons.parser.provider.impl.PlayerSource;

import java.util.Arrays;

import net.dinglisch.android.tasker.TaskerIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskerVariablesTest {

	@Test
	public void eachElementOfAListGetsItsOwnVariable() {
		TaskerIntent intent = new TaskerIntent("Lights");
		AndroidUtils.putTaskerExtra(intent, "Rooms", Arrays.asList("kitchen", "hall"));

		Bundle variables = intent.getBundleExtra(TaskerIntent.EXTRA_LOCAL_VARIABLES);
		assertEquals("kitchen", variables.getString("%rooms0"));
		assertEquals("hall", variables.getString("%rooms1"));
	}

	@Test
	public void aGoogleMusicPlaylistHandsOnItsOwnId() {
		TaskerIntent intent = new TaskerIntent("Play");
		AndroidUtils.putTaskerExtra(intent, "Playlist",
				new MediaInfo(MediaType.PLAYLIST, null, "42", "Road trip", null, null, PlayerSource.STANDARD));

		Bundle variables = intent.getBundleExtra(TaskerIntent.EXTRA_LOCAL_VARIABLES);
		assertEquals("42", variables.getString("%playlist_google_music_3_id"));
		assertEquals("Road trip", variables.getString("%playlist_name"));
	}
}
