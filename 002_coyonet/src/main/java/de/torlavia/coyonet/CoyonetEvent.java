/*
 * Carries an event type and a string key/value map; a null map, possible only through the
 * two-argument constructor, makes putValue do nothing, getValue return null and toString print
 * only the type.
 */
package de.torlavia.coyonet;

import com.avenyo.client.spi.Event;

import java.util.HashMap;
import java.util.Map;

/**
 * Default implementation of the event interface.
 *
 */
public class CoyonetEvent implements Event {
  	private String type;
  	
  	private Map<String,String> valueMap;
  	
  	public CoyonetEvent(String type, Map<String,String> valueMap) {
  		this.type=type;
  		this.valueMap=valueMap;
  	}
  	
  	public CoyonetEvent(String type) {
  		this.type=type;
  		this.valueMap=new HashMap<String,String>();
  	}
  	
 	public void putValue(String key, String value) {
  		if(valueMap!=null)
  			valueMap.put(key, value);
  	}
  	public String toString() {
  		String retVal=type;
  		if(valueMap==null)
  			return retVal;
  		valueMap.values();
  		// Appends " [key=value]" per entry in the map's key iteration order, e.g. type "alarm"
  		// with id=7 yields "alarm [id=7]".
  		for(String key: valueMap.keySet())
  			retVal += " ["+key+"="+valueMap.get(key)+"]";
  		return retVal;
  	}

	public String getType() {
		return type;
	}
	
	public String getValue(String key) {
		return valueMap==null ? null : valueMap.get(key);
	}
}
