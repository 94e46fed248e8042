package sun.awt.image;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * BDJImageSource is an abstract implementation of an ImageProducer
 * interface which uses InputStreamImageSource to deliver pixels from a
 * stream.  Concrete subclasses are used to establish the actual
 * stream to be used to pull over the data and hook it up to the
 * superclass.
 * <p>See the description of the superclass InputStreamImageSource
 * <p>for an overview of the functioning of this class.
 *
 */
public abstract class BDJImageSource extends InputStreamImageSource
{
    /*
     * Returns a decoder to use to decode the data in this image
     * stream.
     */
    protected abstract ImageDecoder getDecoder();

    /**
     * Overrides the method in InputStreamImageSource to check for
     * GIF images separately.  GIF images and URL sources are decoded
     * by the superclass decoder; everything else uses BDJImageDecoder.
     */
    protected ImageDecoder getDecoder(InputStream is) {
        if (!is.markSupported()) {
            is = new BufferedInputStream(is);
        }
        /* Is it a gif file? */
        boolean isGif = false;
        try {
            is.mark(4);
            int c1 = is.read();
            int c2 = is.read();
            int c3 = is.read();
            int c4 = is.read();
            isGif = (c1 == 'G' && c2 == 'I' && c3 == 'F' && c4 == '8');
            is.reset();
            is.mark(-1);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        if (!(this instanceof BDJURLImageSource) && !isGif) {
            return new BDJImageDecoder(this, is);
        } else {
            return super.getDecoder(is);
        }
    }

	abstract boolean checkSecurity(Object context, boolean quiet);
}
