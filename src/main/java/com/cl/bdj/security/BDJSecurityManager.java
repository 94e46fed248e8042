/*
 * Enforces permission checks for xlets on the Blu-ray Java platform through one shared instance
 * from getInstance. checkPermission first lets through threads marked by enterMiddleWare and
 * rejects any check made while the current xlet context is disposed. It then skips checking when
 * the registry says to ignore security or the caller's context is privileged. Remaining checks run
 * inside doPrivileged, where a directory wildcard in a file permission becomes one check per
 * listed file. checkPermissionImp decides by permission type and by whether the current
 * application is signed, using its permission request file data, credentials and the storage
 * helpers. The marked-thread list is guarded by Lock, and each enterMiddleWare must be matched by
 * a leaveMiddleWare on the same thread.
 */
package com.cl.bdj.security;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.helper.AppsDatabaseHelper;
import com.cl.bdj.helper.BDJVFSHelper;
import com.cl.bdj.helper.CUtil;
import com.cl.bdj.helper.RegisterAccessHelper;
import com.cl.bdj.helper.RegistryHelper;
import com.cl.bdj.util.BDJTrace;
import com.cl.bdj.util.FileUtil;
import com.cl.bdj.util.GlobalSettingsImp;
import com.cl.bdj.util.StringUtil;

import java.awt.AWTPermission;
import java.io.File;
import java.io.FilePermission;
import java.io.IOException;
import java.io.SerializablePermission;
import java.lang.reflect.ReflectPermission;
import java.net.NetPermission;
import java.net.SocketPermission;
import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.Permission;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.PropertyPermission;
import java.util.Vector;

import javax.tv.media.MediaSelectPermission;
import javax.tv.service.ReadPermission;
import javax.tv.service.selection.SelectPermission;
import javax.tv.service.selection.ServiceContextPermission;

import org.bluray.vfs.VFSPermission;
import org.dvb.application.AppID;
import org.dvb.application.AppsControlPermission;
import org.dvb.io.persistent.FileAccessPermissions;
import org.dvb.io.persistent.FileAttributes;
import org.dvb.media.DripFeedPermission;
import org.dvb.net.rc.RCPermission;
import org.dvb.user.UserPreferencePermission;

public class BDJSecurityManager extends SecurityManager
{
	public static boolean AACSOnlineCapability;
	/**
	 * RCPermission and SocketPermission grants need at least one of these two flags to be true.
	 * They are public and static, so a change affects every later check.
	 */
	public static boolean CertifiedNetwork;
	public static boolean UserApproveNetwork;

	/**
	 * Read once when the class loads; it only switches the trace output in this class on or off.
	 */
	private static final boolean DEBUG;
	private static final boolean DEBUG_FLAG = false;
	/**
	 * Guards the lazy creation of s_instance in getInstance.
	 */
	private static Object InstanceLock;
	private static int s_checkCount;
	private static BDJSecurityManager s_instance;
	private static long s_totalCheckTime;
	
	/**
	 * Shared by all instances; addUnsignedFile and isUnsignedFile use it. Vector synchronizes each
	 * call, so adds and lookups from several threads need no extra lock.
	 */
	private static Vector UnsignedFiles;
	/**
	 * Prefix for every VFS path built in checkFilePermissionInVFS. It is set when the class loads
	 * and set again by initialStorageRoots.
	 */
	private static String VFSRoot;
	
	static
	{
		AACSOnlineCapability = true;
		CertifiedNetwork = false;
		UserApproveNetwork = true;
		DEBUG = RegistryHelper.isTraceSecurityManager();
		InstanceLock = new Object();
		s_checkCount = 0;
		s_instance = null;
		s_totalCheckTime = 0L;
		
		UnsignedFiles = new Vector( );
		// The storage root is fixed at class initialisation; initialStorageRoots reads it again if
		// the helper's root changes later.
		VFSRoot = BDJVFSHelper.getInstance( ).getStorageRoot( BDJVFSHelper.VFS_ROOTTYPE_VFS );
	}
	
	/**
	 * The first call creates the manager under InstanceLock, and every later call returns that
	 * same object.
	 */
	public static BDJSecurityManager getInstance( )
	{
		synchronized ( InstanceLock )
		{
			if ( null == s_instance )
				s_instance = new BDJSecurityManager( );
		}
		return s_instance;
	}
	
	public static void initialStorageRoots( )
	{
		VFSRoot = BDJVFSHelper.getInstance( ).getStorageRoot( BDJVFSHelper.VFS_ROOTTYPE_VFS );
	}
	
	/**
	 * Appends path + separator + name for each entry, depth first. Each directory comes before its
	 * contents when recursive is true. Example: /a holding file x and directory d with file y
	 * gives /a/x, /a/d, /a/d/y. A path that cannot be listed adds nothing.
	 */
	private static void listFile(String path, ArrayList result, boolean recursive)
	{
		String files[] = new File( path ).list( );
		if( null == files )
			return;
		for( int i = 0 ; i < files.length; i++ )
		{
			result.add( path + File.separator + files[ i ] );
			if( recursive )
			{
				if( new File( path + File.separator + files[ i ] ).isDirectory( ) )
					listFile( path + File.separator + files[ i ], result, recursive );
			}
		}
	}
	
	/**
	 * Monitor for m_middlewareThreadList; enterMiddleWare, leaveMiddleWare and the bypass test in
	 * checkPermission all lock it.
	 */
	private final Object Lock = new Object();
	/**
	 * Threads now running middleware code. A thread appears once per unmatched enterMiddleWare
	 * call, so nested sections stack.
	 */
	private LinkedList m_middlewareThreadList;
	/**
	 * Prefixes are matched with startsWith, so most entries end in a dot and "java." does not
	 * match "javax.". The last entry has no dot, so it also matches names such as
	 * "org.blurayx.s3dextra".
	 */
	private String restrictPackageName[] =
		{ "java.", "javax.media.", "javax.microedition.", "javax.net.", "javax.security.", "javax.tv.", "org.bluray.", "org.davic.", "org.dvb.", "org.davi.", "org.blurayx.s3d" }; 


	protected BDJSecurityManager()
	{
		super();
		m_middlewareThreadList = new LinkedList( );
	}
	
	/*
	 * record bluray disc path for those Bluray titles those don't have jarsignature
	 */
	public void addUnsignedFile( String filename )
	{
		// Duplicates are kept. isUnsignedFile tests exact string equality, so callers must pass
		// the same path spelling to both methods.
		UnsignedFiles.add( filename );
	}
	
	public void checkPackageDefinition( String pkg )
	{
		// The base check runs first. Then any package starting with a restricted prefix is
		// refused, for example "org.dvb.foo", while "com.example" passes.
		super.checkPackageDefinition( pkg );
		for( int i = 0; i < restrictPackageName.length; i ++ )
		{
			if( pkg.startsWith( restrictPackageName[ i ] ) )
				throw new SecurityException("Cannot define this class!!");
		}
	}
	
	
	
	public void checkPermission(final Permission perm)
	{

		{
			// A thread inside enterMiddleWare/leaveMiddleWare skips every check, including the
			// disposed-context test below.
			synchronized (Lock)
			{
				final Thread oCurrentThread = Thread.currentThread();
				if (m_middlewareThreadList.contains(oCurrentThread))
					return;
			}
		}

		// A disposed xlet context is refused before the ignore-security flag or privilege is
		// looked at.
		final MainXletContext oMain = MainXletContext.getCurrentContext( );
		if ( null != oMain && oMain.isDisposed( ) )
			throw new SecurityException();
		
		if ( RegistryHelper.isIgnoreSecurity( ) )
			return;
		
		// The context is captured before doPrivileged so that it reflects the callers, not this
		// class.
		final AccessControlContext curAccessContext = AccessController.getContext( );
		boolean isPrivileged = CUtil.isPrivileged( curAccessContext );

		if ( isPrivileged )
			return;
		
		{
			long preTime = 0;

			// Running privileged lets the directory listing and registry reads below use this
			// class's rights instead of the caller's. A SecurityException thrown inside passes
			// straight out of doPrivileged to the caller.
			AccessController.doPrivileged( new PrivilegedAction()
			{
				Permission m_perm = perm;

				public Object run()
				{
					if( false == RegistryHelper.isIgnoreSecurity( ) )
					{
						if( m_perm instanceof FilePermission )
						{
							if( m_perm.getName( ).endsWith( "/*" ) || m_perm.getName( ).endsWith( "/-" ) )
							{
								boolean recursive = m_perm.getName( ).endsWith( "/-" );
								ArrayList files = new ArrayList( );
								String path = m_perm.getName( ).substring( 0, m_perm.getName( ).length( ) - 2 );
								files.add( path );
								listFile( path, files, recursive );
								for( int i = 0; i < files.size( ); i++ )
									verifyPermission( new FilePermission( files.get( i ).toString( ), m_perm.getActions( ) ) );
							}
							else
								verifyPermission( m_perm );
						}
						else
							verifyPermission( m_perm );
					}

					return null;
				}
				// With debug logging on, the denied permission is logged and the same exception is
				// thrown again; otherwise it propagates untouched.
				private void verifyPermission( Permission perm )
				{
					if( false == RegistryHelper.isDebugLogEnabled( ) )
						checkPermissionImp( perm );
					else
					{
						try
						{
							checkPermissionImp( perm );
						}
						catch ( SecurityException e )
						{
							BDJTrace.info( "SecurityException for perm = " + perm );
							throw e;
						}
					}
				}

			} );
		}
		
	}
	
	public void checkRead(String szPath )
	{
		// A null path fails before any permission logic runs.
		if ( null == szPath )
			throw new NullPointerException( );
		

		// Building the permission while marked as middleware makes any check raised on this thread
		// during construction return at once. The real check at 231 runs after the mark is
		// removed.
		enterMiddleWare();
		FilePermission oFilePermission = new FilePermission( szPath, "read" );
		leaveMiddleWare();
		
		checkPermission( oFilePermission );
	}
	
	public void checkWrite(String szPath)
	{
		if ( null == szPath )
			throw new NullPointerException( );
		
		// Same marking as in checkRead, here around a write permission.
		enterMiddleWare();
		FilePermission oFilePermission = new FilePermission( szPath, "write" );
		leaveMiddleWare();
		
		checkPermission( oFilePermission );
	}
	
	/**
	 * Every call must be matched by leaveMiddleWare on the same thread. While the thread is
	 * listed, checkPermission returns without checking.
	 */
	public void enterMiddleWare()
	{
		synchronized( Lock )
		{
			final Thread oCurrentThread = Thread.currentThread( );
			m_middlewareThreadList.addFirst( oCurrentThread );
		}
	}
	
	/**
	 * Exact string match against the paths recorded by addUnsignedFile.
	 */
	public boolean isUnsignedFile( String filename )
	{
		return UnsignedFiles.contains( filename );
	}
	
	/**
	 * Removes one entry for this thread, so after nested enters the checks resume only when the
	 * outermost leave has run.
	 */
	public synchronized void leaveMiddleWare()
	{
		synchronized( Lock )
		{
			final Thread oCurrentThread = Thread.currentThread( );
			m_middlewareThreadList.remove( oCurrentThread );
		}
	}

	/**
	 * @param testFile
	 *            File to test if was created by current app whose id is passed
	 *            in
	 * @param appID
	 *            the id of the app trying to access the file system
	 * @return true if the current app created
	 */
	private boolean isCreatedByCurrentApp(File testFile, AppID appID )
	{
		FileAttributes attrs = null;
		try
		{
			if ( testFile.exists() == false )
			{
				return false;
			}
			
			attrs = FileAttributes.getFileAttributes( testFile );

			// A file counts as the app's only when its recorded owner equals the given AppID; a
			// missing file or an IOException gives false.
			if ( appID.equals( attrs.getOwner() ) == false )
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		catch ( IOException e )
		{
			return false;
		}
	}


	private boolean checkFilePermissionInAPDA(AppID appID, String strPermAbsLongPath, boolean bAppWantToRead, boolean bAppWantToWrite )
	{
		// the same path names should be used in persistent storage operations
		strPermAbsLongPath = strPermAbsLongPath.replace( '\\', '/' );

		// Integer.toHexString gives lowercase digits with no leading zeros. Example: root "/p/",
		// OID 0x1234 and AID 0x4001 give org "/p/1234" and app "/p/1234/4001". No separator is
		// inserted after the root, so its value is expected to end with one.
		final String sOIDinHex = Integer.toHexString( appID.getOID() );
		final String sAIDinHex = Integer.toHexString( appID.getAID() );
		final String sAPDARoot = System.getProperty( "dvb.persistent.root" );
		final String sAPDAOrg = sAPDARoot + sOIDinHex;
		final String sAPDAApp = sAPDAOrg + File.separator + sAIDinHex;

		final File requestFile = new File( strPermAbsLongPath );
		
		// The application directory is created on every call where it is missing, before the
		// request is known to be inside the root or allowed.
		final File fAPDAApp = new File( sAPDAApp );
		if( false == fAPDAApp.exists( ) )
			fAPDAApp.mkdirs( );
		
		/** check the request is inside the persistent storage root **/
		if ( !FileUtil.isSubFileorDirectory( new File( sAPDARoot ), requestFile ) )
		{
			return false;
		}
		
		/** App have APDA read and write permissions **/
		boolean[] bAdditionalPerms = new boolean[]{false, false};

		// The lookup gets the path relative to the root. Example: root "/p/" and "/p/1234/4001/a"
		// give "1234/4001/a". The root itself is never looked up.
		if ( true == bAppWantToWrite && strPermAbsLongPath.length( ) > sAPDARoot.length( ) )
		{
			bAdditionalPerms = BDJSecurityUtil.getFilePermFromPRF( BDJSecurityUtil.APDAPerm, appID.getOID( ), appID.getAID( ), strPermAbsLongPath.substring( sAPDARoot.length( ) ), "write" );
		}
		
		// a write the request file denies stays denied, whatever it grants for reading
		if ( true == bAppWantToRead && !( bAdditionalPerms[ 0 ] && !bAdditionalPerms[ 1 ] ) && strPermAbsLongPath.length( ) > sAPDARoot.length( ) )
		{
			// When both actions are wanted and the write lookup granted, this read lookup replaces
			// that result, so the read answer decides.
			bAdditionalPerms = BDJSecurityUtil.getFilePermFromPRF( BDJSecurityUtil.APDAPerm, appID.getOID( ), appID.getAID( ), strPermAbsLongPath.substring( sAPDARoot.length( ) ), "read" );
		}
		
		if ( true == bAdditionalPerms[ 0 ] && !bAdditionalPerms[ 1 ] )
		{
			return false;
		}
		else if( bAdditionalPerms[ 0 ] && bAdditionalPerms[ 1 ] )
		{
			// On a grant the directory that will hold the file is created first. For a file that
			// does not exist yet, isDirectory is false, so its parent is used.
			File parentDir = requestFile;
			if( false == requestFile.isDirectory( ) )
				parentDir = requestFile.getParentFile( );
			
			if( false == parentDir.exists( ))
				parentDir.mkdirs( );
			return true;
		}
		
		/** check if it is at the organization level and application level **/
		boolean bAccessible = false;


		
		if ( requestFile.exists() )
		{
			// An existing file is readable when it is the root, organisation or application
			// directory, lies directly in one of them, or is owned by this app.
			if ( bAppWantToRead )
			{
				// the storage root and the organisation/application directories themselves are readable
				if( requestFile.equals( new File( sAPDARoot ) ) ||
					requestFile.equals( new File( sAPDAOrg ) ) ||
					requestFile.equals( new File( sAPDAApp ) ) )
					return true; 
				
				
				File parent = requestFile.getParentFile();
				// check if it is directly in one of those directories
				if ( parent.equals( new File( sAPDARoot ) )
						|| parent.equals( new File( sAPDAOrg ) )
						|| parent.equals( new File( sAPDAApp ) )
						)
				{
					bAccessible = true;
				}
				// check if it is created by current app
				else
				{
					if ( isCreatedByCurrentApp( requestFile, appID ) )
					{
						bAccessible = true;
					}
				}	
			}
			else if ( bAppWantToWrite )
			{
				if( requestFile.equals( new File( sAPDARoot ) ) )
					bAccessible = false; 
				
				// The organisation and application directories themselves are writable at once;
				// direct children of the root are not, children of those two directories are, and
				// deeper files need this app as owner.
				if( requestFile.equals( new File( sAPDAOrg ) ) ||
					requestFile.equals( new File( sAPDAApp ) ) )
					return true; 
				
				
				File parent = requestFile.getParentFile();
				if( parent.equals( new File( sAPDARoot ) ) )
					bAccessible = false;
				// check parent folder
				else if ( parent.equals( new File( sAPDAOrg ) ) 
						|| parent.equals( new File( sAPDAApp ) ) )
				{
					bAccessible = true;
				}
				else
				{
					if ( isCreatedByCurrentApp( requestFile, appID ) )
					{
						bAccessible = true;
					}
				}		
			}
		}
		else
			if ( bAppWantToRead )
			{
				// A missing file passes this stage for reading. The attribute step below finds no
				// attributes and grants it.
				bAccessible = true;
			}
			else if ( bAppWantToWrite )
			{
				// writable only inside the organisation directory
				if ( FileUtil.isSubFileorDirectory( new File( sAPDAOrg ), requestFile ) )
				{
					bAccessible = true;
				}
				else
				{
					bAccessible = false;
				}
			}


		// check level and file
		if( !bAccessible )
		{
			return false;
		}

		try
		{
			FileAttributes attrs = null;

			try
			{
				// Attributes are read only for an existing file; an IOException is treated as
				// having no attributes.
				if ( ( new File(strPermAbsLongPath) ).exists() )
				{
					attrs = FileAttributes.getFileAttributes2( strPermAbsLongPath );
				}
			}
			catch ( IOException e )
			{
				attrs = null;
			}
			
			
			// No attributes means the request is granted. A write first stamps this app as owner
			// with read and write for the application only, since the flags run world,
			// organisation, application. The organisation directory itself is not stamped. An
			// IOException while stamping ends in the false at 508.
			if ( attrs == null )
			{
				if ( bAppWantToWrite )
				{
					if( requestFile.equals( new File( sAPDAOrg ) ) )
						return true;
					final FileAccessPermissions filePerms = new FileAccessPermissions(
							false, false, false, false, true, true );

					attrs = new FileAttributes( appID, null, filePerms, 1 );
					FileAttributes.setFileAttributes2( strPermAbsLongPath,
							attrs );		
				}

				return true;
			}
			
			

			// With both actions wanted, the write rule is checked only after the read rule passes.
			if ( bAppWantToRead && bAppWantToWrite )
			{

				boolean bPassed = checkFileReadPermissionInAPDA(
						appID, attrs.getOwner(), attrs.getPermissions() );
				if ( bPassed )
				{			
					return checkFileWritePermissionInAPDA(
							appID, attrs.getOwner(), attrs.getPermissions() );
				}
				else
					return false;
			}
			else if ( bAppWantToRead )
			{		
				return checkFileReadPermissionInAPDA( appID,
						attrs.getOwner(), attrs.getPermissions() );
			}
			else if ( bAppWantToWrite )
			{					
				return checkFileWritePermissionInAPDA( appID,
						attrs.getOwner(), attrs.getPermissions() );
			}
		}
		catch ( IOException e )
		{
		}

		return false;
	}

	/**
	 * Callers reach here only from checkPermissionImp after it has found a current context, so
	 * curContext is not null.
	 */
	private boolean checkFilePermissionInMountPoint( String strPermPath, boolean bIsAbsolute )
	{
		// get current context
		final MainXletContext curContext = MainXletContext.getCurrentContext( );

		// the same path names should be used in persistent storage operations
		strPermPath = strPermPath.replace( '\\', '/' );
		// files under the application's JAR cache base directory
		enterMiddleWare();
		try
		{
			// The base path is the JAR cache base followed by the app's base directory, matched as
			// a plain string prefix. It is worked out while marked as middleware so that checks
			// raised by the helpers return at once.
			String strBaseDir = AppsDatabaseHelper.getAppJarCacheBase( curContext.getXletOrgID(), curContext.getAID() ) + AppsDatabaseHelper.getAppBaseDirectory( curContext.getXletOrgID(), curContext.getAID() );
			if( strPermPath.startsWith( strBaseDir ))
				return true;
		}
		finally
		{
			leaveMiddleWare();
		}
		// Outside the application's own base directory, only paths under "/DOCR" can be granted.
		if ( !strPermPath.startsWith( "/DOCR" ) )
			return false;

		// DOCR paths are granted when they lie under a mounted path
		synchronized ( curContext.getMountPath() )
		{
			// The list is fetched again inside the lock on itself, and each entry is compared as a
			// string prefix of the request.
			ArrayList mountList = curContext.getMountPath();

			for ( int i = 0; i < mountList.size(); i++ )
			{
				if ( strPermPath.startsWith( mountList.get( i )
						.toString() ) )
				{
					// mount point has been granted
					return true;
				}
			}
		}
		return false;
	}

	private boolean checkFilePermissionInVFS( String path )
	{
		// Check permission is for java file
		final File requestFile = new File( path );
		// Only the second column of each row is used, as a directory name under BDMV/JAR of the
		// VFS root.
		final String[][] appCacheInfo = AppsDatabaseHelper.getAppCacheInfo( );


		for ( int i = 0; i < appCacheInfo.length; i++ )
		{
			File aAppCacheInfoDir = new File( VFSRoot + "/BDMV/JAR/"
					+ appCacheInfo[i][1] );
			// Check permission in app cache folder
			if ( FileUtil.isSubFileorDirectory( aAppCacheInfoDir, requestFile ) )
			{
				return true;
			}

		}

		// Check permission is for file access

		final String fileInfoPath = AppsDatabaseHelper.getFileAccessInfo( );

		// The access list is separated by semicolons. An entry ending in "." loses that dot, so
		// "a/b." becomes "a/b" under the VFS root.
		final String[] appCanAccessDir = StringUtil.split( fileInfoPath, ";" );

		for ( int i = 0; i < appCanAccessDir.length; i++ )
		{
			if ( DEBUG )
			{
				BDJTrace.info( "App can access dir: " + appCanAccessDir[i] );
			}
			
			String accessDir = appCanAccessDir[ i ];
			if( accessDir.endsWith( "." ) )
				accessDir = accessDir.substring( 0, accessDir.length( ) - 1 );
			
			// Read-only access to the VFS paths listed in the file access info
			File accessibleFile = new File( VFSRoot
					+ File.separatorChar + accessDir );
			if ( FileUtil.isSubFileorDirectory( accessibleFile, requestFile ) )
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Rights are tried from world to organisation (same OID) to application (equal AppID).
	 * Example: owner OID 5 AID 1 and tester OID 5 AID 2 pass only with world or organisation read.
	 */
	private boolean checkFileReadPermissionInAPDA(AppID testerID,AppID ownerID, FileAccessPermissions access )
	{
		if ( access.hasReadWorldAccessRight() )
			return true;

		if ( access.hasReadOrganisationAccessRight() && testerID.getOID() == ownerID.getOID() )
			return true;

		if ( access.hasReadApplicationAccessRight() && testerID.equals( ownerID ) )
			return true;

		return false;
	}

	/**
	 * Same order as the read check, applied to the write rights.
	 */
	private boolean checkFileWritePermissionInAPDA(AppID testerID, AppID ownerID, FileAccessPermissions access )
	{
		if ( access.hasWriteWorldAccessRight() )
			return true;

		if ( access.hasWriteOrganisationAccessRight() && testerID.getOID() == ownerID.getOID() )
			return true;

		if ( access.hasWriteApplicationAccessRight() && testerID.equals( ownerID ) )
			return true;

		return false;
	}

	private void checkPermissionImp( Permission perm )
	{
		if ( null == perm )
			throw new NullPointerException();

		// These two types are granted to every caller that reaches here.
		if(	perm instanceof ReadPermission || perm instanceof MediaSelectPermission )
			return;
		MainXletContext oMain = MainXletContext.getCurrentContext( );
		// Without a current xlet context, nothing below applies and the request is granted.
		if( null == oMain )
			return;
		boolean bIsApplicationSigned = oMain.isAppSigned( );

		if( perm instanceof NetPermission )
		{
			if( false == bIsApplicationSigned )
			{
				if( DEBUG )
					BDJTrace.info( "Netpermission is not granted to unsigned applications" );
				throw new SecurityException();
			}
			else
			{
				// player version 0x0230
				if( 560 > RegisterAccessHelper.getPlayerVersion( ) )
				{				
					if( DEBUG )
						BDJTrace.info( "PlayerVersion is lower than 0x0230 and application is signed, grant NetPermission" );
					return;
				}
				else
				{
					// With newer players, a signed application gets only the
					// "specifyStreamHandler" target.
					if( "specifyStreamHandler".equals( perm.getName( ) ) )
					{
						if( DEBUG )
							BDJTrace.info( "PlayerVersion is higner than 0x0230 and target is specifyStreamHandler, grant NetPermission" );
						return;
					}
					else
					{
						if( DEBUG )
							BDJTrace.info( "PlayerVersion is larger than 0x0230 and permission target is not specifyStreamHandler, so the permission is not granted to applications" );
						throw new SecurityException();
					}
				}
			}
		}// NetPermission
		
		//AWT permission must be regarded as Security Exception!!
		else if ( perm instanceof AWTPermission )
		{
			// This and the three denials below reach only callers not already let through in
			// checkPermission, so middleware threads and privileged code are unaffected.
			throw new SecurityException();
		}
		
		//RuntimePermission must be regarded as Security Exception!!
		else if ( perm instanceof RuntimePermission )
		{
			throw new SecurityException();
		}
		
		//SerializablePermission must be regarded as Security Exception!!
		else if ( perm instanceof SerializablePermission )
		{
			throw new SecurityException();
		}

		//ReflectPermission must be regarded as Security Exception!!
		else if ( perm instanceof ReflectPermission )
		{
			throw new SecurityException();
		}
		else if( perm instanceof FilePermission )
		{
			// Canonicalising the path can itself raise checks, so the thread is marked as
			// middleware until the finally block. A request under an accessible classpath is
			// granted only for exactly "read"; any other action is refused. A request with no
			// match falls through to the rules below.
			enterMiddleWare( );
			try
			{
				String accessiblePaths[ ] = oMain.getAccessibleClasspaths( );
				for( int i = 0; i < accessiblePaths.length; i++ )
				{
					if( false == perm.getName( ).endsWith( "*" ) )
					{
						File f = new File( perm.getName( ) );
						String szAbsLongPath = null;
						try
						{
							szAbsLongPath = f.getCanonicalPath( );
							if( szAbsLongPath.startsWith( accessiblePaths[ i ] ) )
							{
								if( "read".equalsIgnoreCase( perm.getActions( ) ) )
									return;
								else
									throw new SecurityException( "Spec 5.4.2! Application cache is read-only!" );
							}
						}
						catch( IOException e )
						{
							BDJTrace.printStack( e.getStackTrace( ) );
						}
					}
				}
			}
			finally
			{
				leaveMiddleWare( );
			}
		}

		// A plain "if", so a FilePermission not settled above also continues through these rules.
		if ( perm instanceof UserPreferencePermission )
		{
			// The permission name selects read or write. Any other name is refused for signed and
			// unsigned applications alike.
			if ( perm.getName().equals( "read" ) )
			{
				final String userPrefName = perm.getName( );
				if( userPrefName.equals( "User Language" )
						|| userPrefName.equals( "Parental Rating" )
						|| userPrefName.equals( "DefaultFontSize" )
						|| userPrefName.equals( "Country Code" ) )
					return;
				else
				{
					if( false == bIsApplicationSigned )
						throw new SecurityException( "Unsigned application can't access other preferences" );
					else
					{
						if( false == oMain.getPRFInfo( ).m_bCanReadPreference )
							throw new SecurityException( "Read-to-OtherUserPreferences Permission isn't granted in permission request file" );
						else
							return;
					}
				}
			}
			else if ( perm.getName().equals( "write" ) )
			{
				// Writing preferences needs a signed application whose permission request file
				// allows it.
				if( false == bIsApplicationSigned )
					throw new SecurityException( "Unsigned application has no write-to-UserPreference permission" );
				else
				{
					if( false == oMain.getPRFInfo( ).m_bCanWritePreference )
						throw new SecurityException( "Write-to-OtherUserPreferences Permission isn't granted in permission request file" );
					else
						return;
				}
			}
			else
			{
				throw new SecurityException( "Unknown UserPreferencePermission" );
			}
		}


		// unsignedJarPermission throws unless one of its narrow grants applies. For signed
		// applications, permission types not matched below pass once signedJarPermission returns.
		if ( false == bIsApplicationSigned )
		{
			unsignedJarPermission( perm );
		}
		else
		{
			signedJarPermission( perm );
			
			if ( perm instanceof AppsControlPermission )
			{
				// Controlling other applications' life cycles depends only on the permission
				// request file flag.
				if ( false == oMain.getPRFInfo( ).m_bCanControlAppLifeCycle )
					throw new SecurityException();
			}
			else if ( perm instanceof RCPermission )
			{

				final String szDialUpTarget = perm.getName();

				// Only names of the form "target:<name>" can be granted. An empty phone entry in
				// the request file matches any target, and any other entry grants when its
				// RCPermission implies the request. Either grant also needs the network flags.
				if ( szDialUpTarget.startsWith( "target:" ) )
				{
					String szTargetName = szDialUpTarget.substring( "target:"
							.length() );
					

					for ( final Iterator it = oMain.getPRFInfo( ).m_PhoneNumber
							.iterator(); it
								.hasNext(); )
					{
						final String strPhone = ( String ) it.next();
						
						if( 0 == strPhone.length( ) && ( CertifiedNetwork || UserApproveNetwork ))
							return;
						
						final RCPermission rcp = new RCPermission( strPhone );
						
						if ( rcp.implies( perm ) && ( CertifiedNetwork || UserApproveNetwork ) )
						{
							return;
						}
					}
					

					// With no phone match, "target:default" is granted only when the request file
					// names a default ISP and the network flags allow it.
					if ( szTargetName.equals( "default" ) )
					{
						if ( true == oMain.getPRFInfo( ).m_bHasDefaultISP && ( CertifiedNetwork || UserApproveNetwork ) )
						{
							return;
						}
						else
						{
							throw new SecurityException();
						}
					}
					else
					{
						throw new SecurityException();
					}
				}
				else
				{
					throw new SecurityException();
				}
			}
			else if ( perm instanceof SelectPermission )
			{
				final SelectPermission defaultPerm = new SelectPermission("*","own");
				
				// The request must be implied by ("*", "own") and the request file must allow
				// title selection.
				if( !defaultPerm.implies( perm ))
					throw new SecurityException();
				
				if( ! oMain.getPRFInfo( ).m_bCanSelectTitle )
					throw new SecurityException();
			}
			else if ( perm instanceof SocketPermission )
			{
				// When permission request file exists,
				// it is forbidden to permit socket operation
				// without permitted by this file
				boolean grantedSocketPermission = false;

				// Without a network permission in the request file, socket access stays denied.
				if ( oMain.getPRFInfo( ).m_networkPermission != null )
				{
					grantedSocketPermission = oMain.getPRFInfo( ).m_networkPermission
							.implies( perm );
				}

				if ( grantedSocketPermission == false )
				{
					throw new SecurityException(
							"Doesn't contain valid SocketPermission" );
				}

				// Even an implied socket permission is refused when neither network flag is set.
				if ( CertifiedNetwork == false && UserApproveNetwork == false )
					throw new SecurityException(
							"Not certified network and user doesn't approve network access!" );
			}
			else if ( perm instanceof DripFeedPermission )
			{
				if ( false == oMain.getPRFInfo( ).m_bCanDripFeed )
					throw new SecurityException();
			}
			else if ( perm instanceof VFSPermission )
			{
				if ( DEBUG )
				{
					BDJTrace.info( "Request VFSPermission" );
				}
				if ( false == oMain.getPRFInfo( ).m_bCanUseVFS )
					throw new SecurityException();
			}
			else if ( perm instanceof FilePermission )
			{
				final String szFilePath = StringUtil.makePathPretty( perm.getName() );
				final String szFileAction = perm.getActions();
				
				BDJSecurityUtil.CheckFileIntegrity( szFilePath );
				
				if ( DEBUG )
				{
					BDJTrace.info( "<FilePermission>:File("
									+ szFilePath
									+ "), Action(" + szFileAction + ")" );
				}

				final String szPermFileAction = perm.getActions();
				
				// Each action is taken separately: "read" sets read, "write" and "delete" both set
				// write, and anything else, such as "execute", is refused.
				final String[] aszRequestActions = StringUtil.split( szPermFileAction, ',' );
				
				final int nActionNumber = aszRequestActions.length;
				
				boolean bAppWantToWrite = false;
				boolean bAppWantToRead = false;

				for( int i = 0; i < nActionNumber; i ++ )
				{
					if( aszRequestActions[ i ].equals( "read" ))
						bAppWantToRead = true;
					else if( aszRequestActions[ i ].equals( "write" ) || aszRequestActions[ i ].equals( "delete" ) )
						bAppWantToWrite = true;
					else
						throw new SecurityException();
				}
				

				// Each storage root returns early only when its own rule grants. Otherwise it
				// breaks out and the Java root and mount point tests below still get a chance.
				final int pathRootType= BDJSecurityUtil.getPathRootType( szFilePath );

				switch( pathRootType )
				{
					case BDJVFSHelper.VFS_ROOTTYPE_VFS: // VFS

						// VFS storage is read-only for applications, whatever the other rules
						// would allow.
						if( bAppWantToWrite )
							throw new SecurityException("Can't write to "+ szFilePath );
						else 
						{
							if( checkFilePermissionInVFS( szFilePath ) )
								return;
						}

						break;
					case BDJVFSHelper.VFS_ROOTTYPE_ADA: // persistent storage (APDA)
					
						// Persistent storage needs file access in the request file before the
						// per-path rules are tried.
						if( oMain.getPRFInfo( ).m_bCanAccessFile )
						{						
							final boolean hasAPDAPerm = checkFilePermissionInAPDA( new AppID( oMain.getXletOrgID( ), oMain.getAID( ) ), szFilePath, bAppWantToRead, bAppWantToWrite ); 
							if( hasAPDAPerm )
								return;
						}
						
						break;
					case BDJVFSHelper.VFS_ROOTTYPE_BUDA: // binding unit storage (BUDA)
					{
						if( DEBUG )
							BDJTrace.info("Request FilePermission: (1)File: " + perm.getName( ).replace( '\\', '/' ) + " (2)Action: " + perm.getActions( ) );
						
						// Without the default right, an empty credential list skips the binding
						// unit check entirely.
						final boolean defaultRight = oMain.getCredentialInfo( ).getBUDAPermission( );
						if ( ( true == defaultRight ) )
						{
							if( DEBUG )
								BDJTrace.info( "Application Has Default Access Right on BUDA" );
						}
						else if ( 0 == oMain.getCredentialInfo( ).getBUDACredentialList( ).size( ) )
						{
							break;
						}
						
						final boolean bOK = BDJSecurityUtil.checkFilePermissionInBUDA( new AppID( oMain.getXletOrgID( ), oMain.getAID( ) ), szFilePath, bAppWantToRead, bAppWantToWrite );
						
						if( DEBUG )
							BDJTrace.info( perm.getActions( ) + " To " + szFilePath + " oXML Result=> " + bOK );
						
						if ( bOK )
							return;
					}
						break;
					default:
						break;
				}

				// if the current request is about BDJ root, it is granted
				final GlobalSettingsImp oGlobalSetting = new GlobalSettingsImp( );

				String szJavaRootPath = oGlobalSetting.getJavaRootPath();
				final char[] azJavaRootPath = szJavaRootPath.toCharArray();

				// delete tail mark char(/)
				szJavaRootPath = String.copyValueOf( azJavaRootPath, 0,
						azJavaRootPath.length - 1 );
				
				enterMiddleWare( );
				try
				{
					szJavaRootPath = new File( szJavaRootPath ).getCanonicalPath( ); 
				}
				catch( IOException e )
				{
				}
				finally
				{
					leaveMiddleWare( );
				}
				
				// Anything under the Java root is granted, for writing as well as reading.
				if ( szFilePath.startsWith( szJavaRootPath ) )
				{
					return;
				}

				// Read requests get one last chance against the application's base directory and
				// the mounted "/DOCR" paths.
				if( bAppWantToRead )
				{
					boolean bIsAbsolute = false;
					if( File.separatorChar == perm.getName( ).charAt( 0 ) )
						bIsAbsolute = true;
					
					final boolean bOK = checkFilePermissionInMountPoint( szFilePath, bIsAbsolute );
					
					if( bOK )
						return;
				}
			
				if( DEBUG )
					BDJTrace.info( "Throw security exception: " + szFilePath );
			
				// No storage, Java root or mount rule granted the request.
				throw new SecurityException();
			} // if ( perm instanceof FilePermission )
		}

	}
	
	private boolean checkUnsignedFilePermission( String szPropertyName, String szPropertyAction )
	{
		boolean bIsAbsolute = false;
		// Either slash marks the name as absolute.
		if( szPropertyName.charAt( 0 ) == '/' || szPropertyName.charAt( 0 ) == '\\' )
			bIsAbsolute = true;
		
		// Only the exact action "read" can pass; "read,write" gives false. The path is made
		// canonical under the middleware mark, and on an IOException the given name is kept.
		if( szPropertyAction.equals( "read" ) )
		{
			enterMiddleWare( );
			try
			{
				szPropertyName = new File( szPropertyName ).getCanonicalPath( );
			}
			catch( IOException e )
			{
			}
			finally
			{
				leaveMiddleWare( );
			}
			return checkFilePermissionInMountPoint( szPropertyName, bIsAbsolute );
		}
		else
			return false;
		
	}
	private boolean checkUnsignedPropertyPermission( String szPropertyName, String szPropertyAction )
	{
		// Grants reading any property except the three storage roots. Example: reading "user.dir"
		// gives true, while reading "bluray.vfs.root" or any write gives false.
		if( szPropertyAction.equals( "read" ) && ( !szPropertyName.equals( "dvb.persistent.root" )
											&& !szPropertyName.equals( "bluray.bindingunit.root" )
											&& !szPropertyName.equals( "bluray.vfs.root" )))
			return true;
			
		else
			return false;
	}
	private boolean checkUnsignedServiceContextPermission( String szPropertyName, String szPropertyAction )
	{
		// Only the pairs ("getServiceContentHandlers", "own") and ("access", "own") pass.
		if ( ( szPropertyName.equals( "getServiceContentHandlers" ) && szPropertyAction.equals("own") )
			|| ( szPropertyName.equals( "access" ) && szPropertyAction.equals( "own" ) ) )
		{
			// unsigned applications may access service context handler methods
			return true;
		}
		return false; 
	}
	
	private void signedJarPermission( Permission perm )
	{
		final String szPropertyName = perm.getName( );
		final String szPropertyAction = perm.getActions( );
		// A signed application may read any property, including the three storage roots refused to
		// unsigned ones. Any other action throws. Other permission types are left to the caller's
		// type checks.
		if ( perm instanceof PropertyPermission )
		{
			final boolean bUnsignedPermit = checkUnsignedPropertyPermission( szPropertyName, szPropertyAction );
			
			if( false == bUnsignedPermit )
			{
				if( szPropertyName.equals( "dvb.persistent.root" ) || szPropertyName.equals( "bluray.vfs.root" ) || szPropertyName.equals( "bluray.bindingunit.root" ) )
				{
					if( szPropertyAction.equals( "read" ) )
						return;
				}			
				throw new SecurityException( );
			}
			else
				return;
		}
	}
	
	private void unsignedJarPermission( Permission perm )
	{ 
		final String szPropertyName = perm.getName( );
		final String szPropertyAction = perm.getActions( );
		// Reading a property other than the storage roots is the only property grant; anything
		// else falls to the throw at 1130.
		if ( perm instanceof PropertyPermission )
		{
			final boolean bUnsignedPermit = checkUnsignedPropertyPermission( szPropertyName, szPropertyAction );
			
			if( bUnsignedPermit )
				return;
			
		}
		else if ( perm instanceof FilePermission )
		{
			// Files can be granted only for "read" of a mount point or base directory path.
			final boolean bUnsignedPermit = checkUnsignedFilePermission( szPropertyName, szPropertyAction );
			if( bUnsignedPermit )
				return;
		}
		else if ( perm instanceof ServiceContextPermission )
		{
			// The name and action filters below refuse unknown targets outright. A pair that gets
			// through them can still be refused at 1130. Example: ("create", "own") passes both
			// filters but is not one of the two granted pairs.
			if( ! ( szPropertyName.equals("access") || szPropertyName.equals("create") || 
					szPropertyName.equals("destroy") || szPropertyName.equals("getServiceContentHandlers") ||
					szPropertyName.equals("stop") || szPropertyName.equals("*")) )
			{
				throw new SecurityException();
			}
			
			if( !(( szPropertyAction).equals("own") || szPropertyAction.equals("*") ) )
			{
				throw new SecurityException();
			}
			
			final boolean bUnsignedPermit = checkUnsignedServiceContextPermission( szPropertyName, szPropertyAction );
			
			if( bUnsignedPermit )
				return;			
			
		}
			
		// Every permission type not granted above is refused for unsigned applications.
		throw new SecurityException( );
	}
	
	
}// end of class
