/*
 * Turns a spoken media name into a list of matching songs, albums, artists or playlists, then
 * builds the intent that plays a chosen item in the user's music player. resolve loads a library,
 * narrows it by the requested media type, scores each name against the spoken text and returns
 * every item tied for the best score with one description each. The library comes from the system
 * MediaStore (loadStandardMedia) or from Poweramp's own provider (loadPowerampMedia), and
 * getMusicPlayer's choice decides which. Both loaders keep their sets in the process-wide
 * SharedObjectCache, so the first call builds a set and later calls reuse it. playMedia reads the
 * player choice again and wraps the result in a PendingIntent, a search intent or an error result;
 * artist and album playback first rebuild a shared playlist named "VoiceControlPlayList".
 */
package com.zensadex.android.voicecontrolcommons.parser.provider.impl;

import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Audio.Media;

import com.maxmpz.poweramp.player.PowerampAPI;
import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultFollowUp;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultStatus;
import com.zensadex.android.voicecontrolcommons.parser.provider.CollectionResult;
import com.zensadex.android.voicecontrolcommons.parser.provider.Result;
import com.zensadex.android.voicecontrolcommons.parser.provider.ResultProvider;
import com.zensadex.android.voicecontrolcommons.util.ActionUtils;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;
import com.zensadex.android.voicecontrolcommons.util.DebugLog;
import com.zensadex.android.voicecontrolcommons.util.SharedObjectCache;
import com.zensadex.android.voicecontrolcommons.util.VoiceTextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Provider that matches a spoken name against the device's music library; the static loaders and
 * playback helpers work from a Context alone, so playMedia can be called without an instance.
 */
public class MediaProvider implements ResultProvider {

	private final Context context;
	/**
	 * Compared against the four "AUDIO_MEDIA_*" strings in resolve; any other value, including
	 * null, leaves all media types in the candidate list.
	 */
	private final String mediaType;

	public MediaProvider(Context context, String mediaType) {
		this.context = context;
		this.mediaType = mediaType;
	}

	/**
	 * Returns null when no item passes the matching threshold; otherwise returns a
	 * CollectionResult of the tied best items, their descriptions and a title built from the count
	 * and the first item's name.
	 */
	@Override
	public final Result resolve(String parameter) {
		final Locale locale = AndroidUtils.getAppLocale(context);
		Result result = null;

		Collection<MediaInfo> media;

		boolean legacyPowerampApi = false;
		Context context = this.context;
		// When Poweramp is the selected player, its own library is loaded
		// unless the legacy API command can be resolved
		if (getMusicPlayer(context).equals("1")) {
			// Probe intent for the legacy Poweramp command API; a fixed sample URI is enough here
			// because only whether a service answers the action matters.
			final Intent intent = new Intent(
					"com.maxmpz.audioplayer.API_COMMAND");
			intent.putExtra("cmd", 20);
			intent.setData(Uri
					.parse("content://com.maxmpz.audioplayer/ALL/1"));
			legacyPowerampApi = AndroidUtils.isServiceResolvable(context,
					intent);

			// With the legacy API present, the MediaStore library is loaded, and playMedia's
			// legacy branch puts those item ids into its URIs under the same action and cmd extra.
			if (legacyPowerampApi == false)
				media = loadPowerampMedia(context);
			else
				media = loadStandardMedia(context);
		}
		// Load the default media
		else 
			media = loadStandardMedia(context);

		// Filter by media type when needed
		if ("AUDIO_MEDIA_SONG".equals(mediaType)) {
			media = filterByType(media, MediaType.SONG);
		}

		else if ("AUDIO_MEDIA_ARTIST".equals(mediaType)) {
			media = filterByType(media, MediaType.ARTIST);
		}

		else if ("AUDIO_MEDIA_ALBUM".equals(mediaType)) {
			media = filterByType(media, MediaType.ALBUM);
		}

		else if ("AUDIO_MEDIA_PLAYLIST".equals(mediaType)) {
			media = filterByType(media, MediaType.PLAYLIST);
		}

		// We are looking for the best matching collection of media
		int bestScore = -1;
		// Keeps only the items tied at the highest score seen so far. For scores 40, 70, 70, 50,
		// the set holds the first item after 40, is cleared and holds the 70 item, gains the
		// second 70 item, and skips 50, ending with two items at 70.
		Set<MediaInfo> mediaList = new HashSet<MediaInfo>();

		// Collect all matching media
		for (MediaInfo mediaInfo : media) {
			// A negative score means the name fell below the user's matching threshold, so the
			// item is dropped before it can become the best.
			int score = VoiceTextUtils.similarityPercent(parameter, mediaInfo.name,
					ActionUtils.getMatchingThreshold(this.context), locale);

			// When the media score is not good enough, we skip it
			if (score < 0) {
				continue;
			}

			// When a score was already found, and the value is lower then the
			// one found previously, we skip it
			if (bestScore != -1 && bestScore > score) {
				continue;
			}

			// Add the media names to a list when the score is equal to the best
			// one found so far
			else if (bestScore == score) {
				mediaList.add(mediaInfo);
				// No need to continue
				continue;
			}

			// Reset the media list
			mediaList.clear();

			// Add the media names to a list
			mediaList.add(mediaInfo);

			// Sets the best score
			bestScore = score;

		}

		// An empty set means nothing matched, so result stays null.
		if (mediaList.size() != 0) {
			DebugLog.verbose(getClass().getSimpleName(),
					"Found %d media for '%s' of type '%s'", mediaList.size(),
					parameter, mediaType);

			for (MediaInfo mediaInfo : mediaList) {
				DebugLog.verbose(getClass().getSimpleName(), " - %s[%s]: %s",
						mediaInfo.mediaId, mediaInfo.alternateId,
						mediaInfo.name);
			}

			// The set is a HashSet, so with several ties the key is the trimmed name of whichever
			// item its iteration yields first, not necessarily the highest in any order.
			String key = mediaList.iterator().next().name.trim();

			// Descriptions are added while iterating the same unmodified set, so their order lines
			// up with the items passed to CollectionResult.
			Collection<String> descriptions = new ArrayList<String>(
					mediaList.size());

			for (MediaInfo mediaInfo : mediaList) {
				Context ctx = this.context;
				String text = null;

				if (mediaInfo.type == MediaType.PLAYLIST) {
					text = ctx.getString(
							R.string.action_listen_title_playlist,
							mediaInfo.name);
				}

				else if (mediaInfo.type == MediaType.ARTIST) {
					text = ctx.getString(R.string.action_listen_title_artista,
							mediaInfo.name);
				}

				else if (mediaInfo.type == MediaType.ALBUM) {
					text = ctx.getString(R.string.action_listen_title_album,
							mediaInfo.name);
					// Albums get an artist suffix only when one is known; songs below may carry
					// both an album and an artist suffix, album first.
					if (!VoiceTextUtils.isBlank(mediaInfo.artist)) {
						text = text
								+ " "
								+ ctx.getString(
										R.string.action_listen_title_attr_artista,
										mediaInfo.artist);
					}
				}

				else if (mediaInfo.type == MediaType.SONG) {
					text = ctx.getString(R.string.action_listen_title_brano,
							mediaInfo.name);
					if (!VoiceTextUtils.isBlank(mediaInfo.album)) {
						text = text
								+ " "
								+ ctx.getString(
										R.string.action_listen_title_attr_album,
										mediaInfo.album);
					}
					if (!VoiceTextUtils.isBlank(mediaInfo.artist)) {
						text = text
								+ " "
								+ ctx.getString(
										R.string.action_listen_title_attr_artista,
										mediaInfo.artist);
					}
				}

				descriptions.add(text);
			}
			// The count and key fill the title, e.g. 3 matches for "help" give a title built from
			// 3 and "help".
			String title = context.getString(
					R.string.action_multiple_results_results_generics,
					mediaList.size(), key);
			result = new CollectionResult<MediaInfo>(key, mediaList, title,
					descriptions);
		}

		// Return the result
		return result;
	}

	/**
	 * Returns a new list, so the caller's collection is left untouched.
	 */
	private static Collection<MediaInfo> filterByType(
			Collection<MediaInfo> media, MediaType type) {
		// Copies first because the incoming collection is the cached library set; removing from it
		// directly would permanently shrink the shared cache.
		Collection<MediaInfo> result = new ArrayList<MediaInfo>(media);

		Iterator<MediaInfo> iterator = result.iterator();

		while (iterator.hasNext()) {
			MediaInfo mediaInfo = iterator.next();

			// Remove all audio with different media types
			if (mediaInfo.type != type) {
				iterator.remove();
			}
		}

		return result;
	}

	/**
	 * Cache entry holding the MediaStore library set, separate from the Poweramp entry so
	 * switching players does not mix libraries.
	 */
	private static final String STANDARD_MEDIA_CACHE_KEY = "STANDARD_MEDIA_CACHE_KEY";

	/**
	 * Synchronized on the class, so two first calls cannot both build the set. Songs come from
	 * music rows in MediaStore, albums and artists come from the same rows, and playlists are
	 * added last.
	 */
	private synchronized static Collection<MediaInfo> loadStandardMedia(
			Context context) {
		final Locale locale = AndroidUtils.getAppLocale(context);
		final Map<String, Object> cache = SharedObjectCache.getCache();
		Collection<MediaInfo> mediaList = (Collection<MediaInfo>) cache
				.get(STANDARD_MEDIA_CACHE_KEY);

		// Check if the media list has already been collected
		if (mediaList == null) {
			mediaList = new HashSet<MediaInfo>();
			// The empty set is cached before it is filled, so an exception midway leaves a partly
			// filled set in the cache, and later calls return it as is.
			cache.put(STANDARD_MEDIA_CACHE_KEY, mediaList);
		} else {
			return mediaList;
		}

		/*
		 * Get media files
		 */

		String[] projection = { AudioColumns._ID, AudioColumns.TITLE,
				AudioColumns.ALBUM, AudioColumns.ARTIST, AudioColumns.ALBUM_ID,
				AudioColumns.ARTIST_ID };
		ContentResolver cr = context.getContentResolver();
		// Only rows flagged as music are read; no sort order is given, so row order is whatever
		// the provider returns.
		Cursor cursor = cr.query(Audio.Media.EXTERNAL_CONTENT_URI, projection,
				AudioColumns.IS_MUSIC + " > 0", null, null);

		if (cursor != null) {
			try {
				int trackIdx = cursor.getColumnIndex(AudioColumns.TITLE);
				int albumIdx = cursor.getColumnIndex(AudioColumns.ALBUM);
				int artistIdx = cursor.getColumnIndex(AudioColumns.ARTIST);
				int songIdx = cursor.getColumnIndex(AudioColumns._ID);
				int albumIdIdx = cursor.getColumnIndex(AudioColumns.ALBUM_ID);
				int artistIdIdx = cursor.getColumnIndex(AudioColumns.ARTIST_ID);

				// Ids from the previous row, used to avoid repeating an album or artist entry for
				// consecutive tracks of the same album or artist.
				String lastAlbumId = null;
				String lastArtistId = null;

				while (cursor.moveToNext()) {
					String trackValue = cursor.getString(trackIdx);
					String albumValue = cursor.getString(albumIdx);
					String artistValue = cursor.getString(artistIdx);
					String songIdValue = cursor.getString(songIdx);
					String albumIdValue = cursor.getString(albumIdIdx);
					String artistIdValue = cursor.getString(artistIdIdx);

					// Names are lowercased with the app locale and trimmed; blank or null values
					// are left as they are and skipped below.
					if (!VoiceTextUtils.isBlank(trackValue)) {
						trackValue = trackValue.toLowerCase(locale).trim();
					}

					if (!VoiceTextUtils.isBlank(albumValue)) {
						albumValue = albumValue.toLowerCase(locale).trim();
					}

					if (!VoiceTextUtils.isBlank(artistValue)) {
						artistValue = artistValue.toLowerCase(locale).trim();
					}

					// A row with a blank title adds no song but can still add its album and
					// artist.
					if (!VoiceTextUtils.isBlank(trackValue)) {
						mediaList.add(new MediaInfo(MediaType.SONG,
								songIdValue, trackValue, albumValue,
								artistValue, PlayerSource.STANDARD));
					}

					// Only consecutive repeats are skipped: album ids 5, 5, 7, 5 in that row order
					// add album entries for the first, third and fourth rows.
					if (!VoiceTextUtils.isBlank(albumValue)
							&& (lastAlbumId == null || !lastAlbumId
									.equals(albumIdValue))) {
						mediaList.add(new MediaInfo(MediaType.ALBUM,
								albumIdValue, albumValue, albumValue,
								artistValue, PlayerSource.STANDARD));
					}

					else {
						// A row with a blank album or a repeated id carries the previous id
						// forward, so album ids 5, blank, 5 still treat the third row as a repeat
						// and add no new album.
						albumIdValue = lastAlbumId;
					}

					if (!VoiceTextUtils.isBlank(artistValue)
							&& (lastArtistId == null || !lastArtistId
									.equals(artistIdValue))) {
						// Artist entries carry the album of the row where the artist was added,
						// which is the album the description shows later.
						mediaList.add(new MediaInfo(MediaType.ARTIST,
								artistIdValue, artistValue, albumValue,
								artistValue, PlayerSource.STANDARD));
					}

					else {
						artistIdValue = lastArtistId;
					}

					lastAlbumId = albumIdValue;
					lastArtistId = artistIdValue;
				}
			} finally {
				cursor.close();
			}
		}

		/*
		 * Get playlists
		 */

		Map<String, MediaInfo> playlistList = new HashMap<String, MediaInfo>();

		{
			String[] playlistProjection = { Audio.Playlists._ID,
					Audio.Playlists.NAME };

			Cursor playlistCursor = cr.query(Audio.Playlists.EXTERNAL_CONTENT_URI,
					playlistProjection, null, null, null);

			if (playlistCursor != null) {
				try {
					int idIdx = playlistCursor
							.getColumnIndex(Audio.Playlists._ID);
					int nameIdx = playlistCursor
							.getColumnIndex(Audio.Playlists.NAME);

					while (playlistCursor.moveToNext()) {
						String idValue = playlistCursor.getString(idIdx);
						String nameValue = playlistCursor.getString(nameIdx);

						// Keyed by name, so two playlists with the same name keep only the one
						// read last; playlist names are not lowercased, unlike song, album and
						// artist names.
						playlistList.put(nameValue, new MediaInfo(
								MediaType.PLAYLIST, idValue, nameValue, null,
								null, PlayerSource.STANDARD));
					}
				} finally {
					playlistCursor.close();
				}
			}
		}

		/*
		 * Get google playlists
		 */

		if (getMusicPlayer(context).equals("3")) {

			// Google Music playlists are read only when player "3" is selected, from its own
			// provider.
			Cursor googlePlaylistsCursor = null;

			try {
				googlePlaylistsCursor = cr.query(Uri
						.parse("content://com.google.android.music.MusicContent/playlists"),
						new String[] { "_id", "name" }, null, null,
						null);

			} catch (IllegalArgumentException ex1) {
				// Falls back to the "playlist_name" column when the provider rejects "name"; both
				// projections put the id first and the name second.
				googlePlaylistsCursor = cr.query(Uri
						.parse("content://com.google.android.music.MusicContent/playlists"),
						new String[] { "_id", "playlist_name" }, null,
						null, null);
			}

			if (googlePlaylistsCursor != null) {
				try {
					while (googlePlaylistsCursor.moveToNext()) {
						// Columns are read by position, which matches either projection above.
						String idValue = googlePlaylistsCursor.getString(0);
						String nameValue = googlePlaylistsCursor.getString(1);

						// Uses the same name key as the MediaStore playlists, so a Google Music
						// playlist replaces a local one with the same name.
						playlistList.put(nameValue, new MediaInfo(
								MediaType.PLAYLIST, null, idValue, nameValue,
								null, null, PlayerSource.STANDARD));
					}
				} finally {
					googlePlaylistsCursor.close();
				}
			}
		}

		/*
		 * Collect the values
		 */

		mediaList.addAll(playlistList.values());

		// The returned set is the cached object itself, which is why filterByType copies before
		// removing.
		return mediaList;
	}

	private static final String POWERAMP2_MEDIA_CACHE_KEY = "POWERAMP2_MEDIA_CACHE_KEY";

	/**
	 * Same shape as loadStandardMedia but reads Poweramp's "files" and "playlists" tables under
	 * PowerampAPI.ROOT_URI and tags every item with PlayerSource.POWERAMP, so its ids are
	 * Poweramp's own.
	 */
	private synchronized static Collection<MediaInfo> loadPowerampMedia(
			Context context) {
		final Locale locale = AndroidUtils.getAppLocale(context);
		final Map<String, Object> cache = SharedObjectCache.getCache();
		Collection<MediaInfo> mediaList = (Collection<MediaInfo>) cache
				.get(POWERAMP2_MEDIA_CACHE_KEY);

		// Check if the media list has already been collected
		if (mediaList == null) {
			mediaList = new HashSet<MediaInfo>();
			cache.put(POWERAMP2_MEDIA_CACHE_KEY, mediaList);
		} else {
			return mediaList;
		}

		/*
		 * Get media files
		 */

		{

			// The table-qualified "folder_files._id" name is used for the song id and must match
			// the getColumnIndex lookup below.
			String[] projection = { "folder_files._id",
					"title_tag", "album",
					"artist", "album_id",
					"artist_id" };

			ContentResolver cr = context.getContentResolver();

			// No selection is applied, so every row Poweramp returns is read; a null cursor leaves
			// the cached set empty.
			Cursor cursor = cr.query(PowerampAPI.ROOT_URI.buildUpon()
					.appendEncodedPath("files").build(), projection,
					null, null, null);

			if (cursor != null) {
				try {
					int trackIdx = cursor.getColumnIndex("title_tag");
					int albumIdx = cursor.getColumnIndex("album");
					int artistIdx = cursor.getColumnIndex("artist");
					int songIdx = cursor.getColumnIndex("folder_files._id");
					int albumIdIdx = cursor.getColumnIndex("album_id");
					int artistIdIdx = cursor
							.getColumnIndex("artist_id");

					String lastAlbumId = null;
					String lastArtistId = null;

					while (cursor.moveToNext()) {
						String trackValue = cursor.getString(trackIdx);
						String albumValue = cursor.getString(albumIdx);
						String artistValue = cursor.getString(artistIdx);
						String songIdValue = cursor.getString(songIdx);
						String albumIdValue = cursor.getString(albumIdIdx);
						String artistIdValue = cursor.getString(artistIdIdx);

						if (!VoiceTextUtils.isBlank(trackValue)) {
							trackValue = trackValue.toLowerCase(locale).trim();
						}

						if (!VoiceTextUtils.isBlank(albumValue)) {
							albumValue = albumValue.toLowerCase(locale).trim();
						}

						if (!VoiceTextUtils.isBlank(artistValue)) {
							artistValue = artistValue.toLowerCase(locale)
									.trim();
						}

						if (!VoiceTextUtils.isBlank(trackValue)) {
							mediaList.add(new MediaInfo(MediaType.SONG,
									songIdValue, trackValue, albumValue,
									artistValue, PlayerSource.POWERAMP));
						}

						// Same consecutive-row rule as the MediaStore loader, including carrying
						// the previous id forward on blank or repeated albums and artists.
						if (!VoiceTextUtils.isBlank(albumValue)
								&& (lastAlbumId == null || !lastAlbumId
										.equals(albumIdValue))) {
							mediaList.add(new MediaInfo(MediaType.ALBUM,
									albumIdValue, albumValue, albumValue,
									artistValue, PlayerSource.POWERAMP));
						}

						else {
							albumIdValue = lastAlbumId;
						}

						if (!VoiceTextUtils.isBlank(artistValue)
								&& (lastArtistId == null || !lastArtistId
										.equals(artistIdValue))) {
							mediaList.add(new MediaInfo(MediaType.ARTIST,
									artistIdValue, artistValue, albumValue,
									artistValue, PlayerSource.POWERAMP));
						}

						else {
							artistIdValue = lastArtistId;
						}

						lastAlbumId = albumIdValue;
						lastArtistId = artistIdValue;
					}
				} finally {
					cursor.close();
				}
			}
		}

		/*
		 * Get playlists
		 */

		{
			String[] playlistProjection = { "_id",
					"name" };

			ContentResolver cr = context.getContentResolver();

			Cursor cursor = cr.query(PowerampAPI.ROOT_URI.buildUpon()
					.appendEncodedPath("playlists").build(),
					playlistProjection, null, null, null);

			if (cursor != null) {
				try {
					int idIdx = cursor.getColumnIndex("_id");
					int nameIdx = cursor.getColumnIndex("name");

					while (cursor.moveToNext()) {
						String idValue = cursor.getString(idIdx);
						String nameValue = cursor.getString(nameIdx);

						// Poweramp playlists go straight into the set rather than through a
						// name-keyed map, so same-named playlists all stay.
						mediaList.add(new MediaInfo(MediaType.PLAYLIST,
								idValue, nameValue, null, null,
								PlayerSource.POWERAMP));
					}
				} finally {
					cursor.close();
				}
			}
		}

		return mediaList;
	}

	/**
	 * Returns the player code used by resolve and playMedia: "1" Poweramp, "2" Winamp, "3" Google
	 * Music, "4" PlayerPro, and "0" for the system default.
	 */
	private static String getMusicPlayer(Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		// A stored value other than "0" is returned unchanged; detection runs on each call while
		// the preference is "0", and its result is not saved.
		String player = preferences.getString("ListenAction.musicPlayer", "0");

		// Try to detect the music player
		if (player.equals("0")) {
			// An app counts as installed when getAppLabel returns non-null for its package.
			// Priority is Poweramp, then Winamp, then PlayerPro (full or trial), then Google
			// Music, so with both Winamp and Google Music present the code is "2".
			String googleMusic = AndroidUtils.getAppLabel(context,
					"com.google.android.music");

			String poweramp = AndroidUtils.getAppLabel(context,
					"com.maxmpz.audioplayer");

			String winamp = AndroidUtils.getAppLabel(context,
					"com.nullsoft.winamp");

			String playerProTrial = AndroidUtils.getAppLabel(context,
					"com.tbig.playerprotrial");

			String playerPro = AndroidUtils.getAppLabel(context,
					"com.tbig.playerpro");

			// Poweramp is installed, so use it as default player
			if (poweramp != null) {
				player = "1";
			}

			// Winamp is installed, so use it as default player
			else if (winamp != null) {
				player = "2";
			}

			// PlayerPro is installed, so use it as default player
			else if (playerProTrial != null || playerPro != null) {
				player = "4";
			}

			// GoogleMusic is installed, so use it as default player
			else if (googleMusic != null) {
				player = "3";
			}

			// Well, no player is installed, so let the OS decide for us :)
			else {
				player = "0";
			}
		}

		return player;
	}

	/**
	 * Builds the playback action for one resolved item; a successful branch returns OK with a
	 * one-shot PendingIntent for the caller to fire, and an unresolvable player gives ERROR with
	 * the "no player" message.
	 */
	public static ActionResult playMedia(Context context, MediaInfo mediaInfo) {
		String player = getMusicPlayer(context);

		Intent tmpIntent;
		ActionResult result;

		// Try to find the proper media player to use
		if (player.equals("1")) {
			/*
			 * Poweramp 1
			 */

			final Intent intent = new Intent(
					"com.maxmpz.audioplayer.API_COMMAND");
			intent.putExtra("cmd", 20);

			if (mediaInfo.type == MediaType.SONG) {
				intent.setData(Uri.parse("content://com.maxmpz.audioplayer/ALL/"
						+ mediaInfo.mediaId));
			}

			else if (mediaInfo.type == MediaType.ARTIST) {
				intent.setData(Uri.parse("content://com.maxmpz.audioplayer/ARTIST/"
						+ mediaInfo.mediaId));
			}

			else if (mediaInfo.type == MediaType.ALBUM) {
				intent.setData(Uri.parse("content://com.maxmpz.audioplayer/ALBUM/"
						+ mediaInfo.mediaId));
			}

			else if (mediaInfo.type == MediaType.PLAYLIST) {
				// A playlist without a mediaId cannot be addressed by URI, so an error is returned
				// instead of building one.
				if (mediaInfo.mediaId == null) {
					return new ActionResult(ResultStatus.ERROR,
							ResultFollowUp.NONE,
							context.getString(R.string.action_listen_error_no_player));
				}

				intent.setData(Uri.parse("content://com.maxmpz.audioplayer/PLAYLIST/"
						+ mediaInfo.mediaId));
			}

			else {
				throw new IllegalArgumentException(
						"Unsupported media type for player");
			}

			// Poweramp takes commands through a service, so getService is used here, while the
			// other players use getActivity.
			if (AndroidUtils.isServiceResolvable(context, intent)) {
				PendingIntent p = PendingIntent.getService(context, 0, intent,
						PendingIntent.FLAG_ONE_SHOT);
				result = new ActionResult(ResultStatus.OK,
						ResultFollowUp.NONE);
				result.pendingIntent = p;
			}
			/*
			 * Try Poweramp 2
			 */
			else {

				// Poweramp 2 URIs hang off PowerampAPI.ROOT_URI: files/<id> for a song, and
				// artists/, albums/ or playlists/<id>/files for groups of tracks.
				final Intent poweramp2Intent = new Intent(
						"com.maxmpz.audioplayer.API_COMMAND");
				poweramp2Intent.putExtra("cmd", 20);

				if (mediaInfo.type == MediaType.SONG) {
					poweramp2Intent.setData(PowerampAPI.ROOT_URI.buildUpon()
							.appendEncodedPath("files")
							.appendEncodedPath(mediaInfo.mediaId).build());
				}

				else if (mediaInfo.type == MediaType.ARTIST) {
					poweramp2Intent.setData(PowerampAPI.ROOT_URI.buildUpon()
							.appendEncodedPath("artists")
							.appendEncodedPath(mediaInfo.mediaId)
							.appendEncodedPath("files").build());
				}

				else if (mediaInfo.type == MediaType.ALBUM) {
					poweramp2Intent.setData(PowerampAPI.ROOT_URI.buildUpon()
							.appendEncodedPath("albums")
							.appendEncodedPath(mediaInfo.mediaId)
							.appendEncodedPath("files").build());
				}

				else if (mediaInfo.type == MediaType.PLAYLIST) {
					if (mediaInfo.mediaId == null) {
						return new ActionResult(ResultStatus.ERROR,
								ResultFollowUp.NONE,
								context.getString(R.string.action_listen_error_no_player));
					}

					poweramp2Intent.setData(PowerampAPI.ROOT_URI.buildUpon()
							.appendEncodedPath("playlists")
							.appendEncodedPath(mediaInfo.mediaId)
							.appendEncodedPath("files").build());
				}

				else {
					throw new IllegalArgumentException(
							"Unsupported media type for player");
				}

				System.out.println(poweramp2Intent.getData().toString());

				if (AndroidUtils.isServiceResolvable(context, poweramp2Intent)) {
					PendingIntent p = PendingIntent.getService(context, 0,
							poweramp2Intent, PendingIntent.FLAG_ONE_SHOT);
					result = new ActionResult(ResultStatus.OK,
							ResultFollowUp.NONE);
					result.pendingIntent = p;
				}

				else {
					result = new ActionResult(ResultStatus.ERROR,
							ResultFollowUp.NONE,
							context.getString(R.string.action_listen_error_no_player));
				}
			}
		}

		else if (player.equals("2")) {
			/*
			 * Winamp
			 */
			tmpIntent = new Intent(Intent.ACTION_VIEW);
			tmpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Winamp is targeted by package; a song is opened by its MediaStore URI, which fits
			// ids from the MediaStore loader.
			tmpIntent.setPackage("com.nullsoft.winamp");

			if (mediaInfo.type == MediaType.SONG) {
				tmpIntent.setData(Uri.withAppendedPath(
						Media.EXTERNAL_CONTENT_URI, mediaInfo.mediaId));
			}

			else {
				// For groups, the intent carries a playlist mime type and a "playlist" extra
				// holding the id as a string.
				tmpIntent.setType("vnd.android.cursor.dir/playlist");

				if (mediaInfo.type == MediaType.ARTIST) {
					// Winamp receives artists and albums as a playlist: addSongsToPlaylist refills
					// "VoiceControlPlayList" with the matching tracks, and its id is looked up
					// afterwards.
					addSongsToPlaylist(context, Media.ARTIST_ID,
							mediaInfo.mediaId);
					long playlistId = getPlaylistId(context, "VoiceControlPlayList");
					tmpIntent.putExtra("playlist", String.valueOf(playlistId));
				}

				else if (mediaInfo.type == MediaType.ALBUM) {
					addSongsToPlaylist(context, Media.ALBUM_ID, mediaInfo.mediaId);
					long playlistId = getPlaylistId(context, "VoiceControlPlayList");
					tmpIntent.putExtra("playlist", String.valueOf(playlistId));
				}

				else if (mediaInfo.type == MediaType.PLAYLIST) {
					if (mediaInfo.mediaId == null) {
						return new ActionResult(ResultStatus.ERROR,
								ResultFollowUp.NONE,
								context.getString(R.string.action_listen_error_no_player));
					}

					tmpIntent.putExtra("playlist", mediaInfo.mediaId);
				}

				else {
					throw new IllegalArgumentException(
							"Unsupported media type for player");
				}
			}

			if (AndroidUtils.isActivityResolvable(context, tmpIntent)) {
				PendingIntent p = PendingIntent.getActivity(context, 0,
						tmpIntent, PendingIntent.FLAG_ONE_SHOT);
				result = new ActionResult(ResultStatus.OK,
						ResultFollowUp.NONE);
				result.pendingIntent = p;
			} else {
				result = new ActionResult(ResultStatus.ERROR,
						ResultFollowUp.NONE,
						context.getString(R.string.action_listen_error_no_player));
			}

		} else if (player.equals("3")) {
			/*
			 * Google Music
			 */

			result = playInGoogleMusic(context, mediaInfo);

		} else if (player.equals("4")) {
			/*
			 * PlayerPro
			 */

			tmpIntent = new Intent(Intent.ACTION_VIEW);
			tmpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// Prefers the full PlayerPro package when its label is found and otherwise targets the
			// trial package without checking it is installed; the resolvability check below
			// decides.
			String packageName = AndroidUtils.getAppLabel(context,
					"com.tbig.playerpro");

			if (packageName != null) {
				tmpIntent.setPackage("com.tbig.playerpro");
			}

			else {
				tmpIntent.setPackage("com.tbig.playerprotrial");
			}

			if (mediaInfo.type == MediaType.SONG) {
				tmpIntent.setData(Uri.withAppendedPath(
						Media.EXTERNAL_CONTENT_URI, mediaInfo.mediaId));
			}

			else {
				// The mime type is built from the chosen package, e.g.
				// "com.tbig.playerpro.dir/playlist".
				tmpIntent.setType(tmpIntent.getPackage() + ".dir/playlist");

				if (mediaInfo.type == MediaType.ARTIST) {
					addSongsToPlaylist(context, Media.ARTIST_ID,
							mediaInfo.mediaId);
					long playlistId = getPlaylistId(context, "VoiceControlPlayList");
					tmpIntent.putExtra("playlist", String.valueOf(playlistId));
				}

				else if (mediaInfo.type == MediaType.ALBUM) {
					addSongsToPlaylist(context, Media.ALBUM_ID, mediaInfo.mediaId);
					long playlistId = getPlaylistId(context, "VoiceControlPlayList");
					tmpIntent.putExtra("playlist", String.valueOf(playlistId));
				}

				else if (mediaInfo.type == MediaType.PLAYLIST) {
					if (mediaInfo.mediaId == null) {
						return new ActionResult(ResultStatus.ERROR,
								ResultFollowUp.NONE,
								context.getString(R.string.action_listen_error_no_player));
					}

					tmpIntent.putExtra("playlist", mediaInfo.mediaId);
				}

				else {
					throw new IllegalArgumentException(
							"Unsupported media type for player");
				}
			}

			if (AndroidUtils.isActivityResolvable(context, tmpIntent)) {
				PendingIntent p = PendingIntent.getActivity(context, 0,
						tmpIntent, PendingIntent.FLAG_ONE_SHOT);
				result = new ActionResult(ResultStatus.OK,
						ResultFollowUp.NONE);
				result.pendingIntent = p;
			} else {
				result = new ActionResult(ResultStatus.ERROR,
						ResultFollowUp.NONE,
						context.getString(R.string.action_listen_error_no_player));
			}

		} else {
			/*
			 * System default
			 */

			if (mediaInfo.type == MediaType.SONG) {
				// With no specific player, a song is opened by its MediaStore URI and left to
				// ActionUtils.resolveIntent with an ActivityLauncher.
				tmpIntent = new Intent(Intent.ACTION_VIEW);
				tmpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				tmpIntent.setData(Uri.withAppendedPath(
						Media.EXTERNAL_CONTENT_URI, mediaInfo.mediaId));

				if (AndroidUtils.isActivityResolvable(context, tmpIntent)) {
					return ActionUtils.resolveIntent(context, tmpIntent,
							new ActivityLauncher(context));
				}
			} else {
				// Other media types fall back to a play-from-search request with the item's name
				// as the query, handled through a PlayerWarningHandler.
				tmpIntent = new Intent(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH);
				tmpIntent.putExtra(SearchManager.QUERY, mediaInfo.name);
				tmpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);

				if (AndroidUtils.isActivityResolvable(context, tmpIntent)) {
					return ActionUtils.resolveIntent(context, tmpIntent,
							new PlayerWarningHandler(context, tmpIntent));
				}
			}

			// Reached only when neither default intent resolves, since both resolvable cases
			// return early.
			result = new ActionResult(ResultStatus.ERROR,
					ResultFollowUp.NONE,
					context.getString(R.string.action_listen_error_no_player));
		}

		return result;
	}

	/**
	 * Opens the item in Google Music. Artists and albums first start the app and wait, then prefer
	 * the app's own copy of "VoiceControlPlayList" over the MediaStore one.
	 */
	private static ActionResult playInGoogleMusic(Context context,
			MediaInfo mediaInfo) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setPackage("com.google.android.music");

		if (mediaInfo.type == MediaType.SONG) {
			intent.setData(Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI,
					mediaInfo.mediaId));
		}

		else if (mediaInfo.type == MediaType.PLAYLIST) {
			intent.setType("vnd.android.cursor.dir/playlist");
			// alternateId takes priority when set, and mediaId is the fallback.
			intent.putExtra("playlist", mediaInfo.alternateId != null ? mediaInfo.alternateId : mediaInfo.mediaId);
		}

		else {
			intent.setType("vnd.android.cursor.dir/playlist");

			if (mediaInfo.type == MediaType.ARTIST) {
				addSongsToPlaylist(context, Media.ARTIST_ID, mediaInfo.mediaId);
			}

			else if (mediaInfo.type == MediaType.ALBUM) {
				addSongsToPlaylist(context, Media.ALBUM_ID, mediaInfo.mediaId);
			} else {
				throw new IllegalArgumentException(
						"Unsupported media type for player");
			}

			// Try to open the media player first
			{
				// Starts the app directly, not through the returned PendingIntent, before the
				// playlist lookup.
				Intent tmpIntent = new Intent(Intent.ACTION_MAIN);
				tmpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				tmpIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				tmpIntent.setPackage("com.google.android.music");

				if (AndroidUtils
						.isActivityResolvable(context, tmpIntent)) {
					context.startActivity(tmpIntent);

					// Wait for the player to start up
					try {
						// Blocks the calling thread for 2.5 seconds so the app can start; an
						// interrupt just ends the wait early.
						Thread.sleep(2500);
					}

					catch (InterruptedException ex) {
						// Nothing here
					}
				}
			}

			// The id of the playlist
			long playlistId = -1;

			/*
			 * Check if the playlist has been created by the media player
			 */
			{
				if (mediaInfo.type == MediaType.ARTIST
						|| mediaInfo.type == MediaType.ALBUM) {
					// The type check always passes here because this branch has already rejected
					// everything except artists and albums.
					playlistId = findGoogleMusicPlaylistId(context,
							"VoiceControlPlayList");
				}
			}

			if (playlistId != -1) {
				intent.putExtra("playlist", String.valueOf(playlistId));
			}

			/*
			 * Fall back to the old playlist method
			 */
			else {
				// -1 means Google Music has no playlist with that name, so the MediaStore playlist
				// id filled by addSongsToPlaylist is used.
				playlistId = getPlaylistId(context, "VoiceControlPlayList");
				intent.putExtra("playlist", String.valueOf(playlistId));
			}

		}

		// Songs, playlists, artists and albums all end here, in contrast to the error thrown for
		// unsupported types above.
		if (AndroidUtils.isActivityResolvable(context, intent)) {
			PendingIntent p = PendingIntent.getActivity(context, 0, intent,
					PendingIntent.FLAG_ONE_SHOT);
			ActionResult result = new ActionResult(ResultStatus.OK,
					ResultFollowUp.NONE);
			result.pendingIntent = p;
			return result;
		} else {
			return new ActionResult(
					ResultStatus.ERROR,
					ResultFollowUp.NONE,
					context.getString(R.string.action_listen_error_no_player));
		}

	}

	/**
	 * Makes "VoiceControlPlayList" hold exactly the music tracks whose column equals id. The
	 * playlist is created if missing or emptied if present, then refilled in album and track
	 * order.
	 */
	private static void addSongsToPlaylist(Context context, String column,
			String id) {
		// Check if the playlist already exists
		long playlistId = getPlaylistId(context, "VoiceControlPlayList");

		ContentResolver cr = context.getContentResolver();

		// A negative id means no playlist exists yet; otherwise all its members are deleted so
		// tracks from a previous request do not remain.
		if (playlistId < 0) {
			ContentValues contentValues = new ContentValues(1);
			contentValues.put(Audio.Playlists.NAME, "VoiceControlPlayList");
			cr.insert(Audio.Playlists.EXTERNAL_CONTENT_URI, contentValues);
		} else {
			cr.delete(Audio.Playlists.Members.getContentUri("external",
					playlistId), null, null);
		}

		// Get the id of the newly created playlist
		playlistId = getPlaylistId(context, "VoiceControlPlayList");

		// The id is read again after the block above because the insert's returned Uri is
		// discarded. Tracks are sorted by album, then track number, and that order becomes the
		// play order.
		Cursor mediaCursor = context.getContentResolver().query(
				Media.EXTERNAL_CONTENT_URI, new String[] { Media._ID },
				Media.IS_MUSIC + " > 0 AND " + column + " = ?",
				new String[] { id }, Media.ALBUM + ", " + Media.TRACK);

		try {
			// The array is sized from the row count and filled by cursor position, so row n lands
			// at index n.
			long[] songIds = new long[mediaCursor.getCount()];

			while (mediaCursor.moveToNext()) {
				songIds[mediaCursor.getPosition()] = mediaCursor
						.getLong(mediaCursor.getColumnIndex(Media._ID));
			}

			insertPlaylistMembers(context, playlistId, songIds);
		} finally {
			mediaCursor.close();
		}

	}

	/**
	 * Inserts the given songs into the playlist with the given id
	 * 
	 * @param context
	 *            The context
	 * @param playlistId
	 *            The id of the playlist
	 * @param songIds
	 *            An array of song ids
	 */
	private static void insertPlaylistMembers(Context context,
			long playlistId, long[] songIds) {
		final ContentResolver resolver = context.getContentResolver();
		final Uri uri = Audio.Playlists.Members
				.getContentUri("external", playlistId);
		// One row per song, with PLAY_ORDER equal to its array index; songIds {12, 7} give (0, 12)
		// and (1, 7).
		final ContentValues[] values = new ContentValues[songIds.length];

		for (int i = 0; i < songIds.length; ++i) {
			values[i] = new ContentValues();
			values[i].put(Audio.Playlists.Members.PLAY_ORDER, i);
			values[i].put(Audio.Playlists.Members.AUDIO_ID, songIds[i]);
		}

		// All members are written in one bulkInsert call; an empty array inserts nothing.
		resolver.bulkInsert(uri, values);
	}

	/**
	 * Returns the playlist id for the playlist with the given name
	 * 
	 * @param context
	 *            The context
	 * @param name
	 *            The name of the playlist
	 * @return The id of the playlist or -1 if no match was found
	 */
	private static long getPlaylistId(Context context, String name) {
		// Matches the name exactly; if several playlists share it, the first row's id is returned.
		ContentResolver cr = context.getContentResolver();

		// Get the id of the playlist
		String[] WANTED = { Audio.Playlists._ID };
		Cursor cur = cr.query(Audio.Playlists.EXTERNAL_CONTENT_URI, WANTED,
				Audio.Playlists.NAME + " = ?", new String[] { name }, null);
		try {
			if (cur != null) {
				// moveToFirst on an empty cursor leaves it after the last row, which the next
				// check uses to detect no match.
				cur.moveToFirst();
				if (!cur.isAfterLast()) {
					return cur.getInt(0);
				}
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		return -1;
	}

	/**
	 * Scans every Google Music playlist and returns the _id of the first whose name equals the
	 * given one exactly, or -1 if there is none or the query gives no cursor.
	 */
	private static long findGoogleMusicPlaylistId(Context context,
			String name) {
		ContentResolver cr = context.getContentResolver();
		Cursor cur = null;

		try {
			cur = cr.query(Uri
					.parse("content://com.google.android.music.MusicContent/playlists"),
					new String[] { "_id", "name" }, null, null, null);
		} catch (IllegalArgumentException ex) {
			cur = cr.query(Uri
					.parse("content://com.google.android.music.MusicContent/playlists"),
					new String[] { "_id", "playlist_name" }, null, null, null);
		}

		try {
			if (cur != null) {
				while (cur.moveToNext()) {
					String playlistName = cur.getString(1);
					// The comparison is case-sensitive, so only an exact "VoiceControlPlayList"
					// matches.
					if (playlistName.equals(name)) {
						return cur.getInt(0);
					}
				}
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		return -1;
	}
}
