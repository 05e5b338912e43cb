/*
 * Holds one merged deployment: a target app, the source apps folded into it (each owning a set of
 * group names), and the config keys whose values differ per source app. Lookups check the target
 * first and then walk the source list in order, so the first owner found wins. The target and the
 * source list must both be set before any lookup, because every lookup reads both.
 */
package com.drarenor.app.merge;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DWAppMergedInfo {
	
	/**
	 * Config keys resolved per source app; the set starts empty, so no key is rewritten until a
	 * set is supplied.
	 */
	private Set<String> sourceAppAwareConfigKeys = new HashSet<>();
	
	/**
	 * 融合後的目標服務
	 */
	public DWSourceAppInfo targetAppInfo;
	
	/**
	 * 原始的集合的服務列表
	 */
	public List<DWSourceAppInfo> sourceAppList;
	
	public DWAppMergedInfo() {
		
	}
	
	public Set<String> getSourceAppAwareConfigKeys(){
		return this.sourceAppAwareConfigKeys;
	}
	
	public void setSourceAppAwareConfigKeyList(Set<String> sourceAppAwareConfigKeys) {
		this.sourceAppAwareConfigKeys = sourceAppAwareConfigKeys;
	}
	
	public DWSourceAppInfo getTargetAppInfo() {
		return targetAppInfo;
	}

	public void setTargetAppInfo(DWSourceAppInfo targetAppInfo) {
		this.targetAppInfo = targetAppInfo;
	}

	public List<DWSourceAppInfo> getSourceAppList() {
		return sourceAppList;
	}

	public void setSourceAppList(List<DWSourceAppInfo> sourceAppList) {
		this.sourceAppList = sourceAppList;
	}

	public boolean isTargetApp(String appId) {
		// Compares case-insensitively, whereas getSourceInfo matches ids exactly.
		return targetAppInfo.getAppId().equalsIgnoreCase(appId);
	}

	public boolean isTargetAppGroup(String groupName) {
		return targetAppInfo.getMergedGroupNames().contains(groupName);
	}
	
	/**
	 * <pre>
	 * 取得原始服務
	 * </pre>
	 * 
	 * @param appId
	 * @return
	 */
	public DWSourceAppInfo getSourceInfo(String appId) {
		if(targetAppInfo.getAppId().equals(appId)) {
			return targetAppInfo;
		}
		for (DWSourceAppInfo sourceInfo : sourceAppList) { 
			if(sourceInfo.getAppId().equals(appId)) {
				return sourceInfo;
			}
		}
		// Null when neither the target nor any source app has exactly this id.
		return null;
	}
	
	/**
	 * <pre>
	 * 取得擁有此模組的服務
	 * </pre>
	 * 
	 * @param groupName
	 * @return
	 */
	public DWSourceAppInfo getOwnerApp(String groupName) {
		// 此為目標服務的模組
		if(targetAppInfo.getMergedGroupNames().contains(groupName)) {
			return targetAppInfo;
		}
		
		//回傳原始服務
		for (DWSourceAppInfo appInfo : sourceAppList) { 
			if(appInfo.getMergedGroupNames().contains(groupName)) {
				return appInfo;
			}
		}		
		
		//若無人持有，以融合後的目標服務為主
		return this.targetAppInfo;
	}
	
	public Set<String> getModuleNames(){
		// Union of the group names of the target and every source app; a name held by several apps
		// appears once.
		Set<String> allModuleNames = new HashSet<String>();
		allModuleNames.addAll(targetAppInfo.getMergedGroupNames());
		sourceAppList.stream().forEach(s -> allModuleNames.addAll(s.getMergedGroupNames()));
		return allModuleNames;
	}
}
