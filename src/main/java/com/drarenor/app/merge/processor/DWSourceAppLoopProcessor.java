/*
 * Groups a list by an app id computed for each item, then runs unitProcess once per group with the
 * service context switched to that app, and collects the results keyed by app id. Groups keep
 * first-seen order, and a single DWSourceAppProcessContext is reused across all groups. Subclasses
 * may skip a group in beforeUnitProcess, and they receive all results in summary before process
 * returns the same map.
 */
package com.drarenor.app.merge.processor;

import com.drarenor.app.merge.DWSourceAppAwareUtils;
import com.drarenor.app.service.DWServiceContext;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * @description  解決帶appId且需以app為單位的遍歷處理作業。根據appId分組 => 輪詢所有appId並註冊代處理邏輯 =>回傳各分組Id的處理結果
 * @sample 
 *    DWSourceAppLoopProcessor<User, Boolean> adjustUserEmailForSourceApp =  new DWSourceAppLoopProcessor<User, Boolean>() {
	
			@Override
			public Boolean unitProcess(String appId, List<User> srcList) {								
				return adjustEmailOfUserList(appId, srcList);
			}
			
			@Override
			public void summary(Map<String, Boolean> processResult) { 
				
			}
 *    }
 *    adjustUserEmailForSourceApp.process(userList, (User user) -> user.getAppId());
 * 
 * @param <T>
 * @param <R>
 */
public abstract class DWSourceAppLoopProcessor<T, R> {	
	
	public Map<String, R> process(List<T> dataList, Function<T, String> groupFunction){	
		Map<String, List<T>> groupResult = group(dataList, groupFunction);		
		// Reads the raw stored id, not getCurrentAppId, so each finally block writes back exactly
		// what was stored before the loop, possibly null.
		String currentAppId = (String) DWServiceContext.getContext().get(DWSourceAppAwareUtils.SERVICE_CONTEXT_DATA_KEY_CURRENT_APP_ID, null);
		DWSourceAppProcessContext<T, R> context = new DWSourceAppProcessContext<T, R>();
		for (Map.Entry<String, List<T>> item : groupResult.entrySet()) {
			// Resets the skip flag as well, so a skip raised by beforeUnitProcess applies to one
			// group only.
			context.setAppDataList(item.getKey(), item.getValue());
			//註冊此次處理的納管資料
			beforeUnitProcess(context);
			// A skipped group gets no entry in the result map.
			if(context.isSkipProcess()) {
				continue;
			}
			try{
				//Context資訊切換，此後address使用者即為item.getKey()app
				DWServiceContext.getContext().set(DWSourceAppAwareUtils.SERVICE_CONTEXT_DATA_KEY_CURRENT_APP_ID, item.getKey());
				R appProcessResult = unitProcess(item.getKey(), item.getValue());
				context.putResult(item.getKey(), appProcessResult);
			} finally {
				//Context資訊切回，此後address使用者即為currentAppId_此時應與getCurrentAppId()一致
				DWServiceContext.getContext().set(DWSourceAppAwareUtils.SERVICE_CONTEXT_DATA_KEY_CURRENT_APP_ID, currentAppId);  
			}
		}
		
		// summary receives the live map, so any changes it makes show up in the returned value.
		summary(context.getProcessHistory());
		//回傳各app的處理結果
		return context.getProcessHistory();
	}
	
	protected void beforeUnitProcess(DWSourceAppProcessContext<T, R> context) {
		
	}

	/**
	 * Items with the same computed id share one list in input order; for example, ids a,b,a give
	 * {a:[1st,3rd], b:[2nd]}.
	 */
	private Map<String, List<T>> group(List<T> dataList, Function<T, String> groupFunction) {
		Map<String, List<T>> groupResult = new LinkedHashMap<String, List<T>>();
		for (T item : dataList) {
			String appId = groupFunction.apply(item);
			List<T> appDatas = groupResult.computeIfAbsent(appId, k -> new ArrayList<T>());
			appDatas.add(item);
		}
		return groupResult;
	}
	
	public abstract R unitProcess(String appId, List<T> srcList);
	
	public abstract void summary(Map<String, R> processResult);
	
	public static class SourceAppProcessData<T> {		
		private List<T> dataList;
		
		public SourceAppProcessData(List<T> dataList) {
			this.dataList = dataList;
		}
		
		private Map<String, List<T>> group(Function<T, String> groupFunction) {
			Map<String, List<T>> groupResult = new LinkedHashMap<String, List<T>>();
			for (T item : dataList) {
				String appId = groupFunction.apply(item);
				List<T> appDatas = groupResult.computeIfAbsent(appId, k -> new ArrayList<T>());
				appDatas.add(item);
			}
			return groupResult;
		}
	}
}
