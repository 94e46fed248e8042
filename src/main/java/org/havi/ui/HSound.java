package org.havi.ui;

import com.cl.bdj.helper.BDJVFSHelper;
import com.cl.bdj.media.BasicDataSource;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.EndOfMediaEvent;
import javax.media.IncompatibleSourceException;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.NoPlayerException;
import javax.media.Player;
import javax.media.Time;

/**
 * This class, HSound, represents sound resources for HAVi user interfaces. It
 * can load a sound from a URL, a path or a byte array, play it once or in a
 * loop, stop it and dispose of it.
 */
public class HSound {
  /*
   * Listener that restarts a looping sound at the end of media. The non-static
   * inner class gives us a handy 'this' reference.
   */
  private class MediaControllerListenerImp implements ControllerListener {
    /**
     * At end of media, a looping sound rewinds to zero and restarts. A one-shot sound calls
     * stop(), which also detaches this listener.
     */
    public void controllerUpdate(ControllerEvent event) {
      if (event instanceof EndOfMediaEvent) {
        if (m_isLooping) {
          m_player.setMediaTime(new Time(0L));
          m_player.start();
        } else {
          stop();
        }
      }
    }
  }

  /**
   * Read by the listener at end of media. play() and loop() set it before starting.
   */
  private boolean m_isLooping = false;

  private Player m_player; // Player instance

  /**
   * A single instance is kept so that stop() and dispose() remove the same listener that play()
   * and loop() added.
   */
  private MediaControllerListenerImp m_playerListener = new MediaControllerListenerImp();

  /**
   * Constructs an instance of an HSound object.
   */
  public HSound() {
    // empty constructor
  }

  /**
   * Releases the resources used by this sound. A new sound must be loaded
   * before it can be played again. <br>
   */
  public void dispose() {

    // After dispose, play(), loop() and stop() do nothing until new contents are loaded.
    if (m_player != null) {
      m_player.removeControllerListener(m_playerListener);
      m_player.stop();
      m_player.close();
      m_player = null;
    }
  }

  /**
   * Loads the contents from the URL. Any previously loaded contents will be
   * disposed. <br>
   * 
   * @param contents The URL to read from.
   * @exception IOException Thrown when no player can be created for the
   *            contents.
   * @exception SecurityException Thrown where an application is not permitted
   *            to access the resource.
   * @see HSound#load(String url)
   */
  public void load(URL contents) throws java.io.IOException, SecurityException {
    // Dispose of any previously loaded contents
    dispose();

    // Create a player instance
    try {
      // A NoPlayerException is wrapped, keeping its cause, so callers only see the declared
      // IOException.
      m_player = Manager.createPlayer(contents);
    } catch (NoPlayerException e) {
      IOException ioe = new IOException();
      ioe.initCause(e);
      throw ioe;
    }
  }

  /**
   * Loads the contents from the given path. Any previously loaded contents will
   * be disposed. <br>
   * 
   * @param url The path to read from.
   * @exception IOException Thrown when the sound is unable to read the contents
   *            specified.
   * @exception SecurityException Thrown where an application is not permitted
   *            to access the resource.
   * @see HSound#load(URL contents)
   */
  public void load(String url) throws java.io.IOException, SecurityException {
    // Dispose of any previously loaded contents
    dispose();

    // Strip a leading separator.
    if (url.startsWith(File.separator)) {
      // One leading separator is stripped, so the root tests below can match the path both with
      // and without it.
      url = url.substring(1);
    }

    // Any of these roots may be null; a null root is skipped in the test below.
    String strAPDA = BDJVFSHelper.getInstance().getStorageRoot(BDJVFSHelper.VFS_ROOTTYPE_ADA);
    String strBUDA = BDJVFSHelper.getInstance().getStorageRoot(BDJVFSHelper.VFS_ROOTTYPE_BUDA);
    String strVFS = BDJVFSHelper.getInstance().getStorageRoot(BDJVFSHelper.VFS_ROOTTYPE_VFS);

    // Paths below a storage root are made absolute; others are resolved
    // against the current directory.
    if ((null != strVFS && ((File.separator + url).startsWith(strVFS) || url.startsWith(strVFS)))
        || (null != strAPDA && ((File.separator + url).startsWith(strAPDA) || url.startsWith(strAPDA)))
        || (null != strBUDA && ((File.separator + url).startsWith(strBUDA) || url.startsWith(strBUDA)))) {
      url = File.separator + url;
    } else {
      url = "//" + new File(url).getAbsolutePath();
    }

    load(new URL("file:" + url));
  }

  /**
   * Loops this sound until it is stopped by calling {@link HSound#stop()}<br>
   * 
   * @see HSound#play()
   * @see HSound#stop()
   */
  public void loop() {
    if (null != m_player) {
      m_isLooping = true;
      m_player.addControllerListener(m_playerListener);
      m_player.start();
    }
  }

  /**
   * Plays this sound once.<br>
   * 
   * @see HSound#loop()
   * @see HSound#stop()
   */
  public void play() {
    if (null != m_player) {
      m_isLooping = false;
      m_player.addControllerListener(m_playerListener);
      m_player.start();
    }
  }

  /**
   * Sets the contents from a given buffer. Any previously loaded contents will
   * be disposed. <br>
   * 
   * @param bytes The buffer to play.
   * @exception IncompatibleSourceException Thrown when the sound content cannot
   *            be played.
   * @exception IllegalArgumentException Thrown when the argument is null.
   */
  public void set(final byte[] bytes) throws IncompatibleSourceException {
    // Check input
    if (bytes == null)
      throw new IllegalArgumentException();

    // Dispose of any previously loaded contents
    dispose();

    // Create a player instance
    if (m_player == null) {
      try {
        // Loading this path only serves to obtain a player, whose source is replaced by the byte
        // data below. A load failure surfaces as IllegalArgumentException.
        load("AUDIO_SOURCE_SETTING");
      } catch (java.io.IOException e) {
        throw new IllegalArgumentException(e.getMessage());
      }
    }

    m_player.stop();

    BasicDataSource dataSource = new BasicDataSource() {
      @Override
      protected String getSourceProtocol() {
        return "AudioByte";
      }
    };

    // The locator's protocol must match getSourceProtocol() above.
    dataSource.setLocator(new MediaLocator("AudioByte://AudioSoundData"));
    dataSource.setSourceByte(bytes);

    try {
      m_player.setSource(dataSource);
    } catch (IOException e) {
      e.printStackTrace();
      throw new IncompatibleSourceException("IOException = " + e.getMessage());
    }
  }

  /**
   * Stops this sound immediately and ends any looping.
   */
  public void stop() {
    // Removing the listener first means the end of media no longer restarts a loop.
    if (null != m_player) {
      m_player.removeControllerListener(m_playerListener);
      m_player.stop();
    }
  }
}
