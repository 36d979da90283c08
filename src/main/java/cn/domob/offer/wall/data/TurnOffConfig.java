/*
 * Reads the "turnoff" array from a JSON object string and returns its elements as a list of
 * strings.
 */
package cn.domob.offer.wall.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class TurnOffConfig
{
  private static SdkLogger logger = new SdkLogger(TurnOffConfig.class.getSimpleName());
  private JSONArray turnOffs = new JSONArray();
  private final String turnOffKey = "turnoff";
  public TurnOffConfig(String json)
  {
    JSONObject jsonObj;
	try
	{
		// Input that is not a JSON object is logged and leaves turnOffs empty, so getTurnOffs
		// returns an empty list instead of throwing.
		jsonObj = new JSONObject(new JSONTokener(json));
		JSONArray array = jsonObj.optJSONArray(turnOffKey);
		// keep the empty default when the key is missing
		if (array != null)
			turnOffs = array;
	}
	catch (JSONException e)
	{
		logger.error("Config resp is not in JSONObject");
	}
	catch (Exception e)
	{
		logger.logException(e);
	}

  }
  
  public ArrayList<String> getTurnOffs()
  {
    // A new list is built on each call, so changes to it never reach turnOffs.
    return this.toStringList(turnOffs);
  }
  
  private ArrayList<String> toStringList(JSONArray jsons)
  {
    ArrayList<String> strs = new ArrayList<String>();
    
    for(int idx = 0; idx < jsons.length(); idx++)
    {
      try
		{
    	  // An element that getString rejects is skipped, so the list can be shorter than the
    	  // array.
    	  strs.add(jsons.getString(idx));
		}
      catch (JSONException e)
		{
          logger.logException(e);
		}
    }
    
    return strs;
  }
}
