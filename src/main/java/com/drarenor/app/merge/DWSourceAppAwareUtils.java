/*
 * Static helpers that, in a merged deployment, decide which source app the current request acts
 * for and rewrite config keys to match. setAppMergedInfo installs the merged info shared by all
 * threads; while it is null, every lookup behaves as a single app and returns either the key
 * unchanged or null. The current app id comes first from an id stored explicitly in the
 * per-request DWServiceContext, and otherwise from the app that owns the context's group name. The
 * processors in this package store and restore that id around work done for a specific app.
 */
package com.drarenor.app.merge;

import com.drarenor.app.service.DWServiceContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @description  提供服務融合下，動態切換至原始服務資訊的功能
 */
public class DWSourceAppAwareUtils {
	
	public static final String CONFIG_KEY_APP_ID = "appId";
	public static final String PREFIX_MERGED_APPS = "dap.merged.apps";	
	public static final String SERVICE_CONTEXT_DATA_KEY_CURRENT_APP_ID = "$merge-deployment.current-app-id";
	/**
	 * For example, app "a1" and key "db.url" give "dap.merged.apps.a1.db.url".
	 */
	public static final String FORMAT_SOURCE_APP_AWARE_CONFIG_KEY = PREFIX_MERGED_APPS + ".%s.%s";
	
	public static DWAppMergedInfo appMergedInfo;	
	private static boolean multipleAppEnvironment = false;
	
	public static void setMultipleAppEnvironment(boolean multipleAppEnvironment){
		DWSourceAppAwareUtils.multipleAppEnvironment = multipleAppEnvironment;
	}
	
	public static boolean isMultipleAppEnvironment(){
		return multipleAppEnvironment;
	}
	
	/**
	 * <pre>
	 * 設定原始服務資訊
	 * </pre>
	 * 
	 * @param appMergedInfo
	 */
	public static void setAppMergedInfo(boolean multipleAppEnvironment, DWAppMergedInfo appMergedInfo) {
		// Logs only on the first change from no info to some info, not when the info is later
		// replaced.
		if(DWSourceAppAwareUtils.appMergedInfo == null && appMergedInfo != null) {
			Log log = LogFactory.getLog(DWSourceAppAwareUtils.class);
			log.info("DWSourceAppAwareUtils is ready for use!");
			log.info("Support config keys: " + appMergedInfo.getSourceAppAwareConfigKeys());
		}
		DWSourceAppAwareUtils.appMergedInfo = appMergedInfo;
		DWSourceAppAwareUtils.multipleAppEnvironment = multipleAppEnvironment;
	}
	
	/**
	 * <pre>
	 * 取得融合前原始服務資訊
	 * </pre>
	 * 
	 * @return
	 */
	public static DWAppMergedInfo getAppMergedInfo() {
		return DWSourceAppAwareUtils.appMergedInfo;
	}
	
	/**
	 * 取得融合前原始服務資訊，requestSource 為呼叫來源的標記
	 */
	private static DWAppMergedInfo getAppMergedInfo(String requestSource) {
		return DWSourceAppAwareUtils.appMergedInfo;
	}
	
	/**
	 * <pre>
	 * 是否為app Id
	 * </pre>
	 * 
	 * @param configKey
	 * @return
	 */
	public static boolean isAppIDConfigKey(String configKey) {
		return CONFIG_KEY_APP_ID.equals(configKey);
	}
	
	/**
	 * <pre>
	 * 透過config key回傳當前的app Id之下的原始設定值
	 * </pre>
	 * 
	 * @param configKey
	 * @return
	 */
	public static String getSourceAppConfigKeyByCurrentAppId(String configKey) {
		// Unlike getSourceAppConfigKey, this rewrites a listed key even for the target app,
		// because the app comes from getCurrentAppId rather than from group ownership.
		DWAppMergedInfo appMergedInfo = getAppMergedInfo("configKey:" + configKey);
		if(appMergedInfo == null) {
			return configKey;
		}
		DWSourceAppInfo sourceAppInfo = appMergedInfo.getSourceInfo(getCurrentAppId());		
		//是應用app Id的設定_或目標app服務的設定
		if (appMergedInfo.getSourceAppAwareConfigKeys().contains(configKey)) {
			return String.format(FORMAT_SOURCE_APP_AWARE_CONFIG_KEY, sourceAppInfo.getAppId(), configKey);
		}
		return configKey;
	}
	
	public static String getSourceAppConfigKey(String configKey) {
		
		String groupName = DWServiceContext.getContext().getGroupName();
		DWAppMergedInfo appMergedInfo = getAppMergedInfo("configKey:" + configKey);
		if(appMergedInfo == null) {
			return configKey;
		}
		// An unowned group resolves to the target, so its keys stay unchanged.
		DWSourceAppInfo sourceAppInfo = appMergedInfo.getOwnerApp(groupName);		
		//目標app服務的設定
		if (appMergedInfo.isTargetApp(sourceAppInfo.getAppId())) {
			return configKey;
		} 
		//是應用app Id的設定_或目標app服務的設定
		else if (appMergedInfo.getSourceAppAwareConfigKeys().contains(configKey)) {
			return String.format(FORMAT_SOURCE_APP_AWARE_CONFIG_KEY, sourceAppInfo.getAppId(), configKey);
		}
		return configKey;
	}
	
	public static void switchContextAppId(String appId){
		if(appId == null){
			// A null id clears the explicit choice, so getCurrentAppId falls back to group
			// ownership.
			DWServiceContext.getContext().remove(SERVICE_CONTEXT_DATA_KEY_CURRENT_APP_ID);	
		} else {
			DWServiceContext.getContext().set(SERVICE_CONTEXT_DATA_KEY_CURRENT_APP_ID, appId);	
		}
	}
	
	public static String getContextAppId(){
		return (String) DWServiceContext.getContext().get(SERVICE_CONTEXT_DATA_KEY_CURRENT_APP_ID);		
	}
	
	public static void clearContextAppId(){
		DWServiceContext.getContext().remove(SERVICE_CONTEXT_DATA_KEY_CURRENT_APP_ID);	
	}
	
	public static String getCurrentAppId() {
		// An explicitly switched id takes priority over group ownership.
		String appId = (String) DWServiceContext.getContext().get(SERVICE_CONTEXT_DATA_KEY_CURRENT_APP_ID, null);
		if(appId == null){
			String groupName = DWServiceContext.getContext().getGroupName();		
			
			// 單一服務模式會無appMergeInfo
			DWAppMergedInfo appMergedInfo = getAppMergedInfo("method:getCurrentAppId");
			if(appMergedInfo == null) {
				return null;
			}
			
			DWSourceAppInfo appInfo = appMergedInfo.getOwnerApp(groupName);
			
			return appInfo.getAppId();
		} else {
			return appId;
		}
	}
	
	public static String getCurrentAppToken() {
		String appId = getCurrentAppId();
		
		DWAppMergedInfo appMergedInfo = getAppMergedInfo("method:getCurrentAppToken");
		DWSourceAppInfo appInfo;
		if(appId == null){
			String groupName = DWServiceContext.getContext().getGroupName();
			
			// 單一服務模式會無appMergeInfo
			if(appMergedInfo == null) {
				return null;
			}
			
			appInfo = appMergedInfo.getOwnerApp(groupName);
			
		}else{
			// With an explicit or derived id, the token comes from the app with exactly that id;
			// an id that no app matches gives null.
			appInfo = appMergedInfo == null ? null : appMergedInfo.getSourceInfo(appId);
			
		}
		return appInfo == null ? null : appInfo.getAppToken();
	}
	
	/**
	 * <pre>
	 * 取得指定模組原屬的服務
	 * </pre>
	 * 
	 * @param groupName
	 * @return
	 */
	public static String getSourceAppId(String groupName) {
		
		// 單一服務模式會無appMergeInfo
		DWAppMergedInfo appInfo = getAppMergedInfo("group:" + groupName);
		if(appInfo == null) {
			return null;
		}
		// getOwnerApp falls back to the target, so an owner is always found here.
		return appInfo.getOwnerApp(groupName).getAppId();
	}
	
}
