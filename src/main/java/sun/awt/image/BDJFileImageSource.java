/*
 * Supplies image bytes read from a file. The constructor runs the read check when a security
 * manager is installed, records the given and absolute paths, and resolves a mapped path through
 * the plugin. Decoding opens the absolute path; the mapped path is only returned by getMappedPath.
 */
package sun.awt.image;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import sun.io.FileIOFactory;
import sun.util.BDJPlugin;

/**
 * BDJFileImageSource uses File IO to retrieve image bytes
 */
public class BDJFileImageSource extends BDJImageSource 
{
	String path;
    String absolutePath;
    String mappedPath;
    
	public BDJFileImageSource(String filename) {
        SecurityManager security = System.getSecurityManager();
        if (security != null)
    		security.checkRead(filename);
        path = filename;
        absolutePath = new File(path).getAbsolutePath();
        remap();
    }   
    
    public String getMappedPath()
    {
    	return mappedPath;
    }
	
    public String toString() {
        return this.getClass().getName()+"[path="+path+"]";
    }
    
    private void remap()
    {
        mappedPath = path;
        // If the plugin returns null, mappedPath keeps the original path.
        String p = BDJPlugin.getInstance().remapPath(new File(path), path);
        if (p != null)
        	mappedPath = p;
    }
		
	protected final boolean checkSecurity(Object context, boolean quiet) {
        // allow all
		return true;
    }

	protected ImageDecoder getDecoder() {        
    	InputStream is = null;
    	
		try {
			is = new BufferedInputStream(FileIOFactory.getInputStream( absolutePath));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} 
       
        return getDecoder(is);
    }
}
