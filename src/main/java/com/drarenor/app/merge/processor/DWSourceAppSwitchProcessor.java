/*
 * Runs a Callable with the context app id switched to a supplied id, then restores the previously
 * stored id. Outside a multiple-app environment, neither the supplier nor beforeSwitch is called,
 * and the logic runs unchanged.
 */
package com.drarenor.app.merge.processor;

import com.drarenor.app.merge.DWSourceAppAwareUtils;

import java.util.concurrent.Callable;
import java.util.function.Supplier;

public class DWSourceAppSwitchProcessor {
	
	/**
	 * <pre>
	 * 執行前 切換前置處理
	 * </pre>
	 * 
	 */
	protected void beforeSwitch(String switchTargetAppId) {
		
	}
	
	/**
	 * <pre>
	 * 切換服務資訊
	 * </pre>
	 * 
	 */
	private String switchContextAppId(Supplier<String> switchTargetAppIdSupplier) {
		String switchTargetAppId = switchTargetAppIdSupplier.get();
		this.beforeSwitch(switchTargetAppId);
		// Reads the stored id, not the derived one, so the restore never fixes an id that was only
		// derived from group ownership.
		String oldContextAppId = DWSourceAppAwareUtils.getContextAppId();
		DWSourceAppAwareUtils.switchContextAppId(switchTargetAppId);
		return oldContextAppId;
	}
	
	/**
	 * <pre>
	 * 切換服務執行
	 * </pre>
	 * 
	 */
	public <T> T process(Supplier<String> switchTargetAppIdSupplier, Callable<T> businessLogic) throws Exception {
		
		String oldContextAppId = null;
		T result;
		try {
			if(DWSourceAppAwareUtils.isMultipleAppEnvironment()){
				oldContextAppId = switchContextAppId(switchTargetAppIdSupplier);
			}
			result = businessLogic.call();
		} finally { 
			// If the supplier or beforeSwitch throws, oldContextAppId is still null, so the
			// restore clears the stored id.
			if(DWSourceAppAwareUtils.isMultipleAppEnvironment()){
				DWSourceAppAwareUtils.switchContextAppId(oldContextAppId);
			}
		}
		return result;
	}
	

}
