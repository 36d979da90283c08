/*
 * Stores offer-wall data in three private SharedPreferences files: an id-to-package map and an
 * id-to-app-name map, filled after downloads, and a settings file holding the email, model version
 * and three report URLs, each with a default. buildDoneList joins the two maps by app id and adds
 * the saved email to form the appeal payload. One shared instance is obtained through getInstance,
 * and every write uses commit.
 */
package cn.domob.offer.wall.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告墙配置文件
 */
class OfferPrefs {
	/**
	 * Shared by all instances; used to log JSON and file read failures.
	 */
	private static SdkLogger logger = new SdkLogger(OfferPrefs.class.getSimpleName());
	private static final String ID_PKG_PREFS = "idpkg";
	private static final String ID_NAME_PREFS = "idname";
	/**
	 * Package-visible name of the settings file that holds email, modelv, erp, crp and arp.
	 */
	static final String RP_PREFS = "RP";
	/**
	 * Created lazily by getInstance and never reset.
	 */
	static OfferPrefs instance;

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	static synchronized OfferPrefs getInstance() {
		if (instance == null) {
			instance = new OfferPrefs();
		}
		return instance;
	}

	public static void consumeEntries(Map consumer) {
		for (Object e : consumer.entrySet()) {
		}
	}

	/**
	 * 添加应用id和包名
	 * @param context
	 * @param id  应用id
	 * @param pkg 包名
	 */
	void putPackageId(Context context, String id, String pkg) {
		// commit writes synchronously, and a second put with the same id replaces the earlier
		// package.
		SharedPreferences.Editor editor = context.getSharedPreferences(ID_PKG_PREFS, Context.MODE_PRIVATE).edit();
		editor.putString(id, pkg);
		editor.commit();
	}

	/**
	 * 添加应用id和应用名
	 * @param context
	 * @param id  应用id
	 * @param name 应用名
	 */
	void putPackageName(Context context, String id, String name) {
		// Keyed by the same app id as putPackageId; buildDoneList looks names up by that id.
		SharedPreferences.Editor editor = context.getSharedPreferences(ID_NAME_PREFS, Context.MODE_PRIVATE).edit();
		editor.putString(id, name);
		editor.commit();
	}

	/**
	 * 设置email
	 * @param context
	 * @param email email地址
	 */
	void setEmail(Context context, String email) {
		SharedPreferences.Editor editor = context.getSharedPreferences(RP_PREFS, Context.MODE_PRIVATE).edit();
		editor.putString("email", email);
		editor.commit();
	}

	/**
	 * 获取email
	 * @param context
	 */
	String getEmail(Context context) {
		// Returns an empty string when nothing is saved, so buildDoneList always has a non-null
		// email.
		return context.getSharedPreferences(RP_PREFS, Context.MODE_PRIVATE).getString("email", "");
	}
	
	/**
	 * 设置modelv
	 * @param context
	 */
	void setModelVersion(Context context, String version) {
		SharedPreferences.Editor editor = context.getSharedPreferences(RP_PREFS, Context.MODE_PRIVATE).edit();
		editor.putString("modelv", version);
		editor.commit();
	}

	/**
	 * 获取modelv
	 * @param context
	 */
	String getModelVersion(Context context) {
		// Returns "1" until setModelVersion stores a value.
		return context.getSharedPreferences(RP_PREFS, Context.MODE_PRIVATE).getString("modelv", "1");
	}

	/**
	 * 设置ERP地址
	 * @param context
	 * @param url 服务器地址
	 */
	void setErp(Context context, String url) {
		SharedPreferences.Editor editor = context.getSharedPreferences(RP_PREFS, Context.MODE_PRIVATE).edit();
		editor.putString("erp", url);
		editor.commit();
	}

	/**
	 * 获取ERP地址
	 * @param context
	 */
	String getErp(Context context) {
		// The literal default applies until setErp stores a URL; setCrp and setArp work the same
		// way for their keys.
		return context.getSharedPreferences(RP_PREFS, Context.MODE_PRIVATE).getString("erp",
				"http://203.0.113.1:34343/ow/erp");
	}

	/**
	 * 设置crp地址
	 * @param context
	 * @param url 服务器地址
	 */
	void setCrp(Context context, String url) {
		SharedPreferences.Editor editor = context.getSharedPreferences(RP_PREFS, Context.MODE_PRIVATE).edit();
		editor.putString("crp", url);
		editor.commit();
	}

	/**
	 * 获取crp地址
	 * @param context
	 */
	String getCrp(Context context) {
		return context.getSharedPreferences(RP_PREFS, Context.MODE_PRIVATE).getString("crp",
				"http://203.0.113.1:34343/ow/crp");
	}

	/**
	 * 设置arp地址
	 * @param context
	 * @param url 服务器地址
	 */
	void setArp(Context context, String url) {
		SharedPreferences.Editor editor = context.getSharedPreferences(RP_PREFS, Context.MODE_PRIVATE).edit();
		editor.putString("arp", url);
		editor.commit();
	}

	/**
	 * 获取arp地址
	 * @param context
	 */
	String getArp(Context context) {
		return context.getSharedPreferences(RP_PREFS, Context.MODE_PRIVATE).getString("arp",
				"http://203.0.113.1:34343/ow/sdkarp");
	}

	/**
	 * 获取缓存中的所有应用id
	 * @param context
	 * @return 返回保存的应用id集合
	 */
	Map getPackageIds(Context context) {
		// Returns every id-to-package entry; the values are strings because putPackageId writes
		// only strings.
		return context.getSharedPreferences(ID_PKG_PREFS, Context.MODE_PRIVATE).getAll();
	}

	/**
	 * 获取缓存中的所有应用名称
	 * @param context
	 * @return 返回保存的应用名称集合
	 */
	Map getPackageNames(Context context) {
		return context.getSharedPreferences(ID_NAME_PREFS, Context.MODE_PRIVATE).getAll();
	}

	/**
	 * 生成申述所需要的数据格式
	 * @param context
	 * @return
	 */
	JSONObject buildDoneList(Context context) {
		// Both maps are read once up front, so the loop joins two snapshots by app id.
		Map packageIds = getPackageIds(context);
		Map packageNames = getPackageNames(context);
		JSONObject ret = new JSONObject();
		JSONObject doneList = new JSONObject();
		JSONObject pkgEntry;
		try {
			for (Object o : packageIds.entrySet()) {
				// The unchecked cast holds because only putString writes to this file.
				Map.Entry<String, String> e = (Map.Entry<String, String>) o;
				pkgEntry = new JSONObject();
				pkgEntry.put("pkg", e.getValue());
				pkgEntry.put("name", packageNames.get(e.getKey()));
				// An id is listed only when it also has a non-empty name: idpkg {"7":"a.b"} with
				// idname {} gives an empty doneList, and the pkgEntry built for it is discarded.
				if (packageNames.get(e.getKey()) != null && !packageNames.get(e.getKey()).equals(""))
					doneList.put(e.getKey(), pkgEntry);
			}
			// The result looks like {"email":"...","doneList":{"7":{"pkg":"a.b","name":"App"}}}.
			ret.put("email", getEmail(context));
			ret.put("doneList", doneList);
		} catch (JSONException e) {
			// On a JSON error, whatever was already put into ret is returned.
			logger.logException(e);
		}
		return ret;
	}

	/**
	 * 读取文件的最后一行
	 */
	String readLastLine(File file) {
		String lastLine = null, temp = null;
		// try-with-resources closes both readers, including when readLine throws.
		try (FileReader fileReader = new FileReader(file);
				BufferedReader bufferedReader = new BufferedReader(fileReader)) {
			// Each line read overwrites the previous one, so only the final line survives; an
			// empty file leaves null.
			while ((temp = bufferedReader.readLine()) != null) {
				lastLine = temp;
			}
		} catch (Exception e) {
			// A missing or unreadable file is logged, and the method returns null or the last line
			// read before the error.
			logger.logException(e);
		}
		return lastLine;
	}
}
