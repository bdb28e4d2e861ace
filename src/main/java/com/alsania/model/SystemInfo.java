/*
 * Process-wide holder of device and client identifiers, built once on the first getInstance call.
 * It collects telephony ids with fallbacks, OS and package versions, fixed protocol constants, the
 * stored account id and a unique id. Request code reads these through the getters. Setters let
 * callers override the source id, key, account id, category and terminal type afterwards.
 */
package com.alsania.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.DebugLog;
import com.alsania.utils.LoginInfoStore;
import com.alsania.utils.Utils;

public class SystemInfo {

	private static SystemInfo instance = null;

	/**
	 * The instance is created on first call. The constructor needs the ShowSelfApp instance and
	 * its context, so the first call must come after the application object exists.
	 */
	public static SystemInfo getInstance() {
		if (instance == null) {
			instance = new SystemInfo();
		}
		return instance;
	}

	private String defaultDeviceId;
	private String deviceId;
	private int platform;
	private String osVersion;
	private String appVersion;
	private String packageVersion;
	private String protocolVersion;
	private int terminalType;
	private int category;
	private String apiVersion;
	private String subscriberId;
	private String accountId;
	private int sourceId;
	private String encryptKey;
	private String uniqueId;
	private String token;

	private SystemInfo() {
		defaultDeviceId = Utils.getDefaultDeviceId();
		TelephonyManager tm = (TelephonyManager) ShowSelfApp.getInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		// Reading these ids can throw, for example when the phone-state permission is missing. The
		// exception is only logged, and the fallbacks below apply.
		try {
			deviceId = tm.getDeviceId();
			subscriberId = tm.getSubscriberId();
		} catch (Exception ex) {
			DebugLog.logVerbose("systeminfo", ex.toString());
		}
		// A null or empty device id falls back to the default device id read just above.
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = defaultDeviceId;
		}
		if (TextUtils.isEmpty(subscriberId)) {
			// A missing subscriber id becomes an empty string, so getSubscriberId returns a
			// non-null value after construction.
			subscriberId = "";
		}
		osVersion = Build.VERSION.RELEASE;
		platform = 2;
		protocolVersion = "1.5.0";
		category = 15;
		terminalType = 1;
		appVersion = "7.4.0";
		apiVersion = "1.4.0";
		PackageInfo pInfo = Utils.getPackageInfo(ShowSelfApp.getInstance().getApplicationContext());
		packageVersion = pInfo.versionName;
		sourceId = 61;
		encryptKey = "aaaaaaaaaaaaaaaa";
		String bpi = LoginInfoStore.getInstance().getBpi();
		// accountId stays null when nothing is stored, until setAccountId assigns a value.
		if (bpi != null) {
			accountId = bpi;
		}
		uniqueId = Utils.getUniqueId();
	}

	public void setSourceId(int sourceId) {
		this.sourceId = sourceId;
	}

	public void setEncryptKey(String encryptKey) {
		this.encryptKey = encryptKey;
	}

	public int getPlatform() {
		return platform;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setTerminalType(int terminalType) {
		this.terminalType = terminalType;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getSubscriberId() {
		return subscriberId;
	}

	public String getProtocolVersion() {
		return protocolVersion;
	}

	public String getEncryptKey() {
		return encryptKey;
	}

	public int getSourceId() {
		return sourceId;
	}

	public int getCategory() {
		return category;
	}

	public int getTerminalType() {
		return terminalType;
	}

	public String getApiVersion() {
		return apiVersion;
	}

	public String getPackageVersion() {
		return packageVersion;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getDefaultDeviceId() {
		return defaultDeviceId;
	}

	public String getToken() {
		return token;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getUniqueId() {
		return uniqueId;
	}

}
