/*
 * Extracts every entry of a zip file into a target directory. unzip splits the archive path into
 * parent and name, resolves them to a File and calls extractZip. extractZip walks the entries and
 * skips any whose canonical path falls outside the target. It then creates directories and copies
 * file contents through a 1024-byte buffer. resolveEntryFile turns a '/'-separated name into a
 * File under a parent path and creates the missing directories along the way.
 */
package cn.domob.offer.wall.data;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * To unzip zip files.
 * 
 */
public class ZipExtractor
{
  private static SdkLogger logger = new SdkLogger(ZipExtractor.class.getSimpleName());

  /**
   * Unzips the given zip file into the given location.
   */
  public boolean unzip(String zip_file_name, String location)
  {
	// The path must contain '/'. With none, pos is -1 and substring throws
	// StringIndexOutOfBoundsException, which the catches below do not handle. For
	// "/sdcard/a/b.zip", pos is 9, parentPath is "/sdcard/a" and targetzip is "/b.zip".
	int pos =zip_file_name.lastIndexOf("/");
	
	String targetzip = zip_file_name.substring(pos);
	String parentPath = zip_file_name.substring(0, pos);
	

    boolean result = false;
    // Because targetzip keeps its leading '/', its first split piece is empty and adds no segment,
    // which gives "/sdcard/a/b.zip". The parent directory is also created if it is missing.
    File zipFile = resolveEntryFile(parentPath, targetzip);
    try
    {
      extractZip(zipFile, location);
      result = true;
    }
    catch (ZipException e)
    {
    	logger.logException(e);
    }
    catch (IOException e)
    {
    	logger.logException(e);
    }

    // Becomes true once extractZip returns, even if some entries were skipped.
    return result;
  }

  /**
   * Core codes to unzip files.
   */
  private int extractZip(File zip_file, String location) throws ZipException, IOException
  {
    try (ZipFile zipFile = new ZipFile(zip_file))
    {
      Enumeration<?> enumeration = zipFile.entries();
      byte[] b = new byte[1024];
      int len = 0;
      // Create the directory first
      File targetDir = new File(location);
      // mkdir creates one level only, so the parent of location must already exist.
      if (!targetDir.exists())
        targetDir.mkdir();

      while (enumeration.hasMoreElements())
      {
        ZipEntry zipEntry = (ZipEntry) enumeration.nextElement();
        if (zipEntry.isDirectory())
        {
          // A directory entry only needs the directory to be created.
          logger.debug("upZipFile", "ze.getName() = " + zipEntry.getName());
        
          // This is plain concatenation, so location needs a trailing separator. With
          // "/data/out/", the entry "img/" becomes "/data/out/img/". With "/data/out" it becomes
          // "/data/outimg/", which isInsideDir rejects.
          String str = location + zipEntry.getName();
          str = new String(str.getBytes("UTF-8"), "UTF-8");
          logger.debug("upZipFile", "str = " + str);
          File dirFile = new File(str);
          if (!isInsideDir(targetDir, dirFile))
            continue;
          dirFile.mkdir();
          continue;
        }
      
        logger.debug("upZipFile", "ze.getName() = " + zipEntry.getName());
        // else it is a file
        if (!isInsideDir(targetDir, new File(targetDir, zipEntry.getName())))
          continue;
        // The file entry is checked against targetDir but written through resolveEntryFile, which also
        // creates any missing parent directories.
        if(resolveEntryFile(location, zipEntry.getName()) == null)
          continue;
        // The streams, like the ZipFile, are closed by their try even when the copy throws.
        try (OutputStream os = new BufferedOutputStream(
            new FileOutputStream(resolveEntryFile(location, zipEntry.getName())));
            InputStream is = new BufferedInputStream(zipFile.getInputStream(zipEntry)))
        {
          while ((len = is.read(b, 0, 1024)) != -1)
          {
            os.write(b, 0, len);
          }
        }
      }
      return 0;
    }
  }

  /**
   * Tells whether the target lies within the base directory.
   */
  private boolean isInsideDir(File base, File target) throws IOException
  {
    String basePath = base.getCanonicalPath();
    // Canonical paths resolve ".." and symbolic links. Under base "/data/out", an entry "../x"
    // becomes "/data/x" and is rejected.
    String targetPath = target.getCanonicalPath();
    if (targetPath.equals(basePath))
      return true;
    // Adding the separator stops a sibling such as "/data/out2/a" from matching base "/data/out".
    if (!basePath.endsWith(File.separator))
      basePath = basePath + File.separator;
    return targetPath.startsWith(basePath);
  }

  /**
   * To resolve a path String into a File.
   */
  private File resolveEntryFile(String parentpath, String pathname)
  {
    File ret = null;
    // split drops trailing empty pieces, so "img/" gives one piece and "img/a.png" gives two.
    String[] patharr = pathname.split("/");
    if (patharr.length < 2)
    {
      File parentFile = new File(parentpath);
      ret = new File(parentFile, patharr[0]);
    }
    else
    {
      ret = new File(parentpath);
      if (patharr.length > 1)
      {
        for (int i = 0; i < patharr.length - 1; i++)
        {
          String child = patharr[i];
          try
          {
			child = new String(child.getBytes("UTF-8"), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			logger.logException(e);
		}
          ret = new File(ret, child);
        }
		logger.debug("upZipFile", "1ret = " + ret);
		if(!ret.exists())
		{
			// mkdirs creates every missing level, so nested file entries do not need their own
			// directory entries.
			ret.mkdirs();
		}
		String substr = patharr[patharr.length - 1];
        try
        {
			substr = new String(substr.getBytes("UTF-8"), "UTF-8");
	    	logger.debug("upZipFile", "substr = " + substr);
		} 
        catch (UnsupportedEncodingException e)
		{
			logger.logException(e);
		}

        ret = new File(ret, substr);
        logger.debug("upZipFile", "2ret = " + ret);
      }
    }

    return ret;
  }
}
