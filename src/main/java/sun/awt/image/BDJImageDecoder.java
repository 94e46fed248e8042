/*
 * Turns encoded image data from a file path, a URL or a byte array into a DxHelper image handle,
 * then feeds that image to the source's consumers. Each route ends in setImage, which sends the
 * dimensions, a properties table and, where needed, pixels, and then marks the image done. When
 * the only consumer is a java.awt.BDJImage, the handle itself travels as the "imageID" property
 * and no pixels are copied. Otherwise the pixels are pushed in row bands to every consumer, the
 * handle is disposed, and "imageID" is set to -1.
 */
package sun.awt.image;

import com.cl.bdj.helper.DxHelper;
import com.cl.bdj.util.BDJTrace;
import com.cl.bdj.util.URLUtil;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;

public class BDJImageDecoder extends ImageDecoder 
{
    private Hashtable properties = new Hashtable();
    /**
     * Caps the band buffer at 512 * 1024 = 524288 ints, which bounds how many rows are copied per
     * pass.
     */
    private static final int MAX_PIXELS_SIZE = 512 * 1024;  

	public BDJImageDecoder(InputStreamImageSource src, InputStream is) 
	{
		super(src, is);
	}
	
	/*
	 * if ImageConsumers size = 1 and class name equals java.awt.BDJImage , return true. 
	 */
    private boolean IsOneBDJImageOnly()
    {
    	ImageConsumerQueue cq = null;
		int cqCount = 0, BDJImageCount = 0;
		
		// Passing null to nextConsumer starts the walk at the head of the consumer queue.
		while((cq = nextConsumer(cq)) != null)
        {
			cqCount++;
            if (cq.consumer.getClass().getName().equalsIgnoreCase("java.awt.BDJImage"))
            	BDJImageCount ++;
        }
      
		if (cqCount == 1 && BDJImageCount ==1)
    		return true;
    	else
    		return false;
    }

	public void produceImage() throws IOException, ImageFormatException {        
		if (source instanceof BDJFileImageSource)
		{
			BDJFileImageSource fileSource= (BDJFileImageSource) source;
			String mappedpath = fileSource.getMappedPath();
			// A handle of -1 means DxHelper failed; consumers then get IMAGEERROR instead of
			// dimensions.
			int imageID = DxHelper.getStaticImageFromFile(mappedpath);
			if (imageID != -1)
				setImage(imageID);
			else
			{
				imageComplete(ImageConsumer.IMAGEERROR, true);
				BDJTrace.info("Failed to load image(filename=" + mappedpath + ")");
			}
		}
		else if (source instanceof BDJURLImageSource)
		{
			BDJURLImageSource urlSource= (BDJURLImageSource)source;			
			URL url = urlSource.getURL();
			if(url != null)
			{
				byte imagedata[] ;
				try {
					imagedata = URLUtil.readBytes(url);
					if(!produceImage(imagedata))
						BDJTrace.info("Failed to load image from " + url);
				} catch (IOException e) {
					// The read failure is printed but not rethrown, so consumers are not told of
					// it here.
					e.printStackTrace();
				}				
			}
		}
		else if (source instanceof BDJByteArrayImageSource)
		{
            BDJByteArrayImageSource byteArraySource = (BDJByteArrayImageSource) source;
            byte byteArray[] = byteArraySource.getImageData();
            if(!produceImage(byteArray))
            	BDJTrace.info("Failed to load image from " + byteArraySource);
		}
		else
            throw new IllegalArgumentException("Unkown ImageProducer: " + source);
    }
	
	private boolean produceImage(byte[] imagedata)
	{
		// Null or empty data throws instead of reporting IMAGEERROR.
		if(imagedata == null || imagedata.length <=0)
			throw new IllegalArgumentException("imagedata is null.");
		
		int imageID = DxHelper.getStaticImageFromBuffer(imagedata);
		if (imageID != -1)
		{	
			setImage(imageID);
			return true;
		}
		else
		{
			imageComplete(ImageConsumer.IMAGEERROR, true);
			return false;
		}
    }
    
	private void setImage(int imageID)
	{
		int width = DxHelper.getImageWidth(imageID);
        int height = DxHelper.getImageHeight(imageID);
        
        setDimensions(width, height);
        
        // In this branch the handle is handed over intact and not disposed.
        if (IsOneBDJImageOnly())
        {
       		properties.put("imageID",new Integer(imageID));
        	setProperties(properties);
        }
        else
        {        	
        	properties.put("imageID",new Integer(-1));
        	setProperties(properties);
			setPixels(imageID, width, height);
            DxHelper.disposeImage(imageID);
        }
        imageComplete(ImageConsumer.STATICIMAGEDONE, true);
	}
	
    protected int setPixels(int x, int y, int w, int h,
			ColorModel model, int[] pix, int off, int scansize) {
        // Returns how many consumers received this band.
        source.latchConsumers(this);

        ImageConsumerQueue cq = null;
        int count = 0;
        while ((cq = nextConsumer(cq)) != null){
            cq.consumer.setPixels(x, y, w, h, model, pix, off, scansize);
            count++;
        }
        return count;
	}	
	
	private void setPixels(int imageID, int width, int height)
	{		
		int cyclelines = 0;
		int imageRowIndex = 0;
		int remainder = height;
		
		// With width 1024 and height 1024, the image holds 1048576 pixels, above the cap, so each
		// band is 524288 / 1024 = 512 rows.
		if (width * height > MAX_PIXELS_SIZE )
			cyclelines = MAX_PIXELS_SIZE / width;
		else
			cyclelines = height;
			
		int ImageRgbArray[] = new int[width * cyclelines];
		ColorModel RGBdefault = ColorModel.getRGBdefault();	
		
		while(imageRowIndex < height)
		{
			remainder = height - imageRowIndex;
			// With height 1000 and 512-row bands, the second band shrinks to 488 rows. The same
			// buffer is reused for it, with a scansize of width.
			if (remainder < cyclelines)
				cyclelines = remainder;
			
			DxHelper.getImageData(imageID, 0,imageRowIndex,width,cyclelines, 0,width,ImageRgbArray);
			setPixels(0,imageRowIndex,width,cyclelines,RGBdefault, ImageRgbArray, 0, width);
			imageRowIndex = imageRowIndex +  cyclelines;
		}	
	}
}
