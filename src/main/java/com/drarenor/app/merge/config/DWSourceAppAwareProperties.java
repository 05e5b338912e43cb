/*
 * Properties view that resolves keys per source app. A read of "appId" answers with the current
 * app id, and every other string key is rewritten through
 * DWSourceAppAwareUtils.getSourceAppConfigKey before the normal lookup.
 */
package com.drarenor.app.merge.config;

import com.drarenor.app.merge.DWSourceAppAwareUtils;

import java.util.Properties;

public class DWSourceAppAwareProperties extends Properties {
	
	private String convertToSourceAppKey(String key){
		String sourceAppConfigKey = DWSourceAppAwareUtils.getSourceAppConfigKey(key);
		return sourceAppConfigKey == null ? key : sourceAppConfigKey; 
	}
	
	@Override
	public synchronized Object get(Object key) {
		if (key instanceof String) {
	      String stringKey = (String)key;
	      if(DWSourceAppAwareUtils.isAppIDConfigKey(stringKey)){
	    	  String value = DWSourceAppAwareUtils.getCurrentAppId();
	    	  // When no current app id is found, the stored "appId" entry is looked up unchanged.
	    	  if(value != null){
	    		  return value;
	    	  }
	      } else {	    	  
	    	  key = convertToSourceAppKey(stringKey);
	      }
	    }
		return super.get(key);
	}
	
	@Override
	public String getProperty(String key) {
       if(DWSourceAppAwareUtils.isAppIDConfigKey(key)) {
    	   String value = DWSourceAppAwareUtils.getCurrentAppId();
    	   if(value != null){
    		   return value;
    	   }
       } else {
    	   key = convertToSourceAppKey(key);
       }
       return super.getProperty(key);
	}

}
