package de.torlavia.coyonet;

import com.avenyo.client.spi.Event;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
* Event with a type and a map of string values.
*/
public class CoyonetEvent implements Event {
	
	private String type;
	private Map<String, String> valueMap;

	/**
	 * Constructs new Coyonet event.
	 * 
	 * @param type event type.
	 * @param valueMap event values.
	 */
	public CoyonetEvent(String type, Map<String, String> valueMap) {
		this.type = type;
		// The map is kept as given, so later changes by the caller show in the event.
		this.valueMap = valueMap;
	}

	public CoyonetEvent(String type) {
		this.type = type;
		valueMap = new HashMap<String, String>();
	}

	public void putValue(String key, String value){
		// With a null map, putValue does nothing.
		if(valueMap != null) {
			valueMap.put(key, value);
		}		
	}

	@Override
	public String toString() {
		String retVal = type;
		
		if (valueMap == null) {
			return retVal;
		}
		Collection<String> valueCollection = valueMap.values();
		Iterator<String> it = valueMap.keySet().iterator(); 

		while (it.hasNext()){
			String key = it.next();
			// Builds "type [k1=v1] [k2=v2]" in the map's iteration order; a HashMap gives no fixed
			// order.
			retVal += " ["+key+"=" + valueMap.get(key)+ "]";			
		}
		
		return retVal;
	}

    /**
     * @return the type of this event.
     */
	@Override
	public String getType() {
		return type;
	}

	@Override
	public String getValue(String key) {
		return valueMap == null ? null : valueMap.get(key);
	}
	

}
