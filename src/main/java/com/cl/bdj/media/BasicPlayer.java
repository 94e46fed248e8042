/*
 * Provides the shared player core for the BD-J media players: a JMF-style state machine
 * (Unrealized, Realizing, Realized, Prefetching, Prefetched, Started) driven by a private command
 * queue. The public control methods check the state on the caller's thread, then queue
 * BasicCommand objects. Many of them block until the per-player CommandThread has run those
 * commands. The command thread executes commands strictly in FIFO order. It calls every added
 * Controller through invokeControllerMethod, then calls the abstract or overridable *Imp hooks,
 * updates PlayerState and posts events through m_EventManager. State flags such as
 * m_AbortOperation, m_IsStopping, m_MediaRate and m_StopTime are read and written by both the
 * caller threads and the command thread. Subclasses feed native events in through receiveEvent and
 * handle the rest in doReceiveEvent.
 */
package com.cl.bdj.media;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.helper.BDJMediaControlHelper;
import com.cl.bdj.helper.RegistryHelper;
import com.cl.bdj.media.control.ActiveControl;
import com.cl.bdj.util.BDJTrace;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.media.Clock;
import javax.media.ClockStartedError;
import javax.media.ClockStoppedException;
import javax.media.Control;
import javax.media.Controller;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.Duration;
import javax.media.EndOfMediaEvent;
import javax.media.GainControl;
import javax.media.IncompatibleSourceException;
import javax.media.IncompatibleTimeBaseException;
import javax.media.NotPrefetchedError;
import javax.media.NotRealizedError;
import javax.media.StopAtTimeEvent;
import javax.media.StopTimeSetError;
import javax.media.Time;
import javax.media.TimeBase;
import javax.media.protocol.DataSource;
import javax.tv.locator.Locator;
import javax.tv.service.selection.ServiceMediaHandler;

/**
 * Base class for the BD-J players.
 * 
 * Control operations are queued as commands and executed in order on a dedicated command thread.
 */
public abstract class BasicPlayer implements ServiceMediaHandler {

	/**
	 * Sent as the second SYNCSTART parameter when the default start time is wanted; doSyncStart
	 * then passes this value itself to syncStartImp instead of the computed start time.
	 */
	protected static final long DefaultStartTime = -1;
	protected static final int NAVREG_PV_V100 = 0x100;
	protected static final int NAVREG_PV_V200 = 0x200;
	protected static final int NAVREG_PV_V230 = 0x230;
	/**
	 * Value of m_ResourceID while no exclusive-use resource is held; doStop calls stopImp only
	 * when the ID differs from it.
	 */
	protected static final int INVALID_RESOURCE = -1;
	/**
	 * Trace levels compared against DEBUG_MODE.
	 */
	protected static final int LEVEL_COMMAND = 6;
	/**
	 * Negative levels enable one trace group alone: with DEBUG_MODE at -1, every "n <= DEBUG_MODE"
	 * check with n >= 1 fails, so only the checks that test equality with LEVEL_COMMAND_ONLY
	 * print.
	 */
	protected static final int LEVEL_COMMAND_ONLY = -1;
	protected static final int LEVEL_EXCEPTION = 1;
	protected static final int LEVEL_NATIVE = 2;
	protected static final int LEVEL_NORMAL = 0;
	protected static final int LEVEL_PRIVATE = 5;
	protected static final int LEVEL_PROTECTED = 4;
	protected static final int LEVEL_PUBLIC = 3;
	protected static final int LEVEL_STATE = 7;
	/**
	 * As with LEVEL_COMMAND_ONLY, DEBUG_MODE equal to -2 prints only the PlayerState transition
	 * traces.
	 */
	protected static final int LEVEL_STATE_ONLY = -2;

	/**
	 * The normal media rate.
	 */
	protected static final float NormalSpeed = 1.0f;
	/**
	 * Start reasons carried as the third SYNCSTART parameter; START_BY_SETRATE makes syncStart
	 * skip re-applying the rate and doSyncStart skip syncStartImp.
	 */
	protected static final int START_BY_SETRATE = 2001;
	protected static final int START_BY_NORMAL = 2002;

	/**
	 * Stop reasons.
	 */
	protected static final int STOP_AT_TIME = 1001;
	protected static final int STOP_BY_DATASTARVED = 1002;
	protected static final int STOP_BY_EOF = 1003;
	protected static final int STOP_BY_REQUEST = 1004;
	/**
	 * For STOP_BY_SETMEDIATIME and STOP_BY_SETRATE, doStop posts no stop event and keeps the
	 * current rate, because the player is restarted right afterwards.
	 */
	protected static final int STOP_BY_SETMEDIATIME = 1005;
	protected static final int STOP_BY_SETRATE = 1006;

	/**
	 * Raised by deallocate(boolean) before it queues DEALLOCATE and cleared by doDeallocate on the
	 * command thread. While it is set, waitForAllEventsArrived and waitForCodecChanged(true) give
	 * up early. start, setMediaTime and setRate also return without restarting.
	 */
	protected boolean m_AbortOperation = false;
	private boolean m_AbortPrefetching = false;

	/**
	 * Monitor for waitForCodecChanged; notifyCodecChanged wakes waiters so they recheck the codec
	 * and abort flags before the 1 s timeout.
	 */
	private final Object m_CodecLock = new Object();
	/**
	 * Controllers attached with addController, guarded by their own monitor; InnerListener
	 * compares its count of received events against this list's size.
	 */
	private ArrayList m_Controllers = new ArrayList();
	/**
	 * Guards setting the data source and writing the media start time together with the time-base
	 * start time.
	 */
	private final Object m_DataSourceLock = new Object();
	private final Object m_DurationLock = new Object();
	private boolean m_IsClosed = false;
	/**
	 * Set when native message 18 arrives while Started; message 31 is forwarded to doReceiveEvent
	 * only while this is set, and it clears the flag.
	 */
	private boolean m_IsResourceWithdrawn;
	private InnerListener m_Listener = new InnerListener();
	/**
	 * Until notifyMediaPresented sets this, getMediaNanoseconds reports m_MediaStartTime instead
	 * of asking getMediaTimeImp.
	 */
	private boolean m_MediaPresented = false;
	private boolean m_IsStarted;
	/**
	 * True from the Prefetched branch of start() until doSyncStart succeeds; checkPlayerStart
	 * reports a start as pending during that window.
	 */
	private boolean m_IsStarting;
	private long m_MediaStartTime = 0;
	protected int DEBUG_MODE = 0;
	protected CommandThread m_CommandThread = new CommandThread();
	protected final HashMap m_ControlMap = new HashMap();
	protected DataSource m_DataSource = null;
	/**
	 * The duration of all controllers and codecs.
	 */
	protected Time m_Duration = Duration.DURATION_UNKNOWN;
	protected BDJMediaEventManager m_EventManager = new BDJMediaEventManager(this);
	/**
	 * Set by CommandThread.sendCommand when a STOP is queued (not when it runs) and cleared at the
	 * end of doStop. This lets start() and waitForCodecChanged notice a pending stop.
	 */
	protected boolean m_IsStopping = false;
	protected BDJMediaControlHelper m_MediaHelper;
	/**
	 * The current media rate.
	 */
	protected float m_MediaRate = NormalSpeed;
	/**
	 * Exclusive-use resource ID from PlayerManager, or INVALID_RESOURCE; set in
	 * acquireExclusiveUsedResource and cleared by freeResource.
	 */
	protected int m_ResourceID;

	protected final PlayerState m_State;
	/**
	 * The media time at which the player stops, or Clock.RESET when none is set. It is reset after each stop and
	 * deallocation.
	 */
	protected Time m_StopTime;

	/**
	 * The default TimeBase implementation used by the Player instance.
	 */
	protected final DefaultTimeBase m_TimeBase;
	/**
	 * The time base time at which the player starts to play.
	 */
	protected long m_TimeBaseStartTime;
	/**
	 * TimeBase nanoseconds at construction, appended to the command thread's name so each player's
	 * thread is distinguishable.
	 */
	protected final long m_TimeStamp;
	private final MainXletContext m_OwnerContext;
	/**
	 * Runs m_CommandThread; sendCommand checks isAlive() so commands sent to a dead thread are
	 * finished at once instead of queued.
	 */
	private final Thread m_Thread;

	/**
	 * Event classes looked up lazily in invokeControllerMethod and cached statically, so all
	 * players share one lookup per class.
	 */
	static Class realizeCompleteEventClass, prefetchCompleteEventClass, startEventClass, mediaTimeSetEventClass,
			stopEventClass, deallocateEventClass;

	{
		// The instance initializer runs before the constructor body, so m_TimeBase is already set
		// when the constructor reads it for m_TimeStamp.
		m_StopTime = Clock.RESET;
		m_TimeBase = DefaultTimeBase.getInstance();
		m_TimeBaseStartTime = Long.MAX_VALUE;

		m_MediaHelper = BDJMediaControlHelper.getInstance();
		m_State = new PlayerState();
		m_ResourceID = INVALID_RESOURCE;
	}

	/**
	 * Initialize all variables and register itself to the PlayerManager.
	 */
	public BasicPlayer(MainXletContext owner) {
		// The system-thread check below runs only when a debug mode is configured; with DEBUG_MODE
		// 0 any thread may construct a player.
		DEBUG_MODE = RegistryHelper.isDumpBDJMediaCommand();
		if (0 != DEBUG_MODE) {
			if (null != MainXletContext.getCurrentContext()) {
				BDJTrace.error("Why player is not created from system thread?");
				throw new InstantiationError("Player must be created from system thread in our current implementation");
			}
		}

		m_TimeStamp = m_TimeBase.getNanoseconds();
		m_OwnerContext = owner;
		
		// Order matters: the player is registered first, then m_Thread is created before
		// CommandThread.start names and starts it. createControls runs last from the constructor,
		// so a subclass override runs before the subclass's own field initializers and constructor
		// body.
		PlayerManager.getInstance().registerPlayer(this);

		m_Thread = new Thread(m_CommandThread);
		m_CommandThread.start(toString() + m_TimeStamp);
		createControls();
	}

	/**
	 * The controller is first checked against its own state and the player's state; a closed
	 * player or a duplicate controller is ignored silently. The new controller is then aligned
	 * with the player's time base, media time, stop time and rate, registered with the
	 * InnerListener, and the duration is recomputed as the maximum over all parts.
	 */
	public void addController(Controller newController) throws IncompatibleTimeBaseException {
		if (Controller.Unrealized == newController.getState()) {
			if (1 <= DEBUG_MODE) {
				BDJTrace.info("addController throw a NotRealizedError");
			}
			throw new NotRealizedError("An Unrealized Controller cannot be added to a Player");
		}

		switch (m_State.getState()) {
		case Controller.Unrealized:
		case Controller.Realizing:
			if (1 <= DEBUG_MODE) {
				BDJTrace.info("allController throw a NotRealizedError");
			}
			throw new NotRealizedError("It's illegal to call this method on Unrealized/Realizing state");
		case Controller.Started:
			if (1 <= DEBUG_MODE) {
				BDJTrace.info("addController throw a ClockStartedError");
			}
			throw new ClockStartedError("It's illegal to call this method on Started state");
		}

		if (isClosed()) {
			return;
		}

		synchronized (m_Controllers) {
			if (m_Controllers.contains(newController)) {
				return;
			} else {
				m_Controllers.add(newController);
			}
		}

		// Not under the lock of m_Controllers: deallocate() and setRate() wait for the command thread, which takes it.
		if (Controller.Realized == newController.getState() || Controller.Prefetched == newController.getState()) {
			deallocate();
		}

		newController.setTimeBase(m_TimeBase);
		newController.setMediaTime(getMediaTime());
		newController.setStopTime(getStopTime());
		if (getRate() != newController.setRate(getRate())) {
			// TODO: We need to reset the rate of all controllers to correct result
			setRate(1.0f);
		}
		newController.addControllerListener(m_Listener);
		updateDuration();
		if (3 <= DEBUG_MODE) {
			BDJTrace.info("add controller = " + newController);
		}
	}

	/**
	 * Listeners added after close() are ignored, so they never receive events.
	 */
	public void addControllerListener(ControllerListener listener) {
		if (RegistryHelper.isTraceListener()) {
			BDJTrace.info("Listener = " + listener);
		}
		if (isClosed()) {
			if (3 <= DEBUG_MODE) {
				BDJTrace.info("ignore add listener = " + listener);
			}
			return;
		}
		if (3 <= DEBUG_MODE) {
			BDJTrace.info("add listener = " + listener);
		}
		m_EventManager.addControllerListener(listener);
	}

	/**
	 * Holds the player's monitor throughout, and isClosed() shares it, so other threads' public
	 * calls wait until close finishes. stop() must run before deallocate because deallocate throws
	 * ClockStartedError in the Started state. Both calls wait for their commands, so the command
	 * thread is stopped only after they ran. A second close() returns at once.
	 */
	public synchronized void close() {
		if (m_IsClosed) {
			if (3 <= DEBUG_MODE) {
				BDJTrace.info("ignore close request");
			}
			return;
		}

		if (3 <= DEBUG_MODE) {
			BDJTrace.info(this + "Request: close");
		}

		
		stop(STOP_BY_REQUEST, getMediaNanoseconds());
		// internalCall = true bypasses the isClosed() check in deallocate(boolean).
		deallocate(true);
		// After this command thread will stop.
		m_CommandThread.stop();

		m_EventManager.postControllerClosedEvent();
		PlayerManager.getInstance().unregisterPlayer(this);
		m_IsClosed = true;

		if (3 <= DEBUG_MODE) {
			BDJTrace.info(this + "Request: close end");
			BDJTrace.printStack(new Exception().getStackTrace());
		}
	}

	/**
	 * Deallocate controllers and codecs. To be short and clean, deallocate() is just a wrapper for deallocate(boolean
	 * internalCall) with false for parameter internalCall.
	 */
	public void deallocate() {
		if (3 <= DEBUG_MODE) {
			BDJTrace.info("Request: deallocate");
		}

		deallocate(false);

		if (3 <= DEBUG_MODE) {
			BDJTrace.info("Request: deallocate end");
		}
	}

	/**
	 * Gets the control of the player identified by the control type name.
	 * @param forName
	 *            The name of the Control to be returned.
	 * @return The Control object or null if the control is not supported.
	 */
	public final Control getControl(String forName) {
		// Exact key lookup; returns null for a name with no registered control.
		final Control control = (Control) m_ControlMap.get(forName);
		if (3 <= DEBUG_MODE) {
			BDJTrace.info("wanted control name = " + forName + ", result = " + control);
		}
		return control;
	}

	public Component getControlPanelComponent() {
		switch (m_State.getState()) {
		case Controller.Unrealized:
			if (1 <= DEBUG_MODE) {
				BDJTrace.info("getControlPanelComponent throw a NotRealizedError");
			}
			throw new NotRealizedError("It's illegal to call this method on Unrealized State");
		}

		if (3 <= DEBUG_MODE) {
			BDJTrace.info("Returns null because the player doesn't have the default control panel");
		}
		return null;
	}

	public final Control[] getControls() {
		// Builds a new array on each call; the element order follows HashMap iteration and is
		// unspecified.
		final Control[] controls = (Control[]) m_ControlMap.values().toArray(new Control[0]);

		if (3 <= DEBUG_MODE) {
			if (null == controls) {
				BDJTrace.info("getControls return null");
			} else {
				for (int i = 0; i < controls.length; i++) {
					BDJTrace.info("control<" + i + ">: " + controls[i]);
				}
			}
		}

		return controls;
	}

	public Time getDuration() {
		// Read under the same lock updateDuration writes under, so callers never see a
		// half-updated duration.
		synchronized (m_DurationLock) {
			if (3 <= DEBUG_MODE) {
				BDJTrace.info("duration = " + m_Duration);
			}
			return m_Duration;
		}
	}

	public GainControl getGainControl() {
		GainControl control = null;

		switch (m_State.getState()) {
		case Controller.Unrealized:
		case Controller.Realizing:
			if (1 <= DEBUG_MODE) {
				BDJTrace.info("getGainControl throw a NotRealizedError");
			}
			throw new NotRealizedError("It's illegal to call this method on Unrealized/Realizing State");
		}

		// Looks the control up by the GainControl class name as key; null when the subclass
		// registered none.
		control = (GainControl) m_ControlMap.get(GainControl.class.getName());
		if (3 <= DEBUG_MODE) {
			BDJTrace.info("control = " + control);
		}
		return control;
	}

	/**
	 * Gets the current media time in nanoseconds. Until the media is presented, the media start time is returned.
	 */
	public long getMediaNanoseconds() {
		final long mediaTime;
		// Example: after setMediaTime(5 s) on a stopped player, this returns 5,000,000,000 until
		// the media is presented, even though the native side has not moved.
		if (!isMediaPresented()) {
			mediaTime = m_MediaStartTime;
		} else {
			mediaTime = getMediaTimeImp();
		}

		if (3 <= DEBUG_MODE) {
			BDJTrace.info("media time = " + mediaTime);
		}
		return mediaTime;
	}

	/**
	 * Returns the current media time.
	 */
	public Time getMediaTime() {
		return new Time(getMediaNanoseconds());
	}

	/**
	 * @return the owner xlet context
	 */
	public final MainXletContext getOwnerContext() {
		return m_OwnerContext;
	}

	public int getPreviousState() {
		int state = m_State.getPreviousState();
		if (3 <= DEBUG_MODE) {
			BDJTrace.info("State = " + state);
		}
		return state;
	}

	public abstract float getRate();

	public final int getResourceID() {
		if (3 <= DEBUG_MODE) {
			BDJTrace.info("ResourceID = " + m_ResourceID);
		}

		return m_ResourceID;
	}

	public Locator[] getServiceContentLocators() {
		// Returns a one-element array for a PlayListPlayer and null for every other subclass.
		if (this instanceof PlayListPlayer) {
			Locator[] locator = new Locator[1];
			locator[0] = ((PlayListPlayer) this).getCurrentLocator();
			return locator;
		} else {
			return null;
		}
	}

	/**
	 * Returns the start latency: the maximum of the latency of this player and the latencies of all its controllers.
	 */
	public Time getStartLatency() {
		Time maxLatency = null;

		switch (m_State.getState()) {
		case Controller.Unrealized:
		case Controller.Realizing:
			if (1 <= DEBUG_MODE) {
				BDJTrace.info("getStartLatency throw a NotRealizedError");
			}
			throw new NotRealizedError("It's illegal to call this method on Unrealized State");
		}

		// Compares raw nanosecond values, so the result is the largest reported latency. Example:
		// player 100 ms, controllers 50 ms and 200 ms gives the 200 ms Time object of the second
		// controller.
		maxLatency = new Time(getStartLatencyImp());
		synchronized (m_Controllers) {
			for (int i = 0; i < m_Controllers.size(); i++) {
				Time latency = ((Controller) m_Controllers.get(i)).getStartLatency();
				if (latency.getNanoseconds() > maxLatency.getNanoseconds()) {
					maxLatency = latency;
				}
			}
		}

		if (3 <= DEBUG_MODE) {
			BDJTrace.info("start latency = " + maxLatency.getNanoseconds());
		}

		return maxLatency;
	}

	public int getState() {
		int state = m_State.getState();
		if (3 <= DEBUG_MODE) {
			BDJTrace.info("State = " + state);
		}
		return state;
	}

	/**
	 * Returns the media time at which the Controller will automatically stop. If no stop time has been set,
	 * Clock.RESET is returned.
	 */
	public Time getStopTime() {
		if (3 <= DEBUG_MODE) {
			BDJTrace.info("stop time = " + m_StopTime);
		}

		return m_StopTime;
	}

	/**
	 * Return the time from the TimeBase that corresponds to zero on the Controller's media timeline.
	 */
	public Time getSyncTime() {
		// Returns 0 unless Started. When started and the scheduled time-base start has passed, it
		// returns the current media time. Before that it returns the negative gap: start scheduled
		// at 1,000 ns with the TimeBase at 900 ns gives -100.
		long syncTime = 0;

		if (Controller.Started == m_State.getState()) {
			syncTime = m_TimeBase.getNanoseconds() - m_TimeBaseStartTime;
			if (syncTime >= 0) {
				syncTime = getMediaNanoseconds();
			}
		}

		if (3 <= DEBUG_MODE) {
			BDJTrace.info("syncTime = " + syncTime);
		}

		return new Time(syncTime);
	}

	public int getTargetState() {
		int target = m_State.getTargetState();
		if (3 <= DEBUG_MODE) {
			BDJTrace.info("target = " + target);
		}
		return target;
	}

	public TimeBase getTimeBase() {
		switch (m_State.getState()) {
		case Controller.Unrealized:
		case Controller.Realizing:
			if (1 <= DEBUG_MODE) {
				BDJTrace.info("getTimeBase throw a NotRealizedError");
			}
			throw new NotRealizedError("It's illegal to call this method on Unrealized/Realizing state");
		}

		if (3 <= DEBUG_MODE) {
			BDJTrace.info("getTimeBase = " + m_TimeBase);
		}
		// Always the shared DefaultTimeBase, since setTimeBase never accepts another.
		return m_TimeBase;
	}

	/**
	 * Gets an object which can be used to provide visual control over the Player. Components are only exposed on the
	 * Realized, Prefetched, and Started states.
	 */
	public Component getVisualComponent() {
		if (3 <= DEBUG_MODE) {
			BDJTrace.info("process getVisualComponent");
		}

		Component comp;
		switch (m_State.getState()) {
		case Controller.Unrealized:
		case Controller.Realizing:
			if (1 <= DEBUG_MODE) {
				BDJTrace.info("getVisualComponent throw a NotRealizedError");
			}
			throw new NotRealizedError("It's illegal to call this method on Unrealized State");
		}

		// Supplied by the subclass; may be null if it has no visual component.
		comp = getVisualComponentImp();

		if (3 <= DEBUG_MODE) {
			BDJTrace.info("getVisualComponent returns " + comp);
		}

		return comp;
	}

	/**
	 * This method maps a media time into the corresponding TimeBase time.
	 * 
	 * @param t
	 *            The media time to be converted to TimeBase time.
	 * @return The TimeBase time for a media time
	 * @exception ClockStoppedException
	 *                Thrown if the Clock is not started
	 */
	public Time mapToTimeBase(Time t) throws ClockStoppedException {
		Time time = null;

		switch (m_State.getState()) {
		case Controller.Started: {
			float rate = this.getRate();
			// Computes (t - mediaStart) / rate + timeBaseStart, and treats rate 0 as 1 to avoid
			// dividing by zero. Example: mediaStart 10 s, timeBaseStart 100 s, rate 2, t = 14 s:
			// elapsed 4 s, scaled 2 s, result 102 s. With rate -1 and t = 8 s: elapsed -2 s,
			// scaled 2 s, result 102 s.
			long elapsedTime = t.getNanoseconds() - m_MediaStartTime;
			if (0.0f == rate) {
				time = new Time(elapsedTime + m_TimeBaseStartTime);
			} else {
				time = new Time((long) (elapsedTime / rate) + m_TimeBaseStartTime);
			}

			if (3 <= DEBUG_MODE) {
				BDJTrace.info("time = " + time);
			}
			break;
		}
		default:
			if (1 <= DEBUG_MODE) {
				BDJTrace.info("mapToTimeBase throw a ClockStoppedException");
			}
			throw new ClockStoppedException("It's illegal to call this method on a Stopped Clock");
		}

		return time;
	}

	/**
	 * Prefetches the media data of the player. From the Unrealized, Realizing or Realized state a realize command is
	 * queued first, then a prefetch command.
	 */
	public void prefetch() {
		if (3 <= DEBUG_MODE) {
			BDJTrace.info("Request: prefetch");
		}
		if (isClosed()) {
			if (3 <= DEBUG_MODE) {
				BDJTrace.info("ignore prefetch request");
			}
			return;
		}

		// Does not wait for the queued commands. From Prefetching, Prefetched or Started, the
		// state is left unchanged and only a PREFETCH is queued.
		BasicCommand command = null;
		switch (m_State.getState()) {
		case Controller.Unrealized:
		case Controller.Realizing:
		case Controller.Realized:
			// Must be read before setCurrentAndTargetState overwrites the current state. A
			// Realized player needs no REALIZE, so the break leaves the switch and only PREFETCH
			// is queued.
			final boolean realized = (Controller.Realized == m_State.getState());
			m_State.setCurrentAndTargetState(Controller.Prefetching, Controller.Prefetched);
			if (realized) break;
			command = new BasicCommand(PlayerCommand.REALIZE, null);
			m_CommandThread.sendCommand(command);
		}

		command = new BasicCommand(PlayerCommand.PREFETCH, null);
		m_CommandThread.sendCommand(command);

		if (3 <= DEBUG_MODE) {
			BDJTrace.info("Request: prefetch end");
		}
	}

	/**
	 * Queues a realize command.
	 */
	public void realize() {
		if (3 <= DEBUG_MODE) {
			BDJTrace.info("Request: realize");
		}
		if (isClosed()) {
			if (3 <= DEBUG_MODE) {
				BDJTrace.info("ignore realize request");
			}
			return;
		}

		BasicCommand command = null;
		// Only an Unrealized player changes state here, but REALIZE is queued in every state.
		// doRealization then decides whether controllers are realized.
		switch (m_State.getState()) {
		case Controller.Unrealized:
			m_State.setCurrentAndTargetState(Controller.Realizing, Controller.Realized);
		}

		command = new BasicCommand(PlayerCommand.REALIZE, null);
		m_CommandThread.sendCommand(command);
		if (3 <= DEBUG_MODE) {
			BDJTrace.info("Request: realize end");
		}
	}

	/**
	 * Receives an event from the native media layer. Rate changes are handled here; the other events are passed on to
	 * doReceiveEvent().
	 * 
	 * @param messageID
	 *            native message id
	 * @param param1
	 *            the first parameter of the message
	 * @param param2
	 *            the second parameter of the message
	 */
	public void receiveEvent(int messageID, long param1, long param2) {
		switch (messageID) {
		case 18:
			// resource withdrawn, only handled while started
			if (Controller.Started == getState()) {
				m_IsResourceWithdrawn = true;
				doReceiveEvent(messageID, param1, param2);
			}
			break;
		case 25: {
			// rate change, param1 is the rate in thousandths
			float newFactor = param1 / 1000.0f;
			if (3 <= DEBUG_MODE) {
				BDJTrace.info("receive event rate change to: " + newFactor);
			}

			if (newFactor != m_MediaRate) {
				m_MediaRate = newFactor;
				m_EventManager.postRateChangeEvent(newFactor);

				if (3 <= DEBUG_MODE) {
					BDJTrace.info("PostRateChangeEvent, new Rate: " + this.m_MediaRate);
				}
			}

			break;
		}
		case 31:
			// resource released, only handled after a withdrawal
			if (m_IsResourceWithdrawn) {
				m_IsResourceWithdrawn = false;
				doReceiveEvent(messageID, param1, param2);
			}
			break;
		default:
			doReceiveEvent(messageID, param1, param2);
			break;
		}
	}

	/**
	 * Removes the specified Controller from the Player's Controller set. The duration of the player is updated according
	 * to the remaining controllers, and a duration update event is posted if it changed.
	 * 
	 * @param oldController
	 */
	public void removeController(Controller oldController) {
		switch (m_State.getState()) {
		case Controller.Unrealized:
		case Controller.Realizing:
			if (1 <= DEBUG_MODE) {
				BDJTrace.info("removeController throw a NotRealizedError");
			}
			throw new NotRealizedError("It's illegal to call this method on Unrealized/Realizing state");
		case Controller.Started:
			if (1 <= DEBUG_MODE) {
				BDJTrace.info("removeController throw a ClockStartedError");
			}
			throw new ClockStartedError("It's illegal to call this method on Started state");
		}

		if (isClosed()) {
			if (3 <= DEBUG_MODE) {
				BDJTrace.info("ignore remove controller = " + oldController);
			}
			return;
		}

		synchronized (m_Controllers) {
			if (m_Controllers.contains(oldController)) {
				// Captured before removal so a duration change caused by dropping the controller
				// can be detected and announced.
				long originalDuration = getDuration().getNanoseconds();

				m_Controllers.remove(oldController);

				if (3 <= DEBUG_MODE) {
					BDJTrace.info("remove old controller = " + oldController);
				}

				try {
					// Detaches the controller from the shared TimeBase; a refusal is only traced
					// and the removal still completes.
					oldController.setTimeBase(null);
				} catch (IncompatibleTimeBaseException e) {
					BDJTrace.printStack(e.getStackTrace());
					if (1 <= DEBUG_MODE) {
						BDJTrace.info("can't reset time base of the old controller");
					}
				}
				oldController.removeControllerListener(m_Listener);

				updateDuration();

				if (originalDuration != getDuration().getNanoseconds()) {
					m_EventManager.postDurationUpdateEvent(getDuration());
				}
			}
		}
	}

	public void removeControllerListener(ControllerListener listener) {
		if (RegistryHelper.isTraceListener()) {
			BDJTrace.info("Listener = " + listener);
		}
		if (isClosed()) {
			if (3 <= DEBUG_MODE) {
				BDJTrace.info("ignore remove listener = " + listener);
			}
			return;
		}
		if (3 <= DEBUG_MODE) {
			BDJTrace.info("remove listener = " + listener);
		}
		m_EventManager.removeControllerListener(listener);
	}

	/**
	 * Sets the media time for the Player. A started player is stopped, repositioned, prefetched and started again.
	 */
	public void setMediaTime(Time now) {
		if (3 <= DEBUG_MODE) {
			BDJTrace.info("process setMediaTime, time = " + now);
		}

		BasicCommand command = null;

		// WAITALLCOMMANDFINISH falls to executeCommand on the command thread. The queue is FIFO,
		// so once it finishes every earlier command has run and the state read next is settled.
		command = new BasicCommand(PlayerCommand.WAITALLCOMMANDFINISH, null);
		m_CommandThread.sendCommand(command);
		command.waitCommandFinished();

		switch (m_State.getState()) {
		case Controller.Unrealized:
		case Controller.Realizing:
			if (1 <= DEBUG_MODE) {
				BDJTrace.info("setMediaTime throw a NotRealizedError");
			}
			throw new NotRealizedError("It's illegal to call this method on Unrealized/Realizing State");
		case Controller.Started:
			// Send restarting event before stop
			m_EventManager.postRestartingEvent(Controller.Started, Controller.Started, Controller.Started, getMediaTime());
			// STOP_BY_SETMEDIATIME keeps the rate and posts no stop event. Each following command
			// is awaited, so the restart only happens after the new position and the prefetch are
			// in place.
			stop(STOP_BY_SETMEDIATIME, getMediaNanoseconds());

			command = new BasicCommand(PlayerCommand.SETMEDIATIME, new long[] { now.getNanoseconds() });
			m_CommandThread.sendCommand(command);
			command.waitCommandFinished();

			command = new BasicCommand(PlayerCommand.PREFETCH, null);
			m_CommandThread.sendCommand(command);
			command.waitCommandFinished();

			if (m_AbortOperation) {
				if (3 <= DEBUG_MODE) {
					BDJTrace.info("Abort!");
				}
				return;
			}

			// syncStart throws NotPrefetchedError unless the state is Prefetched by now; with no
			// controllers the subclass's default start time is used.
			syncStart(m_TimeBase.getNanoseconds() + computeStartTime(), (0 == m_Controllers.size()), m_State.getState(), START_BY_NORMAL);
			break;
		default:
			// Covers Realized, Prefetching and Prefetched: the position changes without a stop or
			// restart.
			command = new BasicCommand(PlayerCommand.SETMEDIATIME, new long[] { now.getNanoseconds() });
			m_CommandThread.sendCommand(command);
			command.waitCommandFinished();
			break;
		}
	}

	/**
	 * Sets a new rate for the player. A started player is stopped, the rate is set, and it is prefetched and started
	 * again.
	 */
	public float setRate(float factor) {
		// Captured before any command runs so a single rate-change event can be posted at the end,
		// when the resulting rate differs.
		float previousRate = m_MediaRate;
		BasicCommand command = null;

		command = new BasicCommand(PlayerCommand.WAITALLCOMMANDFINISH, null);
		m_CommandThread.sendCommand(command);
		command.waitCommandFinished();

		switch (m_State.getState()) {
		case Controller.Unrealized:
			if (1 <= DEBUG_MODE) {
				BDJTrace.info("setRate throw a NotRealizedError");
			}
			throw new NotRealizedError("It's illegal to call this method on Unrealized state");
		case Controller.Started:
			// Send restarting event before stop
			m_EventManager.postRestartingEvent(Controller.Started, Controller.Started, Controller.Started, getMediaTime());
			// doStop skips stopImp for STOP_BY_SETRATE, and with START_BY_SETRATE doSyncStart
			// skips syncStartImp. The native side is neither stopped nor restarted; only
			// controllers, rate and state are cycled.
			stop(STOP_BY_SETRATE, getMediaNanoseconds());

			command = new SetRateCommand(PlayerCommand.SETRATE, factor);
			sendCommand(command);
			command.waitCommandFinished();

			command = new BasicCommand(PlayerCommand.PREFETCH, null);
			m_CommandThread.sendCommand(command);
			command.waitCommandFinished();

			if (m_AbortOperation) {
				if (3 <= DEBUG_MODE) {
					BDJTrace.info("Abort!");
				}
				// Returns the current rate without posting a rate event when a deallocate aborted
				// the restart.
				return m_MediaRate;
			}

			// Re-bases the media and time-base start times at the current position, so timing
			// after the restart counts from here at the new rate.
			setMediaStartTime(getMediaNanoseconds());
			syncStart(m_TimeBase.getNanoseconds() + computeStartTime(), (0 == m_Controllers.size()), m_State.getState(), START_BY_SETRATE);
			break;
		default:
			if (3 <= DEBUG_MODE) {
				BDJTrace.info("set rate to all controllers");
			}
			command = new SetRateCommand(PlayerCommand.SETRATE, factor);
			sendCommand(command);
			command.waitCommandFinished();
		}

		// Example: a request for 2.0 that a controller refuses ends as 1.0 through
		// invokeSetRateOnControllers; if the rate was already 1.0, no event is posted.
		if (previousRate != m_MediaRate) {
			m_EventManager.postRateChangeEvent(m_MediaRate);
		}

		if (3 <= DEBUG_MODE) {
			BDJTrace.info("wanted rate = " + factor + ", result = " + m_MediaRate);
		}

		return m_MediaRate;
	}

	/**
	 * Connects and sets a new data source, then resets the media start time and the duration.
	 */
	public void setSource(DataSource source) throws IOException, IncompatibleSourceException {
		if (3 <= DEBUG_MODE) {
			BDJTrace.info("setSource = " + source);
		}

		// The source is connected before setSourceImp sees it. If setSourceImp throws,
		// m_DataSource keeps its old value and the exception is rethrown. On success, the media
		// start time and duration are reset for the new source.
		synchronized (m_DataSourceLock) {
			source.connect();
			try {
				setSourceImp(source);
			} catch (IncompatibleSourceException e) {
				if (1 <= DEBUG_MODE) {
					BDJTrace.info("Incompatible data source = " + source);
				}
				throw e;
			} catch (IOException e) {
				if (1 <= DEBUG_MODE) {
					BDJTrace.info("IOException for data source = " + source);
				}
				throw e;
			}
			m_DataSource = source;

			setMediaStartTime(getDefaultMediaStartTime());
			updateDuration();
		}

		if (3 <= DEBUG_MODE) {
			BDJTrace.info("setSource = " + source + " end");
		}
	}

	/**
	 * Sets the media time at which Player should stop. On a started player the stop time can only be set once.
	 */
	public void setStopTime(Time stopTime) {
		if (3 <= DEBUG_MODE) {
			BDJTrace.info("process setStopTime, time = " + stopTime);
		}

		switch (m_State.getState()) {
		case Controller.Unrealized:
		case Controller.Realizing:
			if (1 <= DEBUG_MODE) {
				BDJTrace.info("setStopTime throw a NotRealizedError");
			}
			throw new NotRealizedError("It's illegal to call this method on Unrealized State");
		case Controller.Started:
			// Compares by reference with Clock.RESET: a Started player may set its stop time only
			// while no stop time is set.
			if (Clock.RESET != m_StopTime) {
				if (1 <= DEBUG_MODE) {
					BDJTrace.info("setStopTime throw a StopTimeSetError");
				}
				throw new StopTimeSetError("On a Started Clock, the stop-time can only be set once");
			}
			break;
		}

		// Change detection is by nanoseconds: setting the same value again still reaches every
		// controller and setStopTimeImp but posts no event.
		final boolean stopTimeChanged = (m_StopTime.getNanoseconds() != stopTime.getNanoseconds());
		m_StopTime = stopTime;
		synchronized (m_Controllers) {
			for (int i = 0; i < m_Controllers.size(); i++) {
				((Controller) m_Controllers.get(i)).setStopTime(m_StopTime);
			}
		}
		setStopTimeImp(m_StopTime);
		if (stopTimeChanged) {
			// The stopTime actually changed. Post an event.
			m_EventManager.postStopTimeChangeEvent(m_StopTime);
		}

		if (3 <= DEBUG_MODE) {
			BDJTrace.info("setStopTime = " + stopTime.getNanoseconds());
		}
	}

	/**
	 * Sets a new TimeBase. This is not supported.
	 * @exception IncompatibleTimeBaseException
	 *                    Always thrown when the state allows the call
	 */
	public void setTimeBase(TimeBase master) throws IncompatibleTimeBaseException {
		// Unrealized, Realizing and Started states throw their state errors; every other state
		// ends in IncompatibleTimeBaseException.
		switch (m_State.getState()) {
		case Controller.Unrealized:
		case Controller.Realizing:
			if (1 <= DEBUG_MODE) {
				BDJTrace.info("setTimeBase throw a NotRealizedError");
			}
			throw new NotRealizedError("It's illegal to call this method on Unrealized/Realizing state");
		case Controller.Started:
			if (1 <= DEBUG_MODE) {
				BDJTrace.info("setTimeBase throw a ClockStartedError");
			}
			throw new ClockStartedError("It's illegal to call this method on Started state");
		}

		if (1 <= DEBUG_MODE) {
			BDJTrace.info("We don't support to set new TimeBase");
		}
		throw new IncompatibleTimeBaseException();
	}

	/**
	 * See Controller.start()
	 */
	public void start() {
		if (3 <= DEBUG_MODE) {
			BDJTrace.info("Request: start");
		}
		if (isClosed()) {
			if (3 <= DEBUG_MODE) {
				BDJTrace.info("ignore start request");
			}
			return;
		}

		BasicCommand command = null;

		// The cases fall through on purpose: an Unrealized player is realized, then prefetched,
		// then started, waiting for each command. Every stage rechecks m_AbortOperation, and after
		// each wait also m_IsStopping, so a deallocate or stop issued meanwhile cancels the rest.
		// The caller returns once SYNCSTART is queued, not when it has run.
		switch (m_State.getState()) {
		case Controller.Unrealized:
		case Controller.Realizing:
			if (m_AbortOperation) {
				if (3 <= DEBUG_MODE) {
					BDJTrace.info("Abort operation, break start process");
				}
				return;
			}
			if (3 <= DEBUG_MODE) {
				BDJTrace.info("send realize command");
			}
			m_State.setCurrentAndTargetState(Controller.Realizing, Controller.Realized);
			command = new BasicCommand(PlayerCommand.REALIZE, null);
			m_CommandThread.sendCommand(command);
			command.waitCommandFinished();
			if (m_AbortOperation || m_IsStopping) {
				if (3 <= DEBUG_MODE) {
					BDJTrace.info("Abort!");
				}
				return;
			}
			if (3 <= DEBUG_MODE) {
				BDJTrace.info("realize command is finished");
			}
		// Reached directly or by falling through after realization.
		case Controller.Realized:
		case Controller.Prefetching:
			if (m_AbortOperation) {
				if (3 <= DEBUG_MODE) {
					BDJTrace.info("Abort operation, break start process");
				}
				return;
			}
			if (3 <= DEBUG_MODE) {
				BDJTrace.info("send prefetch command");
			}
			m_State.setCurrentAndTargetState(Controller.Prefetching, Controller.Prefetched);
			command = new BasicCommand(PlayerCommand.PREFETCH, null);
			m_CommandThread.sendCommand(command);
			command.waitCommandFinished();
			if (m_AbortOperation || m_IsStopping) {
				if (3 <= DEBUG_MODE) {
					BDJTrace.info("Abort!");
				}
				return;
			}

			if (3 <= DEBUG_MODE) {
				BDJTrace.info("prefetch command is finished");
			}
		// Reached directly or by falling through after prefetching.
		case Controller.Prefetched:
			if (m_AbortOperation) {
				if (3 <= DEBUG_MODE) {
					BDJTrace.info("Abort operation, break start process");
				}
				return;
			}
			// Example: TimeBase at 10 s and a largest known latency of 50 ms gives a start at
			// 10.05 s. m_IsStarting is raised before queuing so checkPlayerStart reports the
			// pending start.
			final long startTime = m_TimeBase.getNanoseconds() + computeStartTime();
			m_IsStarting = true;
			// Passes Prefetched as the state instead of reading it, so syncStart does not throw
			// NotPrefetchedError here.
			syncStart(startTime, (0 == m_Controllers.size()), Controller.Prefetched, START_BY_NORMAL);
			if (3 <= DEBUG_MODE) {
				BDJTrace.info("startTime = " + startTime);
			}
			break;
		case Controller.Started:
			if (3 <= DEBUG_MODE) {
				BDJTrace.info("The player is already in Started state, post StartEvent and return immediately.");
			}
			// An already started player only repeats the StartEvent; nothing is queued.
			m_EventManager.postStartEvent(m_State.getPreviousState(), m_State.getState(), m_State.getTargetState(), getMediaTime(), m_TimeBase.getTime());
			break;
		}

		if (3 <= DEBUG_MODE) {
			BDJTrace.info("Request: start end");
		}
	}

	/**
	 * Stops the media presentation immediately. See Controller.stop()
	 */
	public void stop() {
		if (3 <= DEBUG_MODE) {
			BDJTrace.info("Request: stop");
		}
		if (isClosed()) {
			if (3 <= DEBUG_MODE) {
				BDJTrace.info("ignore stop request");
			}
			return;
		}

		// Blocks until doStop has run on the command thread.
		stop(STOP_BY_REQUEST, getMediaNanoseconds());

		if (3 <= DEBUG_MODE) {
			BDJTrace.info("Request: stop end");
		}
	}

	/**
	 * Changes the state from Prefetched to Started at the given time base time.
	 */
	public void syncStart(Time at) {
		if (3 <= DEBUG_MODE) {
			BDJTrace.info("Request: syncStart at time = " + at.getNanoseconds());
		}

		// Uses the live state, so a player that is not Prefetched gets NotPrefetchedError; the
		// given time is always used as is.
		syncStart(at.getNanoseconds(), false, m_State.getState(), START_BY_NORMAL);

		if (3 <= DEBUG_MODE) {
			BDJTrace.info("Request: syncStart at time = " + at.getNanoseconds() + " end");
		}
	}

	public abstract String toString();

	/**
	 * Computes the largest known start latency of this player and its controllers. A player latency not below
	 * DURATION_UNKNOWN is treated as 0.
	 */
	private long computeStartTime() {
		// First, should add start latency of current player, then for all controllers
		final long startLatency = getStartLatencyImp();
		// Unlike getStartLatency, unknown and unbounded controller latencies are skipped. Example:
		// player latency unknown gives 0; controllers at 30 ms, unknown and 80 ms give 80 ms. With
		// no controllers, only the player's own latency counts.
		long maxLatency = (startLatency < Duration.DURATION_UNKNOWN.getNanoseconds()) ? startLatency : 0;

		synchronized (m_Controllers) {
			for (int i = 0; i < m_Controllers.size(); i++) {
				final long latency = ((Controller) m_Controllers.get(i)).getStartLatency().getNanoseconds();

				if (latency != Duration.DURATION_UNKNOWN.getNanoseconds()
						&& latency != Duration.DURATION_UNBOUNDED.getNanoseconds() && latency > maxLatency) {
					maxLatency = latency;
				}
			}
		}

		if (5 <= DEBUG_MODE) {
			BDJTrace.info("max latency = " + maxLatency);
		}

		return maxLatency;
	}

	private void deallocate(boolean internalCall) {
		if (!internalCall && isClosed()) {
			if (3 <= DEBUG_MODE) {
				BDJTrace.info("ignore deallocate request");
			}
			return;
		}

		if (3 <= DEBUG_MODE) {
			BDJTrace.info("Request: deallocate");
		}

		// A Started player throws ClockStartedError, which is why close() stops first. Unrealized
		// and Realizing aim for Unrealized; Realized, Prefetching and Prefetched aim for Realized.
		int targetState = Controller.Realized;
		switch (m_State.getState()) {
		case Controller.Unrealized:
		case Controller.Realizing:
			targetState = Controller.Unrealized;
			break;
		case Controller.Started:
			if (1 <= DEBUG_MODE) {
				BDJTrace.info("deallocate throw a ClockStartedError");
			}
			throw new ClockStartedError("It's illegal to call this method on Started state");
		default:
			break;
		}

		// Set m_AbortOperation before changing the state; the command thread resets it when it executes the deallocate
		// command.
		m_AbortOperation = true;
		// Only the target changes here; doDeallocate later moves the current state to it. Example:
		// Prefetched gets target Realized and then becomes Realized.
		m_State.setCurrentAndTargetState(m_State.getState(), targetState);
		final BasicCommand command = new BasicCommand(PlayerCommand.DEALLOCATE, null);
		m_CommandThread.sendCommand(command);
		command.waitCommandFinished();
		// Runs on the caller's thread after the DEALLOCATE command finished, releasing any
		// resource still held.
		freeResource();

		if (3 <= DEBUG_MODE) {
			BDJTrace.info("Request: deallocate end");
		}
	}

	private final String getStopReason(int reason) {
		// Used only for trace output.
		switch (reason) {
		case STOP_AT_TIME:
			return "StopAtTime";
		case STOP_BY_DATASTARVED:
			return "StopByDataStarved";
		case STOP_BY_EOF:
			return "StopByEndOfMedia";
		case STOP_BY_REQUEST:
			return "StopByRequest";
		case STOP_BY_SETMEDIATIME:
			return "StopBySetMediaTime";
		case STOP_BY_SETRATE:
			return "StopBySetRate";
		default:
			return "StopByUnknowCase";
		}
	}

	/*
	 * Invokes the control method for the command type on all controllers and, for realize, prefetch and syncStart,
	 * waits for their completion events.
	 */
	private void invokeControllerMethod(int commandType, long[] params) {
		// The listener's interest is set and its list cleared before any controller is called, so
		// completion events caused by these calls are the ones counted.
		Class interestedClass = null;
		switch (commandType) {
		case PlayerCommand.DEALLOCATE:
			interestedClass = (null == deallocateEventClass ? (deallocateEventClass = classForName("javax.media.DeallocateEvent")) : deallocateEventClass);
			break;
		case PlayerCommand.PREFETCH:
			interestedClass = (null == prefetchCompleteEventClass ? (prefetchCompleteEventClass = classForName("javax.media.PrefetchCompleteEvent")) : prefetchCompleteEventClass);
			break;
		case PlayerCommand.REALIZE:
			interestedClass = (null == realizeCompleteEventClass ? (realizeCompleteEventClass = classForName("javax.media.RealizeCompleteEvent")) : realizeCompleteEventClass);
			break;
		case PlayerCommand.SETMEDIATIME:
			interestedClass = (null == mediaTimeSetEventClass ? (mediaTimeSetEventClass = classForName("javax.media.MediaTimeSetEvent")) : mediaTimeSetEventClass);
			break;
		case PlayerCommand.STOP:
			interestedClass = (null == stopEventClass ? (stopEventClass = classForName("javax.media.StopEvent")) : stopEventClass);
			break;
		case PlayerCommand.SYNCSTART:
			interestedClass = (null == startEventClass ? (startEventClass = classForName("javax.media.StartEvent")) : startEventClass);
			break;
		default:
			break;
		}
		m_Listener.setInterestedEventType(interestedClass);
		m_Listener.resetReceivedEventList();

		// m_Controllers stays locked while each controller is called, so addController and
		// removeController wait until every controller has been invoked.
		synchronized (m_Controllers) {
			for (int i = 0; i < m_Controllers.size(); i++) {
				switch (commandType) {
				case PlayerCommand.DEALLOCATE:
					if (5 <= DEBUG_MODE) {
						BDJTrace.info("invoke deallocate method");
					}
					((Controller) m_Controllers.get(i)).deallocate();
					break;
				case PlayerCommand.PREFETCH:
					if (5 <= DEBUG_MODE) {
						BDJTrace.info("invoke prefetch method");
					}
					((Controller) m_Controllers.get(i)).prefetch();
					break;
				case PlayerCommand.REALIZE:
					if (5 <= DEBUG_MODE) {
						BDJTrace.info("invoke realize method");
					}
					((Controller) m_Controllers.get(i)).realize();
					break;
				case PlayerCommand.SETMEDIATIME:
					if (5 <= DEBUG_MODE) {
						BDJTrace.info("invoke setMediaTime method");
					}
					((Controller) m_Controllers.get(i)).setMediaTime(new Time(params[0]));
					break;
				case PlayerCommand.STOP:
					if (5 <= DEBUG_MODE) {
						BDJTrace.info("invoke stop method");
					}
					((Controller) m_Controllers.get(i)).stop();
					break;
				case PlayerCommand.SYNCSTART:
					if (5 <= DEBUG_MODE) {
						BDJTrace.info("invoke syncStart method");
					}
					((Controller) m_Controllers.get(i)).syncStart(new Time(params[0]));
					break;
				}
			}
		}

		// Only realize, prefetch and syncStart wait for completion events; deallocate,
		// setMediaTime and stop return as soon as every controller has been called.
		switch (commandType) {
		case PlayerCommand.PREFETCH:
		case PlayerCommand.REALIZE:
		case PlayerCommand.SYNCSTART:
			if (5 <= DEBUG_MODE) {
				BDJTrace.info("wait for all events(" + interestedClass + ") arrived!");
			}
			m_Listener.waitForAllEventsArrived();
			if (5 <= DEBUG_MODE) {
				BDJTrace.info("All events(" + interestedClass + ") arrived!");
			}
			break;
		}
	}

	/*
	 * Sequential set Rate of controllers to new value. If failed, all rate will be set to a normal value.
	 */
	private float invokeSetRateOnControllers(float factor) {
		// All-or-nothing: the first controller that returns a different rate ends the loop, and
		// every controller is then set to NormalSpeed. Example: factor 2.0, controller A takes
		// 2.0, controller B returns 1.5: both are set to 1.0 and 1.0 is returned. With no
		// controllers, factor is returned unchanged.
		float actualRate = factor;

		synchronized (m_Controllers) {
			for (int i = 0; i < m_Controllers.size(); i++) {
				if (factor != ((Controller) m_Controllers.get(i)).setRate(factor)) {
					actualRate = NormalSpeed;
					break;
				}
			}
		}

		if (factor != actualRate) {
			synchronized (m_Controllers) {
				for (int i = 0; i < m_Controllers.size(); i++) {
					((Controller) m_Controllers.get(i)).setRate(actualRate);
				}
			}
		}

		if (5 <= DEBUG_MODE) {
			BDJTrace.info("actual rate = " + actualRate);
		}

		return actualRate;
	}

	private void updateDuration() {
		// The player's own duration is read before locking; the result is the largest value.
		// Example: player 60 s, controller 90 s gives 90 s.
		long newDuration = getDurationImp();

		synchronized (m_DurationLock) {
			synchronized (m_Controllers) {
				for (int i = 0; i < m_Controllers.size(); i++) {
					final Time duration = ((Controller) m_Controllers.get(i)).getDuration();
					if (duration.getNanoseconds() > newDuration) {
						newDuration = duration.getNanoseconds();
					}
				}
			}
			m_Duration = new Time(newDuration);
			if (5 <= DEBUG_MODE) {
				BDJTrace.info("new duration = " + m_Duration);
			}
		}
	}

	/**
	 * Get exclusive used resource
	 * 
	 * @return True means succeeded
	 */
	protected final boolean acquireExclusiveUsedResource() {
		// The ID is stored even when it is INVALID_RESOURCE. On success, every ActiveControl in
		// the control map is activated with it, and the method returns true.
		m_ResourceID = PlayerManager.getInstance().getResource(this);

		if (4 <= DEBUG_MODE) {
			BDJTrace.info("ResourceID = " + m_ResourceID);
		}

		if (INVALID_RESOURCE != m_ResourceID) {
			final Iterator iter = m_ControlMap.keySet().iterator();
			while (iter.hasNext()) {
				final Object control = m_ControlMap.get(iter.next());
				if (control instanceof ActiveControl) {
					((ActiveControl) control).activeControl(m_ResourceID);
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Hook called from filterCommand when a DEALLOCATE or STOP is queued; it runs on the sending
	 * thread while the queue lock is held, not on the command thread.
	 */
	protected void breakPrefetching() {

	}

	protected void breakRealizing() {

	}

	protected abstract void createControls();

	/**
	 * Hook run on the command thread by doDeallocate after the controllers were deallocated and
	 * the state moved to its target.
	 */
	protected void deallocateImp() {
	}

	/**
	 * Handles a native event that is not handled by receiveEvent() itself.
	 */
	protected abstract void doReceiveEvent(int messageID, long param1, long param2);

	/**
	 * Receives, on the command thread, every command type processCommand does not handle,
	 * including WAITALLCOMMANDFINISH and any type a subclass queues through sendCommand.
	 */
	protected void executeCommand(BasicCommand command) {
	}

	protected final void freeResource() {
		// Releasing only a valid ID makes repeated calls harmless.
		if (INVALID_RESOURCE != m_ResourceID) {
			PlayerManager.getInstance().releaseResource(this);
			m_ResourceID = INVALID_RESOURCE;
		}

		if (4 <= DEBUG_MODE) {
			BDJTrace.info("ResourceID = " + m_ResourceID);
		}
	}

	/**
	 * @return the media start time used for a new source and after the end of media.
	 */
	protected abstract long getDefaultMediaStartTime();

	/**
	 * Gets the duration of the media of this player in nanoseconds.
	 */
	protected abstract long getDurationImp();

	/**
	 * Gets the current media start time.
	 */
	protected final long getMediaStartTime() {
		// Read under the lock that setSource and setMediaStartTime write under.
		synchronized (m_DataSourceLock) {
			return m_MediaStartTime;
		}
	}

	/**
	 * Gets the media time of the presented media in nanoseconds.
	 */
	protected abstract long getMediaTimeImp();

	/**
	 * @return the start latency of this player in nanoseconds.
	 */
	protected abstract long getStartLatencyImp();

	protected abstract Component getVisualComponentImp();

	/**
	 * Stops the player when the end of media has been reached.
	 */
	protected final void handleEndOfMedia(long mediaTime) {
		if (4 <= DEBUG_MODE) {
			BDJTrace.info("receive EndOfMedia at time = " + mediaTime);
		}

		// Example: duration 90 s and an end-of-media report at 89.5 s is ignored; a report at 90 s
		// or later stops the player with STOP_BY_EOF.
		if (mediaTime >= getDuration().getNanoseconds()) {
			stop(STOP_BY_EOF, mediaTime);
		} else {
			if (4 <= DEBUG_MODE) {
				BDJTrace.info("Havn't reached real end of current media, ignore the event!");
			}
		}
	}

	/**
	 * Stops the player when the stop time has been reached in the current playback direction.
	 */
	protected final void handleStopAtTime(long stopTime) {
		final float rate = getRate();
		if (4 <= DEBUG_MODE) {
			BDJTrace.info("receive stop at time = " + stopTime + ", current rate = " + rate);
		}

		// Compares by reference with Clock.RESET; with no stop time set, stop-at-time reports are
		// ignored.
		if (Clock.RESET == m_StopTime) {
			BDJTrace.info("Clock.RESET == m_StopTime, ignore");
			return;
		}

		// Rate 0 counts as forward. Example: stop time 30 s with rate -1: a report at 29 s stops
		// the player, a report at 31 s is ignored.
		if ((rate >= 0 && stopTime >= m_StopTime.getNanoseconds()) || (rate < 0 && stopTime <= m_StopTime.getNanoseconds())) {
			stop(STOP_AT_TIME, stopTime);
		} else {
			if (4 <= DEBUG_MODE) {
				BDJTrace.info("Havn't reached the stop time of current media, ignore the event!");
			}
		}
	}

	/**
	 * Synchronized like close(), so the flag it returns is never read while a close is half done.
	 */
	protected synchronized boolean isClosed() {
		if (4 <= DEBUG_MODE) {
			BDJTrace.info(this + "is closed = " + m_IsClosed);
		}
		return m_IsClosed;
	}

	protected void resetMediaPresented() {
		if (4 <= DEBUG_MODE) {
			BDJTrace.info(this + " resetMediaPresented()");
		}
		// Afterwards, getMediaNanoseconds reports m_MediaStartTime again instead of querying
		// getMediaTimeImp.
		m_MediaPresented = false;
	}

	public boolean isMediaPresented() {
		return m_MediaPresented;
	}

	protected void setPlayerStarted() {
		if (4 <= DEBUG_MODE) {
			BDJTrace.info(this + " setPlayerStarted()");
		}
		m_IsStarted = true;
	}

	protected void resetPlayerStarted() {
		if (4 <= DEBUG_MODE) {
			BDJTrace.info(this + " resetPlayerStarted()");
		}
		m_IsStarted = false;
	}

	protected boolean isPlayerStarted() {
		if (4 <= DEBUG_MODE) {
			BDJTrace.info(this + " isPlayerStarted() return " + m_IsStarted);
		}
		return m_IsStarted;
	}
	
	public boolean checkPlayerStart(){
		// True while a start is pending (m_IsStarting) or the state is already Started.
		return (m_IsStarting || getState() == Controller.Started);
	}

	protected boolean isResourceWithdrawn() {
		return m_IsResourceWithdrawn;
	}

	protected final void notifyCodecChanged() {
		synchronized (m_CodecLock) {
			// Wakes any waitForCodecChanged loop so it rechecks the codec and abort flags at once.
			m_CodecLock.notifyAll();
		}
	}

	protected void notifyMediaPresented() {
		// From now on, getMediaNanoseconds uses the live media time from getMediaTimeImp.
		m_MediaPresented  = true;
		m_EventManager.postMediaPresentedEvent();
	}

	/**
	 * Called during prefetching after the exclusive-use resource has been acquired.
	 */
	protected void prefetchImp() {

	}

	/**
	 * Called during realization.
	 */
	protected void realizeImp() {

	}

	/**
	 * Send a command to player command thread.
	 */
	protected final void sendCommand(BasicCommand command) {
		m_CommandThread.sendCommand(command);
	}

	/**
	 * Sets the media start time and takes the current time base time as the time base start time.
	 */
	protected final void setMediaStartTime(long time) {
		synchronized (m_DataSourceLock) {
			// Both start times move together, so mapToTimeBase and getSyncTime measure elapsed
			// time from this moment.
			m_MediaStartTime = time;
			m_TimeBaseStartTime = m_TimeBase.getNanoseconds();

			if (5 <= DEBUG_MODE) {
				BDJTrace.info("set media start time = " + time);
			}
		}
	}

	/**
	 * Set the media play rate.
	 * 
	 * @return The actual rate set to the player.
	 */
	protected abstract float setRateImp(float factor);

	protected abstract void setSourceImp(DataSource source) throws IOException, IncompatibleSourceException;

	/**
	 * Passes the stop time to the underlying player.
	 */
	protected void setStopTimeImp(Time stopTime) {
	}

	protected void stop(int reason, long stopAtTime) {
		if (4 <= DEBUG_MODE) {
			BDJTrace.info("Request: stop, reason = " + getStopReason(reason));
		}

		// Blocks until doStop has run. A call made on the command thread itself would wait for a
		// command only that thread can run. sendCommand has already set m_IsStopping and dropped
		// queued PREFETCH commands.
		final BasicCommand command = new BasicCommand(PlayerCommand.STOP, new long[] { reason, stopAtTime });
		m_CommandThread.sendCommand(command);
		// Wake up a command waiting for a codec change so the stop can proceed.
		notifyCodecChanged();

		command.waitCommandFinished();

		if (4 <= DEBUG_MODE) {
			BDJTrace.info("Request: stop, reason = " + getStopReason(reason) + " end");
		}
	}

	protected abstract void stopImp(int reason);

	/**
	 * Queues a syncStart command.
	 * 
	 * @param startTime
	 *            time base start time in nanoseconds
	 * @param state
	 */
	protected void syncStart(long startTime, boolean useDefaultStartTime, int state, int reason) {
		if (4 <= DEBUG_MODE) {
			BDJTrace.info("StartTime = " + startTime + ", use default = " + useDefaultStartTime);
		}

		// Only a Prefetched state may start. The target becomes Started before the command is
		// queued. The queued parameters are {time-base start, -1 for the default start time or 0,
		// reason}.
		switch (state) {
		case Controller.Unrealized:
		case Controller.Realizing:
		case Controller.Realized:
		case Controller.Prefetching:
			if (1 <= DEBUG_MODE) {
				BDJTrace.info("syncStart throw a NotPrefetchedError");
			}
			throw new NotPrefetchedError("It's illegal to call this method on Stopped state");
		case Controller.Prefetched:
			m_State.setTargetState(Controller.Started);
			if (!useDefaultStartTime) {
				m_TimeBaseStartTime = startTime;
			} else {
				// Example: start latency 50 ms with the TimeBase at 10 s gives a time-base start
				// of 10.05 s.
				m_TimeBaseStartTime = getStartLatencyImp() + m_TimeBase.getNanoseconds();
			}

			// Re-applies a rate recorded in m_MediaRate when getRate reports a different value,
			// for example 2.0 received from native while getRate still says 1.0. A set-rate
			// restart skips this.
			if (m_MediaRate != getRate() && (reason != START_BY_SETRATE)) {
				m_MediaRate = setRateImp(m_MediaRate);
			}

			m_CommandThread.sendCommand(new BasicCommand(PlayerCommand.SYNCSTART, new long[] { m_TimeBaseStartTime,
					useDefaultStartTime ? BasicPlayer.DefaultStartTime : 0, reason }));
			break;
		case Controller.Started:
			if (1 <= DEBUG_MODE) {
				BDJTrace.info("syncStart throw a ClockStartedError");
			}
			throw new ClockStartedError("It's illegal to call this method on Started state");
		default:
			if (1 <= DEBUG_MODE) {
				BDJTrace.info("syncStart throw a UnknownError");
			}
			throw new UnknownError("The player is in an impossible state");
		}
	}

	protected abstract boolean syncStartImp(long startPTS);

	/*
	 * Waits while the player manager is changing the codec.
	 * @param supportBreakWait whether the wait ends early when the player is stopping or the operation is aborted.
	 */
	protected final void waitForCodecChanged(boolean supportBreakWait) {
		synchronized (m_CodecLock) {
			// Polls in 1 s slices while PlayerManager reports a codec change. With
			// supportBreakWait set, a pending stop or abort ends the wait early.
			while (PlayerManager.getInstance().isChangingCodec()) {
				if (supportBreakWait && (m_IsStopping || m_AbortOperation)) {
					break;
				}
				try {
					if (4 <= DEBUG_MODE) {
						BDJTrace.info("Wait for setting video codec");
					}
					m_CodecLock.wait(1000);
				} catch (InterruptedException e) {
					if (1 <= DEBUG_MODE) {
						BDJTrace.printStack(e.getStackTrace());
					}
				}
			}
		}
	}

	static Class classForName(String className) {
		// The checked ClassNotFoundException is converted to NoClassDefFoundError so callers need
		// no try block.
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}

	}

	/**
	 * Holds the current, previous and target states behind the enclosing player's monitor-free but
	 * self-synchronized accessors. Every setter posts a transition event while holding this
	 * object's monitor. setCurrentAndTargetState leaves the previous state untouched, whereas
	 * setState shifts the current state into it.
	 */
	protected final class PlayerState {

		private int m_Current = Controller.Unrealized;

		private int m_Previous = Controller.Unrealized;

		private int m_Target = Controller.Unrealized;

		public synchronized int getPreviousState() {
			return m_Previous;
		}

		public synchronized int getState() {
			return m_Current;
		}

		public synchronized int getTargetState() {
			return m_Target;
		}

		private synchronized void setCurrentAndTargetState(int currentState, int targetState) {
			if (BasicPlayer.LEVEL_STATE_ONLY == DEBUG_MODE || DEBUG_MODE >= BasicPlayer.LEVEL_STATE) {
				BDJTrace.info("current state is from: " + stateToString(m_Current) + " to " + stateToString(currentState));
				BDJTrace.info("target state is from: " + stateToString(m_Target) + " to " + stateToString(targetState));
			}

			m_Current = currentState;
			m_Target = targetState;
			m_EventManager.postTransitionEvent(m_Previous, m_Current, m_Target);
		}

		/* The current state becomes the previous state. */
		private synchronized void setState(int state) {
			if (BasicPlayer.LEVEL_STATE_ONLY == DEBUG_MODE || DEBUG_MODE >= BasicPlayer.LEVEL_STATE) {
				BDJTrace.info("previous state is from: " + stateToString(m_Previous) + " to " + stateToString(m_Current));
				BDJTrace.info("current state is from: " + stateToString(m_Current) + " to " + stateToString(state));
			}

			// Example: Prefetched moving to Started leaves previous Prefetched and current
			// Started, while the target stays as set earlier.
			m_Previous = m_Current;
			m_Current = state;
			m_EventManager.postTransitionEvent(m_Previous, m_Current, m_Target);
		}

		private synchronized void setTargetState(int targetState) {
			if (BasicPlayer.LEVEL_STATE_ONLY == DEBUG_MODE || DEBUG_MODE >= BasicPlayer.LEVEL_STATE) {
				BDJTrace.info("target state is from: " + stateToString(m_Target) + " to " + stateToString(targetState));
			}

			// Changes only the target; current and previous stay as they are.
			m_Target = targetState;
			m_EventManager.postTransitionEvent(m_Previous, m_Current, m_Target);
		}

		protected String stateToString(int state) {
			switch (state) {
			case Controller.Unrealized:
				return "Unrealized";
			case Controller.Realizing:
				return "Realizing";
			case Controller.Realized:
				return "Realized";
			case Controller.Prefetching:
				return "Prefetching";
			case Controller.Prefetched:
				return "Prefetched";
			case Controller.Started:
				return "Started";
			default:
				return "Unknown";
			}
		}
	}

	protected static class SetRateCommand extends BasicCommand {
		/**
		 * The rate is carried in its own float field because m_Params holds only longs.
		 */
		public final float m_Rate;

		public SetRateCommand(int type, float rate) {
			super(type, null);

			m_Rate = rate;
		}
	}

	/**
	 * Basic command for BD-J player.
	 */
	protected static class BasicCommand {
		/**
		 * Layout by type: SETMEDIATIME {media time}, STOP {reason, stop media time}, SYNCSTART
		 * {time-base start, default flag, start reason}; the other types carry null.
		 */
		public final long[] m_Params;
		public final int m_Type;

		private boolean m_IsFinished = false;

		public BasicCommand(int type, long[] params) {
			m_Type = type;
			m_Params = params;
		}

		public synchronized void notifyCommandFinished() {
			// May run more than once for one command (once from filterCommand, once from runImp);
			// the second call only repeats the wake-up.
			m_IsFinished = true;
			notifyAll();
		}

		public String toString() {
			return super.toString() + ":Type(" + commandToString(m_Type) + ")";
		}

		public synchronized void waitCommandFinished() {
			// A command finished before the caller waits is not missed, because the flag is
			// checked first. An interrupt ends the wait early and is only traced.
			if (!m_IsFinished) {
				try {
					wait();
				} catch (InterruptedException e) {
					BDJTrace.printStack(e.getStackTrace());
				}
			}
		}

		private String commandToString(int type) {
			switch (type) {
			case PlayerCommand.DEALLOCATE:
				return "deallocate";
			case PlayerCommand.PREFETCH:
				return "prefetch";
			case PlayerCommand.REALIZE:
				return "realize";
			case PlayerCommand.SETMEDIATIME:
				return "setMediaTime";
			case PlayerCommand.SETRATE:
				return "setRate";
			case PlayerCommand.STOP:
				return "stop";
			case PlayerCommand.SYNCSTART:
				return "syncStart";
			default:
				return "Unknown(" + type + ")";
			}
		}
	}

	private interface PlayerCommand {
		static final int DEALLOCATE = 0;
		static final int PREFETCH = 1;
		static final int REALIZE = 2;
		static final int SETMEDIATIME = 3;
		static final int SETRATE = 4;
		static final int STOP = 5;
		static final int SYNCSTART = 6;
		/**
		 * Has no case in processCommand, so it reaches executeCommand; callers use it as a barrier
		 * behind everything queued before it.
		 */
		static final int WAITALLCOMMANDFINISH = 7;
	}

	/**
	 * Registered on every added controller. It counts one completion event per distinct controller
	 * for the command in progress. It also turns each controller's EndOfMediaEvent and
	 * StopAtTimeEvent into player stops, whatever the current interest.
	 */
	private class InnerListener implements ControllerListener {
		private Class m_InterestedEvent = null;

		private ArrayList m_ReceivedEvents = new ArrayList();

		public void controllerUpdate(ControllerEvent event) {
			// isAssignableFrom also accepts subclasses, so interest in StopEvent also counts an
			// EndOfMediaEvent, which extends it.
			if (null != m_InterestedEvent && m_InterestedEvent.isAssignableFrom(event.getClass())) {
				updateReceivedEventList(event);
			}

			if (event instanceof EndOfMediaEvent) {
				long mediaTime = ((EndOfMediaEvent) event).getMediaTime().getNanoseconds();
				if (BasicPlayer.LEVEL_COMMAND_ONLY == DEBUG_MODE || DEBUG_MODE >= BasicPlayer.LEVEL_COMMAND) {
					BDJTrace.info("receive EndOfMediaEvent, time = " + mediaTime);
				}
				handleEndOfMedia(mediaTime);
			} else if (event instanceof StopAtTimeEvent) {
				long mediaTime = ((StopAtTimeEvent) event).getMediaTime().getNanoseconds();
				if (BasicPlayer.LEVEL_COMMAND_ONLY == DEBUG_MODE || DEBUG_MODE >= BasicPlayer.LEVEL_COMMAND) {
					BDJTrace.info("receive StopAtTimeEvent, time = " + mediaTime);
				}
				handleStopAtTime(mediaTime);
			}
		}

		private void resetReceivedEventList() {
			synchronized (m_ReceivedEvents) {
				m_ReceivedEvents.clear();
			}
		}

		private void setInterestedEventType(Class eventClass) {
			m_InterestedEvent = eventClass;
		}

		private void updateReceivedEventList(ControllerEvent event) {
			synchronized (m_ReceivedEvents) {
				// Events are keyed by source, so a controller that reports twice is still counted
				// once.
				if (m_ReceivedEvents.contains(event.getSource())) {
					return;
				}
				m_ReceivedEvents.add(event.getSource());

				// Wakes the single waiter in waitForAllEventsArrived once every controller has
				// reported.
				if (m_ReceivedEvents.size() == m_Controllers.size()) {
					m_ReceivedEvents.notify();
				}
			}
		}

		private void waitForAllEventsArrived() {
			synchronized (m_ReceivedEvents) {
				// Ends when every controller has reported, when there are no controllers, or when
				// a deallocate raised m_AbortOperation; it rechecks every 200 ms.
				while (!m_AbortOperation && 0 != m_Controllers.size() && m_ReceivedEvents.size() != m_Controllers.size()) {
					try {
						m_ReceivedEvents.wait(200);
					} catch (InterruptedException e) {
						BDJTrace.printStack(e.getStackTrace());
					}
				}

			}
		}
	}

	/**
	 * Owns the FIFO m_Queue, guarded by the queue's monitor, and executes one command at a time on
	 * m_Thread. m_Active turns false only through stop(); afterwards, remaining commands are
	 * released without running.
	 */
	private final class CommandThread implements Runnable {
		/**
		 * Flag to indicate whether this command thread is active.
		 */
		private boolean m_Active = false;

		private BasicCommand m_CurrentCommand = null;
		private ArrayList m_Queue = new ArrayList();

		/**
		 * @see java.lang.Runnable#run()
		 */
		public void run() {
			// Catching Throwable keeps one failing command from ending the thread; the loop ends
			// only once the thread is inactive and the queue is empty.
			while (true) {
				try {
					runImp();
				} catch (Throwable e) {
					if (BasicPlayer.LEVEL_EXCEPTION <= DEBUG_MODE) {
						BDJTrace.info("CommandThread Exception = " + e);
						BDJTrace.printStack(e.getStackTrace());
					}
				}

				// Keep running while the thread is active or commands are still queued.
				synchronized (m_Queue) {
					if (!m_Active && m_Queue.isEmpty()) {
						return;
					}
				}
			}
		}

		public void sendCommand(BasicCommand command) {
			synchronized (m_Queue) {
				// Filtering happens before the new command is added. DEALLOCATE drops queued
				// REALIZE and PREFETCH; STOP drops queued PREFETCH; SYNCSTART drops a SYNCSTART
				// that is last in the queue. Example: [PREFETCH, SYNCSTART a] plus SYNCSTART b
				// leaves [PREFETCH, SYNCSTART b].
				if (PlayerCommand.DEALLOCATE == command.m_Type) {
					filterCommand(PlayerCommand.DEALLOCATE);
				} else if (PlayerCommand.STOP == command.m_Type) {
					filterCommand(PlayerCommand.STOP);
				} else if (PlayerCommand.SYNCSTART == command.m_Type) {
					filterCommand(PlayerCommand.SYNCSTART);
				}

				if (LEVEL_COMMAND_ONLY == DEBUG_MODE || DEBUG_MODE >= LEVEL_COMMAND) {
					BDJTrace.info("add command: " + command);
				}
				if (!m_Thread.isAlive() || (!m_Active)) {
					if (1 <= DEBUG_MODE) {
						BDJTrace.error(this + " Command thread is not alive!, m_Active = " + m_Active);
						BDJTrace.printStack(new Exception().getStackTrace());
					}

					// A command sent to an inactive or dead thread is marked finished without
					// running, so waiting callers continue as if it had executed.
					command.notifyCommandFinished();
					m_Queue.notifyAll();

					return;
				}

				if (PlayerCommand.STOP == command.m_Type) {
					m_IsStopping = true;
				}
				m_Queue.add(command);
				if (LEVEL_COMMAND_ONLY == DEBUG_MODE || DEBUG_MODE >= LEVEL_COMMAND) {
					// Log the command that is currently being executed.
					final BasicCommand currentCommand = m_CurrentCommand;
					if (null != currentCommand && !currentCommand.m_IsFinished) {
						BDJTrace.info("Current executed command = " + currentCommand);
					}
				}

				m_Queue.notifyAll();
			}
		}

		public synchronized void start(String threadName) {
			m_Thread.setName("[PlayerCommandThread] - " + threadName);
			// Only the first call starts the thread; later calls only rename it.
			if (!m_Active) {
				if (LEVEL_COMMAND_ONLY == DEBUG_MODE || DEBUG_MODE >= LEVEL_COMMAND) {
					BDJTrace.info("start command thread");
				}
				m_Active = true;
				m_Thread.start();
			}
		}

		public synchronized void stop() {
			synchronized (m_Queue) {
				if (LEVEL_COMMAND_ONLY == DEBUG_MODE || DEBUG_MODE >= LEVEL_COMMAND) {
					BDJTrace.info("stop command thread");
				}
				// Does not wait for the thread to end; runImp sees m_Active false and releases
				// every queued command.
				m_Active = false;
				m_Queue.notifyAll();
			}
		}

		private void doDeallocate() {
			// Cleared first, so commands queued after this deallocate run normally and the
			// controller calls below are not cut short.
			m_AbortOperation = false;

			// actually invoke the deallocate on controllers
			invokeControllerMethod(PlayerCommand.DEALLOCATE, null);

			// Moves the current state to the target chosen in deallocate(boolean), for example
			// Prefetched to Realized.
			if (m_State.getState() != m_State.getTargetState()) {
				m_State.setState(m_State.getTargetState());
			}

			deallocateImp();
			// A deallocated player loses its stop time, and the change is announced before the
			// DeallocateEvent.
			if (m_StopTime.getNanoseconds() != Clock.RESET.getNanoseconds()) {
				m_StopTime = Clock.RESET;
				m_EventManager.postStopTimeChangeEvent(m_StopTime);
			}
			m_EventManager.postDeallocateEvent(m_State.getPreviousState(), m_State.getState(), m_State.getTargetState(), getMediaTime());
		}

		private void doPrefetch() {
			// Unrealized and Realizing fall through from realization into prefetching. Prefetched
			// and Started invoke nothing but still post the completion event. If the resource
			// cannot be acquired, ResourceUnavailable is posted and the method returns without
			// completing, leaving the state unchanged.
			switch (m_State.getState()) {
			case Controller.Unrealized:
			case Controller.Realizing:
				doRealization();
			case Controller.Realized:
			case Controller.Prefetching:
				invokeControllerMethod(PlayerCommand.PREFETCH, null);
				if (m_AbortOperation || m_AbortPrefetching) {
					if (LEVEL_COMMAND_ONLY == DEBUG_MODE || DEBUG_MODE >= LEVEL_COMMAND) {
						BDJTrace.info("Abort operation, break prefetch");
					}
					return;
				}

				if (!acquireExclusiveUsedResource()) {
					if (LEVEL_COMMAND_ONLY == DEBUG_MODE || DEBUG_MODE >= LEVEL_COMMAND) {
						BDJTrace.error("can't get exclusive-use system resource!");
					}
					m_EventManager.postResourceUnavailableEvent();
					return;
				}
				prefetchImp();
			}

			// The state becomes Prefetched only while that is still the target.
			if (Controller.Prefetched == m_State.getTargetState()) {
				m_State.setState(Controller.Prefetched);
			}

			m_EventManager.postPrefetchCompleteEvent(m_State.getPreviousState(), m_State.getState(), m_State.getTargetState());
			synchronized (m_Queue) {
				// Further queued PREFETCH commands are finished without running, since this
				// prefetch already covers them.
				filterCommand(PlayerCommand.PREFETCH);
			}
		}

		private void doRealization() {
			// Controllers are realized only in Realizing or Prefetching. Example: prefetch() from
			// Unrealized sets Prefetching/Prefetched and queues REALIZE then PREFETCH. REALIZE
			// runs in Prefetching, realizes the controllers and leaves the state as is because the
			// target is not Realized. PREFETCH then reaches Prefetched.
			switch (m_State.getState()) {
			case Controller.Realizing:
			case Controller.Prefetching:
				invokeControllerMethod(PlayerCommand.REALIZE, null);
			default:
				break;
			}

			if (m_AbortOperation) {
				if (LEVEL_COMMAND_ONLY == DEBUG_MODE || DEBUG_MODE >= LEVEL_COMMAND) {
					BDJTrace.info("Abort operation, break realize");
				}
				return;
			}

			if (Controller.Realized == m_State.getTargetState()) {
				m_State.setState(Controller.Realized);
			}

			realizeImp();

			m_EventManager.postRealizeCompleteEvent(m_State.getPreviousState(), m_State.getState(), m_State.getTargetState());
			synchronized (m_Queue) {
				filterCommand(PlayerCommand.REALIZE);
			}
		}

		private void doSetMediaTime(long mediaTime) {
			// Controllers are repositioned first; then the start times are re-based at the new
			// media time before the event is posted.
			invokeControllerMethod(PlayerCommand.SETMEDIATIME, new long[] { mediaTime });

			setMediaStartTime(mediaTime);
			m_EventManager.postMediaTimeSetEvent(new Time(mediaTime));
		}

		private void doSetRate(float factor) {
			final float actualRate = invokeSetRateOnControllers(factor);

			// m_MediaRate takes whatever rate the subclass reports as actually applied.
			m_MediaRate = setRateImp(actualRate);
		}

		private void doStop(int reason, long stopAtTime) {
			// A late end-of-media or stop-at-time report for a player that is no longer Started is
			// dropped, and m_IsStopping is cleared so waiters are not held.
			if (((STOP_BY_EOF == reason || STOP_AT_TIME == reason) && Controller.Started != m_State.getState())) {
				if (4 <= DEBUG_MODE) {
					BDJTrace.info("State is not started, ignore");
				}
				m_IsStopping = false;
				return;
			}

			invokeControllerMethod(PlayerCommand.STOP, null);

			// A stop inside setRate leaves the native presentation running; other stops reach
			// stopImp only while a resource is held.
			if (INVALID_RESOURCE != m_ResourceID && STOP_BY_SETRATE != reason) {
				stopImp(reason);
				resetPlayerStarted();
				resetMediaPresented();
			}

			final int currentState = m_State.getState();
			// Set the state to prefetched from started, or to realized from prefetching
			if (Controller.Started == currentState) {
				m_State.setCurrentAndTargetState(Controller.Prefetched, Controller.Prefetched);
			} else if (Controller.Prefetching == currentState) {
				m_State.setCurrentAndTargetState(Controller.Realized, Controller.Realized);
			}

			// Playback resumes from the stop position, since the media start time becomes
			// stopAtTime.
			setMediaStartTime(stopAtTime);

			switch (reason) {
			case STOP_AT_TIME:
				// Example: stop time 30 s reached at 30.2 s reports 30 s; reached exactly at 30 s,
				// it reports 30 s as well.
				if (m_StopTime.getNanoseconds() < stopAtTime) {
					m_EventManager.postStopAtTimeEvent(m_State.getPreviousState(), m_State.getState(), m_State.getTargetState(),
							m_StopTime);
				} else {
					m_EventManager.postStopAtTimeEvent(m_State.getPreviousState(), m_State.getState(), m_State.getTargetState(),
							new Time(stopAtTime));
				}
				break;
			case STOP_BY_DATASTARVED:
				m_EventManager.postDataStarvedEvent(m_State.getPreviousState(), m_State.getState(), m_State.getTargetState(), new Time(
						stopAtTime));
				break;
			case STOP_BY_EOF:
				// Reset the MediaStartTime for a player stopped at the end of media.
				m_MediaStartTime = getDefaultMediaStartTime();
				m_EventManager.postEndOfMediaEvent(m_State.getPreviousState(), m_State.getState(), m_State.getTargetState(), new Time(
						stopAtTime));
				break;
			case STOP_BY_SETMEDIATIME:
			case STOP_BY_SETRATE:
				break;
			case STOP_BY_REQUEST:
			default:
				m_EventManager.postStopByRequestEvent(m_State.getPreviousState(), m_State.getState(), m_State.getTargetState(),
						new Time(stopAtTime));
				break;
			}

			// Every stop clears a pending stop time and announces the change.
			if (m_StopTime.getNanoseconds() != Clock.RESET.getNanoseconds()) {
				m_StopTime = Clock.RESET;
				m_EventManager.postStopTimeChangeEvent(m_StopTime);
			}

			// Reset to the normal rate unless the stop is part of a set rate or set media time
			if (STOP_BY_SETRATE != reason && STOP_BY_SETMEDIATIME != reason) {
				if (m_MediaRate != NormalSpeed) {
					final float actualRate = invokeSetRateOnControllers(NormalSpeed);

					m_MediaRate = setRateImp(actualRate);
				}
			}

			// Cleared last, so start() and waitForCodecChanged see the stop as pending until all
			// its work is done.
			m_IsStopping = false;
		}

		private void doSyncStart(long startPTS, long defaultTime, long reason) {
			// Queued SETMEDIATIME commands are run right here, before the controllers start, so a
			// start never begins from a stale position.
			synchronized (m_Queue) {
				filterCommand(PlayerCommand.SETMEDIATIME);
			}

			invokeControllerMethod(PlayerCommand.SYNCSTART, new long[] { startPTS });

			final int currentState = m_State.getState();
			// Only a player not yet Started is started natively. The stop time is pushed first,
			// using Time(-1) when none is set. A set-rate restart skips syncStartImp and counts as
			// success. On failure only a trace is written; state, target and m_IsStarting keep
			// their values.
			if (Controller.Started != currentState) {
				if (m_StopTime != Clock.RESET) {
					setStopTimeImp(m_StopTime);
				} else {
					setStopTimeImp(new Time(-1));
				}
				boolean result = true;
				if (START_BY_SETRATE != reason) {
					if (BasicPlayer.DefaultStartTime != defaultTime) {
						result = syncStartImp(startPTS);
					} else {
						result = syncStartImp(BasicPlayer.DefaultStartTime);
					}
					if (result) {
						setPlayerStarted();
					}
				}
				if (result) {
					updateDuration();
					m_State.setState(Controller.Started);
					m_IsStarting = false;
					m_EventManager.postDurationUpdateEvent(getDuration());
					m_EventManager.postStartEvent(m_State.getPreviousState(), m_State.getState(), m_State.getTargetState(),
							getMediaTime(), m_TimeBase.getTime());
				} else {
					if (LEVEL_EXCEPTION <= DEBUG_MODE || LEVEL_COMMAND_ONLY == DEBUG_MODE || DEBUG_MODE >= LEVEL_COMMAND) {
						BDJTrace.info("syncStartImp return false");
					}
				}
			} else {
				m_EventManager.postStartEvent(m_State.getPreviousState(), m_State.getState(), m_State.getTargetState(), getMediaTime(),
						m_TimeBase.getTime());
			}
		}

		/**
		 * Removes queued commands made obsolete by a command of the given type.
		 */
		private void filterCommand(int commandType) {
			// Callers must hold the m_Queue monitor, as sendCommand and the do* methods do, since
			// the queue is modified while iterated.
			Iterator iter = null;

			switch (commandType) {
			case PlayerCommand.DEALLOCATE:
				iter = m_Queue.iterator();
				while (iter.hasNext()) {
					final BasicCommand command = (BasicCommand) iter.next();
					// After deallocate, queued realize and prefetch commands are not needed
					if (PlayerCommand.REALIZE == command.m_Type || PlayerCommand.PREFETCH == command.m_Type) {
						iter.remove();
						command.notifyCommandFinished();
						if (LEVEL_COMMAND_ONLY == DEBUG_MODE || DEBUG_MODE >= LEVEL_COMMAND) {
							BDJTrace.info("Remove command = " + command);
						}
					}
				}

				breakRealizing();
				breakPrefetching();
				break;
			case PlayerCommand.PREFETCH:
			case PlayerCommand.REALIZE:
				iter = m_Queue.iterator();
				while (iter.hasNext()) {
					final BasicCommand command = (BasicCommand) iter.next();
					if (commandType == command.m_Type) {
						iter.remove();
						command.notifyCommandFinished();
						if (LEVEL_COMMAND_ONLY == DEBUG_MODE || DEBUG_MODE >= LEVEL_COMMAND) {
							BDJTrace.info("Remove command = " + command);
						}
					}
				}
				break;
			case PlayerCommand.SETMEDIATIME:
				// Queued set media time commands are executed right away
				iter = m_Queue.iterator();
				while (iter.hasNext()) {
					final BasicCommand command = (BasicCommand) iter.next();
					if (commandType == command.m_Type) {
						iter.remove();
						doSetMediaTime(command.m_Params[0]);
						command.notifyCommandFinished();
						if (LEVEL_COMMAND_ONLY == DEBUG_MODE || DEBUG_MODE >= LEVEL_COMMAND) {
							BDJTrace.info("Remove command = " + command);
						}
					}
				}
				break;
			case PlayerCommand.STOP:
				iter = m_Queue.iterator();
				while (iter.hasNext()) {
					final BasicCommand command = (BasicCommand) iter.next();
					// Only finish the queued prefetch commands
					if (PlayerCommand.PREFETCH == command.m_Type) {
						iter.remove();
						command.notifyCommandFinished();
						if (LEVEL_COMMAND_ONLY == DEBUG_MODE || DEBUG_MODE >= LEVEL_COMMAND) {
							BDJTrace.info("Remove command = " + command);
						}
					}
				}
				breakPrefetching();
				break;
			case PlayerCommand.SYNCSTART:
				// Drop a syncStart command that is still the last one in the queue
				if (m_Queue.size() >= 1) {
					final BasicCommand command = (BasicCommand) m_Queue.get(m_Queue.size() - 1);
					if (commandType == command.m_Type) {
						m_Queue.remove(m_Queue.size() - 1);
						if (LEVEL_COMMAND_ONLY == DEBUG_MODE || DEBUG_MODE >= LEVEL_COMMAND) {
							BDJTrace.info("Remove command = " + command);
						}
					}
				}
				break;
			}
		}

		/**
		 * Dispatches by type; the BasicPlayer command types are handled here, and any other type
		 * goes to executeCommand.
		 */
		private void processCommand(BasicCommand command) {
			switch (command.m_Type) {
			case PlayerCommand.DEALLOCATE:
				if (LEVEL_COMMAND_ONLY == DEBUG_MODE || DEBUG_MODE >= LEVEL_COMMAND) {
					BDJTrace.info("Excute command: deallocate");
				}
				doDeallocate();
				if (LEVEL_COMMAND_ONLY == DEBUG_MODE || DEBUG_MODE >= LEVEL_COMMAND) {
					BDJTrace.info("Excute command: deallocate end");
				}
				break;
			case PlayerCommand.PREFETCH:
				if (LEVEL_COMMAND_ONLY == DEBUG_MODE || DEBUG_MODE >= LEVEL_COMMAND) {
					BDJTrace.info("Excute command: prefetch");
				}
				doPrefetch();
				if (LEVEL_COMMAND_ONLY == DEBUG_MODE || DEBUG_MODE >= LEVEL_COMMAND) {
					BDJTrace.info("Excute command: prefetch end");
				}
				break;
			case PlayerCommand.REALIZE:
				if (LEVEL_COMMAND_ONLY == DEBUG_MODE || DEBUG_MODE >= LEVEL_COMMAND) {
					BDJTrace.info("Excute command: realization");
				}
				doRealization();
				if (LEVEL_COMMAND_ONLY == DEBUG_MODE || DEBUG_MODE >= LEVEL_COMMAND) {
					BDJTrace.info("Excute command: realization end");
				}
				break;
			case PlayerCommand.SETMEDIATIME:
				if (LEVEL_COMMAND_ONLY == DEBUG_MODE || DEBUG_MODE >= LEVEL_COMMAND) {
					BDJTrace.info("Execute command: setMediaTime, time = " + command.m_Params[0]);
				}
				doSetMediaTime(command.m_Params[0]);
				if (LEVEL_COMMAND_ONLY == DEBUG_MODE || DEBUG_MODE >= LEVEL_COMMAND) {
					BDJTrace.info("Execute command: setMediaTime, time = " + command.m_Params[0] + " end");
				}
				break;
			case PlayerCommand.SETRATE:
				if (LEVEL_COMMAND_ONLY == DEBUG_MODE || DEBUG_MODE >= LEVEL_COMMAND) {
					BDJTrace.info("Excute command: setRate(" + ((SetRateCommand) command).m_Rate + ")");
				}
				doSetRate(((SetRateCommand) command).m_Rate);
				if (LEVEL_COMMAND_ONLY == DEBUG_MODE || DEBUG_MODE >= LEVEL_COMMAND) {
					BDJTrace.info("Excute command: setRate end");
				}
				break;
			case PlayerCommand.STOP:
				if (LEVEL_COMMAND_ONLY == DEBUG_MODE || DEBUG_MODE >= LEVEL_COMMAND) {
					BDJTrace.info("Excute command: stop, reason = " + getStopReason((int) command.m_Params[0]) + ", stopAtTime = "
							+ command.m_Params[1]);
				}
				doStop((int) command.m_Params[0], command.m_Params[1]);
				if (LEVEL_COMMAND_ONLY == DEBUG_MODE || DEBUG_MODE >= LEVEL_COMMAND) {
					BDJTrace.info("Excute command: stop end");
				}
				break;
			case PlayerCommand.SYNCSTART:
				if (LEVEL_COMMAND_ONLY == DEBUG_MODE || DEBUG_MODE >= LEVEL_COMMAND) {
					BDJTrace.info("Execute command: syncStart, start pts = " + command.m_Params[0] + ", use default = "
							+ command.m_Params[1]);
				}
				doSyncStart(command.m_Params[0], command.m_Params[1], command.m_Params[2]);
				if (LEVEL_COMMAND_ONLY == DEBUG_MODE || DEBUG_MODE >= LEVEL_COMMAND) {
					BDJTrace.info("Execute command: syncStart, start pts = " + command.m_Params[0] + " end");
				}
				break;
			default:
				if (LEVEL_COMMAND_ONLY == DEBUG_MODE || DEBUG_MODE >= LEVEL_COMMAND) {
					BDJTrace.info("Unknown command type = " + command.m_Type);
				}
				executeCommand(command);
				break;
			}
		}

		private void runImp() {
			synchronized (m_Queue) {
				// Waits in 5 s slices while the thread is active and the queue is empty; stop()
				// and sendCommand wake it early.
				while (m_Active && m_Queue.isEmpty()) {
					try {
						m_Queue.wait(5 * 1000);
					} catch (InterruptedException e) {
						if (1 <= DEBUG_MODE) {
							BDJTrace.printStack(e.getStackTrace());
						}
					}
				}
				if (!m_Active) {
					// Release all waiting callers and drop the queued commands.
					for (int i = 0; i < m_Queue.size(); i++) {
						((BasicCommand) m_Queue.get(i)).notifyCommandFinished();
					}
					m_Queue.clear();
					return;
				}
				// The command is taken under the lock but run after releasing it, so other threads
				// can keep queuing, and a STOP can raise m_IsStopping during a long command.
				m_CurrentCommand = (BasicCommand) m_Queue.remove(0);
			}

			// Wait for any codec change before executing the command.
			waitForCodecChanged(true);

			try {
				processCommand(m_CurrentCommand);
			} finally {
				// Finished even when the command throws, so a blocked caller is always released;
				// run() then traces the exception.
				m_CurrentCommand.notifyCommandFinished();
				m_CurrentCommand = null;
			}
		}
	}
}
