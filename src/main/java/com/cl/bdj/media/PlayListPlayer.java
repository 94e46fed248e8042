package com.cl.bdj.media;

import com.cl.bdj.appmanager.BDJAppManager;
import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.helper.BDJMediaControlHelper;
import com.cl.bdj.helper.BDJPlaneControlHelper;
import com.cl.bdj.helper.BDJTitleInfoHelper;
import com.cl.bdj.helper.RegisterAccessHelper;
import com.cl.bdj.helper.RegistryHelper;
import com.cl.bdj.helper.VideoAttribute;
import com.cl.bdj.media.control.BDJAlignedSubtitleControl;
import com.cl.bdj.media.control.BDJAngleControl;
import com.cl.bdj.media.control.BDJAsynchronousPiPControl;
import com.cl.bdj.media.control.BDJAudioMetadataControl;
import com.cl.bdj.media.control.BDJDVBMediaSelectControl;
import com.cl.bdj.media.control.BDJGraphicsOffsetSequenceControl;
import com.cl.bdj.media.control.BDJOverallGainControl;
import com.cl.bdj.media.control.BDJPiPControl;
import com.cl.bdj.media.control.BDJPlayListChangControl;
import com.cl.bdj.media.control.BDJPlaybackControl;
import com.cl.bdj.media.control.BDJPrimaryAudioControl;
import com.cl.bdj.media.control.BDJPrimaryGainControl;
import com.cl.bdj.media.control.BDJSecondaryAudioControl;
import com.cl.bdj.media.control.BDJSecondaryGainControl;
import com.cl.bdj.media.control.BDJSecondaryPanningControl;
import com.cl.bdj.media.control.BDJSubtitlingControl;
import com.cl.bdj.media.control.BDJUOMaskTableControl;
import com.cl.bdj.media.control.BDJVideoFormatControl;
import com.cl.bdj.media.control.PlayListMediaTimeEventControl;
import com.cl.bdj.media.control.PlayListMediaTimePositionControl;
import com.cl.bdj.media.control.PlayListVideoSizeControl;
import com.cl.bdj.media.control.PlaylistBackgroundVideoControl;
import com.cl.bdj.titleinfo.SIManagerImp;
import com.cl.bdj.ui.helper.HDeviceConfigurationHelper;
import com.cl.bdj.util.BDJTrace;
import com.cl.bdj.util.StringUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.ArrayList;

import javax.media.Controller;
import javax.media.IncompatibleSourceException;
import javax.media.Time;
import javax.media.protocol.DataSource;
import javax.tv.media.AWTVideoSize;

import org.bluray.media.PiPControl;
import org.bluray.media.PiPStatusEvent;
import org.bluray.media.UOMaskTableControl;
import org.bluray.net.BDLocator;
import org.bluray.system.RegisterAccess;
import org.blurayx.s3d.media.AlignedSubtitleControl;
import org.blurayx.s3d.media.GraphicsOffsetSequenceControl;
import org.davic.net.InvalidLocatorException;
import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceProxy;
import org.dvb.media.VideoTransformation;
import org.havi.ui.HScreen;
import org.havi.ui.HScreenPoint;
import org.havi.ui.HVideoDevice;

/**
 * Acts as a ResourceClient for the default HVideoDevice. m_DeviceState moves from Init to Reserved
 * when reserveHVideoDevice wins the device, and from Reserved to Lost when checkDeviceLost finds
 * another client or none holding it. Winning it back from Lost posts a resource-returned event.
 */
public class PlayListPlayer extends BasicPlayer implements ResourceClient {
	/**
	 * Sentinel for "no play item seen yet". m_PreviousPlayItemID is reset to it on each start, so
	 * the first item change after a start is always reported.
	 */
	public static final int InvalidPlayItemID = 65535;

	/**
	 * Same sentinel for marks. It is also passed as the mark when only an item's playback time is
	 * wanted, and skipToTimeImp treats it as "no mark given".
	 */
	public static final int InvalidPlayMarkID = 65535;

	/**
	 * A playlist is rejected only when its version number is greater than the player's and the
	 * player's version is at least NAVREG_PV_V230; below that threshold every playlist passes.
	 * start always checks this, prefetch checks it only when PrefetchedPlaylistLoading is set, and
	 * syncStart only when it is not. On false the caller posts a resource-unavailable event and
	 * closes the player.
	 */
	public static boolean isCompatiblePlaylist(final int nPlayListID) {
		boolean result = true;

		// player version number is held in the lower 16 bits of PSR 31
		final long playerVersionNumber = (RegisterAccess
				.getInstance().getPSR(31) & 0xFFFF);
		final long playlistVersionNumber = BDJMediaControlHelper
				.getInstance().getPlayListInfo(BDJMediaControlHelper.PlayListInfo_VersionNumber, nPlayListID, null);
		if (playlistVersionNumber > playerVersionNumber
				&& playerVersionNumber >= NAVREG_PV_V230) {
			result = false;
		}

		return result;
	}

	/**
	 * Listeners live in one static list shared by all players, and a listener already present is
	 * not added twice. The list is also the lock that postPlaybackEvent holds while it calls the
	 * listeners.
	 */
	protected static final void addPlaybackEventListener(
			final PlayListListener listener) {
		synchronized (DSMCCStreamEventListener) {
			if (!(DSMCCStreamEventListener.contains(listener))) {
				DSMCCStreamEventListener.add(listener);
			}

		}
	}

	/**
	 * Removing a listener that is not registered does nothing.
	 */
	protected static final void removePlaybackEventListener(
			final PlayListListener listener) {
		synchronized (DSMCCStreamEventListener) {
			if (DSMCCStreamEventListener.contains(listener)) {
				DSMCCStreamEventListener.remove(listener);
			}

		}
	}

	/**
	 * Set by syncStartImp and cleared by processPlaybackChange, so only the first message 24 after
	 * each start is handled.
	 */
	private boolean m_bPlayAtBeginning = false;

	/**
	 * Playback type read from the helper at each start. processPlayMarkChange compares it with
	 * PLAYBACK_TYPE_RANDOM and PLAYBACK_TYPE_SHUFFLE.
	 */
	private int m_CurrentPlaybackType = 0;

	private int m_DeviceState = DeviceState_Init;

	/**
	 * Suffix inserted after the playlist number in getCurrentLocator: empty, ".ITEM:n" or
	 * ".MARK:n". setSourceImp sets it from the new locator, and each later item or mark change
	 * overwrites it with the latest one.
	 */
	private String m_LocatorRecord = null;

	/**
	 * Last UO mask table posted. processMaskedUOTableChange posts a change event only when a newly
	 * read table differs from it; since it starts at 0, a first table of 0 posts nothing.
	 */
	private long m_MaskedUOTable = 0L;

	/**
	 * Same object createControls registers under the MediaTimeEventControl key, kept in a field so
	 * message 17 reaches it without a map lookup.
	 */
	private final PlayListMediaTimeEventControl m_MediaTimeEventControl;

	/**
	 * Last mark, item and playlist seen in native events. Mark and item are reset on each start.
	 * The playlist ID starts at InvalidPlayListID and is kept across starts, so a real switch can
	 * be told apart from the first playback.
	 */
	private int m_PreviousMarkID = InvalidPlayMarkID;

	private int m_PreviousPlayItemID = InvalidPlayItemID;

	private int m_PreviousPlayListID = InvalidPlayListID;

	/**
	 * Locator given to setSourceImp. After a successful syncStartImp it is replaced by one holding
	 * only the playlist number.
	 */
	private BDLocator m_SourceLocator = null;

	/**
	 * When true, setRateImp returns the requested factor without touching playback.
	 */
	private boolean m_IsIgnoreSetRate = false;

	public PlayListPlayer(MainXletContext owner) {
		super(owner);

		// Trace level: higher values print more. Per-call traces mostly need 3 or more, and
		// event-processing detail needs 5.
		DEBUG_MODE = RegistryHelper.getTraceModeOfPlayListPlayer();

		// Relies on the MediaTimeEventControl entry already being in m_ControlMap when the
		// constructor runs; the field then keeps that same object.
		this.m_MediaTimeEventControl = ((PlayListMediaTimeEventControl) this.m_ControlMap
				.get("org.davic.media.MediaTimeEventControl"));
	}

	/**
	 * Dispatches a native message by its ID. The meaning of lParam1 and lParam2 differs per ID,
	 * and several cases swap them when passing them on. IDs without a case are ignored, and every
	 * case returns after handling, so none falls into the next.
	 */
	public void doReceiveEvent(int nMessageId, long lParam1, long lParam2) {
		switch (nMessageId) {
		case 1: {
			if ((DEBUG_MODE >= 3)) {
				BDJTrace.info(new StringBuffer().append("EndOfMedia:(")
						.append(lParam1).append(", ").append(lParam2)
						.append(")").toString());
			}

			// Here lParam2 carries the playlist ID and lParam1 the media time, the reverse of
			// their order in the call.
			processEndOfMediaEvent((int) lParam2, lParam1);
			return;
		}
		case 2:
		case 22: {
			if ((DEBUG_MODE >= 3)) {
				BDJTrace.info(new StringBuffer().append("MarkChanged:(")
						.append(lParam1).append(", ").append(lParam2)
						.append(")").toString());
			}
			// Both IDs lead to the same mark handling; only the flag differs, true for 2 and false
			// for 22.
			processPlayMarkChange((int) lParam1, nMessageId == 2);
			return;
		}
		case 3:
		case 23: {
			if ((DEBUG_MODE >= 3)) {
				BDJTrace.info(new StringBuffer().append("PlayItemChanged:(")
						.append(lParam1).append(", ").append(lParam2)
						.append(")").toString());
			}

			// postPlaybackEvent forwards only IDs 23, 28 and 30 to listeners, so for ID 3 the
			// thread it starts calls no listener.
			postPlaybackEvent(nMessageId, lParam1, lParam2);

			// lParam1 is the play item and lParam2 the playlist. The 3D check runs after the item
			// has been recorded.
			processPlayItemChange((int) lParam1, (int) lParam2);
			checkPost3DEvent(true, (int) lParam1);
			return;
		}
		case 4: {
			if ((DEBUG_MODE >= 3)) {
				BDJTrace.info(new StringBuffer().append("UOMask:(")
						.append(lParam1).append(", ").append(lParam2)
						.append(")").toString());
			}

			// lParam1 is passed on unchanged as the masked operation value.
			this.m_EventManager.postUOMaskedEvent(
					(BDJUOMaskTableControl) this.m_ControlMap
							.get("org.bluray.media.UOMaskTableControl"),
					(int) lParam1);
			return;
		}
		case 6: {
			if ((DEBUG_MODE >= 3)) {
				BDJTrace.info(new StringBuffer()
						.append("PlayList: ")
						.append(getCurrentPlayListID())
						.append(" receive BDJ_MEDIA_EVENT_PLAYPLAYLIST, TimeBaseTime = ")
						.append(this.m_TimeBase.getNanoseconds()).toString());
			}

			return;
		}
		case 40: {
			if ((DEBUG_MODE >= 3)) {
				BDJTrace.info(new StringBuffer()
						.append(this)
						.append(" receives <CodecChanged>")
						.toString());
			}

			return;
		}
		case 11:
		case 12:
		case 29: {
			// Only ID 29 posts a PiP status event: an lParam2 of 0 reports false and any other
			// value reports true. All three IDs then post a media-select success with the rebuilt
			// current locator.
			if (29 == nMessageId) {
				final PiPStatusEvent event;
				if (lParam2 == 0L) {
					event = new PiPStatusEvent(
							false,
							(PiPControl) getControl("org.bluray.media.PiPControl"));
				} else {
					event = new PiPStatusEvent(
							true,
							(PiPControl) getControl("org.bluray.media.PiPControl"));
				}
				this.m_EventManager.postPiPStatusChange(event);
			}

			if ((DEBUG_MODE >= 3)) {
				switch (nMessageId) {
				case 11: {
					BDJTrace.info(new StringBuffer()
							.append("PrimaryAudioSelection:(")
							.append(lParam1).append(")").toString());
					break;
				}
				case 12: {
					BDJTrace.info(new StringBuffer()
							.append("SecondaryAudioSelection:(")
							.append(lParam1).append("), display =")
							.append(lParam2).toString());
					break;
				}
				case 29: {
					BDJTrace.info(new StringBuffer()
							.append("SecondaryVideoSelection:(")
							.append(lParam1).append("), display =")
							.append(lParam2).toString());
				}
				}
			}

			this.m_EventManager
					.postMediaSelectSucceededEvent(new BDLocator[] { getCurrentLocator() });

			return;
		}
		case 10: {
			if ((DEBUG_MODE >= 3)) {
				BDJTrace.info(new StringBuffer().append("AngleChanged:(")
						.append(lParam1).append(", ").append(lParam2)
						.append(")").toString());
			}

			// A negative lParam2 suppresses the angle event; lParam1 is the angle passed on.
			if (0L <= lParam2) {
				this.m_EventManager
						.postAngleChangeEvent(
								(BDJAngleControl) this.m_ControlMap
										.get("org.bluray.media.AngleControl"),
								(int) lParam1);
			}
			return;
		}
		case 13:
		case 14: {
			if ((DEBUG_MODE >= 3)) {
				if (13 == nMessageId)
					BDJTrace.info(new StringBuffer()
							.append("SubtitleSelection:(").append(lParam2)
							.append(", ").append(lParam1).append(")")
							.toString());
				else {
					BDJTrace.info(new StringBuffer()
							.append("SubtitleSelection:(").append(lParam1)
							.append(", ").append(lParam2).append(")")
							.toString());
				}
			}
			// For 13, lParam2 is the selection flag and lParam1 the stream number; 14 has them the
			// other way round. Only 13 posts a media-select success and re-checks subtitle
			// alignment, passing -1 as the item ID because the item branch of that check is
			// skipped.
			if (13 == nMessageId) {
				this.m_EventManager
						.postMediaSelectSucceededEvent(new BDLocator[] { getCurrentLocator() });

				processSTStateChange((int) lParam2, (int) lParam1);
				checkPost3DEvent(false, -1);
			} else {
				processSTStateChange((int) lParam1, (int) lParam2);
			}

			return;
		}
		case 16: {
			if ((DEBUG_MODE >= 3)) {
				BDJTrace.info(new StringBuffer()
						.append("MediaTimePositionChanged:(")
						.append(lParam1).append(", ").append(lParam2)
						.append(")").toString());
			}

			// lParam1 becomes the new media start time before the event is posted, so the stored
			// start time and the event agree.
			setMediaStartTime(lParam1);
			Time tMediaTime = new Time(lParam1);

			this.m_EventManager.postMediaTimePositionChangedEvent(
					this.m_State.getPreviousState(), this.m_State.getState(),
					this.m_State.getTargetState(), tMediaTime);
			return;
		}
		case 17: {
			if ((DEBUG_MODE >= 3)) {
				BDJTrace.info(new StringBuffer()
						.append("MediaTimeNotify:(")
						.append(lParam1).append(", ").append(lParam2)
						.append(")").toString());
			}

			this.m_MediaTimeEventControl.postMediaTimeEvent(lParam1);
			return;
		}
		case 18: {
			if ((DEBUG_MODE >= 3)) {
				BDJTrace.info(new StringBuffer()
						.append(this)
						.append(" receives <ResourceWithDrawn>").toString());
			}

			this.m_EventManager.postResourceWithdrawnEvent();
			return;
		}
		case 24: {
			if ((DEBUG_MODE >= 3)) {
				BDJTrace.info(new StringBuffer()
						.append("PlaybackChanged:(")
						.append(lParam1)
						.append(", ")
						.append(lParam2)
						.append("), TimeBaseTime = ")
						.append(this.m_TimeBase.getNanoseconds()).toString());
			}

			// Handled only while the start flag is set. processPlaybackChange clears it, so later
			// 24 messages are dropped until the next start. lParam2 is the playlist and lParam1
			// the item.
			if (this.m_bPlayAtBeginning) {
				processPlaybackChange((int) lParam2, (int) lParam1);
			}
			return;
		}
		case 41: {
			if ((DEBUG_MODE >= 3)) {
				BDJTrace.info(new StringBuffer()
						.append(this)
						.append(" receives <Rate0Completed>")
						.toString());
			}

			return;
		}
		case 26: {
			if ((DEBUG_MODE >= 3)) {
				BDJTrace.info(new StringBuffer()
						.append("Current PlayList(")
						.append(getCurrentPlayListID())
						.append(") current PlayItem(")
						.append(lParam2)
						.append(") ")
						.append("<DATASTARVED>")
						.append(" at MediaTime(")
						.append(lParam1).append(")").toString());
			}

			// lParam2 is the starved item and lParam1 the media time.
			processDataStarvedEvent((int) lParam2, lParam1);
			return;
		}
		case 28: {
			if ((DEBUG_MODE >= 3)) {
				BDJTrace.info(new StringBuffer()
						.append("StreamInitialized:(")
						.append(lParam1)
						.append(", ")
						.append(lParam2)
						.append("), TimeBaseTime = ")
						.append(this.m_TimeBase.getNanoseconds()).toString());
			}

			// postPlaybackEvent passes lParam2 to listeners as the new playlist ID.
			postPlaybackEvent(nMessageId, lParam1, lParam2);
			return;
		}
		case 30: {
			if ((DEBUG_MODE >= 3)) {
				BDJTrace.info(new StringBuffer()
						.append("StopAtTime:(").append(lParam1)
						.append(", ").append(lParam2).append(")").toString());
			}

			// lParam2 is the playlist and lParam1 the media time at which playback reached the
			// stop time.
			processReachedAutoStopTimeEvent((int) lParam2, lParam1);

			return;
		}
		case 31: {
			if ((DEBUG_MODE >= 3)) {
				BDJTrace.info(new StringBuffer()
						.append(this)
						.append(" receives <ResourceReturned>").toString());
			}

			// An lParam1 of 1 also restarts playback at normal speed after the event is posted.
			this.m_EventManager.postResourceReturnedEvent();
			if (lParam1 == 1L) {
				setRate(1.0F);
				start();
			}

			return;
		}

		case 7:{
				if ((DEBUG_MODE >= 3)) {
					BDJTrace.info(new StringBuffer().append("Stop:(")
							.append(lParam1).append(", ").append(lParam2)
							.append(")").toString());
				}

				// lParam2 is the playlist and lParam1 the stop time.
				processStopEvent((int) lParam2, lParam1);

                return;
            }
		}
	}

	/**
	 * Outside the Started state the stored source locator is returned as is. While started, a
	 * fresh locator is built from the playlist number, m_LocatorRecord, a fixed primary video
	 * stream 1, and each current audio, secondary video and subtitle stream the helper reports as
	 * valid. If that string can't be parsed, the source locator is returned instead.
	 */
	public BDLocator getCurrentLocator() {
		if (Controller.Started != this.m_State.getState()) {
			if ((DEBUG_MODE >= 3)) {
				BDJTrace.info(new StringBuffer().append("locator = ")
						.append(this.m_SourceLocator).toString());
			}

			return this.m_SourceLocator;
		}

		BDLocator locator = this.m_SourceLocator;
		String szMarkOrPlayItem = "";

		if (null != this.m_LocatorRecord) {
			szMarkOrPlayItem = this.m_LocatorRecord;
		}
		try {
			
			BDJMediaControlHelper mcHelper = BDJMediaControlHelper
					.getInstance();
			int currentPriAudio = mcHelper.getCurrentStreamNumber(BDJMediaControlHelper.StreamType_PrimaryAudio);
			int currentSecVideo = mcHelper.getCurrentStreamNumber(BDJMediaControlHelper.StreamType_SecondaryVideo);
			int currentSecAudio = mcHelper.getCurrentStreamNumber(BDJMediaControlHelper.StreamType_SecondaryAudio);
			int currentPG = BDJMediaControlHelper.InvalidStreamNumber;

			// The PiP text subtitle stream is reported in place of the main one when the helper
			// says it is valid.
			if (mcHelper.getPiPPGtextSTStreamValid()) {
				currentPG = mcHelper.getCurrentStreamNumber(BDJMediaControlHelper.StreamType_PiPPGTextStream);
			} else {
				currentPG = mcHelper.getCurrentStreamNumber(BDJMediaControlHelper.StreamType_PGTextStream);
			}

			// Example: playlist 1, record ".ITEM:2", primary audio 3 and every other stream
			// invalid give the padded playlist number, then ".ITEM:2.V1:001", then "&A1:" followed
			// by the padded 3.
			String strLocator = new StringBuffer()
					.append("bd://PLAYLIST:")
					.append(StringUtil.toZeroPadString(this.m_SourceLocator.getPlayListId(), 5))
					.append(szMarkOrPlayItem)
					.append(".V1:001").toString();

			if (BDJMediaControlHelper.InvalidStreamNumber != currentPriAudio) {
				strLocator = new StringBuffer().append(strLocator).append("&A1:")
						.append(StringUtil.toZeroPadString(currentPriAudio, 3))
						.toString();
			}

			if (BDJMediaControlHelper.InvalidStreamNumber != currentSecVideo) {
				strLocator = new StringBuffer().append(strLocator).append("&V2:")
						.append(StringUtil.toZeroPadString(currentSecVideo, 3))
						.toString();
			}

			if (BDJMediaControlHelper.InvalidStreamNumber != currentSecAudio) {
				strLocator = new StringBuffer().append(strLocator).append("&A2:")
						.append(StringUtil.toZeroPadString(currentSecAudio, 3))
						.toString();
			}

			if (BDJMediaControlHelper.InvalidStreamNumber != currentPG) {
				strLocator = new StringBuffer().append(strLocator).append("&P:")
						.append(StringUtil.toZeroPadString(currentPG, 3))
						.toString();
			}

			locator = new BDLocator(strLocator);
		} catch (InvalidLocatorException e) {
			if (1 <= DEBUG_MODE)
				BDJTrace.printStack(e.getStackTrace());
		}
		if ((DEBUG_MODE >= 3)) {
			BDJTrace.info(new StringBuffer().append("locator = ")
					.append(locator).toString());
		}

		return locator;
	}

	/**
	 * Reads the current item from the helper. When the helper has none, it falls back to the last
	 * item recorded by processPlayItemChange, or to 0 if none has been seen since the last start.
	 * Needs a source locator, because the playlist is read from it.
	 */
	public int getCurrentPlayItem() {
		long PlayItem = BDJMediaControlHelper
				.getInstance().getPlayListInfo(BDJMediaControlHelper.PlayListInfo_CurPlayItemID, this.m_SourceLocator.getPlayListId(), null);

		if (BDJMediaControlHelper.InvalidPlayListInfo == PlayItem) {
			if ((5 <= DEBUG_MODE)) {
				BDJTrace.info("Can't find out PlayItem");
			}

			if (InvalidPlayItemID == this.m_PreviousPlayItemID)
				PlayItem = 0L;
			else {
				PlayItem = this.m_PreviousPlayItemID;
			}

		}

		if ((DEBUG_MODE >= 3)) {
			BDJTrace.info(new StringBuffer().append("PlayItem: ")
					.append(PlayItem).toString());
		}

		return (int) PlayItem;
	}

	/**
	 * Reads the UO mask table for the current locator's playlist and the current item, and returns
	 * 0 when the helper has none. It reads fresh on every call and does not use the cached
	 * m_MaskedUOTable.
	 */
	public long getMaskedUOTable() {
		BDLocator currentLocator = getCurrentLocator();
		long UOPs = this.m_MediaHelper.getPlayListInfo(BDJMediaControlHelper.PlayListInfo_UOMaskTable,
				currentLocator.getPlayListId(),
				new long[] { getCurrentPlayItem() });
		long table;
		if (BDJMediaControlHelper.InvalidPlayListInfo != UOPs)
			table = UOPs;
		else {
			if ((DEBUG_MODE >= 3)) {
				BDJTrace.info("Can't get correct MaskedUOTable");
			}

			table = 0L;
		}

		return table;
	}

	public final int getPlaybackType() {
		if ((DEBUG_MODE >= 3)) {
			BDJTrace.info(new StringBuffer().append("playback type = ")
					.append(this.m_CurrentPlaybackType).toString());
		}

		return this.m_CurrentPlaybackType;
	}

	/**
	 * Returns the first element of the helper's current speed array, or 0 when the helper returns
	 * null.
	 */
	public float getRate() {
		float fRate = 0.0F;
		float[] rate = this.m_MediaHelper.getCurrentSpeed();

		if (null == rate) {
			if ((DEBUG_MODE >= 3)) {
				BDJTrace.error("Can't get current rate!");
			}

		} else {
			fRate = rate[0];
		}
		if ((DEBUG_MODE >= 3)) {
			BDJTrace.info(new StringBuffer().append("rate = ").append(fRate)
					.toString());
		}

		return fRate;
	}

	/**
	 * Asks the helper for the source playlist's video attributes at the current media time.
	 * Returns null when no source locator is set or the helper has none.
	 */
	public VideoAttribute getVideoAttribute() {
		BDLocator locator = this.m_SourceLocator;

		if (null == locator) {
			if ((DEBUG_MODE >= 3)) {
				BDJTrace.error("Why source locator is null?");
			}

			return null;
		}

		VideoAttribute videoAttr = this.m_MediaHelper.getVideoAttribute(
				locator.getPlayListId(), getMediaNanoseconds());

		if ((3 <= DEBUG_MODE) && (null != videoAttr)) {
			BDJTrace.info(new StringBuffer().append("VideoSize = (")
					.append(videoAttr.getVideoResolution().width).append(", ")
					.append(videoAttr.getVideoResolution().height)
					.append("), Aspect Ratio = ")
					.append(videoAttr.getVideoAspectRatio().width).append(" : ")
					.append(videoAttr.getVideoAspectRatio().height).toString());
		}

		return videoAttr;
	}

	/**
	 * The PiP configuration is invalid only when the current item has at least one secondary video
	 * stream and either the device keeps its resolution or the primary video plane is scaled. In
	 * that case syncStartImp refuses to start and posts a resource-unavailable event.
	 */
	public boolean isPiPConfigurationValid() {
		int numOfPiP = this.m_MediaHelper.getNumberOfStreams(BDJMediaControlHelper.StreamType_SecondaryVideo,
				this.m_SourceLocator.getPlayListId(), getCurrentPlayItem());

		if (0 >= numOfPiP) {
			return true;
		}

		boolean isKeepResolution = HDeviceConfigurationHelper
				.isCurrentKeepResolution();
		boolean isPlaneScaling = BDJPlaneControlHelper
				.isPlaneScaling(BDJPlaneControlHelper.BDJ_PLANE_PRIMARYVIDEO);

		if ((isKeepResolution) || (isPlaneScaling)) {
			return false;
		}

		return true;
	}

	/**
	 * Scaling the primary video is refused while started if the secondary video stream selected in
	 * PSR 14 exists in the current item. Example: a PSR 14 of 0x0300 gives stream 3. With 3
	 * secondary streams that lies in 1..3 and the result is false; with 2 streams it is true.
	 */
	public boolean isPiPScalingValid() {
		int numOfPiP = this.m_MediaHelper.getNumberOfStreams(BDJMediaControlHelper.StreamType_SecondaryVideo,
				this.m_SourceLocator.getPlayListId(), getCurrentPlayItem());

		if (0 >= numOfPiP) {
			return true;
		}

		// the selected secondary video stream number is in bits 8-15 of PSR 14
		int currentPiPStreamNum = (RegisterAccessHelper
				.getPSR(14) & 0xFF00) >> 8;
		if ((Controller.Started == this.m_State.getState())
				&& (1 <= currentPiPStreamNum)
				&& (currentPiPStreamNum <= numOfPiP)) {
			return false;
		}

		return true;
	}

	/**
	 * Any release notice just re-checks ownership, which may mark the device lost and post a
	 * withdrawn event.
	 */
	public void notifyRelease(ResourceProxy proxy) {
		checkDeviceLost();
	}

	/**
	 * The compatibility check runs here only when PrefetchedPlaylistLoading is set; otherwise
	 * syncStart does it.
	 */
	public void prefetch() {
		if ((PrefetchedPlaylistLoading)
				&& (!(isCompatiblePlaylist(getCurrentPlayListID())))) {
			this.m_EventManager.postResourceUnavailableEvent();
			close();
		} else {
			super.prefetch();
		}
	}

	public void release(ResourceProxy proxy) {
	}

	/**
	 * Always agrees to give up the device when another client asks.
	 */
	public boolean requestRelease(ResourceProxy proxy, Object requestData) {
		return true;
	}

	/**
	 * Asks any current holder of the default video device to let go, and reserves the device when
	 * it is free or the holder agreed. An exception from the holder counts as a refusal.
	 * Synchronizing on the device keeps this from interleaving with checkDeviceLost.
	 */
	public void reserveHVideoDevice() {
		HVideoDevice videoDevice = HScreen.getDefaultHScreen()
				.getDefaultHVideoDevice();

		synchronized (videoDevice) {
			ResourceClient client = videoDevice.getClient();

			// a device that no client holds is reserved at once
			boolean release = (null == client);
			if (null != client) {
				try {
					release = client.requestRelease(videoDevice, null);
				} catch (Exception e) {
					BDJTrace.printStack(e.getStackTrace());
				}
			}
			// Success after a loss posts a resource-returned event before the state becomes
			// Reserved.
			if ((release) && (videoDevice.reserveDevice(this))) {
				if (DeviceState_Lost == this.m_DeviceState) {
					this.m_EventManager.postResourceReturnedEvent();
				}
				this.m_DeviceState = DeviceState_Reserved;
			}
		}
	}

    private void resetVideoTransform()
    {
        BDJPlaneControlHelper.resetVideoTransformation(BDJPlaneControlHelper.BDJ_PLANE_PRIMARYVIDEO);
    }

	/**
	 * In Prefetched state the new time is also pushed to the helper, so the loaded playlist
	 * position matches before the inherited handling runs.
	 */
	public void setMediaTime(Time now) {
		int state = this.m_State.getState();

		if (Controller.Prefetched == state) {
			syncMediaTime(now.getNanoseconds());
		}
		super.setMediaTime(now);
	}

	/**
	 * Queues the skip as a command and blocks until it has run; skipToTimeImp does the work.
	 * Either ID may be its invalid sentinel, and the item takes precedence when both are given.
	 */
	public boolean skipToTime(int PlayItem, int PlayMark) {
		if ((DEBUG_MODE >= 3)) {
			BDJTrace.info(new StringBuffer().append("PlayItem: ")
					.append(PlayItem).append(", PlayMark: ").append(PlayMark)
					.toString());
		}

		PlayListCommand command = new PlayListCommand(Command_SkipToTime, new Integer[] {
				new Integer(PlayItem), new Integer(PlayMark) });

		sendCommand(command);

		command.waitCommandFinished();
		boolean result = ((Boolean) command.getResult()).booleanValue();

		if ((DEBUG_MODE >= 3)) {
			BDJTrace.info(new StringBuffer().append("PlayItem: ")
					.append(PlayItem).append(", PlayMark: ").append(PlayMark)
					.append(", result = ").append(result).toString());
		}

		return result;
	}

	/**
	 * Blocks until the command has run getSizeImp, then returns that result.
	 */
	public AWTVideoSize getSize() {
		PlayListCommand command = new PlayListCommand(Command_GetSize, null);
		sendCommand(command);

		command.waitCommandFinished();

		AWTVideoSize result = (AWTVideoSize) command.getResult();

		if ((3 <= DEBUG_MODE)) {
			BDJTrace.info(new StringBuffer().append("getAWTVideoSize result = ")
					.append(result).toString());
		}

		return result;
	}

	/**
	 * Before Prefetched this reports the control's default size. In Prefetched it reports the size
	 * stored by setSizeImp, until setVideoSize applies it. Once started it reads the size from the
	 * primary video plane.
	 */
	private AWTVideoSize getSizeImp() {
		PlayListVideoSizeControl videoControl = (PlayListVideoSizeControl) this.m_ControlMap
				.get("javax.tv.media.AWTVideoSizeControl");
		AWTVideoSize videoSize;
			switch (this.m_State.getState()) {
			case Controller.Unrealized:
			case Controller.Realizing:
			case Controller.Realized:
			case Controller.Prefetching:
				videoSize = videoControl.getDefaultSize();
				break;
			case Controller.Prefetched:
				if (null != this.m_CurrentSize) {
					videoSize = this.m_CurrentSize;
				} else {
					videoSize = videoControl.getDefaultSize();
				}
				break;
			default:
				videoSize = BDJPlaneControlHelper.getAWTVideoSize(BDJPlaneControlHelper.BDJ_PLANE_PRIMARYVIDEO);
			}

		return videoSize;
	}

	/**
	 * Blocks until the command has run getVideoTransformationImp.
	 */
	public VideoTransformation getVideoTransformation() {
		PlayListCommand command = new PlayListCommand(Command_GetVideoTransformation, null);
		sendCommand(command);

		command.waitCommandFinished();

		VideoTransformation result = (VideoTransformation) command.getResult();

		if ((3 <= DEBUG_MODE)) {
			BDJTrace.info(new StringBuffer()
					.append("getVideoTransformation result = ")
					.append(result).toString());
		}
		return result;
	}

	/**
	 * Before Prefetched an identity transformation is returned: no clip, scale 1 on both axes,
	 * position 0,0. In Prefetched a stored pending transformation takes the place of that default,
	 * and once started the plane's actual transformation is read.
	 */
	private VideoTransformation getVideoTransformationImp() {
		VideoTransformation transform;

		switch (this.m_State.getState()) {
		case Controller.Unrealized:
		case Controller.Realizing:
		case Controller.Realized:
		case Controller.Prefetching:
			transform = new VideoTransformation(null, 1.0F, 1.0F, new HScreenPoint(0.0F, 0.0F));

			break;
		case Controller.Prefetched:
			if (null != this.m_SelectedTransform)
				transform = this.m_SelectedTransform;
			else {
				transform = new VideoTransformation(null, 1.0F, 1.0F, new HScreenPoint(0.0F, 0.0F));
			}

			break;
		default:
			transform = BDJPlaneControlHelper.getVideoTransformation(BDJPlaneControlHelper.BDJ_PLANE_PRIMARYVIDEO);
		}

		return transform;
	}

	/**
	 * The argument is rewrapped in a new AWTVideoSize before queueing, so the command does not
	 * hold the caller's object.
	 */
	public boolean setSize(AWTVideoSize videoSize) {
		if ((3 <= DEBUG_MODE)) {
			BDJTrace.info(new StringBuffer().append("AWTVideoSize: ")
					.append(videoSize).toString());
		}

		AWTVideoSize videoSizeCopy = new AWTVideoSize(videoSize.getSource(), videoSize.getDestination());
		PlayListCommand command = new PlayListCommand(Command_SetSize, new Object[] { videoSizeCopy });

		sendCommand(command);

		command.waitCommandFinished();
		boolean result = ((Boolean) command.getResult()).booleanValue();

		if ((3 <= DEBUG_MODE)) {
			BDJTrace.info(new StringBuffer().append("AWTVideoSize: ")
					.append(videoSize).append(", result = ").append(result)
					.toString());
		}

		return result;
	}

	/**
	 * Sizes can't be set before Prefetched. In Prefetched the size is only stored, and
	 * setVideoSize applies it at start; in later states it is set on the primary video plane
	 * directly.
	 */
	private boolean setSizeImp(AWTVideoSize videoSize) {
		boolean succeed;

		switch (this.m_State.getState()) {
		case Controller.Unrealized:
		case Controller.Realizing:
		case Controller.Realized:
		case Controller.Prefetching:
			succeed = false;

			break;
		case Controller.Prefetched:
			this.m_CurrentSize = videoSize;
			succeed = true;

			break;
		default:
			succeed = BDJPlaneControlHelper.setAWTVideoSize(
					videoSize, BDJPlaneControlHelper.BDJ_PLANE_PRIMARYVIDEO);
		}

		return succeed;
	}

	/**
	 * Copies the clip, both scaling factors and the position into a new transformation, queues it,
	 * and waits for the result of setVideoTransformationImp.
	 */
	public boolean setVideoTransform(VideoTransformation transformation)
    {
        if((DEBUG_MODE >= 3))
            BDJTrace.info((new StringBuffer()).append("VideoTransformation: ").append(transformation).toString());
        float scalingFactor[] = transformation.getScalingFactors();
        VideoTransformation transformationCopy = new VideoTransformation(transformation.getClipRegion(), scalingFactor[0], scalingFactor[1], transformation.getVideoPosition());
        PlayListCommand command = new PlayListCommand(Command_SetVideoTransformation, new Object[] {
            transformationCopy
        });
        sendCommand(command);
        command.waitCommandFinished();
        boolean result = ((Boolean)command.getResult()).booleanValue();
        if((DEBUG_MODE >= 3))
            BDJTrace.info((new StringBuffer()).append("VideoTransformation: ").append(transformation).append(", result = ").append(result).toString());
        return result;
    }

	/**
	 * Only Prefetched and Started accept a transformation, and both first reserve the default
	 * video device if this player isn't its client. In Prefetched the transformation is stored for
	 * setVideoSize. While started it is applied only when isPiPScalingValid allows it.
	 */
	private boolean setVideoTransformationImp(VideoTransformation transformation) {
		boolean result;

		switch (this.m_State.getState()) {
		case Controller.Prefetched:
			if ((HScreen.getDefaultHScreen().getDefaultHVideoDevice()
					.getClient() != this)) {
				reserveHVideoDevice();
			}
			this.m_SelectedTransform = transformation;
			result = true;

			break;
		case Controller.Started:
			if ((HScreen.getDefaultHScreen().getDefaultHVideoDevice()
					.getClient() != this)) {
				reserveHVideoDevice();
			}

			if (!(isPiPScalingValid())) {
				if ((3 <= DEBUG_MODE)) {
					BDJTrace.info(new StringBuffer()
							.append("InvalidPiPConfiguration, ")
							.append("setVideoTransformation(").append(transformation)
							.append(") = false").toString());
				}

				return false;
			}
			result = BDJPlaneControlHelper
					.setVideoTransformation(transformation, BDJPlaneControlHelper.BDJ_PLANE_PRIMARYVIDEO);

			break;
		default:
			result = false;
		}

		return result;
	}

	/**
	 * Every start first checks version compatibility; on failure it posts a resource-unavailable
	 * event and closes the player.
	 */
	public void start() {
		if (!(isCompatiblePlaylist(getCurrentPlayListID()))) {
			this.m_EventManager.postResourceUnavailableEvent();
			close();
		} else {
			super.start();
		}
	}

	/**
	 * Checks compatibility only when PrefetchedPlaylistLoading is off, because prefetch does the
	 * check when it is on.
	 */
	public void syncStart(Time at) {
		if ((!(PrefetchedPlaylistLoading))
				&& (!(isCompatiblePlaylist(getCurrentPlayListID())))) {
			this.m_EventManager.postResourceUnavailableEvent();
			close();
		} else {
			super.syncStart(at);
		}
	}

	public String toString() {
		return new StringBuffer().append("PlayListPlayer@")
				.append(Integer.toHexString(hashCode())).append("(")
				.append(this.m_SourceLocator).append(")").toString();
	}

	/**
	 * Marks the device lost when another client, or none, holds it while this player has it as
	 * Reserved, and posts a withdrawn event if an event manager exists. A player in the Init or
	 * Lost state is left as is.
	 */
	private void checkDeviceLost() {
		HVideoDevice videoDevice = HScreen.getDefaultHScreen()
				.getDefaultHVideoDevice();

		synchronized (videoDevice) {
			ResourceClient client = videoDevice.getClient();

			if ((client != this) && (DeviceState_Reserved == this.m_DeviceState)) {
				this.m_DeviceState = DeviceState_Lost;
				if (null != this.m_EventManager)
					this.m_EventManager.postResourceWithdrawnEvent();
			}
		}
	}

	/**
	 * Posts an aligned-subtitle event only when subtitles are not aligned. On an item change it
	 * also checks the offset sequence ID against the count for the new item. NO_OFFSET_SEQUENCE is
	 * posted again; an ID outside 0 to count-1 is reset to NO_OFFSET_SEQUENCE and posted; a valid
	 * ID posts nothing. Example: with 2 sequences, ID 2 is reset and ID 1 is kept silently.
	 */
	private void checkPost3DEvent(boolean isPlayItemChange, int playItemId) {
		int playlistId = this.m_SourceLocator.getPlayListId();
		AlignedSubtitleControl control = (AlignedSubtitleControl) getControl("org.blurayx.s3d.media.AlignedSubtitleControl");
		int subtitleAlignment = control.getAlignedSubtitle();

		if (subtitleAlignment == AlignedSubtitleControl.NOT_ALIGNED) {
			this.m_EventManager.postAlignedSubtitleChangeEvent(control, subtitleAlignment);
		}

		if (isPlayItemChange) {
			GraphicsOffsetSequenceControl offsetControl = (GraphicsOffsetSequenceControl) getControl("org.blurayx.s3d.media.GraphicsOffsetSequenceControl");
			int sequenceId = offsetControl.getSequenceId();
			int numOfSequenceId = this.m_MediaHelper.getNumberOfOffsetSequenceId(playlistId, playItemId);

			if (sequenceId == GraphicsOffsetSequenceControl.NO_OFFSET_SEQUENCE) {
				this.m_EventManager.postGraphicsOffsetSequenceChangeEvent(offsetControl, sequenceId);

			} else if ((sequenceId < 0) || (sequenceId >= numOfSequenceId)) {
				sequenceId = GraphicsOffsetSequenceControl.NO_OFFSET_SEQUENCE;
				this.m_MediaHelper.setGraphicsOffsetSequenceId(sequenceId);
				this.m_EventManager
						.postGraphicsOffsetSequenceChangeEvent(offsetControl,
								sequenceId);
			}
		}
	}

	/**
	 * True only when the source playlist is 3D, the output is in 3D mode, and the helper's
	 * sequence ID is NO_OFFSET_SEQUENCE or lies in 0 to count-1 for the current item. syncStartImp
	 * resets the ID to NO_OFFSET_SEQUENCE on false, so a 2D playlist or 2D output always clears
	 * it.
	 */
	boolean checkGraphicsOffsetSeqIdValid() {
		int numOfSequenceId = this.m_MediaHelper
				.getNumberOfOffsetSequenceId(getCurrentLocator()
						.getPlayListId(), getCurrentPlayItem());
		int sequenceId = this.m_MediaHelper
				.getGraphicsOffsetSequenceId();
		boolean isValid = true;
		if (((sequenceId < 0) || (sequenceId >= numOfSequenceId))
				&& (sequenceId != GraphicsOffsetSequenceControl.NO_OFFSET_SEQUENCE)) {
			isValid = false;
		}
		if ((this.m_MediaHelper.is3DPlayList(this.m_SourceLocator
				.getPlayListId()))
				&& (BDJPlaneControlHelper.is3DOutputMode())
				&& (isValid))
			return true;

		return false;
	}

	/**
	 * The primary video transformation is reset after the inherited close.
	 */
	public synchronized void close() {
		super.close();
		resetVideoTransform();	
	}

	/**
	 * Resets the primary video transformation when the plane's current source rectangle no longer
	 * matches the new video. Normally the expected source is the full resolution. When the device
	 * keeps its resolution, 480- and 576-line video gets a width set by its aspect ratio: 16:9
	 * uses 852 or 1024, 4:3 uses 640 or 768. Example: 720x480 at 16:9 expects 852x480, so a plane
	 * source of 720x480 triggers a reset. A plane source with zero width or height is left alone.
	 */
	private void checkClearVideoSize(VideoAttribute videoAttr) {
		Dimension videoResolution = videoAttr.getVideoResolution();
		Dimension ratio = videoAttr.getVideoAspectRatio();
		AWTVideoSize videoSize = BDJPlaneControlHelper
				.getAWTVideoSize(BDJPlaneControlHelper.BDJ_PLANE_PRIMARYVIDEO);
		boolean isKeepResolution = HDeviceConfigurationHelper
				.isCurrentKeepResolution();
		Rectangle source = new Rectangle(0, 0, videoResolution.width,
				videoResolution.height);
		Rectangle prevSource = videoSize.getSource();

		if ((prevSource.height == 0) || (prevSource.width == 0))
			return;
		if (isKeepResolution) {
			if ((ratio.width == 16) && (ratio.height == 9)) {
				if (videoResolution.height == 480)
					source = new Rectangle(0, 0, 852, videoResolution.height);
				else if (videoResolution.height == 576) {
					source = new Rectangle(0, 0, 1024, videoResolution.height);
				}

			}

			if ((ratio.width == 4) && (ratio.height == 3)) {
				if (videoResolution.height == 480)
					source = new Rectangle(0, 0, 640, videoResolution.height);
				else if (videoResolution.height == 576) {
					source = new Rectangle(0, 0, 768, videoResolution.height);
				}

			}

			if (!(source.equals(prevSource)))
				resetVideoTransform();
		} else if (!(source.equals(prevSource))) {
			resetVideoTransform();
		}
	}

	/**
	 * Returns -1 when no source locator is set.
	 */
	private int getCurrentPlayListID() {
		if (null == this.m_SourceLocator) {
			return -1;
		}

		return this.m_SourceLocator.getPlayListId();
	}

	private BDJPlaybackControl getPlayBackControl() {
		return (BDJPlaybackControl) this.m_ControlMap
				.get("org.bluray.media.PlaybackControl");
	}

	/**
	 * Delivers a playback notice to every registered listener on a new named thread, so the caller
	 * does not wait for them. Only IDs 23, 28 and 30 call anything: 23 passes lParam1 as the item,
	 * 28 passes lParam2 as the playlist, and 30 passes lParam1 as the mark. The lock on the shared
	 * list is held during the calls, so registration from other threads waits until all listeners
	 * return.
	 */
	private void postPlaybackEvent(final int nMessageId, final long lParam1,
			final long lParam2) {
		Thread postThread = new Thread(new Runnable() {
			public void run() {
				synchronized (PlayListPlayer.DSMCCStreamEventListener) {
					if (PlayListPlayer.DSMCCStreamEventListener.isEmpty()) {
						return;
					}

					// Copying to an array here lets callbacks on this thread change the list
					// without disturbing the loop.
					PlayListListener[] listener = (PlayListListener[]) PlayListPlayer.DSMCCStreamEventListener
							.toArray(new PlayListListener[0]);

					for (int i = 0; i < listener.length; ++i)
						switch (nMessageId) {
						case 23:
							listener[i].updatePlayItemChange((int) lParam1);
							break;
						case 28:
							listener[i].updatePlayListChange((int) lParam2);
							break;
						case 30:
							listener[i].updatePlayMarkChange((int) lParam1);
						}
				}
			}
		}, new StringBuffer().append(this)
				.append(" - PostDSMCCStreamEvent").toString());

		postThread.start();
	}

	/**
	 * Posts both the current subtitle alignment and the offset sequence ID unconditionally, unlike
	 * checkPost3DEvent, which posts only chosen cases.
	 */
	private void post3DEvent() {
		AlignedSubtitleControl control = (AlignedSubtitleControl) getControl("org.blurayx.s3d.media.AlignedSubtitleControl");
		int subtitleAlignment = control.getAlignedSubtitle();

		this.m_EventManager.postAlignedSubtitleChangeEvent(control, subtitleAlignment);

		GraphicsOffsetSequenceControl offsetControl = (GraphicsOffsetSequenceControl) getControl("org.blurayx.s3d.media.GraphicsOffsetSequenceControl");
		int sequenceId = offsetControl.getSequenceId();

		this.m_EventManager.postGraphicsOffsetSequenceChangeEvent(offsetControl, sequenceId);
	}

	/**
	 * Loads the source playlist in the helper, then switches the video decoder when needed. It
	 * returns early, with no error raised, when there is no locator, the prefetch fails, a
	 * combined decoder is in use, or the codec triple is missing or names an unsupported primary
	 * codec. canBreak is passed on to waitForCodecChanged.
	 */
	private void prefetchPlayList(boolean canBreak) {
		if (null == this.m_SourceLocator) {
			if ((5 <= DEBUG_MODE)) {
				BDJTrace.error("Source locator is null!");
			}

			return;
		}

		int playList = this.m_SourceLocator.getPlayListId();

		if ((5 <= DEBUG_MODE)) {
			BDJTrace.info(new StringBuffer()
					.append("Start to prefetch playlist ").append(playList)
					.append(", canBreak = ").append(canBreak).toString());
		}

		if (!(this.m_MediaHelper.prefetchPlayList(playList))) {
			if ((5 <= DEBUG_MODE)) {
				BDJTrace.error(new StringBuffer()
						.append("Can't prefetch PlayList ").append(playList)
						.toString());
			}

			return;
		}

		if (RegistryHelper.isUseComboDec()) {
			return;
		}

		long mediaStartTime = getMediaStartTime();
		int[] codec;
		// codec[0]: primary video codec, codec[1]: secondary video codec, codec[2]: same as current
		codec = this.m_MediaHelper.getVideoStreamCodec(playList,
						this.m_SourceLocator.getSecondaryVideoStreamNumber(), mediaStartTime);

		if ((null == codec) || (3 != codec.length)) {
			if ((5 <= DEBUG_MODE)) {
				BDJTrace.error("Can't get video codec");
			}

			return;
		}

		if ((BDJMediaControlHelper.VIDEO_CODEC_MPEG2 != codec[0])
				&& (BDJMediaControlHelper.VIDEO_CODEC_MPEG4_AVC != codec[0])
				&& (BDJMediaControlHelper.VIDEO_CODEC_SMPTE_VC1 != codec[0])) {
			if ((5 <= DEBUG_MODE)) {
				BDJTrace.error("Can't get valid primary video codec");
			}

			return;
		}

		if ((5 <= DEBUG_MODE)) {
			BDJTrace.info(new StringBuffer()
					.append("MainVideoCodec: ")
					.append(BDJMediaControlHelper.getVideoCodecName(codec[0]))
					.append(", SubVideoCodec: ")
					.append(BDJMediaControlHelper.getVideoCodecName(codec[1]))
					.append(", Same as current: ").append(codec[2]).toString());
		}

		// A codec change is needed when the helper says the new codecs differ from the current
		// ones, or when a codec recorded by an earlier prefetch is nonzero and differs from the
		// new one. Example: a recorded main codec of VIDEO_CODEC_MPEG2 and a new one of
		// VIDEO_CODEC_MPEG4_AVC force a change even when codec[2] is nonzero.
		if ((0 == codec[2])
				|| (((0 != MAIN_VIDEO_STREAM_CODEC) && (MAIN_VIDEO_STREAM_CODEC != codec[0])) || ((0 != SUB_VIDEO_STREAM_CODEC) && (SUB_VIDEO_STREAM_CODEC != codec[1]))))
        {
            boolean succeed;
			// Other players are warned before the switch. On failure notifyCodecChanged is sent
			// below to close that notice.
			PlayerManager.getInstance().notifyPrepareCodecChange();
            succeed = false;
            try
            {
                succeed = m_MediaHelper.setVideoCodec(codec[0], codec[1]);
                if(succeed)
                    waitForCodecChanged(canBreak);
            }
			catch (Exception e) {
				if (1 <= DEBUG_MODE)
					BDJTrace.printStack(e.getStackTrace());
			}
            finally
            {
                // Reached with succeed false when setVideoCodec failed or threw. The recorded
                // codecs stay as they were and the prefetch ends.
                if(!succeed)
                {
                    PlayerManager.getInstance().notifyCodecChanged();
                    if((5 <= DEBUG_MODE))
                        BDJTrace.error("setVideoCodec failed");
                    return;
                }
            }
		}

		// Stored in static fields shared by all players, so the next prefetch by any instance
		// compares against them.
		MAIN_VIDEO_STREAM_CODEC = codec[0];
		SUB_VIDEO_STREAM_CODEC = codec[1];

		if ((5 <= DEBUG_MODE))
			BDJTrace.info(new StringBuffer()
					.append("End to prefetch playlist ").append(playList)
					.append(", canBreak = ").append(canBreak).toString());
	}

	/**
	 * Stops playback at the starved media time with the data-starved reason, unless the player
	 * counts as closed. The check and the stop both run under the player's lock.
	 */
	private void processDataStarvedEvent(int playItemID, long MediaTime) {
		synchronized (this) {
			if (isClosed()) {
				if ((5 <= DEBUG_MODE)) {
					BDJTrace.info("Controller is inactive, so it's unnecessary to post event");
				}

				return;
			}

			if ((5 <= DEBUG_MODE)) {
				long time = this.m_MediaHelper.getPlayListInfo(BDJMediaControlHelper.PlayListInfo_PlaybackTime,
						this.m_SourceLocator.getPlayListId(), new long[] {
								playItemID, InvalidPlayMarkID });
				BDJTrace.info(new StringBuffer()
						.append("Starved PlayItem = ").append(playItemID)
						.append(", PlayItem time = ").append(time)
						.append(", starved time = ").append(MediaTime)
						.toString());
			}

			stop(STOP_BY_DATASTARVED, MediaTime);
		}
	}

	/**
	 * Ends the media only when the event's playlist matches the source, so a stale event for an
	 * earlier playlist is dropped.
	 */
	private void processEndOfMediaEvent(int PlayListID, long MediaTime) {
		synchronized (this) {
			if ((5 <= DEBUG_MODE)) {
				BDJTrace.info(new StringBuffer()
						.append("Current PlayList(")
						.append(getCurrentPlayListID())
						.append(") receive PlayList(").append(PlayListID)
						.append(") <ENDOFMEDIA> at Time(").append(MediaTime)
						.append(")").toString());
			}

			if (PlayListID != getCurrentPlayListID()) {
				if ((5 <= DEBUG_MODE)) {
					BDJTrace.info("Event doesn't match current PlayList, BD-J system won't post this event to application");
				}

				return;
			}
			handleEndOfMedia(MediaTime);
		}
	}

	/**
	 * Compares the item's UO mask table with the cached one. A table that can't be read leaves the
	 * cache unchanged and posts nothing.
	 */
	private void processMaskedUOTableChange(int PlayList, int PlayItem) {
		long UOPs = this.m_MediaHelper.getPlayListInfo(BDJMediaControlHelper.PlayListInfo_UOMaskTable,
				PlayList, new long[] { PlayItem });

		if (BDJMediaControlHelper.InvalidPlayListInfo == UOPs) {
			if ((5 <= DEBUG_MODE)) {
				BDJTrace.info("Can't get MaskedUOTable");
			}
		} else if (this.m_MaskedUOTable != UOPs) {
			this.m_EventManager
					.postUOMaskTableChangedEvent((UOMaskTableControl) this.m_ControlMap
							.get("org.bluray.media.UOMaskTableControl"));

			this.m_MaskedUOTable = UOPs;
		}
	}

	/**
	 * Handles the first playback message after a start. A switch from an earlier playlist notifies
	 * the app manager, but the very first playlist, while the previous ID is still
	 * InvalidPlayListID, does not. It then posts the full 3D state and runs the usual item
	 * handling for the reported item.
	 */
	private void processPlaybackChange(int nPlayListID, int nPlayItemID) {
		if (nPlayListID != this.m_PreviousPlayListID) {
			if (InvalidPlayListID != this.m_PreviousPlayListID)
				BDJAppManager.getInstance()
						.notifyPresentationChanged();
			this.m_PreviousPlayListID = nPlayListID;
		}
		notifyMediaPresented();
		this.m_bPlayAtBeginning = false;

		if ((5 <= DEBUG_MODE)) {
			BDJTrace.info(new StringBuffer()
					.append("Current PlayList(")
					.append(this.m_SourceLocator.getPlayListId())
					.append(") receives event <PLAYBACK_CHANGE>:PlayList(")
					.append(nPlayListID).append("), PlayItem(")
					.append(nPlayItemID).append(") ").toString());
		}

		SIManagerImp.notifyServiceComponentChange(BDJAppManager
				.getInstance().getCurrentTitleNumber(), nPlayListID, nPlayItemID);

		post3DEvent();

		processPlayItemChange(nPlayItemID, nPlayListID);
	}

	/**
	 * Drops events whose playlist differs from the current locator's, and repeats of the last
	 * item. Otherwise it records the item in the locator suffix. A playback item event is posted
	 * only for the first item since start or at normal rate, so item changes at any other rate
	 * post none. It then posts media selection, presentation and service component changes,
	 * subtitle availability and any UO mask change.
	 */
	private void processPlayItemChange(int nPlayItemID, int nPlayListID) {
		int nCurrentPlayListID = getCurrentLocator().getPlayListId();

		if (nPlayListID != nCurrentPlayListID) {
			if ((5 <= DEBUG_MODE)) {
				BDJTrace.info(new StringBuffer()
						.append("Event Not Match!! Current PlayList ")
						.append(nCurrentPlayListID)
						.append(" receive <PlayItemChange> of PlayList ")
						.append(nPlayListID).toString());
			}

			return;
		}

		if ((5 <= DEBUG_MODE)) {
			BDJTrace.info(new StringBuffer().append("Receive PlayItem ")
					.append(nPlayItemID).append(" changes").toString());

		}

		if (this.m_PreviousPlayItemID == nPlayItemID) {
			return;
		}

		// Set before getCurrentLocator is called below, so the locator in the selection event
		// already names the new item.
		this.m_LocatorRecord = new StringBuffer().append(".ITEM:")
				.append(nPlayItemID).toString();

		if ((InvalidPlayItemID == this.m_PreviousPlayItemID)
				|| (1.0F == this.m_MediaRate)){
			m_EventManager.postPlaybackPlayItemEvent(getPlayBackControl(), nPlayItemID);
		} else if ((5 <= DEBUG_MODE)) {
			BDJTrace.info(new StringBuffer().append("Current media rate = ")
					.append(this.m_MediaRate).append(", ignore event")
					.toString());
		}

		this.m_EventManager
				.postMediaSelectSucceededEvent(new BDLocator[] { getCurrentLocator() });
		this.m_PreviousPlayItemID = nPlayItemID;
		BDJAppManager.getInstance().notifyPresentationChanged();
		SIManagerImp.notifyServiceComponentChange(BDJAppManager
				.getInstance().getCurrentTitleNumber(), nPlayListID,
				nPlayItemID);

		// Subtitles count as available when the item has any main or PiP text subtitle stream.
		if ((0 >= this.m_MediaHelper.getNumberOfStreams(BDJMediaControlHelper.StreamType_PGTextStream,
				nPlayListID, nPlayItemID))
				&& (0 >= this.m_MediaHelper.getNumberOfStreams(BDJMediaControlHelper.StreamType_PiPPGTextStream,
						nPlayListID, nPlayItemID)))
			this.m_EventManager.postSubtitleNotAvailableEvent();
		else {
			this.m_EventManager.postSubtitleAvailableEvent();
		}
		processMaskedUOTableChange(nPlayListID, nPlayItemID);
	}

	/**
	 * Records the mark in the locator suffix and always keeps it as the last mark. Events are
	 * posted only for the first mark since start or at normal rate. The listener notice, sent
	 * through postPlaybackEvent as ID 30, is also skipped for random and shuffle playback.
	 */
	private void processPlayMarkChange(int nPlayMarkID, boolean skipToMark) {
		if ((5 <= DEBUG_MODE)) {
			BDJTrace.info(new StringBuffer().append("Mark change from ")
					.append(this.m_PreviousMarkID).append(" to ")
					.append(nPlayMarkID).toString());
		}

		this.m_LocatorRecord = new StringBuffer().append(".MARK:")
				.append(nPlayMarkID).toString();

		if ((InvalidPlayMarkID == this.m_PreviousMarkID)
				|| (1.0F == this.m_MediaRate)) {
			if ((PLAYBACK_TYPE_RANDOM != this.m_CurrentPlaybackType)
					&& (PLAYBACK_TYPE_SHUFFLE != this.m_CurrentPlaybackType)) {
				if ((5 <= DEBUG_MODE)) {
					BDJTrace.info("post DSMCCStreamEvent - MarkChange");
				}
				postPlaybackEvent(30, nPlayMarkID, 0L);
			}

			this.m_EventManager.postPlaybackMarkEvent(getPlayBackControl(),
					nPlayMarkID);
		}

		this.m_PreviousMarkID = nPlayMarkID;
	}

	/**
	 * Stops at the reported time with the stop-at-time reason, but only if the event belongs to
	 * the current playlist.
	 */
	private void processReachedAutoStopTimeEvent(int PlayListID, long MediaTime) {
		synchronized (this) {
			if ((5 <= DEBUG_MODE)) {
				BDJTrace.info(new StringBuffer()
						.append("Current PlayList(")
						.append(getCurrentPlayListID())
						.append(") reaches PlayList(").append(PlayListID)
						.append(") AutoStopTime(").append(MediaTime)
						.append(")").toString());
			}

			if (PlayListID != getCurrentPlayListID()) {
				if ((5 <= DEBUG_MODE)) {
					BDJTrace.info("Event doesn't match current PlayList, BD-J system won't stop this playlist automatically!");
				}
				return;
			}

			if ((5 <= DEBUG_MODE)) {
				BDJTrace.info(new StringBuffer().append("Media time dif = ")
						.append(MediaTime - this.m_StopTime.getNanoseconds())
						.toString());
			}

			stop(STOP_AT_TIME, MediaTime);
		}
	}

	/**
	 * For a matching player that is not closed, deactivates the secondary video plane and then the
	 * primary one; no event is posted here.
	 */
	private void processStopEvent(int PlayListID, long MediaTime) {
		synchronized (this) {
			if ((5 <= DEBUG_MODE)) {
				BDJTrace.info(new StringBuffer()
						.append("Current PlayList(")
						.append(getCurrentPlayListID())
						.append(") receive PlayList(").append(PlayListID)
						.append(") <STOP> at Time(").append(MediaTime)
						.append(")").toString());
			}
			if (PlayListID != getCurrentPlayListID()) {
				if ((5 <= DEBUG_MODE)) {
					BDJTrace.info("Event doesn't match current PlayList, BD-J system won't post this event to application");
				}

				return;
			}
			if (isClosed()) {
				if ((5 <= DEBUG_MODE)) {
					BDJTrace.info("Controller is inactive, so it's unnecessary to post event");
				}

				return;
			}

			BDJPlaneControlHelper
					.inactivatePlane(BDJPlaneControlHelper.BDJ_PLANE_SECONDARYVIDEO);

			BDJPlaneControlHelper
					.inactivatePlane(BDJPlaneControlHelper.BDJ_PLANE_PRIMARYVIDEO);
		}
	}

	/**
	 * A flag of 0 means no subtitle is selected, and any other value posts the selected event.
	 * stream_num is used only in the trace.
	 */
	private void processSTStateChange(int isSelected, int stream_num) {
		if (0 == isSelected) {
			if ((5 <= DEBUG_MODE)) {
				BDJTrace.info("subtitle not selected");
			}

			this.m_EventManager.postSubtitleNotSelectedEvent();
		} else {
			if ((5 <= DEBUG_MODE)) {
				BDJTrace.info(new StringBuffer().append("Subtitle stream ")
						.append(stream_num).append(" is selected").toString());
			}

			this.m_EventManager.postSubtitleSelectedEvent();
		}
	}

	/**
	 * Prepares the display for the new playlist at start. The video attributes choose the device
	 * configuration, falling back to 1920x1080 at 16:9 when missing, with output mode 1 for a 3D
	 * playlist and 0 otherwise. The size and transformation stored in Prefetched state are then
	 * applied, and each is cleared only once applied, so one that fails stays pending.
	 */
	private void setVideoSize() {
		PlayListVideoSizeControl videoControl = (PlayListVideoSizeControl) this.m_ControlMap
				.get("javax.tv.media.AWTVideoSizeControl");
		Dimension videoResolution = null;
		Dimension ratio = null;

		VideoAttribute videoAttr = getVideoAttribute();
		if (null != videoAttr) {
			videoResolution = videoAttr.getVideoResolution();
			ratio = videoAttr.getVideoAspectRatio();
			// Runs before the device configuration changes, so it compares against the plane
			// source left by the previous video.
			checkClearVideoSize(videoAttr);
		} else {
			if ((5 <= DEBUG_MODE)) {
				BDJTrace.error("Can't get source video size!");
			}

			videoResolution = new Dimension(1920, 1080);
			ratio = new Dimension(16, 9);
		}

		int outputMode = BDJMediaControlHelper
				.getInstance().is3DPlayList(
						this.m_SourceLocator.getPlayListId()) ? 1 : 0;

		HDeviceConfigurationHelper.handleHDeviceConfigChange(
				videoResolution.width, videoResolution.height, ratio.width,
				ratio.height, outputMode);
		boolean result = videoControl.applySetting(this.m_CurrentSize);
		if (result) {
			this.m_CurrentSize = null;
		}
		PlaylistBackgroundVideoControl transformControl = (PlaylistBackgroundVideoControl) this.m_ControlMap
				.get("org.dvb.media.BackgroundVideoPresentationControl");

		if ((null != transformControl)
				&& (transformControl
						.applyVideoTransformation(this.m_SelectedTransform)))
			this.m_SelectedTransform = null;
	}

	/**
	 * Does the work of skipToTime. The target time for the item and mark pair is read before the
	 * state is examined. In Prefetched that time becomes the start time. While started, a still
	 * picture is first resumed at rate 1, then the item is linked or, with no item, the mark is
	 * skipped to. With neither ID, or with no time in Prefetched, the result is false, and every
	 * other state fails.
	 */
	private boolean skipToTimeImp(int PlayItem, int PlayMark) {
		long time = this.m_MediaHelper.getPlayListInfo(BDJMediaControlHelper.PlayListInfo_PlaybackTime,
				this.m_SourceLocator.getPlayListId(), new long[] { PlayItem,
						PlayMark });
		boolean result;
		switch (this.m_State.getState()) {
		case Controller.Prefetched:
			if (BDJMediaControlHelper.InvalidPlayListInfo == time)
				result = false;
			else {
				setMediaStartTime(time);
				result = true;
			}

			break;
		case Controller.Started:
			// Kept so a failed link or mark skip can restore the earlier start time.
			long backup = getMediaStartTime();

			if (this.m_MediaHelper.isStillState()) {
				this.m_MediaRate = setRateImp(1.0F);
				this.m_EventManager.postRateChangeEvent(this.m_MediaRate);
			}

			int linkPlayItemInPlayList;
			if (InvalidPlayItemID != PlayItem) {
				setMediaStartTime(time);
				linkPlayItemInPlayList = this.m_MediaHelper
						.linkPlayItemInPlayList(PlayItem);
			} else {
				if (InvalidPlayMarkID == PlayMark) {
					result = false;
					break;
				}
				setMediaStartTime(time);
				linkPlayItemInPlayList = this.m_MediaHelper
						.skipToMark(PlayMark);
			}

			if (!(MediaErrorHandler.isSucceeded(linkPlayItemInPlayList))) {
				setMediaStartTime(backup);
				result = false;
			} else {
				result = true;
			}

			break;
		default:
			result = false;
		}

		return result;
	}

	private void syncMediaTime(long NanoSecond) {
		this.m_MediaHelper.syncMediaTime(NanoSecond);
	}

	/**
	 * Registers each control under every interface name it answers to, so several keys share one
	 * object. The primary audio control also serves the audio-language, language and audio-control
	 * lookups, and the subtitling, gain, background video and media select controls are shared the
	 * same way. Lookups in this class depend on these exact keys.
	 */
	protected void createControls() {
		this.m_ControlMap.put("org.bluray.media.AngleControl",
				new BDJAngleControl(this, this.m_EventManager));
		this.m_ControlMap.put("org.bluray.media.PlaybackControl",
				new BDJPlaybackControl(this, this.m_EventManager));
		this.m_ControlMap.put("org.bluray.media.PlayListChangeControl",
				new BDJPlayListChangControl(this));

		BDJPrimaryAudioControl audioControl = new BDJPrimaryAudioControl(
				this, this.m_EventManager);

		this.m_ControlMap.put("org.bluray.media.PrimaryAudioControl",
				audioControl);
		this.m_ControlMap.put("org.davic.media.AudioLanguageControl",
				audioControl);
		this.m_ControlMap.put("org.davic.media.LanguageControl", audioControl);
		this.m_ControlMap.put("org.bluray.media.AudioControl", audioControl);

		BDJSubtitlingControl subtitleControl = new BDJSubtitlingControl(
				this, this.m_EventManager);

		this.m_ControlMap.put("org.bluray.media.SubtitlingControl",
				subtitleControl);
		this.m_ControlMap.put("org.davic.media.SubtitlingLanguageControl",
				subtitleControl);
		this.m_ControlMap.put("org.dvb.media.SubtitlingEventControl",
				subtitleControl);
		this.m_ControlMap
				.put("org.bluray.media.AsynchronousPiPControl",
						new BDJAsynchronousPiPControl(
								this, this.m_EventManager));
		this.m_ControlMap.put("org.bluray.media.AudioMetadataControl",
				new BDJAudioMetadataControl(this));

		BDJOverallGainControl gainControl = new BDJOverallGainControl(
				this, this.m_EventManager);
		this.m_ControlMap.put("org.bluray.media.OverallGainControl",
				gainControl);
		this.m_ControlMap.put("javax.media.GainControl", gainControl);
		this.m_ControlMap.put("org.bluray.media.PanningControl",
				new BDJSecondaryPanningControl(this,
						this.m_EventManager));
		this.m_ControlMap.put("org.bluray.media.PiPControl", new BDJPiPControl(
				this, this.m_EventManager));
		this.m_ControlMap.put("org.bluray.media.PrimaryGainControl",
				new BDJPrimaryGainControl(this, this.m_EventManager));
		this.m_ControlMap
				.put("org.bluray.media.SecondaryAudioControl",
						new BDJSecondaryAudioControl(
								this, this.m_EventManager));
		this.m_ControlMap
				.put("org.bluray.media.SecondaryGainControl",
						new BDJSecondaryGainControl(
								this, this.m_EventManager));
		this.m_ControlMap.put("org.bluray.media.UOMaskTableControl",
				new BDJUOMaskTableControl(this, this.m_EventManager));

		this.m_ControlMap.put("javax.tv.media.AWTVideoSizeControl",
				new PlayListVideoSizeControl(this));

		PlaylistBackgroundVideoControl backgroundControl = new PlaylistBackgroundVideoControl(
				this);

		this.m_ControlMap.put(
				"org.dvb.media.BackgroundVideoPresentationControl",
				backgroundControl);
		this.m_ControlMap.put("org.dvb.media.VideoPresentationControl",
				backgroundControl);
		this.m_ControlMap.put("org.dvb.media.VideoFormatControl",
				new BDJVideoFormatControl(this, this.m_EventManager));

		BDJDVBMediaSelectControl selectControl = new BDJDVBMediaSelectControl(
				this.m_EventManager, this);

		this.m_ControlMap.put("org.dvb.media.DVBMediaSelectControl",
				selectControl);
		this.m_ControlMap.put("javax.tv.media.MediaSelectControl",
				selectControl);
		this.m_ControlMap.put("org.davic.media.MediaTimePositionControl",
				new PlayListMediaTimePositionControl(this,
						this.m_EventManager));
		this.m_ControlMap.put("org.davic.media.MediaTimeEventControl",
				new PlayListMediaTimeEventControl(this));
		this.m_ControlMap.put("org.blurayx.s3d.media.GraphicsOffsetSequenceControl",
				new BDJGraphicsOffsetSequenceControl(this,
						this.m_EventManager));
		this.m_ControlMap.put("org.blurayx.s3d.media.AlignedSubtitleControl",
				new BDJAlignedSubtitleControl(this,
						this.m_EventManager));
	}

	/**
	 * Releases the default video device if this player holds it, then re-checks ownership. Since
	 * the device then has another client or none, a player in the Reserved state moves to Lost and
	 * posts a withdrawn event. The helper's playlist resource is freed only when a resource ID is
	 * held.
	 */
	protected void deallocateImp() {
		HVideoDevice videoDevice = HScreen.getDefaultHScreen()
				.getDefaultHVideoDevice();

		if (videoDevice.getClient() == this) {
			videoDevice.releaseDevice();

			checkDeviceLost();
		}
		if (INVALID_RESOURCE != this.m_ResourceID) {
			
			boolean succeed = this.m_MediaHelper.deallocate(BDJMediaControlHelper.TYPE_PLAYLIST);
			if ((!(succeed)) && ((4 <= DEBUG_MODE))) {
				BDJTrace.error("deallocate failed!");
			}
		}
	}

	/**
	 * Only PlayListCommand objects are run; other command types are ignored here.
	 */
	protected void executeCommand(BasicPlayer.BasicCommand command) {
		if (command instanceof PlayListPlayer.PlayListCommand)
			((PlayListPlayer.PlayListCommand) command).execute();
	}

	/**
	 * The start time comes from the locator's item and mark. With no locator, or when the helper
	 * has no time, it is 0.
	 */
	protected long getDefaultMediaStartTime() {
		long time;

		if (null == this.m_SourceLocator)
			time = 0L;
		else {
			time = this.m_MediaHelper.getPlayListInfo(BDJMediaControlHelper.PlayListInfo_PlaybackTime, this.m_SourceLocator
					.getPlayListId(), new long[] {
					this.m_SourceLocator.getPlayItemId(),
					this.m_SourceLocator.getMarkId() });
		}
		if (BDJMediaControlHelper.InvalidPlayListInfo == time) {
			if ((4 <= DEBUG_MODE)) {
				BDJTrace.error("Can't get default media start time so return 0");
			}

			time = 0L;
		} else if ((4 <= DEBUG_MODE)) {
			BDJTrace.info(new StringBuffer()
					.append("default media start time = ").append(time)
					.toString());
		}

		return time;
	}

	/**
	 * A duration the helper can't supply is reported as DURATION_UNKNOWN.
	 */
	protected long getDurationImp() {
		long tDuration = this.m_MediaHelper.getPlayListInfo(BDJMediaControlHelper.PlayListInfo_Duration,
				getCurrentPlayListID(), null);

		if (BDJMediaControlHelper.InvalidPlayListInfo == tDuration) {
			tDuration = DURATION_UNKNOWN.getNanoseconds();
		}

		return tDuration;
	}

	protected long getMediaTimeImp() {
		return this.m_MediaHelper.getCurrentMediaNanosecond();
	}

	/**
	 * Latency is 1 second when the current item has a secondary video stream and PiP display is
	 * on, and 0.5 second otherwise. It is unknown when there is no source locator.
	 */
	protected long getStartLatencyImp() {
		long latency = DURATION_UNKNOWN.getNanoseconds();
		if (null != this.m_SourceLocator) {
			long numOfPiP = this.m_MediaHelper.getNumberOfStreams(BDJMediaControlHelper.StreamType_SecondaryVideo,
					this.m_SourceLocator.getPlayListId(),
					getCurrentPlayItem());

			if ((numOfPiP >= 1L) && (this.m_MediaHelper.getPiPDisplay()))
				latency = DefaultLatencyWithPiP;
			else {
				latency = DefaultLatency;
			}
		}

		if ((4 <= DEBUG_MODE)) {
			BDJTrace.info(new StringBuffer()
					.append("latency = ").append(latency).toString());
		}

		return latency;
	}

	protected Component getVisualComponentImp() {
		return null;
	}

	/**
	 * Besides the inherited closed state, a disposed current xlet context or withdrawn resources
	 * also count as closed, which makes the event handlers skip their work. stop uses the
	 * inherited check instead and handles withdrawal itself.
	 */
	protected synchronized boolean isClosed() {
		boolean closed = super.isClosed();

		if (!(closed)) {
			MainXletContext context = MainXletContext.getCurrentContext();

			if (null != context) {
				if (context.isDisposed()) {
					closed = true;
					if ((4 <= DEBUG_MODE))
						BDJTrace.info("context is disposed, closed = true");
				} else if (isResourceWithdrawn()) {
					closed = true;
					if ((4 <= DEBUG_MODE))
						BDJTrace.info("resource withdrawn, closed = true");
				}
			}
		}
		return closed;
	}

	/**
	 * Order matters here: the device is reserved first, the helper's media time is synced to the
	 * start time, and then the playlist and codecs are loaded with canBreak true.
	 */
	protected void prefetchImp() {
		reserveHVideoDevice();
		syncMediaTime(getMediaStartTime());
		prefetchPlayList(true);
	}

	/**
	 * A factor of 0 enters still mode unless the rate already reads 0, and returns 0. A nonzero
	 * factor first leaves still mode if the rate reads 0, then sets the rate and returns the rate
	 * read back, which may differ from the request. Example: a factor of 2 while paused calls
	 * BDJStill(false), sets 2, and returns whatever getRate then reports.
	 */
	protected float setRateImp(float factor) {
		if(this.m_IsIgnoreSetRate){
			return factor;
		}

		if (factor == 0.0F) {
			if (getRate() == 0.0F) {
				return 0.0F;
			}
			BDJStill(true);

			return 0.0F;
		}

		if (getRate() == 0.0F) {
			BDJStill(false);
		}

		int nResult = this.m_MediaHelper.setRate(factor);
		MediaErrorHandler.errorTrace(nResult);

		return getRate();
	}

	/**
	 * Accepts only a locator that parses as a BDLocator for a playlist item, names an existing
	 * playlist, and, unless security is ignored, is accessible from the current title. A bad or
	 * non-playlist locator throws IncompatibleSourceException and the other failures throw
	 * IOException, leaving m_SourceLocator unchanged. On success the planes are deactivated if a
	 * resource is held, and the UO mask is refreshed for the given item, or for item 0.
	 */
	protected void setSourceImp(DataSource source) throws IOException,
			IncompatibleSourceException {
		int title_num = BDJAppManager.getInstance()
				.getCurrentTitleNumber();

		// In Prefetched state the helper's time is synced to the current start time before the new
		// source is examined.
		if (Controller.Prefetched == this.m_State.getState()) {
			syncMediaTime(getMediaStartTime());
		}

		String sourceLocator = source.getLocator().toExternalForm();
		if ((4 <= DEBUG_MODE)) {
			BDJTrace.info(new StringBuffer().append("Locator = ")
					.append(sourceLocator).append(", current title = ")
					.append(title_num).toString());
		}

		BDLocator newLocator = null;
		try {
			newLocator = new BDLocator(sourceLocator);

			if (!(newLocator.isPlayListItem())) {
				if ((1 <= DEBUG_MODE)) {
					BDJTrace.info("source is not a playlist, throw a IncompatibleSourceException");
				}

				throw new IncompatibleSourceException(
						"Source should be a playlist");
			}

			// The item ID wins over the mark ID when both are set; -1 means absent.
			this.m_LocatorRecord = "";
			if (newLocator.getPlayItemId() != -1)
				this.m_LocatorRecord = new StringBuffer().append(".ITEM:")
						.append(newLocator.getPlayItemId()).toString();
			else if (newLocator.getMarkId() != -1) {
				this.m_LocatorRecord = new StringBuffer().append(".MARK:")
						.append(newLocator.getMarkId()).toString();
			}

			int playListID = newLocator.getPlayListId();

			boolean exist = this.m_MediaHelper.isPlayListExist(playListID);

			if (!(exist)) {
				String message = "";
				if ((1 <= DEBUG_MODE)) {
					message = new StringBuffer().append("IOException: PlayList(")
							.append(playListID).append(") doesn't exist")
							.toString();
					BDJTrace.info(message);
				}
				throw new IOException(message);
			}

			if (!(RegistryHelper.isIgnoreSecurity())) {
				if (!(BDJTitleInfoHelper.checkPlayListAccessible(title_num,
						playListID))) {
					String message = "";
					if ((1 <= DEBUG_MODE)) {
						message = new StringBuffer()
								.append("IOException: Can't access PlayList(")
								.append(playListID).append("), current title = ")
								.append(title_num).append(", AppBindingType(")
								.append(MainXletContext.getCurrentContext()
										.getAppBindingType()).append(")")
										.toString();
						BDJTrace.info(message);
					}
					throw new IOException(message);
				}
			}
		} catch (InvalidLocatorException e) {
			if ((1 <= DEBUG_MODE)) {
				BDJTrace.info(new StringBuffer().append("Invalid locator = ")
						.append(sourceLocator).toString());
				BDJTrace.printStack(e.getStackTrace());
			}

			throw new IncompatibleSourceException(sourceLocator);
		}

		this.m_SourceLocator = newLocator;

        
		if (this.m_ResourceID != INVALID_RESOURCE) {
			BDJPlaneControlHelper
					.inactivatePlane(BDJPlaneControlHelper.BDJ_PLANE_SECONDARYVIDEO);

			BDJPlaneControlHelper
					.inactivatePlane(BDJPlaneControlHelper.BDJ_PLANE_PRIMARYVIDEO);
		}

		processMaskedUOTableChange(this.m_SourceLocator.getPlayListId(),
				(this.m_SourceLocator.getPlayItemId() != -1) ? 
                        this.m_SourceLocator.getPlayItemId() : 0);
	}

	protected void setStopTimeImp(Time stopTime) {
		int nResult = this.m_MediaHelper.setPlayListStopTime(stopTime
				.getNanoseconds());

		MediaErrorHandler.errorTrace(nResult);
	}

	/**
	 * A stop request is ignored once the player is closed. With resources withdrawn it is honoured
	 * only when the system property bluray.video.autoresume is exactly YES. The stop happens at
	 * the current media time.
	 */
	public void stop() {
		if ((3 <= DEBUG_MODE)) {
			BDJTrace.info("Request: stop");
		}

		if (super.isClosed()) {
			if ((3 <= DEBUG_MODE)) {
				BDJTrace.info("ignore stop request");
			}

			return;
		}

		if (isResourceWithdrawn()) {
			if (!("YES"
					.equals(System.getProperty("bluray.video.autoresume")))) {
				return;
			}

			if ((3 <= DEBUG_MODE)) {
				BDJTrace.info("ResourceWithdrawn and support video autoresume, so we still allow this stop request");
			}

		}

		stop(STOP_BY_REQUEST, getMediaNanoseconds());

		if ((3 <= DEBUG_MODE))
			BDJTrace.info("Request: stop end");
	}

	/**
	 * Internal stops do nothing once the inherited closed state is set.
	 */
	protected void stop(int reason, long stopAtTime) {
		if (super.isClosed()) {
			return ;
		}
		else
			super.stop(reason, stopAtTime);
	}

	protected void stopImp(int reason) {
		int nResult = this.m_MediaHelper.stopPlayList();
		MediaErrorHandler.errorTrace(nResult);
	}

	/**
	 * Starts native playback. A start time other than DefaultStartTime is mapped to the navigation
	 * clock after the time base offset is reset; otherwise -1 is passed. Per-start state is reset,
	 * size and transformation are applied, PiP is checked, media time notifications are refreshed,
	 * codecs are loaded and the offset sequence is validated, all before play is called. A media
	 * start time of 0 plays from the locator's mark or item; otherwise playback begins at that
	 * time. Any negative result fails the start.
	 */
	protected boolean syncStartImp(long NanoSecond) {
		if (null == this.m_SourceLocator) {
			if ((4 <= DEBUG_MODE)) {
				BDJTrace.error("Why source locator is null?");
			}

			return false;
		}
		int hResult = 0;

		long startTime = -1L;
		if (DefaultStartTime != NanoSecond) {
			this.m_TimeBase.resetOffset();
			startTime = this.m_TimeBase.mapToNavSystemClock(NanoSecond);
		}

		if ((4 <= DEBUG_MODE)) {
			BDJTrace.info(new StringBuffer()
					.append("start time = ").append(startTime).toString());
		}

		this.m_bPlayAtBeginning = true;
		this.m_CurrentPlaybackType = this.m_MediaHelper
				.getPlayListPlaybackType(this.m_SourceLocator.getPlayListId());
		this.m_PreviousMarkID = InvalidPlayMarkID;
		this.m_PreviousPlayItemID = InvalidPlayItemID;
		setVideoSize();
		if (!(isPiPConfigurationValid())) {
			this.m_EventManager.postResourceUnavailableEvent();
			return false;
		}

		this.m_MediaTimeEventControl.refreshMediaTimeNotification();

		prefetchPlayList(true);
		if (!(checkGraphicsOffsetSeqIdValid())) {
			this.m_MediaHelper.setGraphicsOffsetSequenceId(GraphicsOffsetSequenceControl.NO_OFFSET_SEQUENCE);
		}

		if (0L == getMediaStartTime()) {
			hResult = this.m_MediaHelper.playPlayList(this.m_SourceLocator
					.getPlayListId(), this.m_SourceLocator.getMarkId(),
					this.m_SourceLocator.getPlayItemId(), this.m_SourceLocator
							.getPrimaryVideoStreamNumber(),
					this.m_SourceLocator.getPrimaryAudioStreamNumber(),
					this.m_SourceLocator.getSecondaryVideoStreamNumber(),
					this.m_SourceLocator.getSecondaryAudioStreamNumber(),
					this.m_SourceLocator.getPGTextStreamNumber(), startTime);
		} else {
			hResult = this.m_MediaHelper.playPlayListAtTime(this.m_SourceLocator
					.getPlayListId(), this.m_SourceLocator
					.getPrimaryVideoStreamNumber(), this.m_SourceLocator
					.getPrimaryAudioStreamNumber(), this.m_SourceLocator
					.getSecondaryVideoStreamNumber(), this.m_SourceLocator
					.getSecondaryAudioStreamNumber(), this.m_SourceLocator
					.getPGTextStreamNumber(), getMediaStartTime(), startTime);
		}

		if (0 > hResult) {
			if ((1 <= DEBUG_MODE)) {
				BDJTrace.error("Can't play the playlist!");
			}
			return false;
		}
		// After a successful start the source locator is cut back to the playlist number alone,
		// dropping the item, mark and stream numbers. getCurrentLocator adds the live ones back
		// while started.
		try {
			this.m_SourceLocator = new BDLocator(new StringBuffer().append(
					"bd://PLAYLIST:").append(
					StringUtil.toZeroPadString(this.m_SourceLocator.getPlayListId(), 5))
					.toString());
		} catch (InvalidLocatorException e) {
			if ((1 <= DEBUG_MODE)) {
				BDJTrace.printStack(e.getStackTrace());
			}
		}

		return true;
	}

	/**
	 * Read once when the class loads; true only for the exact value YES.
	 */
	public static final boolean PrefetchedPlaylistLoading = "YES"
			.equals(System
					.getProperty("bluray.prefetchedplaylistloading"));

	public static final int PLAYBACK_TYPE_NORMAL = 0;

	public static final int PLAYBACK_TYPE_RANDOM = 2;

	public static final int PLAYBACK_TYPE_SHUFFLE = 3;

	public static final int SecondaryVideoStreamNotSelected = 255;

	/**
	 * Command types that PlayListCommand.execute dispatches on.
	 */
	private static final int Command_SkipToTime = 7001;

	private static final int Command_SetSize = 7002;

	private static final int Command_SetVideoTransformation = 7003;

	private static final int Command_GetSize = 7004;

	private static final int Command_GetVideoTransformation = 7005;

	/**
	 * Start latencies in nanoseconds: 0.5 second, and 1 second when PiP is shown.
	 */
	private static final long DefaultLatency = 500000000L;

	private static final long DefaultLatencyWithPiP = 1000000000L;

	/**
	 * m_DeviceState values: Init before any reservation, Lost after the device passed from this
	 * player to another client or none, and Reserved while this player holds it.
	 */
	private static final int DeviceState_Init = 0;

	private static final int DeviceState_Lost = -1;

	private static final int DeviceState_Reserved = 1;

	/**
	 * Static, so listeners registered through any player hear events from every player. It also
	 * serves as the lock for all access to it.
	 */
	private static final ArrayList DSMCCStreamEventListener = new ArrayList(0);

	/**
	 * Initial value of m_PreviousPlayListID. processPlaybackChange skips the presentation notice
	 * while it is still set.
	 */
	private static final int InvalidPlayListID = -3;

	/**
	 * Codecs loaded by the last successful prefetch in any instance. A value of 0 means none is
	 * recorded and is skipped in the change test.
	 */
	private static int MAIN_VIDEO_STREAM_CODEC;

	private static int SUB_VIDEO_STREAM_CODEC;

	/**
	 * Lock for waiting on rate changes; notifyRateChangeCompleted wakes the waiters.
	 */
	private final Object m_Rate0Lock = new Object();

	/**
	 * Transformation stored in Prefetched state and applied by setVideoSize at start; cleared once
	 * applied.
	 */
	public VideoTransformation m_SelectedTransform;

	/**
	 * Size stored in Prefetched state, then applied and cleared at start in the same way.
	 */
	private AWTVideoSize m_CurrentSize=null ;

	/**
	 * A request queued through sendCommand. execute runs the matching Imp method and stores its
	 * result: a Boolean for set and skip requests, and the value itself for get requests. An
	 * unknown type leaves the result null.
	 */
	private class PlayListCommand extends BasicPlayer.BasicCommand {
		private Object m_Result = null;
		private Object[] m_oParam = new Object[0];

		public PlayListCommand(int type, Object[] oParams) {
			// The base command receives no parameters; they are kept here instead.
			super(type, null);

			this.m_oParam = oParams;
		}

		public void execute() {
			switch (this.m_Type) {
			case Command_SkipToTime:
				boolean result = PlayListPlayer.this
						.skipToTimeImp(((Integer) this.m_oParam[0]).intValue(),
								((Integer) this.m_oParam[1]).intValue());

				this.m_Result = new Boolean(result);

				break;
			case Command_SetSize:
				result = PlayListPlayer.this
						.setSizeImp((AWTVideoSize) this.m_oParam[0]);

				this.m_Result = new Boolean(result);

				break;
			case Command_SetVideoTransformation:
				result = PlayListPlayer.this
						.setVideoTransformationImp((VideoTransformation) this.m_oParam[0]);

				this.m_Result = new Boolean(result);

				break;
			case Command_GetSize:
				this.m_Result = PlayListPlayer.this.getSizeImp();
				break;
			case Command_GetVideoTransformation:
				this.m_Result = PlayListPlayer.this
						.getVideoTransformationImp();
			}
		}

		/**
		 * Read by the caller after waitCommandFinished returns.
		 */
		private synchronized Object getResult() {
			return this.m_Result;
		}
	}
	
	/**
	 * Lets callers turn setRateImp into a no-op that echoes the requested factor.
	 */
	public void setIgnoreSetRate(boolean ignore)
	{
		m_IsIgnoreSetRate = ignore;
	}
	
	/**
	 * Waits in one-second steps while PlayerManager reports a rate change in progress, waking
	 * early on notifyRateChangeCompleted. Returns true as soon as the player is stopping or
	 * aborting, and false once the change has finished. An interrupt is traced and the wait goes
	 * on.
	 */
	protected boolean waitForRateChangeCompleted() {
		synchronized (this.m_Rate0Lock) {

			while (PlayerManager.getInstance().isRateChanging()) {
				if ((this.m_IsStopping) || (this.m_AbortOperation)) {
					return true;
				}

				try {
					if ((4 <= DEBUG_MODE)) {
						BDJTrace.info("Wait for setting rate 0");
					}

					this.m_Rate0Lock.wait(1000L);
				} catch (InterruptedException e) {
					if (1 <= DEBUG_MODE) {
						BDJTrace.printStack(e.getStackTrace());
					}
				}
			}
		}
		return false;
	}

	protected void notifyRateChangeCompleted() {
		synchronized (this.m_Rate0Lock) {
			this.m_Rate0Lock.notifyAll();
		}
	}

	/**
	 * Enters still mode for true and leaves it for false. The helper's still flag is set before
	 * pausing and cleared only after resuming, so it reads true throughout the transition. A
	 * started player announces the rate change and waits for it when the helper accepts the
	 * request with 0; if that wait ends early while pausing, the request is cancelled. A player
	 * that has not started just forwards the request.
	 */
	private void BDJStill(boolean bState) {
		if (bState)
			this.m_MediaHelper.setStillState(true);
		int hr = 0;
		boolean interrupted = false;
		if (isPlayerStarted()) {
			PlayerManager.getInstance().prepareRateChange();
			hr = this.m_MediaHelper.still(bState);
			if (hr == 0) {
				interrupted = waitForRateChangeCompleted();
			}

			if ((interrupted) && (bState))
				this.m_MediaHelper
						.cancelRateChangeRequest();
		} else {
			this.m_MediaHelper.still(bState);
		}
		if (!(bState)) {
			this.m_MediaHelper.setStillState(false);
		}
	}

}
