/*
 * Routes media playback notifications from a player to application listeners, keeping one listener
 * container for each listener interface. Callers register and unregister listeners through the add
 * and remove pairs, then call a post method. The post method either builds the event itself, using
 * the stored controller or a control passed in, or takes one the caller built, and hands it to the
 * matching container's process. Each container's iterate override narrows the untyped listener and
 * event to its own interface and calls the callback, choosing by event class where the interface
 * has several. Every event meant for controller listeners goes through one private helper.
 * freeResource drops the controller and all containers; after it, only the remove methods can
 * still be called, because they alone test for null.
 */
package com.cl.bdj.media;

import com.cl.bdj.helper.CUtil;
import com.cl.bdj.helper.RegistryHelper;
import com.cl.bdj.util.BDJListenerContainer;
import com.cl.bdj.util.BDJTrace;

import java.util.EventListener;
import java.util.EventObject;

import javax.media.CachingControl;
import javax.media.CachingControlEvent;
import javax.media.ConnectionErrorEvent;
import javax.media.Controller;
import javax.media.ControllerClosedEvent;
import javax.media.ControllerErrorEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.DataStarvedEvent;
import javax.media.DeallocateEvent;
import javax.media.DurationUpdateEvent;
import javax.media.EndOfMediaEvent;
import javax.media.GainChangeEvent;
import javax.media.GainChangeListener;
import javax.media.InternalErrorEvent;
import javax.media.MediaTimeSetEvent;
import javax.media.PrefetchCompleteEvent;
import javax.media.RateChangeEvent;
import javax.media.RealizeCompleteEvent;
import javax.media.ResourceUnavailableEvent;
import javax.media.RestartingEvent;
import javax.media.StartEvent;
import javax.media.StopAtTimeEvent;
import javax.media.StopByRequestEvent;
import javax.media.StopEvent;
import javax.media.StopTimeChangeEvent;
import javax.media.Time;
import javax.media.TransitionEvent;
import javax.tv.locator.Locator;
import javax.tv.media.MediaSelectEvent;
import javax.tv.media.MediaSelectFailedEvent;
import javax.tv.media.MediaSelectListener;
import javax.tv.media.MediaSelectSucceededEvent;

import org.bluray.media.AngleChangeEvent;
import org.bluray.media.AngleChangeListener;
import org.bluray.media.AngleControl;
import org.bluray.media.PanningChangeEvent;
import org.bluray.media.PanningChangeListener;
import org.bluray.media.PiPStatusEvent;
import org.bluray.media.PiPStatusListener;
import org.bluray.media.PlaybackControl;
import org.bluray.media.PlaybackListener;
import org.bluray.media.PlaybackMarkEvent;
import org.bluray.media.PlaybackPlayItemEvent;
import org.bluray.media.UOMaskTableChangedEvent;
import org.bluray.media.UOMaskTableControl;
import org.bluray.media.UOMaskTableListener;
import org.bluray.media.UOMaskedEvent;
import org.blurayx.s3d.media.AlignedSubtitleChangeEvent;
import org.blurayx.s3d.media.AlignedSubtitleChangeListener;
import org.blurayx.s3d.media.AlignedSubtitleControl;
import org.blurayx.s3d.media.GraphicsOffsetSequenceChangeEvent;
import org.blurayx.s3d.media.GraphicsOffsetSequenceChangeListener;
import org.blurayx.s3d.media.GraphicsOffsetSequenceControl;
import org.davic.media.MediaPresentedEvent;
import org.davic.media.MediaTimePositionChangedEvent;
import org.davic.media.ResourceReturnedEvent;
import org.davic.media.ResourceWithdrawnEvent;
import org.dvb.media.SubtitleAvailableEvent;
import org.dvb.media.SubtitleListener;
import org.dvb.media.SubtitleNotAvailableEvent;
import org.dvb.media.SubtitleNotSelectedEvent;
import org.dvb.media.SubtitleSelectedEvent;
import org.dvb.media.VideoFormatEvent;
import org.dvb.media.VideoFormatListener;

/**
 * This class represents the BD-J Event Manager for media related events.
 * These events are controller or player component related events.
 */
public class BDJMediaEventManager {

	/**
	 * Read once when the class is initialised, so changing the registry setting later has no
	 * effect here. It gates every trace line in the post methods and in the iterate overrides.
	 */
	private final static boolean DEBUG = RegistryHelper.isDumpBDJMediaEvent();

	/**
	 * The casts assume this container only holds AngleChangeListener objects and only receives
	 * AngleChangeEvent objects; any other pairing throws ClassCastException from iterate. The add
	 * method and the post method for angles are typed to keep that pairing.
	 */
	private static class BDJAngleChangeListeners extends BDJListenerContainer {
		@Override
		public void iterate(EventListener listener, Object event) {
			AngleChangeEvent e = (AngleChangeEvent)event;
			AngleChangeListener l = (AngleChangeListener)listener;
			l.angleChange(e);
		}
	}

	/**
	 * Every ControllerEvent subclass that this manager sends reaches listeners through this one
	 * callback, including the org.davic events. A listener must therefore tell the kinds apart
	 * itself, usually by instanceof.
	 */
	private static class BDJControllerListeners extends BDJListenerContainer {
		public void iterate(EventListener listener, Object event) {
			ControllerEvent e = (ControllerEvent)event;
			ControllerListener l = (ControllerListener)listener;
			l.controllerUpdate(e);
		}
	}

	/**
	 * Gain events arrive already built from postGainChangeEvent, so their source is whatever the
	 * caller set rather than the stored controller.
	 */
	private static class BDJGainChangeListeners extends BDJListenerContainer {
		@Override
		public void iterate(EventListener listener, Object event) {
			GainChangeEvent e = (GainChangeEvent)event;
			GainChangeListener l = (GainChangeListener)listener;
			l.gainChange(e);
		}
	}

	/**
	 * Both the succeeded and the failed selection events go to the same selectionComplete
	 * callback. Listeners distinguish them by the event's class.
	 */
	private static class BDJMediaSelectListeners extends BDJListenerContainer {
		@Override
		public void iterate(EventListener listener, Object event) {
			MediaSelectEvent e = (MediaSelectEvent)event;
			MediaSelectListener l = (MediaSelectListener)listener;
			l.selectionComplete(e);
		}		
	}

	/**
	 * Receives prebuilt panning events from postPanningChangeEvent and casts them directly, so any
	 * other event type passed in would throw ClassCastException.
	 */
	private static class BDJPanningChangeListeners extends BDJListenerContainer {
		@Override
		public void iterate(EventListener listener, Object event) {
			PanningChangeEvent e = (PanningChangeEvent)event;
			PanningChangeListener l = (PanningChangeListener)listener;
			l.panningChange(e);
		}
	}

	/**
	 * Receives prebuilt status events from postPiPStatusChange; the callback name is spelled
	 * piPStatusChange by the listener interface.
	 */
	private static class BDJPiPStatusListeners extends BDJListenerContainer {
		@Override
		public void iterate(EventListener listener, Object event) {
			PiPStatusEvent e = (PiPStatusEvent)event;
			PiPStatusListener l = (PiPStatusListener)listener;
			l.piPStatusChange(e);
		}
	}

	/**
	 * One listener interface has two callbacks here, so the event class decides which one runs.
	 * The post methods only ever pass mark or play item events, and any other object reaches no
	 * listener and is traced only when DEBUG is on.
	 */
	private static class BDJPlaybackListeners extends BDJListenerContainer {
		public void iterate(EventListener listener, Object event) {
			PlaybackListener l = (PlaybackListener)listener;
			if (event instanceof PlaybackMarkEvent) {
				l.markReached((PlaybackMarkEvent)event);
			} else if (event instanceof PlaybackPlayItemEvent) {
				l.playItemReached((PlaybackPlayItemEvent)event);
			} else {
				if (DEBUG) {
					BDJTrace.trace("unknown event type: " + event);
				}
			}			
		}
	}

	/**
	 * Four different subtitle event classes share one callback that takes a plain EventObject. Any
	 * object that is not one of the four is dropped silently, with no trace, unlike the playback
	 * container.
	 */
	private static class BDJSubtitleListeners extends BDJListenerContainer {
		@Override
		public void iterate(EventListener listener, Object event) {
			SubtitleListener l = (SubtitleListener)listener;
			if ((event instanceof SubtitleAvailableEvent)
					|| (event instanceof SubtitleNotAvailableEvent)
					|| (event instanceof SubtitleNotSelectedEvent)
					|| (event instanceof SubtitleSelectedEvent)) {
				l.subtitleStatusChanged((EventObject)event);
			}
		}
	}

	/**
	 * Masked-operation and table-changed events map to separate callbacks on one listener.
	 * Anything else is ignored without a trace.
	 */
	private static class BDJUOMaskTableListeners extends BDJListenerContainer {
		@Override
		public void iterate(EventListener listener, Object event) {
			UOMaskTableListener l = (UOMaskTableListener)listener;
			if (event instanceof UOMaskedEvent) {
				l.receiveUOMaskedEvent((UOMaskedEvent)event);
			} else if (event instanceof UOMaskTableChangedEvent) {
				l.receiveUOMaskTableChangedEvent((UOMaskTableChangedEvent)event);
			}
		}
	}

	/**
	 * Prebuilt video format events are cast and delivered as they are; the source is whatever the
	 * caller put in the event.
	 */
	private static class BDJVideoFormatListeners extends BDJListenerContainer {
		@Override
		public void iterate(EventListener listener, Object event) {
			VideoFormatEvent e = (VideoFormatEvent)event;
			VideoFormatListener l = (VideoFormatListener)listener;
			l.receiveVideoFormatEvent(e);
		}
	}

	/**
	 * The instanceof check means a wrong event type is skipped rather than thrown. With DEBUG on,
	 * the skipped event is traced.
	 */
	private static class BDJAlignedSubtitleChangeListeners extends BDJListenerContainer {
		@Override
		public void iterate(EventListener listener, Object event) {
			AlignedSubtitleChangeListener l = (AlignedSubtitleChangeListener)listener;
			if (event instanceof AlignedSubtitleChangeEvent) {
				l.alignedSubtitleChange((AlignedSubtitleChangeEvent)event);
			} else {
				if (DEBUG) {
					BDJTrace.trace("unknown event type: " + event);
				}
			}			
		}
	}

	/**
	 * Works the same way as the aligned subtitle container: one callback, a class check, and a
	 * trace of anything else when DEBUG is on.
	 */
	private static class BDJGraphicsOffsetSequenceChangeListeners extends BDJListenerContainer {
		@Override
		public void iterate(EventListener listener, Object event) {
			GraphicsOffsetSequenceChangeListener l = (GraphicsOffsetSequenceChangeListener)listener;
			if (event instanceof GraphicsOffsetSequenceChangeEvent) {
				l.offsetSequenceChange((GraphicsOffsetSequenceChangeEvent)event);
			} else {
				if (DEBUG) {
					BDJTrace.trace("unknown event type: " + event);
				}
			}			
		}
	}

	/**
	 * Every container is created with the instance, so add and post calls work straight after
	 * construction. freeResource later sets all of them to null.
	 */
	private BDJAngleChangeListeners m_angleListeners = new BDJAngleChangeListeners();
	/**
	 * Used as the event source for controller, media select and subtitle events. Angle, playback,
	 * UO mask and the s3d events take a control from the caller instead.
	 */
	private Controller m_controller = null;
	private BDJControllerListeners m_controllerListeners = new BDJControllerListeners();
	private BDJGainChangeListeners m_gainChangeListeners = new BDJGainChangeListeners();
	private BDJMediaSelectListeners m_mediaSelectListeners = new BDJMediaSelectListeners();
	private BDJPanningChangeListeners m_panningChangeListeners = new BDJPanningChangeListeners();
	private BDJPiPStatusListeners m_pipStatusListeners = new BDJPiPStatusListeners();
	private BDJPlaybackListeners m_playbackListeners = new BDJPlaybackListeners();
	private BDJSubtitleListeners m_subtitleListeners = new BDJSubtitleListeners();
	private BDJUOMaskTableListeners m_uoMaskListeners = new BDJUOMaskTableListeners();
	private BDJVideoFormatListeners m_videoFormatListeners = new BDJVideoFormatListeners();
	private BDJAlignedSubtitleChangeListeners m_alignedSubtitleChangeListeners = new BDJAlignedSubtitleChangeListeners();
	private BDJGraphicsOffsetSequenceChangeListeners m_graphicsOffsetSequenceChangeListeners = new BDJGraphicsOffsetSequenceChangeListeners();

	/**
	 *  constructor
	 */
	public BDJMediaEventManager(Controller controller) {
		// Stored without any check. Whatever is passed, null included, becomes the source of every
		// event that is built from this field.
		m_controller = controller;
	}

	/**
	 * register AngleChangeListener to register list
	 * @param listener AngleChangeListener object
	 * obtain by client apll
	 */
	public void addAngleChangeListener(AngleChangeListener listener) {
		// put is called without a null check, so calling any add method after freeResource throws
		// NullPointerException. The same holds for the other add methods.
		m_angleListeners.put(listener);
	}

	/**
	 * register ControllerListener to register list
	 * @param controllerListener ControllerListener object
	 * obtain by client apll
	 */
	public void addControllerListener( ControllerListener controllerListener) {
		// Listeners added here receive every controller-type event posted through
		// postControllerEvent, from caching progress to stop events.
		m_controllerListeners.put(controllerListener);
	}

	/**
	 * register GainChangeListener to register list
	 * @param listener GainChangeListener object
	 * obtain by client appl
	 */
	public void addGainChangeListener(GainChangeListener listener) {
		m_gainChangeListeners.put(listener);
	}

	/**
	 * register MediaSelectListener to register list
	 * @param listener MediaSelectListener object
	 * obtain by client appl
	 */
	public void addMediaSelectListener(MediaSelectListener listener) {
		m_mediaSelectListeners.put(listener);
	}

	/**
	 * register PanningChangeListener to register list
	 * @param listener PanningChangeListener object
	 * obtain by client appl
	 */
	public void addPanningChangeListener(PanningChangeListener listener) {
		m_panningChangeListeners.put(listener);
	}

	/**
	 * register PiPStatusListener to register list
	 * @param listener PiPStatusListener object
	 * obtain by client appl
	 */
	public void addPiPStatusListener(PiPStatusListener listener) {
		m_pipStatusListeners.put(listener);
	}

	/**
	 * register PlaybackListener to register list
	 * @param listener PlaybackListener object
	 * obtain by client appl
	 */
	public void addPlaybackControlListener(PlaybackListener listener) {
		// A single registration covers both mark and play item notifications, because the playback
		// container chooses the callback per event.
		m_playbackListeners.put(listener);
	}

	/**
	 * register SubtitleListener to register list
	 * @param listener SubtitleListener object
	 * obtain by client appl
	 */
	public void addSubtitleListener(SubtitleListener listener) {
		// The same listener hears all four subtitle status events through its one callback.
		m_subtitleListeners.put(listener);
	}

	/**
	 * register UOMaskTableListener to register list
	 * @param listener UOMaskTableListener object
	 * obtain by client appl
	 */
	public void addUOMaskTableEventListener(UOMaskTableListener listener) {
		m_uoMaskListeners.put(listener);
	}

	/**
	 * register VideoFormatListener to register list
	 * @param listener VideoFormatListener object
	 * obtain by client appl
	 */
	public void addVideoFormatListener(VideoFormatListener listener) {
		m_videoFormatListeners.put(listener);
	}

	/**
	 * register AlignedSubtitleChangeListener to register list
	 * @param listener AlignedSubtitleChangeListener object
	 * obtain by client appl
	 */
	public void addAlignedSubtitleChangeListener(AlignedSubtitleChangeListener listener)
	{
		m_alignedSubtitleChangeListeners.put(listener);
	}

	/**
	 * register GraphicsOffsetSequenceChangeListener to register list
	 * @param listener GraphicsOffsetSequenceChangeListener object
	 * obtain by client appl
	 */
	public void addGraphicsOffsetSequenceChangeListener(GraphicsOffsetSequenceChangeListener listener)
	{
		m_graphicsOffsetSequenceChangeListeners.put(listener);
	}

	/**
	 * release the controller and all listener lists
	 */
	public void freeResource() {
		// Only the references are dropped. Listeners are not notified, and the containers are not
		// emptied before being released. Afterwards every post and add method dereferences a null
		// field, while the remove methods become no-ops.
		m_controller = null;
		m_angleListeners = null;
		m_controllerListeners = null;
		m_gainChangeListeners = null;
		m_mediaSelectListeners = null;
		m_panningChangeListeners = null;
		m_pipStatusListeners = null;
		m_playbackListeners = null;
		m_subtitleListeners = null;
		m_uoMaskListeners = null;
		m_videoFormatListeners = null;
		m_alignedSubtitleChangeListeners = null;
		m_graphicsOffsetSequenceChangeListeners = null;
	}

	/**
	 * Create AlignedSubtitleChangeEvent and post it to the registered listeners.
	 * @param alignedSubtitleControl control for posting this event
	 * @param subtitleAlignment  subtitle alignment ID
	 */
	public void postAlignedSubtitleChangeEvent(AlignedSubtitleControl alignedSubtitleControl, 
											   int subtitleAlignment)
    {
		AlignedSubtitleChangeEvent event =
				new AlignedSubtitleChangeEvent(alignedSubtitleControl, subtitleAlignment);

		// Listeners are called before the trace. With DEBUG on, a null control makes toString
		// throw NullPointerException only after the event has already been delivered.
		m_alignedSubtitleChangeListeners.process(event);

        if (DEBUG) {
			BDJTrace.info("Post <AlignedSubtitleChanged>:" +
						  alignedSubtitleControl.toString() + ", subtitleAlignment(" + subtitleAlignment + ")");
		}
    }

	/**
	 * Create AngleChangeEvent and post it to the registered listeners.
	 * @param angleControl control for posting this event
	 * @param nCurrentAngleNo  current angle number
	 */
	public void postAngleChangeEvent(AngleControl angleControl, int nCurrentAngleNo) {

		// The event's source is the AngleControl passed in, not the stored controller; the angle
		// number is passed through unchanged.
		AngleChangeEvent event = new AngleChangeEvent(angleControl, nCurrentAngleNo);

		m_angleListeners.process(event);

		if (DEBUG) {
			BDJTrace.info("Post <AngleChanged>:" + angleControl.toString() + ", angle(" + nCurrentAngleNo + ")");
		}
	}

	/**
	 * @param cacheControl CacheControl object
	 * @param progress long value
	 */
	public void postCachingControlEvent(CachingControl cacheControl, long progress) {
		// Caching progress is sent as a controller event carrying both the stored controller and
		// the given CachingControl. It goes to controller listeners, since there is no separate
		// caching container.
		CachingControlEvent event = new CachingControlEvent(m_controller, cacheControl, progress);
		postControllerEvent(event);

		if (DEBUG) {
			BDJTrace.info("Post <CachingControl>:" + cacheControl.toString() + ", progress(" + progress + ")");
		}
	}

	public void postConnectionErrorEvent() {
		// The argument-free error and resource events all take the stored controller as their only
		// constructor argument, so they carry no detail beyond their class.
		ConnectionErrorEvent event = new ConnectionErrorEvent(m_controller);
		postControllerEvent(event);

		if (DEBUG) {
			BDJTrace.info("Post <ConnectionError>");
		}
	}	
	
	public void postControllerClosedEvent() {
		ControllerClosedEvent event = new ControllerClosedEvent(m_controller);
		postControllerEvent(event);

		if (DEBUG) {
			BDJTrace.info("Post <ControllerClosed>");
		}
	}

	public void postControllerErrorEvent() {
		ControllerErrorEvent event = new ControllerErrorEvent(m_controller);
		postControllerEvent(event);

		if (DEBUG) {
			BDJTrace.info("Post <Controller>");
		}
	}

	public void postDataStarvedEvent(int previous, int current, int target, Time mediaTime) {
		// The three state integers go into the event unchanged. The trace reads mediaTime through
		// getNanoseconds, so a null Time fails only when DEBUG is on, and only after dispatch.
		DataStarvedEvent event = new DataStarvedEvent(m_controller, previous, current, target, mediaTime);		
		postControllerEvent(event);

		if (DEBUG) {
			BDJTrace.info("Post <DataStarved>" + " prev(" + previous + "), cur(" + current + "), target(" + target + "), Time(" + mediaTime.getNanoseconds() + ")");
		}
	}

	public void postDeallocateEvent(int previous, int current, int target, Time mediaTime) {
		// Built and traced the same way as the data-starved event, with previous, current and
		// target states plus a media time.
		DeallocateEvent event = new DeallocateEvent(m_controller, previous, current, target, mediaTime);
		postControllerEvent(event);

		if (DEBUG) {
			BDJTrace.info("Post <Deallocate>" + " prev(" + previous + "), cur(" + current + "), target(" + target + "), Time(" + mediaTime.getNanoseconds() + ")");
		}
	}

	public void postDurationUpdateEvent(Time newDuration) {
		// The new duration is printed in nanoseconds in the trace, so a null Time throws only in
		// DEBUG mode.
		DurationUpdateEvent event = new DurationUpdateEvent(m_controller, newDuration);
		postControllerEvent(event);

		if (DEBUG) {
			BDJTrace.info("Post <DurationUpdate>:" + newDuration.getNanoseconds());
		}		
	}

	public void postEndOfMediaEvent(int nPreviousState, int nCurrentState, int nTargetState, Time tCurrentMediaTime) {
		// End of media carries the state triple and the current media time, like the other
		// stop-style events below.
		EndOfMediaEvent event = new EndOfMediaEvent(m_controller, nPreviousState, nCurrentState, nTargetState, tCurrentMediaTime);
		postControllerEvent(event);

		if (DEBUG) {
			BDJTrace.info("Post <EndOfMedia>" + " prev(" + nPreviousState + "), cur(" + nCurrentState + "), target(" + nTargetState + "), Time(" + tCurrentMediaTime.getNanoseconds() + ")");
		}
	}

	public void postGainChangeEvent(GainChangeEvent event) {
		// Takes a ready-made event, so this method neither builds a source nor reads the stored
		// controller.
		m_gainChangeListeners.process(event);

		if (DEBUG) {
			BDJTrace.info("Post <GainChange>t:" + event);
		}		
	}

	/**
	 * Create GraphicsOffsetSequenceChangeEvent and post it to the registered listeners.
	 * @param graphicsOffsetControl control for posting this event
	 * @param sequenceId  current graphics offset sequence ID
	 */
	public void postGraphicsOffsetSequenceChangeEvent(GraphicsOffsetSequenceControl graphicsOffsetControl,
													  int sequenceId) {
		GraphicsOffsetSequenceChangeEvent event =
			new GraphicsOffsetSequenceChangeEvent(graphicsOffsetControl, sequenceId);

		// Dispatch comes first and the trace second, as in the aligned subtitle method. A null
		// control is dereferenced only in DEBUG mode.
		m_graphicsOffsetSequenceChangeListeners.process(event);
		
        if (DEBUG) {
			BDJTrace.info("Post <GraphicsOffsetSequenceIdChanged>:" +
						  graphicsOffsetControl.toString() + ", OffsetSequenceId(" + sequenceId + ")");
		}
		
    }

	public void postInternalErrorEvent() {
		InternalErrorEvent event = new InternalErrorEvent(m_controller);
		postControllerEvent(event);

		if (DEBUG) {
			BDJTrace.info("Post <InternalError>");
		}
	}

	public void postMediaPresentedEvent() {
		// The org.davic event is constructed from the stored controller and delivered through the
		// controller funnel, not a container of its own.
		MediaPresentedEvent event = new MediaPresentedEvent(m_controller);
		postControllerEvent(event);

		if (DEBUG) {
			BDJTrace.info("Post <MediaPresented>");
		}
	}

	/**
	 * @param selection Locator object array
	 */
	public void postMediaSelectFailedEvent(Locator[] selection) {
		// Although the source is the stored controller, this event goes to media select listeners,
		// not controller listeners.
		MediaSelectEvent selectEvent = new MediaSelectFailedEvent(m_controller, selection);
		m_mediaSelectListeners.process(selectEvent);

		// debug output
		if (DEBUG) {
			BDJTrace.info("Post <MediaSelectFailed>" + " with following selection");
			// An empty selection array prints only the header line. A null array is passed to the
			// event constructor as it is, but this loop then throws NullPointerException when
			// DEBUG is on.
			for(int i = 0; i < selection.length; i++) {
				BDJTrace.info("selection<" + i + ">:" + selection[i]);
			}
		}
	}

	/**
	 * @param selection Locator object array
	 */
	public void postMediaSelectSucceededEvent(Locator[] selection) {
		// Built and delivered exactly like the failed case. The two differ only in the event class
		// that listeners see.
		MediaSelectEvent selectEvent = new MediaSelectSucceededEvent(m_controller, selection);
		m_mediaSelectListeners.process(selectEvent);

		// debug output
		if (DEBUG) {
			BDJTrace.info("Post <MediaSelectSucceeded>" + " with following selection");
			for(int i = 0; i < selection.length; i++) {
				BDJTrace.info("selection<" + i + ">:" + selection[i]);
			}
		}
	}

	public void postMediaTimePositionChangedEvent(int previous, int current, int target, Time mediaTime) {
		// This org.davic event carries the full state triple and media time, and reaches
		// controller listeners like the javax.media ones.
		MediaTimePositionChangedEvent event = new MediaTimePositionChangedEvent(m_controller, previous, current, target, mediaTime);
		postControllerEvent(event);

		if (DEBUG) {
			BDJTrace.info("Post <ediaTimePositionChanged>" + " prev(" + previous + "), cur(" + current + "), target(" + target + "), Time(" + mediaTime.getNanoseconds() + ")");
		}
	}

	public void postMediaTimeSetEvent(Time newMediaTime) {
		// Only the new media time is carried; there are no state integers, unlike the start and
		// stop events.
		MediaTimeSetEvent event = new MediaTimeSetEvent(m_controller, newMediaTime);
		postControllerEvent(event);

		if (DEBUG) {
			BDJTrace.info("Post <MediaTimeSet>:" + newMediaTime.getNanoseconds());
		}
	}

	public void postPanningChangeEvent(PanningChangeEvent event) {
		// Like gain changes, the caller builds this event and owns its source.
		m_panningChangeListeners.process(event);

		if (DEBUG) {
			BDJTrace.info("Post <PanningChange>:" + event);
		}
	}

	public void postPiPStatusChange(PiPStatusEvent event) {
		m_pipStatusListeners.process(event);

		if (DEBUG) {
			BDJTrace.info("Post <PiPStatus>:" + event);
		}
	}

	public void postPlaybackMarkEvent(PlaybackControl source, int nMark) {
		// The source is the PlaybackControl from the caller. The container sends the event to
		// markReached because of its class.
		PlaybackMarkEvent event = new PlaybackMarkEvent(source, nMark);
		m_playbackListeners.process(event);

		if (DEBUG) {
			BDJTrace.info("Post <PlayMark>:" + nMark);
		}
	}

	public void postPlaybackPlayItemEvent(PlaybackControl source, int nPlayItem) {
		// The same container as marks, but its class routes the event to playItemReached instead.
		PlaybackPlayItemEvent event = new PlaybackPlayItemEvent(source, nPlayItem);
		m_playbackListeners.process(event);

		if (DEBUG) {
			BDJTrace.info("Post <PlayItem>:" + nPlayItem);
		}		
	}

	public void postPrefetchCompleteEvent(int previous, int current, int target) {
		// Prefetch and realize completion carry states only, with no media time, so their traces
		// print no time.
		PrefetchCompleteEvent event = new PrefetchCompleteEvent(m_controller, previous, current, target);
		postControllerEvent(event);

		if (DEBUG) {
			BDJTrace.info("Post <PrefetchComplete>" + " prev(" + previous + "), cur(" + current + "), target(" + target + ")");
		}
	}

	public void postRateChangeEvent(float newRate) {
		RateChangeEvent event = new RateChangeEvent(m_controller, newRate);
		// The rate goes into the event as given, before the feature log check below.
		postControllerEvent(event);

		if (DEBUG) {
			BDJTrace.info("Post <RateChange>:" + newRate);
		}

		// Update log for debug
		if (RegistryHelper.isLogBDFeature() && newRate == 0.f)
			CUtil.outputDebugString("[LogBDFeature] Now Rate is 0.0\n");
	}

	public void postRealizeCompleteEvent(int previous, int current, int target) {
		// Same shape as the prefetch event: previous, current and target states from the caller.
		RealizeCompleteEvent event = new RealizeCompleteEvent(m_controller, previous, current, target);
		postControllerEvent(event);

		if (DEBUG) {
			BDJTrace.info("Post <RealizeComplete>" + " prev(" + previous + "), cur(" + current + "), target(" + target + ")");
		}
	}

	public void postResourceReturnedEvent() {
		ResourceReturnedEvent event = new ResourceReturnedEvent(m_controller);
		postControllerEvent(event);

		if (DEBUG) {
			BDJTrace.info("Post <ResourceReturned>");
		}
	}

	public void postResourceUnavailableEvent() {
		ResourceUnavailableEvent event = new ResourceUnavailableEvent(m_controller);
		postControllerEvent(event);

		if (DEBUG) {
			BDJTrace.info("Post <ResourceUnavailable>");
		}
	}

	public void postResourceWithdrawnEvent() {
		ResourceWithdrawnEvent event = new ResourceWithdrawnEvent(m_controller);
		postControllerEvent(event);

		if (DEBUG) {
			BDJTrace.info("Post <ResourceWithdrawn>");
		}
	}

	public void postRestartingEvent(int previous, int current, int target, Time mediaTime) {
		// Restarting carries the state triple and media time, like the stop events.
		RestartingEvent event = new RestartingEvent(m_controller, previous, current, target, mediaTime);
		postControllerEvent(event);

		if (DEBUG) {
			BDJTrace.info("Post <Restarting>" + " prev(" + previous + "), cur(" + current + "), target(" + target + "), Time(" + mediaTime.getNanoseconds() + ")");
		}
	}

	public void postStartEvent(int previous, int current, int target, Time mediaTime, Time tbTime) {
		// Start is the only event here with two times: the media time and the time-base time. The
		// trace reads both, so either being null throws in DEBUG mode.
		StartEvent event = new StartEvent(m_controller, previous, current, target, mediaTime, tbTime);
		postControllerEvent(event);

		if (DEBUG) {
			BDJTrace.info("Post <Start>" + " prev(" + previous + "), cur(" + current + "), target(" + target + "), Time(" + mediaTime.getNanoseconds() + "), TimeBase(" + tbTime.getNanoseconds() + ")");
		}
	}

	public void postStopAtTimeEvent(int previous, int current, int target, Time mediaTime) {
		// The stop-at-time, stop-by-request and plain stop methods differ only in the event class
		// built. Controller listeners tell the reason by that class.
		StopAtTimeEvent event = new StopAtTimeEvent(m_controller, previous, current, target, mediaTime);
		postControllerEvent(event);

		if (DEBUG) {
			BDJTrace.info("Post <StopAtTime>" + " prev(" + previous + "), cur(" + current + "), target(" + target + "), Time(" + mediaTime.getNanoseconds() + ")");
		}
	}

	public void postStopByRequestEvent(int previous, int current, int target, Time mediaTime) {
		StopByRequestEvent event = new StopByRequestEvent(m_controller, previous, current, target, mediaTime);
		postControllerEvent(event);

		if (DEBUG) {
			BDJTrace.info("Post <StopByRequest>" + " prev(" + previous + "), cur(" + current + "), target(" + target + "), Time(" + mediaTime.getNanoseconds() + ")");
		}
	}

	public void postStopEvent(int previous, int current, int target, Time mediaTime) {
		StopEvent event = new StopEvent(m_controller, previous, current, target, mediaTime);
		postControllerEvent(event);

		if (DEBUG) {
			BDJTrace.info("Post <Stop>" + " prev(" + previous + "), cur(" + current + "), target(" + target + "), Time(" + mediaTime.getNanoseconds() + ")");
		}
	}

	public void postStopTimeChangeEvent(Time newStopTime) {
		// Only the new stop time is carried, printed in nanoseconds when DEBUG is on.
		StopTimeChangeEvent event = new StopTimeChangeEvent(m_controller, newStopTime);
		postControllerEvent(event);

		if (DEBUG) {
			BDJTrace.info("Post <StopTimeChange>:" + newStopTime.getNanoseconds());
		}
	}

	public void postSubtitleAvailableEvent() {
		// Typed as EventObject because the subtitle listener's callback takes that type. The
		// container still checks the concrete class before calling it.
		EventObject event = new SubtitleAvailableEvent(m_controller);
		m_subtitleListeners.process(event);

		if (DEBUG) {
			BDJTrace.info("Post <SubtitleAvailable>");
		}
	}

	public void postSubtitleNotAvailableEvent() {
		EventObject event = new SubtitleNotAvailableEvent(m_controller);
		m_subtitleListeners.process(event);

		if (DEBUG) {
			BDJTrace.info("Post <SubtitleNotAvailable>");
		}
	}

	public void postSubtitleNotSelectedEvent() {
		EventObject event = new SubtitleNotSelectedEvent(m_controller);
		m_subtitleListeners.process(event);

		if (DEBUG) {
			BDJTrace.info("Post <SubtitleNotSelected>");
		}
	}

	public void postSubtitleSelectedEvent() {
		// Each of the four subtitle post methods builds its event from the stored controller.
		// After freeResource, that source is null and the container reference is null too.
		EventObject event = new SubtitleSelectedEvent(m_controller);
		m_subtitleListeners.process(event);

		if (DEBUG) {
			BDJTrace.info("Post <SubtitleSelected>");
		}
	}

	public void postTransitionEvent(int previous, int current, int target) {
		// A transition carries states only and reaches controller listeners through the funnel.
		TransitionEvent event = new TransitionEvent(m_controller, previous, current, target);
		postControllerEvent(event);

		if (DEBUG) {
			BDJTrace.info("Post <TransitionEvent>" + " prev(" + previous + "), cur(" + current + "), target(" + target + ")");
		}
	}

	/**
	 * @param source UOMaskTableControl for posting this event
	 * @param nMaskedUOIndex index of the masked user operation
	 */
	public void postUOMaskedEvent(UOMaskTableControl source, int nMaskedUOIndex) {
		// The source is the given UOMaskTableControl and the index is passed through unchanged.
		// The container sends this class to receiveUOMaskedEvent.
		UOMaskedEvent event = new UOMaskedEvent(source, nMaskedUOIndex);
		m_uoMaskListeners.process(event);

		if (DEBUG) {
			BDJTrace.info("Post <UOMaskedEvent>:" + source.toString() + ", MaskedUOIndex(" + nMaskedUOIndex + ")");
		}
	}

	public void postUOMaskTableChangedEvent(UOMaskTableControl source) {
		// The table-changed event carries only its source. Its class routes it to
		// receiveUOMaskTableChangedEvent.
		UOMaskTableChangedEvent event = new UOMaskTableChangedEvent(source);
		m_uoMaskListeners.process(event);

		if (DEBUG) {
			BDJTrace.info("Post <UOMaskTableChanged>:" + source.toString());
		}
	}

	/**
	 * @param event VideoFormatEvent object
	 */
	public void postVideoFormatEvent(VideoFormatEvent event) {
		// Prebuilt by the caller; the container casts it straight to VideoFormatEvent.
		m_videoFormatListeners.process(event);

		if (DEBUG) {
			BDJTrace.info("Post <VideoFormat>:" + event);
		}
	}

	/**
	 * Remove AppliCaton object for Listener object
	 * @param angleChangeListener AngleChangeListener object
	 */
	public void removeAngleChangeListener(AngleChangeListener angleChangeListener) {
		// The null check turns removal after freeResource into a no-op instead of a
		// NullPointerException. Every remove method below follows the same pattern.
		if(null != m_angleListeners) { m_angleListeners.remove(angleChangeListener); }
	}

	/**
	 * Remove AppliCaton object for Listener object
	 * @param controllerListener ControllerListener object
	 */
	public void removeControllerListener( ControllerListener controllerListener) {
		if(null != m_controllerListeners) { m_controllerListeners.remove(controllerListener); }
	}

	/**
	 * Remove AppliCaton object for Listener object
	 * @param gainChangeListener GainChangeListener object
	 */
	public void removeGainChangeListener(GainChangeListener gainChangeListener) {
		if(null != m_gainChangeListeners) { m_gainChangeListeners.remove(gainChangeListener); }
	}

	/**
	 * Remove AppliCaton object for Listener object
	 * @param mediaSelectListener MediaSelectListener object
	 */
	public void removeMediaSelectListener(MediaSelectListener mediaSelectListener) {
		if(null != m_mediaSelectListeners) { m_mediaSelectListeners.remove(mediaSelectListener); }
	}

	/**
	 * Remove AppliCaton object for Listener object
	 * @param panningChangeListener PanningChangeListener object
	 */
	public void removePanningChangeListener(PanningChangeListener panningChangeListener) {
		if(null != m_panningChangeListeners) { m_panningChangeListeners.remove(panningChangeListener); }
	}

	/**
	 * Remove AppliCaton object for Listener object
	 * @param pipStatusListener PiPStatusListener object
	 */
	public void removePiPStatusListener(PiPStatusListener pipStatusListener) {
		if(null != m_pipStatusListeners) { m_pipStatusListeners.remove(pipStatusListener); }
	}

	/**
	 * Remove AppliCaton object for Listener object
	 * @param playbackListener PlaybackListener object
	 */
	public void removePlaybackControlListener(PlaybackListener playbackListener) {
		if(null != m_playbackListeners) { m_playbackListeners.remove(playbackListener); }
	}

	/**
	 * Remove AppliCaton object for Listener object
	 * @param subtitleListener SubtitleListener object
	 */
	public void removeSubtitleListener(SubtitleListener subtitleListener) {
		if(null != m_subtitleListeners) { m_subtitleListeners.remove(subtitleListener); }
	}

	/**
	 * Remove AppliCaton object for Listener object
	 * @param uoMaskTableListener UOMaskTableListener object
	 */
	public void removeUOMaskTableEventListener(UOMaskTableListener uoMaskTableListener) {
		if(null != m_uoMaskListeners) { m_uoMaskListeners.remove(uoMaskTableListener); }
	}

	/**
	 * Remove AppliCaton object for Listener object
	 * @param videoFormatListener VideoFormatListener object
	 */
	public void removeVideoFormatListener(VideoFormatListener videoFormatListener) {
		if(null != m_videoFormatListeners) { m_videoFormatListeners.remove(videoFormatListener); }
	}

	/**
	 * Remove AppliCaton object for Listener object
	 * @param alignedSubtitleListeners AlignedSubtitleChangeListener object
	 */
	public void removeAlignedSubtitleChangeListener(AlignedSubtitleChangeListener alignedSubtitleListeners)
	{
		if(null != m_alignedSubtitleChangeListeners) { m_alignedSubtitleChangeListeners.remove(alignedSubtitleListeners); }
	}

	/**
	 * Remove AppliCaton object for Listener object
	 * @param graphicsOffsetListeners GraphicsOffsetSequenceChangeListener object
	 */
	public void removeGraphicsOffsetSequenceChangeListener(GraphicsOffsetSequenceChangeListener graphicsOffsetListeners)
	{
		if(null != m_graphicsOffsetSequenceChangeListeners) { m_graphicsOffsetSequenceChangeListeners.remove(graphicsOffsetListeners); }
	}

	/**
	 * Every controller-type post method above ends here, so all such events share one listener
	 * list. After freeResource, the field is null and this call throws NullPointerException.
	 */
	private void postControllerEvent(ControllerEvent event) {
		m_controllerListeners.process(event);
	}
}
