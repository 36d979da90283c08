/*
 * Wraps android.util.Log behind one method per level. Every level method, including the overloads
 * that take a source object and ignore it, ends up in write. write logs only when the compile-time
 * DEBUG flag is true, so with it false, as here, those calls produce no output.
 */
package cn.domob.offer.wall.data;

import android.util.Log;

public class SdkLogger
{
  private String logTag;
  private static final boolean DEBUG = false;
  public static final String TAG = "OfferWallDataSDK";

  public SdkLogger(String tag)
  {
    this.logTag = tag;
  }

  private void write(String content, int level)
  {
    if (DEBUG)
    {
      // Every message is logged under TAG. A level other than the five handled here is logged as
      // info.
      switch (level)
      {
      case Log.INFO: 
        Log.i(TAG, content);
        break;

      case Log.DEBUG: 
        Log.d(TAG, content);
        break;

      case Log.WARN: 
        Log.w(TAG, content);
        break;

      case Log.VERBOSE: 
        Log.v(TAG, content);
        break;

      case Log.ERROR: 
        Log.e(TAG, content);
        break;

      default: 
        Log.i(TAG, content);
        break;
      }
    }
  }

  public void verbose(Object source, String msg)
  {
    this.verbose(msg);
  }

  public void debug(Object source, String msg)
  {
    this.debug(msg);
  }

  public void info(Object source, String msg)
  {
    this.info(msg);
  }

  public void warn(Object source, String msg)
  {
    this.warn(msg);
  }

  public void error(Object source, String msg)
  {
    this.error(msg);
  }

  public void verbose(String msg)
  {
    write(msg, Log.VERBOSE);
  }

  public void debug(String msg)
  {
    write(msg, Log.DEBUG);
  }

  public void info(String msg)
  {
    write(msg, Log.INFO);
  }

  public void warn(String msg)
  {
    write(msg, Log.WARN);
  }

  public void error(String msg)
  {
    write(msg, Log.ERROR);
  }

  public void logException(Throwable t)
  {
  }
}
