/*
 * Keeps string key/value pairs in the mib map, each wrapped in a Value that holds the current and
 * the previous text. Every put and every change of the writing flag is announced to
 * PropertyChangeListeners. Typed put and get overloads convert through their string forms, and the
 * get variants fall back to a default and can clamp to a range. register records IDs in ids and
 * can store a starting value. load and save do nothing here; subclasses implement them and hold
 * the mib lock while they run.
 */
package de.torlavia.coyonet.editor.data;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AbstractData {

	/** Prefix of the property name fired when a value changes. */
	public final static String PROP_NAME_PREFIX_MIBVALUE	= "__VALUE:";
	/** Property name fired when the writing state changes. */
	public final static String PROP_NAME_WRITING			= "__WRITING";

	/**
	 * Writers synchronize on this map, and subclasses lock it while they load and save.
	 */
	protected Map<String, Value> mib							= new HashMap<String, Value>();

	/** Sammlung von registrierten IDs. */
	protected Set<String> ids=new HashSet<String>();

	protected boolean writing = false;
	protected boolean oldwriting = false;

	private PropertyChangeSupport changes = new PropertyChangeSupport(this);

	public void init()
	{
		mib.clear();
	}

	/** Load data. */
	public void load()
	{
	}

	/** Save data.
	 * @param saveAll save all data, not only changed values
	 */
	public void save(final boolean saveAll)
	{
	}

	public void saveAll()
	{
	}

	public void saveOnlyChangedValues()
	{
	}

	public void addPropertyChangeListener(final PropertyChangeListener l)
	{
		changes.addPropertyChangeListener(l);
	}

	public void removePropertyChangeListener(final PropertyChangeListener l)
	{
		changes.removePropertyChangeListener(l);
	}

	public void register()
	{
		System.out.println("AbstractData register");
	}

	public void flush()
	{
		synchronized ( mib )
		{
			mib.clear();
		}
	}

	public void remove(final String key)
	{
		synchronized (mib)
		{
			mib.remove(key);
		}
	}

	/**
	 * An existing key keeps its Value, and the replaced text becomes its old value. A new key
	 * starts with both texts equal, so it does not count as changed. The event name is the prefix
	 * plus the key, and PropertyChangeSupport fires nothing when the old and new text are equal
	 * and non-null.
	 */
	public void put(final String key, final String newValue)
	{
		synchronized (mib)
		{
			Value v;
			String oldValue=null;
			if ( mib.containsKey(key) )
			{
				v = mib.get(key);
				oldValue=v.getValue();
				v.setValue(newValue);
			}
			else
			{
				v = new Value(newValue);
			}
			mib.put(key, v);
			//property value for fire event
			changes.firePropertyChange(PROP_NAME_PREFIX_MIBVALUE+key, oldValue, newValue);
		}
	}

	public void put(final String key, final boolean value)
	{
		put(key, Boolean.toString(value));
	}

	public void put(final String key, final int value)
	{
		put(key, Integer.toString(value));
	}

	public void put(final String key, final long value)
	{
		put(key, Long.toString(value));
	}

	public void put(final String key, final double value)
	{
		put(key, Double.toString(value));
	}

	/**
	 * Returns the live map itself.
	 */
	public Map<String, Value> get()
	{
		return mib;
	}

	/**
	 * Returns def when the key is absent, maps to null, or holds empty text, so an empty stored
	 * value reads as the default.
	 */
	public String get(final String key, final String def)
	{
		if ( !mib.containsKey(key) )
		{
			return def;
		}
		final Value o = mib.get(key);
		if ( o == null )
		{
			return def;
		}
		final String v = o.getValue();
		if ( v.isEmpty() )
		{
			return def;
		}
		return v;
	}

	/**
	 * Matching keys are copied while the lock is held, so the caller can iterate the result
	 * without it.
	 */
	public ArrayList<String> keysStartWith(final String prefix)
	{
		final ArrayList<String> keys = new ArrayList<String>();

		synchronized (mib)
		{
			for(String name:mib.keySet())
			{
				if (name.startsWith(prefix ))
				{
					keys.add(name);
				}
			}
		}
		return keys;
	}


	/**
	 * True only when the latest put replaced the text with different text; putting the same text
	 * again clears it, because Value keeps just one previous value.
	 */
	public boolean isChanged(final String key)
	{
		if ( !mib.containsKey(key) )
        {
			return false;
        }
		final Value v = mib.get(key);
		if ( v.isChanged() )
        {
			return true;
        }
		return false;
	}

	public boolean containsKey(final String key)
	{
		return mib.containsKey(key);
	}

	public boolean get(final String key, final boolean def)
	{
		// Any text other than "true", ignoring case, parses as false.
		return Boolean.parseBoolean(get(key, Boolean.toString(def)));
	}

	public int get(final String key, final int def)
	{
		// Stored text that is not a number makes parseInt throw NumberFormatException.
		return Integer.parseInt(get(key, Integer.toString(def)));
	}

	public long get(final String key, final long def)
	{
		return Long.parseLong(get(key, Long.toString(def)));
	}

	/**
	 * For example, a stored 150 with min 0 and max 100 yields 100.
	 */
	public int get(final String key, final int def, final int min, final int max)
	{
		int value = get(key, def);
		if ( value < min )
		{
			value = min;
		}
		if ( value > max )
		{
			value = max;
		}
		return value;
	}

	public long get(final String key, final long def, final long min, final long max)
	{
		long value = get(key, def);
		if ( value < min )
		{
			value = min;
		}
		if ( value > max )
		{
			value = max;
		}
		return value;
	}

	/** [key] unit [m]inute */
	public long get60000(final String key, final long def)
	{
		// A stored count of minutes is returned as milliseconds, so 5 becomes 300000; a missing or
		// negative value returns def unchanged, not multiplied.
		long value = get(key, -1);
		if (value < 0) {
			value = def;
		} else {
			value *= 60000;
		}
		return value;
	}

	public double get(final String key, final double def)
	{
		return Double.parseDouble(get(key, Double.toString(def)));
	}

	public double get(final String key, final double def, final double min, final double max)
	{
		double value = get(key, def);
		if ( value < min )
		{
			value = min;
		}
		if ( value > max )
		{
			value = max;
		}
		return value;
	}

	public void register(final String id)
	{
		ids.add(id);
	}

	/**
	 * Adds the ID and then stores def through put, which fires a change event.
	 */
	public void register(final String id, final String def)
	{
		register(id);
		this.put(id, def);
	}

	public void register(final String id, final int def)
	{
		register(id);
		this.put(id, def);
	}


	public void register(final String id, final long def)
	{
		register(id);
		this.put(id, def);
	}

	public void register(final String id, final boolean def)
	{
		register(id);
		this.put(id, def);
	}
	public boolean isWriting()
	{
		return writing;
	}

	/**
	 * The previous state is kept before it is overwritten so the event carries both; if the state
	 * stays the same, no event fires.
	 */
	public void setWriting(boolean writing)
	{
		oldwriting = this.writing;
		this.writing = writing;

		changes.firePropertyChange(PROP_NAME_WRITING, oldwriting, this.writing);
	}

	public void register(final String id, final double def)
	{
		register(id);
		this.put(id, def);
	}

	/**
	 * Holds the current text v and the previous text o, which are equal right after construction.
	 */
	class Value {

		private String v,o;

		public Value(String value)
		{
			v = value;
			o = value;
		}

		public boolean setValue(final String value)
		{
			o=v;
			v = value;
			return !v.equals(o);
		}

		public String getValue()
		{
			return v;
		}

		public String getOldValue()
		{
			return o;
		}

		public boolean isChanged()
		{
			return !v.equals(o);
		}

		@Override
		public String toString()
		{
			StringBuilder sb = new StringBuilder();
			sb.append("value [").append(v).append("], old value[").append(o).append("], changed[").append(isChanged()).append("] ");
			return sb.toString();
		}
	}

}
