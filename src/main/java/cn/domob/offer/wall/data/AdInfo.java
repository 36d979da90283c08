/*
 * Holds one offer-wall ad and builds it from a bulletin string, a URI whose query parameters carry
 * url, pkg, vn, run, name, failsafe and id. parse fills those fields from the URI, then takes id,
 * tr, launchPrompt and name from the OfferItem whose id matches, so the offer's name replaces the
 * bulletin's. The other members only read and write the fields.
 */
package cn.domob.offer.wall.data;

import android.net.Uri;

import cn.domob.offer.wall.data.OfferResponse.OfferItem;

import java.net.URLDecoder;
import java.util.ArrayList;

public class AdInfo {
	public String getLaunchPrompt() {
		return launchPrompt;
	}

	public void setLaunchPrompt(String launchPrompt) {
		this.launchPrompt = launchPrompt;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTr() {
		return tr;
	}

	public void setTr(String tr) {
		this.tr = tr;
	}

	public String getFailsafe() {
		return failsafe;
	}

	public void setFailsafe(String failsafe) {
		this.failsafe = failsafe;
	}
	
	public int getRunInt() {
		return runInt;
	}
	/**
	 * Defaults to 0. parse never sets it, so it stays 0 until setRunInt is called.
	 */
	private int runInt = 0;

	public void setRunInt(int runInt) {
		this.runInt = runInt;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPkg() {
		return pkg;
	}

	public void setPkg(String pkg) {
		this.pkg = pkg;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getRun() {
		return run;
	}

	public void setRun(String run) {
		this.run = run;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	private String id = "0";
	private String tr = "";
	private String name = "";
	private String pkg = "";
	private String versionName = "";
	private String run = "";
	private String url = "";
	private String failsafe= "";
	private String launchPrompt = "";

	/**
	 * parse the bulletin item string.
	 */
	protected static AdInfo parse(String bulletin, ArrayList<OfferItem> offerItems) {
		AdInfo item = new AdInfo();
		try {
			// The whole bulletin is decoded once here, and getQueryParameter decodes each value
			// again.
			String decoded = URLDecoder.decode(bulletin, "UTF-8");
			// the id is read from the undecoded string
			String id = Uri.parse(bulletin).getQueryParameter("id");
			id = URLDecoder.decode(id, "UTF-8");
			Uri u = Uri.parse(decoded);
			item.url = u.getQueryParameter("url");
			item.pkg = u.getQueryParameter("pkg");
			item.versionName = u.getQueryParameter("vn");
			
			item.run = u.getQueryParameter("run");
			item.name = u.getQueryParameter("name");
			item.failsafe = u.getQueryParameter("failsafe");

			// The loop checks every item and never breaks, so with duplicate ids the last match
			// wins. With no match, id stays "0" and tr and launchPrompt stay empty.
			for (int i = 0; i < offerItems.size(); i++) {
				if (offerItems.get(i).getId().equals(id)) {
					item.id = offerItems.get(i).getId();
					item.tr = offerItems.get(i).getTr();
					item.launchPrompt = offerItems.get(i).getLaunchPrompt();
					item.name = offerItems.get(i).getName();
				}
			}
		} catch (Exception e) {
			// Any failure ends parsing early, but the item is still returned with the fields set
			// so far.
			e.printStackTrace();
		}
		return item;
	}

	@Override
	public String toString() {
		// tr and launchPrompt are left out of this text.
		return "DomobAdInfo [id=" + id + ", name=" + name + ", pkg=" + pkg
				+ ", vn=" + versionName + ", run=" + run + ", url=" + url
				+ ", failsafe=" + failsafe + ", runInt=" + runInt + "]";
	}
}
