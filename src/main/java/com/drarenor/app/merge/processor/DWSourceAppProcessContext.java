/*
 * Mutable state shared between DWSourceAppLoopProcessor and its hook: the group being processed, a
 * skip flag the hook can raise, and the results so far in processing order.
 */
package com.drarenor.app.merge.processor;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DWSourceAppProcessContext<T, R> {
	
	private String appId;
	
	private List<T> dataList;
	
	private Map<String, R> processHistory = new LinkedHashMap<String, R>();
	
	private boolean skipProcess = false;

	public DWSourceAppProcessContext() {
		
	}

	public String getAppId() {
		return appId;
	}

	public void setAppDataList(String appId, List<T> dataList) {
		this.appId = appId;
		this.dataList = dataList;
		this.skipProcess = false;
	}

	public List<T> getDataList() {
		return dataList;
	}
	
	public void putResult(String appId, R result){
		// A repeated app id overwrites its earlier result.
		processHistory.put(appId, result);
	}

	public Map<String, R> getProcessHistory() {
		return processHistory;
	}
	
	public void skipProcess(){
		this.skipProcess = true;
	}

	public boolean isSkipProcess() {
		return skipProcess;
	}
	
}
