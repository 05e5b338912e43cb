/*
 * Holds one service-call context per thread, with the called group name and a map of call data.
 * Callers reach it only through getContext, never by sharing an instance.
 */
package com.drarenor.app.service;

import java.util.HashMap;
import java.util.Map;

/**
 * @description  服務呼叫的上下文，每個執行緒各自一份
 */
public class DWServiceContext {
	
	/**
	 * A fresh context is created the first time each thread asks, so getContext never returns
	 * null.
	 */
	private static final ThreadLocal<DWServiceContext> CONTEXT = ThreadLocal.withInitial(DWServiceContext::new);
	
	/**
	 * 此次呼叫的服務所屬模組
	 */
	private String groupName;
	
	/**
	 * 此次呼叫的資料
	 */
	private Map<String, Object> data = new HashMap<String, Object>();
	
	/**
	 * <pre>
	 * 取得當前執行緒的服務上下文
	 * </pre>
	 * 
	 * @return
	 */
	public static DWServiceContext getContext() {
		return CONTEXT.get();
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	
	public Object get(String key) {
		return data.get(key);
	}
	
	/**
	 * A key stored with a null value also yields the default.
	 */
	public Object get(String key, Object defaultValue) {
		Object value = data.get(key);
		return value == null ? defaultValue : value;
	}
	
	public void set(String key, Object value) {
		data.put(key, value);
	}
	
	public void remove(String key) {
		data.remove(key);
	}
}
