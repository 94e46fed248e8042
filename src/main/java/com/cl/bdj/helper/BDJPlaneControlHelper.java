/*
 * Forwards plane, video and stereoscopic (S3D) display settings from Java to native code and reads
 * them back. Nearly every public method gets the native context ID from MainXletContext and then
 * calls its private native counterpart while holding the shared native lock, so native calls from
 * different threads run one at a time. isPlaneScaling is the exception: it goes through
 * getVideoTransformation instead. Structured values cross the boundary as flat arrays: an
 * AWTVideoSize as 8 ints, a VideoTransformation as 10 floats, and a ScreenConfiguration through
 * its own serialize and deserialize. S3DProperty values cross as small int codes. The getters
 * rebuild Java objects from the returned arrays.
 */
package com.cl.bdj.helper;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.util.BDJTrace;

import java.awt.Rectangle;

import javax.tv.media.AWTVideoSize;

import org.blurayx.s3d.ui.S3DProperty;
import org.dvb.media.VideoTransformation;
import org.havi.ui.HScreenPoint;

/**
 * The Class BDJPlaneControlHelper.
 */
public final class BDJPlaneControlHelper {
    /** The Constant BDJ_PLANE_GRAPH. */
    public static final int BDJ_PLANE_GRAPH = 1;

    /** The Constant BDJ_PLANE_PRIMARYVIDEO. */
    public static final int BDJ_PLANE_PRIMARYVIDEO = 2;

    /** The Constant BDJ_PLANE_SECONDARYVIDEO. */
    public static final int BDJ_PLANE_SECONDARYVIDEO = 3;
    
    /**
     * The BDJ_PLANE_* codes, this one included, are passed unchanged as nPlaneType to the native
     * methods. No Java-side check limits nPlaneType to these four values.
     */
    public static final int BDJ_PLANE_BACKGROUND=4;

    public static final int BDROM_PLANE_INVALID_VALID =  (0x0000ffff);

    /**
     * These are the int codes for S3DProperty that cross to native code. setS3DProperty and
     * setVideoProperty send them, and getS3DProperty maps them back to S3DProperty values.
     */
    public static final int S3D_PROPERTY_TWOD_OUTPUT = 0;
    /**  The Constant S3D_PROPERTY_ONE_PLANE. */
    public static final int S3D_PROPERTY_ONE_PLANE= (0x01);
    /**  The Constant S3D_PROPERTY_TWO_PLANES. */
    public static final int S3D_PROPERTY_TWO_PLANES = (0x02);
    /**  The debug mode flag. */
    private static boolean DEBUG = false;

    /**
     * These are the lengths of the flattened forms: 8 ints for an AWTVideoSize and 10 floats for a
     * VideoTransformation. The deserializers reject any array whose length differs from these and
     * use defaults instead.
     */
    private static final int m_nAWTVideoSizeTrunkSize=8;
    private static final int m_nVideoTransformTrunkSize=10;
    /**
     * This is the length of a flattened ScreenConfiguration. The debug trace in
     * setScreenConfiguration logs index 14, the last slot of a 15-float array, as the S3D
     * property.
     */
    public static final int m_nScreenConfigurationTrunksize = 15;

	/**
	 * The array layout is [0..3] for the source x, y, width and height and [4..7] for the
	 * destination x, y, width and height. A null videosize returns null, and setAWTVideoSize
	 * treats that as failure.
	 */
	static  private int[]  serializeAWTVideoSize( AWTVideoSize videosize ){
		int[] arTrunk = new int[ m_nAWTVideoSizeTrunkSize ];
		if( null == arTrunk || null == videosize ) {
			return null;
		}

		// set source
		Rectangle source = videosize.getSource();
		arTrunk[0] = source.x;
		arTrunk[1] = source.y;
		arTrunk[2] = source.width;
		arTrunk[3] = source.height;

		// set destination
		Rectangle destination = videosize.getDestination();
		arTrunk[4] = destination.x;
		arTrunk[5] = destination.y;
		arTrunk[6] = destination.width;
		arTrunk[7] = destination.height;

		return arTrunk;
	}

	/**
	 * Reverses serializeAWTVideoSize. A null array or one of the wrong length, for example 7 ints,
	 * yields an AWTVideoSize whose source and destination are both 0,0,0,0. Because of this,
	 * getAWTVideoSize never returns null.
	 */
	static private AWTVideoSize deserializeAWTVideoSize( int[] arTrunk ) {
		if(null == arTrunk || arTrunk.length != m_nAWTVideoSizeTrunkSize ){
			return new AWTVideoSize(  new Rectangle( 0, 0, 0, 0 ), new Rectangle( 0, 0, 0, 0 ) );
		}

		Rectangle source = new Rectangle( arTrunk[0], arTrunk[1], arTrunk[2], arTrunk[3] );
		Rectangle destination = new Rectangle( arTrunk[4], arTrunk[5], arTrunk[6], arTrunk[7] );
		return new AWTVideoSize( source, destination );
	}
	
	/**
	 * The layout is [0] clip flag (1 present, 0 absent), [1..4] clip x, y, width and height,
	 * [5..6] x and y scaling, [7] position flag, and [8..9] position x and y. A null
	 * transformation returns null, so setVideoTransformation returns false.
	 */
	static private float[] serializeVideoTransformation( VideoTransformation videoTransformation ) {
		float[] arTrunk=new float[  m_nVideoTransformTrunkSize  ];
		if( null == arTrunk || null == videoTransformation ) {
			return null;
		}

		// Every slot starts at 0, so the coordinate slots of an absent clip region or position
		// stay 0.
		for( int i=0; i< arTrunk.length; i++ ) {
			arTrunk[i] = 0;
		}

		// cliping region
		Rectangle clipRect = videoTransformation.getClipRegion();
		if( null != clipRect )
		{
			// there is cliping region valid
			arTrunk[0] = 1;

			// Rectangle is the x,y,width,height
			arTrunk[1] = clipRect.x;
			arTrunk[2] = clipRect.y;
			arTrunk[3] = clipRect.width;
			arTrunk[4] = clipRect.height;
		}
		else {
			// there is no clippin region
			arTrunk[0] = 0;
		}

		// scaling factor
		float[] scalingFactor = videoTransformation.getScalingFactors();
		// Scaling is copied only when exactly two factors are present. Otherwise 1,1 is sent,
		// which isPlaneScaling reads as no scaling.
		if( null != scalingFactor && scalingFactor.length == 2 ) {
			arTrunk[5] = scalingFactor[0];
			arTrunk[6] = scalingFactor[1];
		}
		else {
			// default
			arTrunk[5] = 1;
			arTrunk[6] = 1;
		}
		
		// position
		HScreenPoint location = videoTransformation.getVideoPosition();
		// HScreenPoint coordinates are floats and are stored without conversion. This part of the
		// transformation keeps its fractional values, unlike the clip rectangle.
		if( null != location ) {
			arTrunk[7] = 1;
			arTrunk[8] = location.x;
			arTrunk[9] = location.y;
		}
		else{
			arTrunk[7] = 0;
		}
		return arTrunk;
	}
	
	/**
	 * The flags are compared with exactly 1, so any other value drops the clip region or the
	 * position to null. Clip coordinates are truncated to int, so 12.7 becomes 12. A null array or
	 * one of the wrong length gives no clip, scaling 1,1 and no position rather than null.
	 */
	static private VideoTransformation deserializeVideoTransformation( float[] arTrunk ) {
		if( null == arTrunk || arTrunk.length !=  m_nVideoTransformTrunkSize  ) {
			return new VideoTransformation(null, 1, 1, null);	// return default properties
		}

		Rectangle clipRegion = null;
		if( arTrunk[0] == 1 ) {
			clipRegion = new Rectangle( (int)arTrunk[1], (int)arTrunk[2], (int)arTrunk[3], (int)arTrunk[4] );
		}
		float scalingX = arTrunk[5];
		float scalingY = arTrunk[6];
		HScreenPoint location = null;
		if( arTrunk[7] == 1 ){
			location = new HScreenPoint( arTrunk[8], arTrunk[9] );
		}

		return new VideoTransformation( clipRegion, scalingX, scalingY, location );
	}

	public static AWTVideoSize getAWTVideoSize(int nPlaneType){
		final long nativeContextID = MainXletContext.getNativeContextID();
		// The context ID is read before the lock is taken. Only the native call, the trace and the
		// rebuild of the array happen while the lock is held.
		synchronized( MainXletContext.getNativeLock() ) {
			int[] result = pGetAWTVideoSize( nativeContextID, nPlaneType );
			if (DEBUG) {
				BDJTrace.info("return " + result + " ___");
			}
			// A missing or malformed native array becomes zero-sized rectangles here, never null.
			return deserializeAWTVideoSize(result);
		}
		
	}

    /**
     * Sets the graphics offset value.
     * 
     * @param offsetValue
     *            the offset value
     * @return true, if sets the graphics offset value
     */
    public static boolean setGraphicsOffsetValue(final int offsetValue) {
        final long nativeContextID = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            final boolean result = pSetGraphicsOffsetValue(nativeContextID,
                    offsetValue);
            if (DEBUG) {
                BDJTrace.info("return " + result + " ___");
            }
            return result;
        }

    }
    /**
     * Passes the native int straight through. No Java-side value signals failure.
     */
    public static int getGraphicsOffsetValue() {
        final long nativeContextID = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            final int result = pGetGraphicsOffsetValue(nativeContextID);
            if (DEBUG) {
                BDJTrace.info("return " + result + " ___");
            }
            return result;
        }

    }
    /**
     * Activate plane.
     * 
     * @param nPlaneType
     * @return true, if successful
     */
    public static boolean activatePlane(int nPlaneType) {
        // The plane code goes to native code unchecked, and the boolean result is native code's
        // own success report.
        final long nativeContextID = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            final boolean result = pActivatePlane(nativeContextID, nPlaneType);
            if (DEBUG) {
                BDJTrace.info("return " + result + " ___");
            }
            return result;
        }

    }

    /**
     * Inactivate plane.
     * 
     * @param nPlaneType
     * @return true, if successful
     */
    public static boolean inactivatePlane(int nPlaneType) {
        final long nativeContextID = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            final boolean result = pInactivatePlane(nativeContextID, nPlaneType);
            if (DEBUG) {
                BDJTrace.info("return " + result + " ___");
            }
            return result;
        }

    }

    /**
     * Sets the s3 d property.
     * 
     * @param nPlaneType
     *            the n plane type
     * @param s3dProperty
     *            the s3d property
     * @return true, if sets the s3 d property
     */
    public static boolean setS3DProperty(int nPlaneType, S3DProperty s3dProperty) {
        // Maps the argument by reference comparison against the three S3DProperty constants. A
        // null or any other value falls through to S3D_PROPERTY_TWOD_OUTPUT (0).
        int iproperty = S3D_PROPERTY_TWOD_OUTPUT;
        if (S3DProperty.TWOD_OUTPUT == s3dProperty){
        	iproperty = S3D_PROPERTY_TWOD_OUTPUT;
        }
        else if (S3DProperty.ONE_PLANE == s3dProperty){
        	iproperty = S3D_PROPERTY_ONE_PLANE;
        }
        else if (S3DProperty.TWO_PLANES == s3dProperty){
        	iproperty = S3D_PROPERTY_TWO_PLANES;
        }
        

        
        final long nativeContextID = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            final boolean result = pSetS3DProperty(nativeContextID,
                    nPlaneType, iproperty);
            if (DEBUG) {
                BDJTrace.info("return " + result + " ___");
            }
            return result;
        }
    }
    
    public static S3DProperty  getS3DProperty(int nPlaneType){
    	final long nativeContextID = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            final int result = pGetS3DProperty(nativeContextID, nPlaneType);
            if (DEBUG) {
                BDJTrace.info("return " + result + " ___");
            }
            S3DProperty s3dproperty = null;
            // Code 0 maps to TWOD_OUTPUT and 1 to ONE_PLANE. Code 2 or any other value, for
            // example 7, maps to TWO_PLANES, so this method never returns null.
            switch( result ){
            case S3D_PROPERTY_TWOD_OUTPUT:
            	 s3dproperty =  S3DProperty.TWOD_OUTPUT;
            	 break;
            case S3D_PROPERTY_ONE_PLANE:
            	s3dproperty =  S3DProperty.ONE_PLANE;
           	 	break;
            case S3D_PROPERTY_TWO_PLANES:
            default:
            	s3dproperty =  S3DProperty.TWO_PLANES;
           	 	break;
            }
            
            return s3dproperty;
        }
    }

    /**
     * Checks if is 3d output mode.
     * 
     * @return true, if is3 d output mode
     */
    public static boolean is3DOutputMode() {
        final long nativeContextID = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            // Queries native code for the current 3D mode. set3DOutputMode below changes it.
            final boolean result = pIs3DOutputMode(nativeContextID);
            if (DEBUG) {
                BDJTrace.info("return " + result + " ___");
            }
            return result;
        }

    }

    /**
     * Sets the 3d output mode.
     * 
     * @param b3D
     *            the b3 d
     * @return true, if sets the3 d output mode
     */
    public static boolean set3DOutputMode(boolean b3D) {
        final long nativeContextID = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            final boolean result = pSet3DOutputMode(nativeContextID, b3D);
            if (DEBUG) {
                BDJTrace.info("return " + result + " ___");
            }
            return result;
        }

    }

    /**
     * Sets the video property.
     * 
     * @param s3dProperty
     *            the s3d property
     * @return true, if sets the video property
     */
    public static boolean setVideoProperty(S3DProperty s3dProperty) {
        // Uses the same mapping as setS3DProperty, but with no plane type. A null property is sent
        // as 2D output (0).
        int iproperty = S3D_PROPERTY_TWOD_OUTPUT;
        if (S3DProperty.TWOD_OUTPUT == s3dProperty){
        	iproperty = S3D_PROPERTY_TWOD_OUTPUT;
        }
        else if (S3DProperty.ONE_PLANE == s3dProperty){
        	iproperty = S3D_PROPERTY_ONE_PLANE;
        }
        else if (S3DProperty.TWO_PLANES == s3dProperty){
        	iproperty = S3D_PROPERTY_TWO_PLANES;
        }
            

        final long nativeContextID = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            final boolean result = pSetVideoProperty(nativeContextID,
                    iproperty);

            if (DEBUG) {
                BDJTrace.info("return " + result + " ___");
            }
            return result;
        }
    }
    


    /**
     * Declared synchronized on the class, so this method and setScreenKeepResolution also exclude
     * each other through the class monitor. They take the class monitor first and the native lock
     * second, while the other methods here take only the native lock.
     */
    public static synchronized boolean  getScreenKeepResolution( ){
        final long nativeContextID = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            final boolean result = pGetScreenKeepResolution(nativeContextID);
            if (DEBUG) {
                BDJTrace.info("return " + result + " ___");
            }
            return result;
        }
    }
    public static VideoTransformation getVideoTransformation(int nPlaneType){
    	final long nativeContextID = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            final float[] result = pGetVideoTransformation(nativeContextID, nPlaneType);
            if (DEBUG) {
                BDJTrace.info("return " + result + " ___");
            }
            // Bad native data yields a default transformation rather than null, which
            // isPlaneScaling relies on.
            return deserializeVideoTransformation(result);         
        }
    }
    
    public static  ScreenConfiguration getScreenConfiguration(int nPlaneType) {

        final long nativeContextID = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            final float[] result = pGetScreenConfiguration(
                    nativeContextID, nPlaneType);
            
            if (DEBUG) {
                BDJTrace.info("return " + result + " ___");
            }
            // The returned floats fill a new ScreenConfiguration. Unlike the other getters, this
            // method returns null when deserialize reports failure, so callers must check for
            // null.
            ScreenConfiguration ScreenCfg = new ScreenConfiguration();
            if( ! ScreenCfg.deserialize(result) ){
	            if (DEBUG) {
	                BDJTrace.info("getScreenConfiguration failed!!");
	            }
	            
            	return null;
            }
            
            return ScreenCfg;
        }
    }
    
    /**
     * Reports scaling when either factor differs from exactly 1.0, so factors 0.5,1.0 return true.
     * A NullPointerException, for example from a null factor array, makes the method return false.
     */
    public static boolean isPlaneScaling(int nPlaneType){
    	
    	try{
	    	VideoTransformation videoTransform = getVideoTransformation(nPlaneType);
	    	float[] scalingFactor = videoTransform.getScalingFactors();
	    	if( scalingFactor[0] == 1.0 && scalingFactor[1] == 1.0 ){
	    		return false;
	    	}
    	}
    	catch( NullPointerException e ){
    		return false;
    	}
    	
		if (DEBUG) {
			BDJTrace.info("return " + true + " ___");
		}
    	
    	return true;
    }
    
    /**
     * A null size returns false without reaching native code. Otherwise the size is flattened into
     * the 8-int layout before the lock is taken, so only the native call runs under it.
     */
    public static boolean setAWTVideoSize(AWTVideoSize videoSize, int nPlaneType ){
    	
    	if( videoSize == null)
    	{
    		if (DEBUG) {
				BDJTrace.info("return " + false + " ___");
	        }
    		
    		return false;
    	}
    	int[] iarvideosize = serializeAWTVideoSize( videoSize );
    	if( null == iarvideosize ){
    		return false;
    	}
    	final long nativeContextID = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            final boolean result = pSetAWTVideoSize(nativeContextID, nPlaneType, iarvideosize );
            if (DEBUG) {
                BDJTrace.info("return " + result + " ___");
            }
            return result;
        }
    }
    /**
     * The result of the native call is discarded, so callers get no success indication. Like the
     * getter, this takes the class monitor before the native lock.
     */
    public static synchronized void setScreenKeepResolution( boolean bKeepResolution ){
    	final long nativeContextID = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
        	pSetScreenKeepResolution(nativeContextID, bKeepResolution);
        }
    }
    
    /**
     * Serializing happens outside the lock. A null transformation returns false with no native
     * call.
     */
    public static boolean setVideoTransformation(VideoTransformation videoTransformation, int nPlaneType ){
    	
    	float[] arfVideoTransformation = serializeVideoTransformation( videoTransformation );
    	if( null == arfVideoTransformation ){
    		return false;
    	}
    	
    	final long nativeContextID = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            final boolean result = pSetVideoTransformation(nativeContextID,nPlaneType,
                    arfVideoTransformation);

            if (DEBUG) {
                BDJTrace.info("return " + result + " ___");
            }
            return result;
        }
    }
    
    /**
     * Sends only the context and the plane code, so the reset state itself is chosen on the native
     * side.
     */
    public static boolean resetVideoTransformation( int nPlaneType ){
    	final long nativeContextID = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
            final boolean result = pResetVideoTransformation(nativeContextID,nPlaneType
                    );

            if (DEBUG) {
                BDJTrace.info("return " + result + " ___");
            }
            return result;
        }
    }
    
    /**
     * A null configuration, or one whose serialize returns null, returns false with no native
     * call. bSyncResolution is passed through unchanged.
     */
    public static boolean setScreenConfiguration( ScreenConfiguration screenCfg, int nPlaneType, boolean bSyncResolution ){
    	if( null == screenCfg ){
    		return false;
    	}
    	float[] arfScreenCfg = screenCfg.serialize();
    	if( null == arfScreenCfg ){
    		return false;
    	}
    	
    	final long nativeContextID = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
        	final boolean isSucceded = pSetScreenConfiguration(nativeContextID, nPlaneType, arfScreenCfg, bSyncResolution);

	   		if (DEBUG) {
	 			// With DEBUG on, the serialized array must have at least 15 entries, because index
	 			// 14 is logged as the S3D property.
	 			BDJTrace.info("nPlaneType="+ nPlaneType 
	 					+ ", S3DPropety=" + arfScreenCfg[ 14 ] 
	 					+ ", bSyncResolutioin=" + bSyncResolution 
	 					+ ", return=" +  isSucceded );
	 		   }
	   		return isSucceded;
        }
   		
    }
    
    /**
     * Any of the three configurations may be null, and native code then receives null for that
     * plane. When all three are null, the method returns true without calling native code.
     */
    public static boolean setAllScreenConfiguration(ScreenConfiguration GraphicsCfg, 
    		ScreenConfiguration VideoCfg, ScreenConfiguration BackgroundCfg)
    {
    	if( null == GraphicsCfg && null == VideoCfg && null == BackgroundCfg )
    	{
    		return true;
    	}
    	
		// Each non-null configuration is serialized before the lock. If any serialize returns
		// null, the method returns false and nothing is sent for any plane, so the three settings
		// go to native code together or not at all.
		float[] arfGraphicsCfg = null;
    	if( GraphicsCfg != null ){
	    	arfGraphicsCfg = GraphicsCfg.serialize();
	    	if( null == arfGraphicsCfg ){
	    		return false;
	    	}
    	}
    	float[] arfVideoCfg = null;
    	if( VideoCfg != null )
    	{
	    	arfVideoCfg = VideoCfg.serialize();
	    	if( null == arfVideoCfg ){
	    		return false;
	    	}
    	}
    	
    	float[] arfBackgroundCfg = null;
    	if( BackgroundCfg != null )
    	{
    		arfBackgroundCfg = BackgroundCfg.serialize();
	    	if( null == arfBackgroundCfg ){
	    		return false;
	    	}
    	}
    	
    	final long nativeContextID = MainXletContext.getNativeContextID();
        synchronized (MainXletContext.getNativeLock()) {
        	final boolean isSucceded = 
        		pSetAllScreenConfiguration(nativeContextID, arfGraphicsCfg,arfVideoCfg, arfBackgroundCfg);

	   		if (DEBUG) {
	 			BDJTrace.info("setAllScreenConfiguration() return=" +  isSucceded );
	 		   }
	   		return isSucceded;
        }
    }
 

    /**
     * These are the native counterparts of the public methods. Each takes the context ID first,
     * and callers invoke them only while holding the native lock.
     */
    private static native boolean pSetS3DProperty(long nativeContextID,
            int nPlaneType, int iS3DProperty);
    private static native int     pGetS3DProperty(long nativeContextID,
            int nPlaneType );

    private static native boolean pSetGraphicsOffsetValue(long nativeContextID,
            int offsetValue);
    private static native int     pGetGraphicsOffsetValue(long nativeContextID );
    private static native boolean pActivatePlane(long nativeContextID,
            int nPlaneType);

    private static native boolean pInactivatePlane(long nativeContextID,
            int nPlaneType);

    /**
     * arfScreenCfg has the ScreenConfiguration serialize layout. pSetAllScreenConfiguration takes
     * one such array per plane, and any of them may be null.
     */
    private static native boolean pSetScreenConfiguration( long nativeContextID, int nPlaneType, float[] arfScreenCfg, boolean bSyncResolution);
    private static native boolean pSetAllScreenConfiguration(long nativeContextID, float[] arfGraphicsCfg,float[] arfVideoCfg, float[] arfBackgroundCfg);
    private static native float[] pGetScreenConfiguration( long nativeContextID, int nPlaneType );
   
    /**
     * The result is expected to use the 8-int AWTVideoSize layout. Any other length is replaced by
     * zero-sized rectangles on the Java side.
     */
    private static native int[] pGetAWTVideoSize(long nativeContextID,
            int nPlaneType);
    
    private static native boolean pSetAWTVideoSize(long nativeContextID,
            int nPlaneType, int[] iarvideosize );
	
    private static native boolean pIs3DOutputMode( long nativeContextID );

    private static native boolean pSetVideoProperty(long nativeContextID,
            int iS3DProperty);

    private static native boolean pSet3DOutputMode(long nativeContextID,
            boolean b3D);
    
    /**
     * The result is expected to use the 10-float layout. pSetVideoTransformation takes arrays of
     * that same layout.
     */
    private static native float[] pGetVideoTransformation( long nativeContextID, int nPlaneType );
   
    private static native boolean pSetVideoTransformation( long nativeContextID, int nPlaneType, float[] arfVideoTransformation);
   
    private static native boolean pResetVideoTransformation( long nativeContextID, int nPlaneType);
    private static native boolean pGetScreenKeepResolution( long nativeContextID);
    /**
     * Has no return value, so the Java wrapper cannot report failure.
     */
    private static native void pSetScreenKeepResolution( long nativeContextID, boolean bKeepResolution );

    /**
     * Instantiates a new bDJ plane control helper.
     */
    private BDJPlaneControlHelper() {

    }

}
