/*
 * Describes one app in a merged deployment: its id, its token, the group names it holds after
 * merging, and a map from renamed group names back to their names before merging. Lookups in
 * DWAppMergedInfo match against the merged names.
 */
package com.drarenor.app.merge;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DWSourceAppInfo {
	
	private String appId;
	
	private String appToken;
	
	private Set<String> mergedGroupNames;
	
	private Map<String, String> conflictGroupNames;
	
	public DWSourceAppInfo() {
		
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppToken() {
		return appToken;
	}

	public void setAppToken(String appToken) {
		this.appToken = appToken;
	}

	
	/**
	 * Returns an empty set instead of null when unset, so callers can call contains directly.
	 */
	public Set<String> getMergedGroupNames() {
		if(mergedGroupNames == null)
			return Collections.emptySet();
		return mergedGroupNames;
	}

	public void setMergedGroupNames(Set<String> mergedGroupNames) {
		this.mergedGroupNames = mergedGroupNames;
	}
	
	/**
	 * Maps each merged name back through conflictGroupNames; for example, merged {"a_1","b"} with
	 * a_1→a gives {"a","b"}. Both fields must be set.
	 */
	public Set<String> getOriginalGroupNames(){
		if(conflictGroupNames.size() == 0){
			return Collections.unmodifiableSet(mergedGroupNames);
		}
		Set<String> originalGroupNames = new HashSet<String>();
		for (final String currentName : mergedGroupNames) {
			if(conflictGroupNames.containsKey(currentName)){
				originalGroupNames.add(conflictGroupNames.get(currentName));
			} else {
				originalGroupNames.add(currentName);
			}
		}
		return originalGroupNames;
	}

	public void setConflictGroupNames(Map<String, String> conflictGroupNames) {
		this.conflictGroupNames = conflictGroupNames;
	}
	
	
}
