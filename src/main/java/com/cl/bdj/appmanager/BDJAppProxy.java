package com.cl.bdj.appmanager;

import com.cl.bdj.event.EventManager;
import com.cl.bdj.helper.AppsDatabaseHelper;
import com.cl.bdj.helper.CUtil;
import com.cl.bdj.helper.RegistryHelper;
import com.cl.bdj.jar.JarAuthenication;
import com.cl.bdj.jar.JarPath;
import com.cl.bdj.main.BDRootScene;
import com.cl.bdj.security.BDJSecurityManager;
import com.cl.bdj.security.BDJSecurityUtil;
import com.cl.bdj.security.SignatureBlockFile;
import com.cl.bdj.util.BDJAssert;
import com.cl.bdj.util.BDJListenerContainer;
import com.cl.bdj.util.BDJTrace;
import com.cl.bdj.util.PortingHelper;
import com.cl.bdj.util.URLUtil;
import com.cl.bdj.xml.BDJXMLHandler;
import com.cl.bdj.xml.XMLInformation;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashSet;

import org.dvb.application.AppID;
import org.dvb.application.AppProxy;
import org.dvb.application.AppStateChangeEvent;
import org.dvb.application.AppStateChangeEventListener;
import org.dvb.application.AppsDatabase;

final class BDJAppProxy implements XletCommandInterface
{
	/**
	 * Common debug switch.
	 */
	private static final boolean DEBUG = RegistryHelper.isTraceAppManager();

	/**
	 * The base directory of this application in the cache.
	 */
	private final String			m_baseDirectory;

	/**
	 * The class name of this application.
	 */
	private final String			m_classname;

	/**
	 * The classpath of this application.
	 */
	private final JarPath[]			m_appClasspath;

	/**
	 * The ID of the owner Xlet organisation of this application.
	 */
	private final int				m_XletOrgID;

	/**
	 * The ID of the application.
	 */
	private final int				m_appID;
	/**
	 * The binding type of the application.
	 */
	private final int				m_appBinding;

	/**
	 * The runtime state of the application, null if no resources are loaded for the application.
	 */
	private AppProxyRuntimeState	m_appProxyRuntimeState	= null;

	/**
	 * The state of this application.
	 */
	private int						m_appState				= AppProxy.NOT_LOADED;

	/**
	 * The state lock for this application.
	 */
	private Object					m_appStateLock			= new Object();

	/**
	 * The list of all AppStateChangeEventListener application listeners for this application.
	 */
	private final StateChangeListenerContainer m_listenerContainer = new StateChangeListenerContainer();

	private final HashSet m_UnsignedFileSet=new HashSet();
	private AppID m_creator=null;
	/**
	 * The container of the appstatechange listeners.
	 */
	private static final class StateChangeListenerContainer extends BDJListenerContainer
	{
		public StateChangeListenerContainer()
		{
		}

		public void iterate(EventListener listener, Object event)
		{
			if (!(event instanceof AppStateChangeEvent))
			{
				BDJTrace.error("event object: " + event + "is not an instance of AppStateChangeEvent");
			}
			if (!(listener instanceof AppStateChangeEventListener))
			{
				BDJTrace.error("listener object: " + listener + "is not an instance of AppStateChangeEventListener");
			}
			AppStateChangeEvent stateChangeEvent = (AppStateChangeEvent) event;
			AppStateChangeEventListener stateChangeListener = (AppStateChangeEventListener) listener;

			stateChangeListener.stateChange(stateChangeEvent);
		}
	}

	private class AppProxyRuntimeState
	{
		AppProxyRuntimeState()
		{
		}

		// The main Xlet runner for this application.
		BDJAppRunner				appRunner = null;

		Object					appStateLock = new Object();
		final boolean 			hasReleased = false;

		// The auto start parameters for the application.
		String[]				parameters	= null;

		// The Xlet context of this application.
		MainXletContext			xletContext;

		XletRunnerContext		runnerContext = null;
		// The thread group for this application.
		BDJThreadGroup			threadGroup = null;

		boolean 				hasStarted  = false;
		boolean				 	isAppSigned = false;
		Thread                  mainThread = null; 
		public void release()
		{
			// Stop the runner thread
			if (null != appRunner)
				appRunner.release();
			// Clear startup information
			appRunner = null;
			parameters = null;
			// Release the runner context
			if (null != runnerContext)
				runnerContext.release();

			if (null != threadGroup)
				threadGroup.dispose();

			// Clean up all stuff related to this AppProxy
			threadGroup = null;
			runnerContext = null;
			xletContext = null;
		}
	}

	BDJAppProxy(int oid, int aid)
	{
		m_XletOrgID = oid;
		m_appID = aid;

		String appCacheBase = AppsDatabaseHelper.getAppCacheBase();
		m_baseDirectory = AppsDatabaseHelper.getAppBaseDirectory(m_XletOrgID, m_appID);
		String classpathExtension = AppsDatabaseHelper.getAppClasspathExt(m_XletOrgID, m_appID);
		m_appClasspath = BDJAppUtil.getAppClasspath(appCacheBase, m_baseDirectory, classpathExtension);
		m_classname = AppsDatabaseHelper.getAppClassname(m_XletOrgID, m_appID);
		m_appBinding = AppsDatabaseHelper.getAppBinding(m_XletOrgID, m_appID);
	}

	public void addAppStateChangeEventListener(AppStateChangeEventListener listener)
	{
		m_listenerContainer.put(listener);
	}

	public synchronized void destroyBDJApp(boolean unconditional)
	{
		if (MainXletContext.getCurrentContext() != null)
		{
			BDJAssert.doAssert(false, "this function must be called from the global context");
		}
		waitForPreviousCommandCompletion(1000);
		int fromState = getState();
		if (fromState == AppProxy.NOT_LOADED)
		{
			if (RegistryHelper.isTraceAppManager())
				BDJTrace.info("destroyBDJApp -- the app is not loaded");
			stateTransition(fromState, AppProxy.DESTROYED, false);
			return;
		}
		else if (fromState != AppProxy.DESTROYED)
		{
			boolean result = false;
			if(unconditional)
			{
				result = m_appProxyRuntimeState.appRunner.destroyXlet(unconditional, fromState, null);
				m_appProxyRuntimeState.appRunner.waitForCompletion(1000);
				stateTransition(fromState, AppProxy.DESTROYED, false) ;
			}
			else
			{
				BDJAppNotifyInfo notifyInfo = new BDJAppNotifyInfo(this);
				result = m_appProxyRuntimeState.appRunner.destroyXlet(unconditional, fromState, notifyInfo);
			}
			EventManager.getInstance().setFocusedComponent(null);
			if (false == result)
				BDJTrace.error("destroyXlet() failed");
		}
		else
		{
			BDJTrace.info("[BDJAppProxy]destroyBDJApp -- the app is already destroyed");
			stateTransition(fromState, AppProxy.DESTROYED, true);
		}
	}

	/**
	 * Get the application ID of this application. It is the AID (application ID).
	 * 
	 * @return the AID (application ID).
	 */
	public int getAID()
	{
		return m_appID;
	}	
	
	public int getAppBinding()
	{
		return m_appBinding;
	}

	public ClassLoader getClassLoader()
	{
		if (m_appProxyRuntimeState == null)
		{
			BDJTrace.error("AppProxy runtime state object == null");
			return null;
		}
		return m_appProxyRuntimeState.appRunner.getClassLoader();
	}

	/**
	 * Get the main class name of this application.
	 * 
	 * @return the main class name of this application.
	 */
	public String getMainClassname()
	{
		return m_classname;
	}

	/**
	 * Get the organisation ID of the Xlet application owner.
	 * 
	 * @return the organisation ID of the Xlet application owner.
	 */
	public int getXletOrgID()
	{
		return m_XletOrgID;
	}
	
	public String[] getParameters()
	{
		if (m_appProxyRuntimeState == null)
		{
			BDJTrace.error("AppProxy runtime state object == null");
			return null;
		}
		return m_appProxyRuntimeState.parameters;
	}

	/**
	 * Get the current stable state of this application.
	 * 
	 * @return the current stable state of this application.
	 */
	public int getState()
	{
		return m_appState;
	}

	public BDJThreadGroup getThreadGroup()
	{
		if (m_appProxyRuntimeState == null)
		{
			BDJTrace.error("AppProxy runtime state object == null");
			return null;
		}

		return m_appProxyRuntimeState.threadGroup;
	}

	/**
	 * Get the current transition state for this application.
	 * 
	 * @return the transition state of the runner context if there is one, otherwise the stable state of this application.
	 */
	public int getTransitionState()
	{
		if (null == m_appProxyRuntimeState || null == m_appProxyRuntimeState.runnerContext)
			return m_appState;
		return m_appProxyRuntimeState.runnerContext.transitionState;
	}

	/**
	 * get current application context.
	 * 
	 * @return the application context corresponding to the current application in the calling context.
	 */
	public MainXletContext getXletContext()
	{
		if (m_appProxyRuntimeState == null)
		{
			if (DEBUG)
				BDJTrace.error("error, the AppProxy runtime state object is null");
			return null;
		}
		return m_appProxyRuntimeState.xletContext;
	}

	public AppID getCreator()
	{
		return m_creator;
	}	
	
	public synchronized void initBDJApp()
	{
		waitForPreviousCommandCompletion(1000);
		int fromState = getState();
		BDJAssert.doAssert((fromState == AppProxy.NOT_LOADED) || m_appProxyRuntimeState != null, "wrong app state!!");
		BDJAppNotifyInfo notifyInfo = new BDJAppNotifyInfo(this);
		if (fromState == AppProxy.NOT_LOADED)
		{
			loadResources();
			m_appProxyRuntimeState.appRunner.initXlet(fromState, notifyInfo);
		}
		else if (fromState == 5)
		{
			m_appProxyRuntimeState.appRunner.initXlet(fromState, notifyInfo);
		}
		else
		{
			BDJTrace.error("wrong app state when calling initXlet(): " + fromState);
		}
	}
	
	public boolean isAppSigned()
	{
		if (m_appProxyRuntimeState == null)
		{
			BDJTrace.error("AppProxy runtime state object == null");
			return false;
		}
		
		return m_appProxyRuntimeState.isAppSigned;
	}

	public boolean isAutoStart()
	{
		int appControlCode = AppsDatabaseHelper.getAppControlCode(m_XletOrgID, m_appID);
		if (appControlCode == 1)
		{
			return true;
		}
		else if (appControlCode == 2)
		{
			return false;
		}
		else
		{
			BDJAssert.doAssert(false, "unknown app control code");
			return false;
		}

	}
	
	public boolean isUnsignedFile(String file_name)
	{
		synchronized(m_UnsignedFileSet)
		{
			return m_UnsignedFileSet.contains(file_name);	
		}
	}

	public synchronized void loadBDJApp()
	{
		waitForPreviousCommandCompletion(1000);
		int fromState = getState();
		BDJAssert.doAssert((fromState == AppProxy.NOT_LOADED) || (m_appProxyRuntimeState != null), "wrong app state!!");
		if (fromState != AppProxy.NOT_LOADED)
		{
			BDJTrace.error("wrong app state when calling loadXlet(): " + fromState);
			stateTransition(fromState, 5, true);
			return;
		}
		if (fromState == AppProxy.NOT_LOADED)
		{
			loadResources();
			BDJAppNotifyInfo notifyInfo = new BDJAppNotifyInfo(this);
			m_appProxyRuntimeState.appRunner.loadXlet(fromState, notifyInfo);
		}
	}

	public void loadPRFInfo()
	{
		byte[] data = null;
		URL PRFUrl = getPermissionRequestFileURL();
		String PRFPath = null;
		if(null!=PRFUrl)
		{
			int index=PRFUrl.toString().indexOf("!/");
			PRFPath=PRFUrl.toString().substring(index+2);
		}
		synchronized (m_UnsignedFileSet)
		{
			if(!m_UnsignedFileSet.contains(PRFPath))
				data = loadPermissionRequestFile(PRFUrl);
		}
		if (null != data)
		{
			m_appProxyRuntimeState.xletContext.setPRFInfo(BDJSecurityUtil.getPermReqFileData(data));
			BDJXMLHandler handler = new BDJXMLHandler(); 
			handler.parseXMLFile(data, true);
			m_appProxyRuntimeState.xletContext.setCredentialInfo(handler);
		}
		else
		{
			m_appProxyRuntimeState.xletContext.setPRFInfo(new XMLInformation());
			m_appProxyRuntimeState.xletContext.setCredentialInfo(new BDJXMLHandler());
		}
		loadSignerInfo();
	}

	public void loadSignerInfo()
	{
		String SignatureBlockFilePath = BDJSecurityUtil.getSignatureBlockFile(m_XletOrgID, m_appID);
		if (null != SignatureBlockFilePath)
		{
			try
			{
				SignatureBlockFile signatureBlockFile = new SignatureBlockFile(SignatureBlockFilePath);
				if (signatureBlockFile.IsSubjectValid(m_XletOrgID))
				{
					m_appProxyRuntimeState.xletContext.setSignerInfo(signatureBlockFile);
				}
			}
			catch (Exception e)
			{
				BDJTrace.printStack(e.getStackTrace());
			}
		}
	}

	public synchronized void notifyDestroyed()
	{
		waitForPreviousCommandCompletion(1000);
		int fromState = getState();
		//verify the transition state of the application
		if (fromState == AppProxy.NOT_LOADED)
		{
			BDJTrace.error("wrong app state : NOT_LOADED");
		}
		else if (fromState == AppProxy.DESTROYED)
		{
			BDJTrace.trace("the app is already destroyed");
		}
		else
		{
			stateTransition(fromState, AppProxy.DESTROYED, false);
		}
		//call release method to release resources
		if (null != m_appProxyRuntimeState)
		{
			if (!m_appProxyRuntimeState.hasReleased)
				release();
		}
		else
		{
			BDJTrace.trace("the BD-J app has already released: " + m_classname);
		}
	}
	
	public synchronized void notifyPaused()
	{
		waitForPreviousCommandCompletion(1000);
		int fromState = getState();
		BDJAssert.doAssert((fromState == AppProxy.NOT_LOADED) || (m_appProxyRuntimeState != null), "wrong app state!!");
		if (getState() != AppProxy.STARTED)
		{
			BDJTrace.error("wrong app state when calling notifyPaused(): " + getState());
			return;
		}
		stateTransition(fromState, AppProxy.PAUSED, false);
	}

	public synchronized void pauseBDJApp()
	{
		waitForPreviousCommandCompletion(1000);
		int fromState = getState();
		BDJAssert.doAssert((fromState == AppProxy.NOT_LOADED) || (m_appProxyRuntimeState != null), "wrong app state!!");
		if (MainXletContext.getCurrentContext() != null)
		{
			BDJAssert.doAssert(false, "this function must be called from the global context");
		}
		if (fromState == AppProxy.STARTED)
		{
			BDJAppNotifyInfo notifyInfo = new BDJAppNotifyInfo(this);
			m_appProxyRuntimeState.appRunner.pauseXlet(fromState, notifyInfo);
		}
		else
		{
			BDJTrace.error("wrong app state when calling pauseXlet(): " + fromState);
			stateTransition(fromState, AppProxy.PAUSED, true);
		}

	}

	/**
	 * Releases all resources held by this application and resets it to the not loaded state.
	 */
	public synchronized void release()
	{
		if (m_appProxyRuntimeState == null)
		{
			return;
		}

		//Verify the current status
		int fromState = getState();
		if (fromState != AppProxy.DESTROYED)
			BDJTrace.error("in release(), the app shall be in DESTROYED state, app state: " + fromState);

		try
		{
			releaseResources();
		}
		catch (Throwable e)
		{

			BDJTrace.printStack(e.getStackTrace());
		}
		finally
		{
			synchronized (m_appStateLock)
			{
				m_appProxyRuntimeState.release();
				m_appProxyRuntimeState = null;
				setAppState(AppProxy.NOT_LOADED);
			}
		}
		m_creator=null;

	}

	public void removeAppStateChangeEventListener(AppStateChangeEventListener listener)
	{
		m_listenerContainer.remove(listener);
	}

	public synchronized void resumeBDJApp()
	{
		waitForPreviousCommandCompletion(1000);
		int fromState = getState();
		BDJAssert.doAssert((fromState == AppProxy.NOT_LOADED) || (m_appProxyRuntimeState != null), "wrong app state!!");
		if (MainXletContext.getCurrentContext() != null)
		{
			BDJAssert.doAssert(false, "this function must be called from the global context");
		}
		if (fromState == AppProxy.PAUSED)
		{
			BDJAppNotifyInfo notifyInfo = new BDJAppNotifyInfo(this);
			boolean result = false;
			result = m_appProxyRuntimeState.appRunner.resumeXlet(fromState, notifyInfo);
			if (false == result)
				BDJTrace.error("startXlet() failed");
		}
		else
		{
			BDJTrace.error("wrong app state when calling resumeXlet(): " + fromState);
			stateTransition(fromState, AppProxy.STARTED, true);
		}

	}

	public synchronized void resumeRequest()
	{
		waitForPreviousCommandCompletion(1000);
		int fromState = getState();
		BDJAssert.doAssert((fromState == AppProxy.NOT_LOADED) || (m_appProxyRuntimeState != null), "wrong app state!!");
		if (fromState == AppProxy.PAUSED)
		{
			startBDJApp(m_appProxyRuntimeState.parameters);
		}
		else
		{
			BDJTrace.error("wrong app state when calling resumeRequest(): " + getState());
		}
	}

	public synchronized void startBDJApp(String[] parameters)
	{
		waitForPreviousCommandCompletion(1000);
		int fromState = getState();
		BDJAssert.doAssert((fromState == AppProxy.NOT_LOADED) || (m_appProxyRuntimeState != null), "wrong app state!!");
		if (MainXletContext.getCurrentContext() != null)
		{
			BDJAssert.doAssert(false, "this function must be called from the global context");
		}
		BDJAppNotifyInfo notifyInfo = new BDJAppNotifyInfo(this);
		if (fromState == AppProxy.NOT_LOADED)
		{
			if (m_appProxyRuntimeState == null)
			{
				loadResources();
			}
			if (!(m_appProxyRuntimeState == null) && !m_appProxyRuntimeState.hasStarted)
			{
					BDRootScene.waitForRootSceneReady();
					BDRootScene.getInstance().initPresentation();
					m_appProxyRuntimeState.parameters = parameters;
					m_appProxyRuntimeState.appRunner.startXlet(fromState, notifyInfo);
					m_appProxyRuntimeState.hasStarted = true;
			}
		}
		else if (fromState == 5)
		{
			if ((m_appProxyRuntimeState != null) && !m_appProxyRuntimeState.hasStarted)
			{
				m_appProxyRuntimeState.parameters = parameters;
				m_appProxyRuntimeState.appRunner.startXlet(fromState, notifyInfo);
				m_appProxyRuntimeState.hasStarted = true;
			}
		}
		else if (fromState == AppProxy.PAUSED)
		{
			if ((m_appProxyRuntimeState != null) && !m_appProxyRuntimeState.hasStarted)
			{
				m_appProxyRuntimeState.parameters = parameters;
				m_appProxyRuntimeState.appRunner.startXlet(fromState, notifyInfo);
				m_appProxyRuntimeState.hasStarted = true;
			}
			else
			{
				stateTransition(fromState, AppProxy.STARTED, true);
			}
		}
		else if (fromState == AppProxy.STARTED)
		{
			stateTransition(fromState, AppProxy.STARTED, true);
		}
		else if (fromState == AppProxy.DESTROYED)
		{
			BDJTrace.trace("startBDJApp -- this app is already destroyed");			
			stateTransition(fromState, AppProxy.STARTED, true);
		}
		else 
		{
			BDJTrace.error("wrong app state when calling startXlet(): " + fromState);
			stateTransition(fromState, AppProxy.STARTED, true);
		}

		if(RegistryHelper.isLogBDFeature()&& m_appBinding == 0)
		{
			CUtil.outputDebugString("[LogBDFeature] Start Xlet:"+m_classname + ", Type is Disc-unbound!\n");
		}	
	}

	public void stateTransition(int fromState, int toState, boolean hasFailed)
	{
		synchronized (m_appStateLock)
		{
			if (null == m_appProxyRuntimeState && DEBUG)
			{
				BDJTrace.info("Application has been released!");
			}
			String resultText = "failed";
			if (m_appProxyRuntimeState != null && !hasFailed)
			{
				setAppState(toState);
				resultText = "succeeded";
			}
			if (DEBUG)
				BDJTrace.info("state change " + resultText + " : " + this + ", " + fromState + " -> " + toState);
			sendStateChangeEvent(fromState, toState, hasFailed);
		}
	}	
	

	/**
	 * Set the creator application for this application.
	 * 
	 * @param appId
	 *            the AppID of the creating application
	 */
	public void setCreator(AppID appId)
	{
		m_creator = appId;
	}	
	
	public String toString()
	{
		return "BDJAppProxy (" + m_XletOrgID + ", " + m_appID + ", " + m_classname + ")";
	}
	
	public void vmPrepareSuspendApp()
	{
		AppProxyRuntimeState CurrentAppRuntime = m_appProxyRuntimeState;
		if (CurrentAppRuntime == null)
		{
			if (DEBUG)
				BDJTrace.trace("the AppProxy runtime state object is null, the app may be not loaded");
			return;
		}
		BDJThreadGroup threadGroup = CurrentAppRuntime.threadGroup;
		if(null == threadGroup)
		{
			if (DEBUG)
				BDJTrace.info("Thread group is null, Runtime state has been destroyed!");
			return;
		}
		Thread[] threads = new Thread[threadGroup.activeCount()];
		threadGroup.enumerate(threads);
		MainXletContext xletContext = CurrentAppRuntime.xletContext;
		if(null == xletContext)
		{
			if (DEBUG)
				BDJTrace.info("Xlet context is null, Runtime state has been destroyed!");
			return;
		}		
		synchronized(xletContext.getXletNativeLockMapLock()) 
		{
			for (int i = 0; i < threads.length;i++) {
				Thread thread = threads[i];
				// The thread may be null when BDJThreadGroup dispose() is raced.
				if (thread == null)
					continue;
				if (thread.isAlive()) 
				{
					Object lock = xletContext.getXletNativeLock(thread, true);
					// Wait until the thread's native lock is free.
					synchronized(lock)
					{
						
					}
				}
			}
		}
	}	
	
	public void vmResumeApp()
	{
		AppProxyRuntimeState CurrentAppRuntime = m_appProxyRuntimeState;
		if (CurrentAppRuntime == null)
		{
			if (DEBUG)
				BDJTrace.trace("the AppProxy runtime state object is null, the app may be not loaded");
			return;
		}
		try 
		{
			resumeThreadGroup(CurrentAppRuntime.threadGroup);	
		} 
		catch (Throwable e) 
		{
			BDJTrace.trace("resumeThreadGroup() throws an exception");
			BDJTrace.printStack(e.getStackTrace());
		}		
	}
		
	public void vmSuspendApp()
	{
		AppProxyRuntimeState CurrentAppRuntime = m_appProxyRuntimeState;
		if (CurrentAppRuntime == null)
		{
			if (DEBUG)
				BDJTrace.trace("the AppProxy runtime state object is null, the app may be not loaded");
			return;
		}
		BDJThreadGroup threadGroup = CurrentAppRuntime.threadGroup;
		if(null == threadGroup)
		{
			if (DEBUG)
				BDJTrace.info("Thread group is null, Runtime state has been destroyed!");
			return;
		}		
		Thread[] threads = new Thread[threadGroup.activeCount()];
		threadGroup.enumerate(threads);	
		MainXletContext xletContext = CurrentAppRuntime.xletContext;
		if(null == xletContext)
		{
			if (DEBUG)
				BDJTrace.info("Xlet context is null, Runtime state has been destroyed!");
			return;
		}		
		synchronized(xletContext.getXletNativeLockMapLock()) 
		{
			for (int i = 0; i < threads.length;i++) {
				Thread thread = threads[i];
				if (thread == null)
					continue;
				if (thread.isAlive()) 
				{
					Object lock = xletContext.getXletNativeLock(thread, true);
					synchronized(lock)
					{
						PortingHelper.getInstance().suspendThread(thread);
					}
				}
			}
		}
	
	}	

	private final void debugGEM100(String path)
	{
		//debug gem 100 support
		java.io.File target = new java.io.File(path + java.io.File.separator + "scenario.txt");
		if(!target.exists())
			return;

		int DEBUGGEM100_START = CUtil.getRegistryInt("GEMStart", 1);
		if(DEBUGGEM100_START < 1 ||DEBUGGEM100_START > 1447)
			DEBUGGEM100_START = 1;

		int DEBUGGEM100_END = CUtil.getRegistryInt("GEMEnd", 1447);
		if(DEBUGGEM100_END< DEBUGGEM100_START ||DEBUGGEM100_END> 1447)
			DEBUGGEM100_END = 1447;

		target.renameTo(new java.io.File(path + java.io.File.separator + "scenario_ori.txt"));
		BufferedWriter out = null;
		BufferedReader in = null;
		try
		{
			out = new BufferedWriter(new FileWriter(path + java.io.File.separator + "scenario.txt"));
			in = new BufferedReader(new FileReader(path + java.io.File.separator + "scenario_ori.txt"));
			String line = null;
			int num =0;
			while(null != (line = in.readLine()))
			{
				if(!line.endsWith("ACTIVE"))
				{
					out.write(line+"\n");
				}
				else if(DEBUGGEM100_START <= ++num && num <= DEBUGGEM100_END)
				{
					out.write(line+"\n");
				}
			}
			in.close();
			out.close();
		}
		catch(IOException exception)
		{
			BDJTrace.printStack(exception.getStackTrace());
		}
	}
	
	private void forceReleaseThread()
	{
		boolean isThreadActive = m_appProxyRuntimeState.mainThread.isAlive();
		if (isThreadActive && DEBUG)
		{
			BDJTrace.trace("the runner thread is still active: " + m_appProxyRuntimeState.mainThread);
		}
		/*
		 * Signal the runner to exit. Threads still alive after a while are stopped.
		 */
		m_appProxyRuntimeState.appRunner.release();
		m_appProxyRuntimeState.appRunner = null;
		// List all alive threads.
		m_appProxyRuntimeState.threadGroup.list();
		int activeThreadCount = m_appProxyRuntimeState.threadGroup.activeCount();
		Thread[] activeThreads = new Thread[activeThreadCount];
		m_appProxyRuntimeState.threadGroup.enumerate(activeThreads);
		// Wait for the threads to exit.
		long joinThreadLimitTime = System.currentTimeMillis() + 1000L;
		for (int i = 0; i < activeThreadCount; i++)
		{
			Thread thread = activeThreads[i];
			if (thread == null)
				continue;
			if (thread.isAlive())
			{
				long waitTime = Math.max(1, joinThreadLimitTime - System.currentTimeMillis());
				try
				{
					thread.join(waitTime);
				}
				catch (InterruptedException e)
				{
					BDJTrace.printStack(e.getStackTrace());
				}
			}
		}

		// Try to stop the threads.
		for (int i = 0; i < activeThreadCount; i++)
		{
			Thread thread = activeThreads[i];
			if (thread == null)
				continue;
			if (thread.isAlive())
				PortingHelper.getInstance().stopThread(thread);
		}

		// join all alive threads.
		joinThreadLimitTime = System.currentTimeMillis() + 300L;
		for (int i = 0; i < activeThreadCount; i++)
		{
			Thread thread = activeThreads[i];
			if (thread == null)
				continue;
			if (thread.isAlive())
			{
				long waitTime = Math.max(1, joinThreadLimitTime - System.currentTimeMillis());
				try
				{
					thread.join(waitTime);
				}
				catch (InterruptedException e)
				{
					BDJTrace.printStack(e.getStackTrace());
				}
			}
		}
		if (m_appProxyRuntimeState.threadGroup.isDestroyed() != true)
		{
			try
			{
				m_appProxyRuntimeState.threadGroup.destroy();
			}
			catch (IllegalThreadStateException e)
			{
				if (DEBUG)
				BDJTrace.trace("failed to destroy thread group, got exception: " + e);
			}
		}
	}	
	
	private URL getPermissionRequestFileURL()
	{			
		URL classPath[]=new URL[m_appClasspath.length];
		for (int i=0;i<classPath.length;i++)
		{
			try
			{
					classPath[i]=m_appClasspath[i].getCompleteURL();
			}
			catch (MalformedURLException e)
			{
					BDJTrace.error("in getPermissionRequestFileURL() caught MalformedURLException exception, msg:" + e.getMessage());
					BDJTrace.printStack(e.getStackTrace());
			}
		}
		URLClassLoader tempLoader=new URLClassLoader(classPath);
		String szInitialClassFullName = AppsDatabaseHelper.getAppClassname(m_XletOrgID, m_appID).replace('.', '/');
		int index = szInitialClassFullName.lastIndexOf('/');
		String szInitialClassDir = szInitialClassFullName.substring(0,index+1);
		String szInitialClassName = szInitialClassFullName.substring(index+1);
		String szBlurayPRFPath = szInitialClassDir+"bluray."+szInitialClassName+".perm";
		String szDvbPRFPath = szInitialClassDir+"dvb."+szInitialClassName+".perm";
		URL PRFUrl = tempLoader.findResource(szBlurayPRFPath);
		if(null==PRFUrl)
		{
			PRFUrl = tempLoader.findResource(szDvbPRFPath);
		}
		return PRFUrl;
	}
	

	private void initXletThread()
	{
		// Start the Xlet thread of this application.
		m_appProxyRuntimeState.appRunner = new BDJAppRunner(m_appProxyRuntimeState.runnerContext);
		m_appProxyRuntimeState.mainThread = new Thread(m_appProxyRuntimeState.threadGroup, m_appProxyRuntimeState.appRunner,
				"XletRunnerThread-" + m_classname);
		m_appProxyRuntimeState.mainThread.start();
	}
	
	private byte[] loadPermissionRequestFile(URL resource_path)
	{
		byte[] data = null;
	
		if ( null != resource_path )
		{
			try 
			{
				// read to the end: what available() reports is no length
				data = URLUtil.readBytes(resource_path);
			}
			catch (IOException e) 
			{
				BDJTrace.printStack(e.getStackTrace());
			}
		}
		
		return data;
	}	
	
	private void loadResources()
	{
		m_UnsignedFileSet.clear();
		
		m_appProxyRuntimeState = new AppProxyRuntimeState();

		ArrayList dirURL = new ArrayList();
		ArrayList classRoot = new ArrayList(); // the JARs that passed the security check

		String localJarCachePath=AppsDatabaseHelper.getAppJarCacheBase(getXletOrgID(), getAID());

		for(int i=0;i<m_appClasspath.length;i++)
		{
			String extractBasePath = localJarCachePath+m_appClasspath[i].getJarID();
			//security check
			HashSet unsignedFileSet = securityCheckProcess(m_appClasspath[i], extractBasePath);

			if(null != unsignedFileSet)
			{
				String extractPath = "file://" + extractBasePath + m_appClasspath[i].getClassPath();

				dirURL.add(extractPath);
				dirURL.add(m_appClasspath[i].getCompletePath());
				classRoot.add(m_appClasspath[i]);
			
				synchronized(m_UnsignedFileSet)
				{
					m_UnsignedFileSet.addAll(unsignedFileSet);
				}
			}
			if(RegistryHelper.isDebugGEM100())
			{
				debugGEM100(extractBasePath);
			}
		}

		if(DEBUG)
		{
			BDJTrace.info("Start printing class path for application:OID("+getXletOrgID()+"), AID("+getAID()+")");
			for(int i=0;i<dirURL.size();i++)
			{
				BDJTrace.info("ClassPath<"+i+">:"+dirURL.get(i));
			}
		}

		m_appProxyRuntimeState.xletContext = new MainXletContext(this);
		ThreadGroup baseGroup = MainXletContext.getBaseThreadGroup();
		m_appProxyRuntimeState.threadGroup = new BDJThreadGroup(baseGroup, "BDJThreadGroup-" + m_classname, m_appProxyRuntimeState.xletContext);
		m_appProxyRuntimeState.threadGroup.setMaxPriority(Thread.NORM_PRIORITY); // Set group priority.
		m_appProxyRuntimeState.runnerContext = new XletRunnerContext();
		m_appProxyRuntimeState.xletContext.initEventQueue();
		m_appProxyRuntimeState.xletContext.initPaintRunner();
		m_appProxyRuntimeState.runnerContext.classRoot = (JarPath[])classRoot.toArray(new JarPath[0]);
		m_appProxyRuntimeState.xletContext.initAccessiblePaths((String[])dirURL.toArray(new String[0]));
		m_appProxyRuntimeState.runnerContext.className = m_classname;
		m_appProxyRuntimeState.runnerContext.xletContext = m_appProxyRuntimeState.xletContext;
		initXletThread();
	}

	private void releaseResources()
	{
		// Resume it before release. because it may be suspend.
		vmResumeApp();
		// Stop the app event queue.
		m_appProxyRuntimeState.xletContext.stopEventQueue();
		// Stop the app paint queue.
		m_appProxyRuntimeState.xletContext.stopPaintRunner();
		// Kill all IXC related threads.
		m_appProxyRuntimeState.xletContext.killIxcThread();
		// Wait for the main Xlet thread.
		m_appProxyRuntimeState.appRunner.forceExit(500);
		// Release the xlet context
		m_appProxyRuntimeState.xletContext.releaseContext();
		m_appProxyRuntimeState.xletContext = null;
		// Try to force to kill all uncompleted threads.
		forceReleaseThread();
		m_appProxyRuntimeState.runnerContext.release();
		m_appProxyRuntimeState.runnerContext = null;

		String localJarCachePath=AppsDatabaseHelper.getAppJarCacheBase(getXletOrgID(), getAID());
		for(int i=0;i<m_appClasspath.length;i++)
		{
			String extractPath = localJarCachePath+m_appClasspath[i].getJarID();
			JarAuthenication.deleteExtracted(extractPath,getXletOrgID());
		}		
	}		
	
	private void resumeThreadGroup(ThreadGroup group)
	{
		Class class_ThreadGroup;
		try 
		{
			class_ThreadGroup = Class.forName("java.lang.ThreadGroup");
		} 
		catch (ClassNotFoundException e) 
		{
			BDJTrace.printStack(e.getStackTrace());
			return;
		}
		Field field_ThreadGroup_threads;
		Thread[] threads;
		Field field_ThreadGroup_groups;
		ThreadGroup[] groups;
		Field field_ThreadGroup_nthreads;
		int nthreads;
		Field field_ThreadGroup_ngroups;
		int ngroups;
		BDJSecurityManager.getInstance().enterMiddleWare();
		try 
		{

			field_ThreadGroup_threads = class_ThreadGroup.getDeclaredField("threads");
			field_ThreadGroup_threads.setAccessible(true);
			threads = (Thread[])field_ThreadGroup_threads.get(group);			
			
			
			field_ThreadGroup_groups = class_ThreadGroup.getDeclaredField("groups");
			field_ThreadGroup_groups.setAccessible(true);
			groups = (ThreadGroup[])field_ThreadGroup_groups.get(group);			
			
			field_ThreadGroup_nthreads = class_ThreadGroup.getDeclaredField("nthreads");
			field_ThreadGroup_nthreads.setAccessible(true);
			nthreads = (Integer)field_ThreadGroup_nthreads.get(group);

			field_ThreadGroup_ngroups = class_ThreadGroup.getDeclaredField("ngroups");
			field_ThreadGroup_ngroups.setAccessible(true);
			ngroups = (Integer)field_ThreadGroup_ngroups.get(group);
			
		} 
		catch (SecurityException e) 
		{
			BDJTrace.printStack(e.getStackTrace());
			return;
		} 
		catch (NoSuchFieldException e) 
		{
			BDJTrace.printStack(e.getStackTrace());
			return;
		}
		catch (IllegalArgumentException e) 
		{
			BDJTrace.printStack(e.getStackTrace());
			return;
		}
		catch (IllegalAccessException e) 
		{
			BDJTrace.printStack(e.getStackTrace());
			return;
		}
		finally
		{
			BDJSecurityManager.getInstance().leaveMiddleWare();
		}		
		int ngroupsSnapshot;
		
		ThreadGroup[] groupsSnapshot;
		synchronized (group) 
		{
			for (int i = 0 ; i < nthreads ; i++) 
			{
				PortingHelper.getInstance().resumeThread(threads[i]);
			}	
			ngroupsSnapshot = ngroups;
			if (groups != null) 
			{
				groupsSnapshot = new ThreadGroup[ngroupsSnapshot];
				System.arraycopy(groups, 0, groupsSnapshot, 0,ngroupsSnapshot);
			} 
			else 
			{
				groupsSnapshot = null;
			}
		}
		
		for (int i = 0 ; i < ngroupsSnapshot ; i++) 
		{
			resumeThreadGroup(groupsSnapshot[i]);
		}	
	}
	
	private HashSet securityCheckProcess(JarPath jarPath,String extractPath)
	{
		m_appProxyRuntimeState.isAppSigned=BDJSecurityUtil.isAppIDSignedRange(m_appID);
		return JarAuthenication.extractJar(jarPath,extractPath,m_appProxyRuntimeState.isAppSigned,m_XletOrgID);
	}
	
	private void sendStateChangeEvent(int oldState, int newState, boolean hasFailed)
	{
		AppID appID = new AppID(m_XletOrgID, m_appID);
		AppProxy appProxy = AppsDatabase.getAppsDatabase().getAppProxy(appID);
		if (null==appProxy)
		{
			BDJTrace.info("App-orgID: "+m_XletOrgID+", "+ "App-appID: "+m_appID +" => getAppProxy(appID) returns null");
			return;
		}
		AppStateChangeEvent stateChangeEvent = new AppStateChangeEvent(appID, oldState, newState, appProxy, hasFailed);

		m_listenerContainer.process(stateChangeEvent);
	}

	private void setAppState(int newState)
	{
		m_appState = newState;
	}

	private boolean waitForPreviousCommandCompletion(int timeout)
	{
		if ((m_appProxyRuntimeState != null) && (m_appProxyRuntimeState.appRunner != null))
		{
			boolean result = m_appProxyRuntimeState.appRunner.waitForCompletion(timeout);
			if (!result)
				BDJTrace.error("waitForCompletion( " + timeout + " ) timed out");
		}
		return false;
	}	
}
