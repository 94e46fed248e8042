package org.bluray.ui;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.helper.DxHelper;
import com.cl.bdj.helper.FAAManager;
import com.cl.bdj.helper.RegistryHelper;
import com.cl.bdj.util.BDJAssert;
import com.cl.bdj.util.BDJTrace;

import java.awt.BDJBackdoor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;

import javax.media.Time;

public class SyncFrameAccurateAnimation extends FrameAccurateAnimation {
	private static final long serialVersionUID = -3793703944697351614L;

	/**
	 * Receives drawing commands from the Graphics2D returned by startDrawing and appends them to
	 * this instance's buffer. finishDrawing drains that buffer once per frame.
	 */
	class SFAAPushCommandHandler implements
			DxHelper.PushCommandHandler {
		public void pushCommand(int[] newCommands) {
			if (DEBUG) {
				String s = "SFAAPushCommandHandler newCommands: "
						+ newCommands.length + ", commands: ";
				for (int i = 0; i < newCommands.length; ++i) {
					s += newCommands[i] + ", ";
				}
				BDJTrace.info(s);
			}

			// A single push stays below 256 ints, the buffer's starting capacity.
			BDJAssert.doAssert(newCommands.length < 256, "newCommand length is too long");
			
			synchronized (m_commandBufferLock) {
				int finalSize = m_commandBufferSize + newCommands.length;
				// Grow to at least finalSize, normally by doubling. Example: length 256, size 250,
				// push 10 gives finalSize 260, so the new length is 512.
				if (finalSize > m_commandBuffer.length) {
					int newSize = m_commandBuffer.length * 2;
					if (finalSize > newSize) {
						newSize = finalSize;
					}
					int[] newBuffer = new int[newSize];
					// Only the filled prefix, m_commandBufferSize entries, is carried into the new
					// array.
					System.arraycopy(m_commandBuffer, 0, newBuffer, 0,
							m_commandBufferSize);
					m_commandBuffer = newBuffer;
				}
				
				System.arraycopy(newCommands, 0, m_commandBuffer, m_commandBufferSize, newCommands.length);
				m_commandBufferSize = m_commandBufferSize + newCommands.length;
			}
		}
	}

	/**
	 * Accepted only if numFrames > 0, params is non-null, and repeatCount, when present, is
	 * non-empty, has no negative values and has at least one positive value. lockedToVideo must be
	 * false, scaleFactor must be 1, and threadPriority must be within 1..10.
	 */
	public static SyncFrameAccurateAnimation getInstance(Dimension size,
			int numFrames, AnimationParameters params)
			throws NullPointerException, IllegalArgumentException {
		if (numFrames <= 0) {
			throw new IllegalArgumentException("Wrong Frame count");
		}
		if (params == null) {
			throw new NullPointerException("AnimationParameters params == null");
		}

		if (params.repeatCount != null) {
			if (params.repeatCount.length == 0) {
				throw new IllegalArgumentException(
						"length of repeatCount should not be 0 for SyncFrameAccurateAnimation");
			}

			int maxValue = 0;
			for (int i = 0; i < params.repeatCount.length; i++) {
				int value = params.repeatCount[i];
				if (value < 0) {
					throw new IllegalArgumentException(
							"value in param.repeatCount[] < 0!!");
				}
				if (maxValue < value) {
					maxValue = value;
				}
			}
			if (maxValue == 0) {
				throw new IllegalArgumentException(
						"all value in param.repeatCount[] == 0!!");
			}
		}
		if (params.lockedToVideo) {
			throw new IllegalArgumentException(
					"lockedToVideo can not be set to true for SyncFrameAccurateAnimation");
		}
		if (params.scaleFactor != 1) {
			throw new IllegalArgumentException("unsupported scaleFactor");
		}
		if ((params.threadPriority < 1) || (params.threadPriority > 10)) {
			throw new IllegalArgumentException("Invalid ThreadPriority!!");
		}

		SyncFrameAccurateAnimation instance = new SyncFrameAccurateAnimation();
		MainXletContext context = MainXletContext.getCurrentContext();
		// Registration happens only after every parameter check has passed, so rejected parameters
		// leave nothing registered.
		context.getFAAContainer().addFAAObject(instance);

		// This runs while m_id is still -1, so the overridden setBounds does not try to rebuild a
		// native object that init has not yet created.
		instance.setSize(size.width, size.height);
		// imp init
		instance.init(numFrames, size.width, size.height);

		instance.m_size = size;
		instance.m_numFrames = numFrames;
		instance.m_params = FrameAccurateAnimation.cloneAnimationParameters(params);
		instance.m_cachedThreadPriority = params.threadPriority;

		// With no repeatCount, a repeat count of { 1 } is used.
		if (params.repeatCount != null) {
			FAAManager.getInstance().setRepeatCount(instance.m_id,
					instance.m_params.repeatCount);
		} else {
			// set default repeat count.
			FAAManager.getInstance().setRepeatCount(instance.m_id,
					new int[] { 1 });
		}

		if (instance.m_params.faaTimer != null) {
			instance.resetStartStopTime(instance.m_params.faaTimer);
		}

		return instance;
	}

	private final boolean DEBUG;

	/**
	 * The frame passed to the last startDrawing, or -1 when no finishDrawing is expected.
	 */
	private long m_frameToWait;

	private Image m_image;

	private int m_numFrames;

	/**
	 * Frame numbers must rise strictly across startDrawing and finishDrawing. Starting at -1 lets
	 * frame 0 be the first frame.
	 */
	private long m_largestStartedFrame;
	private long m_largestFinishedFrame;
	
	private int[] m_commandBuffer;
	private Object m_commandBufferLock;
	private int m_commandBufferSize;

	private SyncFrameAccurateAnimation() {
		super();

		m_commandBuffer = new int[256];
		m_commandBufferLock = new Object();
		m_commandBufferSize = 0;

		m_frameToWait = -1;
		m_largestStartedFrame = -1;
		m_largestFinishedFrame = -1;

		DEBUG = RegistryHelper.isDumpFAACommand();
	}

	/**
	 * Determines if the drawing of the frame image, internally buffered by the
	 * implementation, completed successfully. If the return value is
	 * <code>true</code>, the frame image has been drawn successfully and MUST
	 * be used for the next frame of animation (which will be presented during
	 * the next possible display update depending on the version of the platform
	 * and the characteristics of the system being used). If the return value is
	 * <code>false</code>, the currently displayed frame MUST be continued to be
	 * presented.
	 *
	 * <p>Implementations SHOULD determine whether the frame image can be
	 * rendered to within a deadline based on the value of the
	 * animationFrameNumber, the last frame number processed, the frame rate and
	 * implementation-defined characteristics. The timing period to prepare the
	 * next frame is determined by the implementation based on the difference
	 * between frame2 and frame1. Hence, the value of frame1 is used only once
	 * during the lifetime of an instance of FrameAccurateAnimation the first
	 * time the animation is run. It is the responsibility of the implementation
	 * to determine if the next frame can be accurately rendered to an
	 * off-screen buffer in the time allotted indicated by the parameters frame1
	 * and frame2. If the implementation determines that the next frame can be
	 * rendered in the time allotted, a return value of true implies that the
	 * implementation WILL render the next frame and display it in the correct
	 * frame of the animation specified by the input parameter
	 * <code>animationFrameNumber</code>.
	 *
	 * <p>The behavior returned by this method will often involve trading off
	 * accuracy for rendering speed. In particular, the implementation may skip
	 * frames to avoid rendering into the draw buffer if it wouldn't complete in
	 * time, or may not render all data in a drawing pass, depending upon the
	 * implementation. See "
	 * Limiting Animation Artifacts and Maximizing Frame Rates with the
	 * FrameAccurateAnimation API
	 * " in the BD-J Programmer's Guide and the Shingen demo for more discussion
	 * on this topic.
	 *
	 * <p>Applications are required to call this method after startDrawing() and
	 * before the next startDrawing() or the following flipDrawing().
	 *
	 * @param frameNumber
	 *            the frame number
	 * @return <code>true</code> if the rendering of the image into the buffer
	 *         completed without error and <code>false</code> otherwise.
	 * @throws IllegalArgumentException
	 *             if <code>frame</code> does not preceed the most recent
	 *             finishDrawing argument.
	 */
	public boolean finishDrawing(long frameNumber)
			throws IllegalArgumentException {
		BDJAssert.doAssert(!m_destroyed);
		// finishDrawing must pair with the preceding startDrawing: the frame number must equal the
		// one it recorded. Resetting m_frameToWait to -1 before the later checks means a second
		// finish for the same frame always throws.
		if (frameNumber != m_frameToWait) {
			throw new IllegalArgumentException("incorrect frameNumber: "
					+ frameNumber + ", m_frameToWait: " + m_frameToWait);
		}
		m_frameToWait = -1;

		if (m_largestFinishedFrame >= frameNumber) {
			throw new IllegalArgumentException("wrong frame number: "
					+ frameNumber);
		}
		m_largestFinishedFrame = frameNumber;
		
		// With no native object the frame is reported as not drawn. The counters have already
		// advanced and any pushed commands stay buffered.
		if (m_id == -1) {
			if (DEBUG) {
				BDJTrace.info("id = -1, return false");
			}
			return false;
		}

		if (DEBUG) {
			String s = "finishDrawing commandBufferSize: " + m_commandBufferSize + ", commands: ";
			for (int i = 0; i < m_commandBufferSize; ++i) {
				s += m_commandBuffer[i] + ", ";
			}
			BDJTrace.info(s);
		}
		
		boolean result = false;
		// Hand-off and reset happen under the same lock as the push handler, so no pushed command
		// can land between handing the buffer over and clearing it.
		synchronized (m_commandBufferLock) {
			result = FAAManager.getInstance().syncSetNextCommandBuffer(m_id,
				m_commandBuffer, m_commandBufferSize);
			m_commandBufferSize = 0;
		}
		if (DEBUG) {
			BDJTrace.info("frameNumber = " + frameNumber + ", result = "
					+ result);
		}

		Thread.yield();

		return result;
	}

	/**
	 * The finishDrawing method for user indicator that the funtion of the frame
	 * image, internally buffered by the implementation, completed successfully.
	 * If the return value is true, the frame image has been drawn successfully
	 * and MUST be used for the next frame of animation (which will be presented
	 * during the next possible display update depending on the version of the
	 * platform and the characteristics of the system being used). If the return
	 * value is false, the currently displayed frame MUST be continued to be
	 * presented. Implementations SHOULD determine whether the frame image can
	 * be rendered to within a deadline based on the value of the
	 * animationFrameNumber, the last frame number processed, the frame rate and
	 * implementation-defined characteristics. The timing period to prepare the
	 * next frame is determined by the implementation based on the difference
	 * between frame2 and frame1. Hence, the value of frame1 is used only once
	 * during the lifetime of an instance of FrameAccurateAnimation the first
	 * time the animation is run. It is the responsibility of the implementation
	 * to determine if the next frame can be accurately rendered to an
	 * off-screen buffer in the time allotted indicated by the parameters frame1
	 * and frame2. Since a border issue will occur if the drawn area overlay the
	 * border, so it is recommended for application not to draw at the border of
	 * the updateArea. If the implementation determines that the next frame can
	 * be rendered in the time allotted, a return value of true implies that the
	 * implementation WILL render the next frame and display it in the correct
	 * frame of the animation specified by the input parameter
	 * animationFrameNumber. The behavior returned by this method will often
	 * involve trading off accuracy for rendering speed. In particular, the
	 * implementation may skip frames to avoid rendering into the draw buffer if
	 * it wouldn't complete in time, or may not render all data in a drawing
	 * pass, depending upon the implementation. See " Limiting Animation
	 * Artifacts and Maximizing Frame Rates with the FrameAccurateAnimation API"
	 * in the BD-J Programmer's Guide, 2 ed. and the Shingen demo for more
	 * discussion on this topic, if the UpdateArea is defined, application is
	 * recommanded to limit the drawn area within the UpdateArea to avoid any
	 * border leakage errors. Applications are required to call this method
	 * after startDrawing() and before the next startDrawing() or the following
	 * flipDrawing().
	 *
	 * In this Implementation, the parameter is ignored for BOTH SImpleAA and
	 * FAA.
	 * 
	 * @param frameNumber
	 *            the frame number
	 *
	 * @param updateArea
	 *            the region of the entire double buffering need to be updated.
	 *            It is used with the flipDrawing() to reduce the potential
	 *            rendering operations.
	 *
	 * @return <code>true</code> if the rendering of the image into the buffer
	 *         completed without error and <code>false</code> otherwise.
	 *
	 * @throws IllegalArgumentException
	 *             if <code>frame</code> does not preceed the most recent
	 *             finishDrawing argument or the startDrawing argument.
	 */
	public boolean finishDrawing(long frameNumber, Rectangle[] updateArea)
			throws IllegalArgumentException {

		// updateArea is read only when DEBUG is set.
		boolean result = finishDrawing(frameNumber);
		if (DEBUG) {
			for (int i = 0; i < updateArea.length; i++) {
				BDJTrace.info("UpdateArea<" + i + ">:" + updateArea[i]);
			}
			BDJTrace.info("frameNumber:" + frameNumber + ", result = "
					+ result);
		}
		return result;
	}

	/**
	 * Retrieves the time at which this frame of animation will be displayed.
	 *
	 * @param animationFrame
	 *            animation frame number for which the animation frame time is
	 *            desired.
	 * @return the Time at which the animation frame is displayed or null if the
	 *         animation has not been set up
	 * @throws IllegalStateException
	 *             if the animation is not animated or has no start time
	 */
	public Time getAnimationFrameTime(long animationFrame)
			throws IllegalStateException {
		BDJAssert.doAssert(!m_destroyed);
		if (m_id == -1) {
			if (DEBUG) {
				BDJTrace.info("id = -1, return null");
			}
			return null;
		}
		if (!isAnimated()) {
			throw new IllegalStateException(
					"getAnimationFrameTime() called when the animation is not started");
		}
		if (m_params.faaTimer == null) {
			throw new IllegalStateException(
					"getAnimationFrameTime() called when the animation does not have a valid start time");
		}
		long startTime = m_params.faaTimer.getStartTime().getNanoseconds();
		float frameRate = getFrameRate();
		// Example: at 24 frames per second, one frame is about 41.67 ms, so frame 48 lands about 2
		// s after the start time. The division is done in float.
		long nanosecPerFrame = (long) (1000000000.0f / frameRate);
		long result = startTime + animationFrame * nanosecPerFrame;
		if (DEBUG) {
			BDJTrace.info("result = " + result);
		}
		return new Time(result);
	}

	/**
	 * Requests that the most recently rendered animation frame image be
	 * rendered into <code>g</code> for some internal MHP implementation
	 * specific form of double buffering.
	 *
	 * <p>Passing a null argument to this function is not allowed.
	 *
	 * @param g
	 *            the graphics object that holds the most recently rendered
	 *            animation data
	 */
	public void paint(Graphics g) {
		if ((m_destroyed == true) || (-1 == m_id)) {
			BDJTrace.info("FAA has been destroyed");
			return;
		}
		if (isAnimated() == false) {
			return;
		}
		// Draws at the origin at the image's own size, only while animated and while a native
		// object exists.
		if (m_image != null) {
			int imgWidth = m_image.getWidth(null);
			int imgHeight = m_image.getHeight(null);
			g.drawImage(m_image, 0, 0, imgWidth, imgHeight, 0, 0,
					imgWidth, imgHeight, null);
		}
	}

	public void setBounds(int x, int y, int width, int height) {
		if (m_id != -1) {
			Rectangle rect = getBounds();
			// Rectangle.equals also compares x and y, so a pure move rebuilds the native object
			// just as a resize does.
			if (!rect.equals(new Rectangle(x, y, width, height))) {
				// With a native object present, new bounds destroy it and create a new one at the
				// new width and height.
				destroyImp();
				reSetupFAA(width, height);
			}
		}
		super.setBounds(x, y, width, height);
	}

	/**
	 * Immediately returns null if the current animation frame is not complete.
	 * Blocks if the frame to be displayed has been completely rendered, and
	 * returns a Graphics2D object that should be used for the rendering of the
	 * pixels which will be displayed at the next call to paint.
	 *
	 * <p>Applications are required to call this method before the following
	 * finishDrawing()
	 *
	 * @param frameNumber
	 *            the animation frame number for which the Graphics object is
	 *            requested
	 * @return either the Graphics object for this frame or null if the
	 *         implementation doesn't have the double buffer ready to be
	 *         rendered. If the function returns null the currently displayed
	 *         frame MUST be continued to be presented.
	 * @throws IllegalArgumentException
	 *             if <code>frameNumber</code> less than zero or preceed the most
	 *             recent startDrawing() argument
	 */
	public Graphics2D startDrawing(long frameNumber)
			throws IllegalArgumentException {
		if ((frameNumber < 0) || (m_largestFinishedFrame >= frameNumber)
				|| (m_largestStartedFrame >= frameNumber)) {
			throw new IllegalArgumentException("wrong frame number");
		}
		BDJAssert.doAssert(!m_destroyed);

		m_largestStartedFrame = frameNumber;
		
		if (m_id == -1 || m_image == null) {
			if (DEBUG) {
				BDJTrace.info("id = -1 or image is null, return null");
			}
			m_frameToWait = frameNumber;
			return null;
		}
		int result = FAAManager.getInstance().syncWaitFAA(m_id,
				(int) frameNumber);
		// A result of 0 means the native buffer for this frame is not ready.
		if (result == 0) {
			// Every path below sets m_frameToWait, so finishDrawing must still be called with this
			// frame number even when null is returned. m_largestStartedFrame is already advanced,
			// so retrying the same frame number throws.
			if (DEBUG) {
				BDJTrace.info("frameNumber = " + frameNumber
						+ ", result = 0, return null");
			}
			m_frameToWait = frameNumber;
			return null;
		} else {
			if (DEBUG) {
				BDJTrace.info("frameNumber = " + frameNumber + ", result = "
						+ result);
			}
			m_frameToWait = frameNumber;

			Graphics2D g = (Graphics2D) BDJBackdoor.createSFAAGraphics(m_image, 
				new SFAAPushCommandHandler());
			// Each frame starts from a cleared image rather than the previous frame's pixels.
			g.clearRect(0, 0, m_image.getWidth(null), m_image.getHeight(null));
			return g;
		}
	}

	private void init(int bufferCount, int width, int height) {
		BDJAssert.doAssert(!m_destroyed);
		m_image = BDJBackdoor.createDynamicImage(width, height);
		int imageID = BDJBackdoor.getImageID(m_image);
		if (m_id != -1) {
			BDJAssert
					.doAssert(false, "SyncFrameAccurateAnimation already initialized");
			return;
		}
		// Example: numFrames 24 creates a native object with 10 buffers.
		if (bufferCount > 10) {
			bufferCount = 10;
		}
		m_id = FAAManager.getInstance().createSyncFAAObject(imageID,
				bufferCount, width, height);
	}

	private void reSetupFAA(int width, int height) {
		// Clearing the flag and m_id lets init create a new native object instead of hitting its
		// already-initialized assertion. Repeat count and timer are then applied again to the new
		// m_id.
		m_destroyed = false;
		m_id = -1;
		init(m_numFrames, width, height);
		if (m_params.repeatCount != null) {
			FAAManager.getInstance().setRepeatCount(m_id,
					m_params.repeatCount);
		} else {
			// set default repeat count.
			FAAManager.getInstance().setRepeatCount(m_id, new int[] { 1 });
		}
		if (m_params.faaTimer != null) {
			resetStartStopTime(m_params.faaTimer);
		}
	}

	protected void destroyImp() {
		try {
			if (-1 != m_id) {
				if (!FAAManager.getInstance().destroyFAAObject(m_id)) {
					BDJTrace.error("destroyFAAObject failed, id: " + m_id);
				}
			}
			// Marked destroyed even when destroyFAAObject reports failure. m_id is left as is;
			// reSetupFAA resets it.
			m_destroyed = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
