/*
 * Feeds a slice of a byte array, given by offset and length, to the inherited decoding machinery.
 * The one-argument constructor covers the whole array, and both getImageData and getDecoder read
 * the same slice.
 */
package sun.awt.image;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class BDJByteArrayImageSource extends sun.awt.image.BDJImageSource
{
        
	byte imagedata[];
    int imageoffset;
    int imagelength;

    public BDJByteArrayImageSource(byte[] imagedata) {
        this(imagedata, 0, imagedata.length);
    }

    public BDJByteArrayImageSource(byte[] imagedata, int imageoffset,
                                int imagelength) {
        this.imagedata = imagedata;
        this.imageoffset = imageoffset;
        this.imagelength = imagelength;
    }    
    
    public byte[] getImageData()
    {
    	byte b[] = null;
    	try
        {
    		b = new byte[imagelength];
        } catch(OutOfMemoryError e)
        {
            // If the allocation fails, a collection is requested and the allocation is tried once
            // more; a second failure propagates.
            System.gc();
    		b = new byte[imagelength];
        }
    	
    	// Returns a fresh copy, so changing it leaves the stored array untouched.
    	System.arraycopy(imagedata, imageoffset, b, 0, imagelength);
    	return b;
    }
    
    protected ImageDecoder getDecoder() {
        // The stream exposes only the bytes from imageoffset for imagelength bytes.
        InputStream is =
            new BufferedInputStream(new ByteArrayInputStream(imagedata,
                                                             imageoffset,
                                                             imagelength));
        return getDecoder(is);
        
    }

	final boolean checkSecurity(Object context, boolean quiet) {
		 return true;
    }
}
