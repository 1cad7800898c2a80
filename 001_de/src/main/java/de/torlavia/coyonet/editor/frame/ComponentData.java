/*
 * Bundles one Swing component with ordered callback lists that move values between the component
 * and its data. load() runs the group loaders and then the per-field loaders. save() runs the
 * per-field savers and then the group savers. subscribe() runs its own list. setValueChanged()
 * runs every registered trigger, which is how a field tells its hosting frame or panel that the
 * user edited something. The protected adders are for code in this package and subclasses; the
 * group adders and addTrigger are public.
 */
package de.torlavia.coyonet.editor.frame;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;

public class ComponentData
{
	private JComponent c;
	/**
	 * Each list runs in insertion order, so tasks added earlier run first.
	 */
	private final List<Runnable> load = new LinkedList<Runnable>();
	private final List<Runnable> save = new LinkedList<Runnable>();
	private final List<Runnable> subscribe = new LinkedList<Runnable>();
	private final List<Runnable> loadGroup = new LinkedList<Runnable>();
	private final List<Runnable> saveGroup = new LinkedList<Runnable>();
	private final List<Runnable> triggers = new ArrayList<Runnable>();
	
	public JComponent getComponent() {return c;}

	public void addTrigger(Runnable trigger)
	{
		triggers.add(trigger);
	}
	
	/**
	 * Group loaders run before per-field loaders.
	 */
	public void load()
	{
		for(Runnable task : loadGroup) task.run();
		for(Runnable task : load) task.run();
	}
	
	public void subscribe()
	{
		for(Runnable task : subscribe) task.run();
	}
	
	/**
	 * The order is the reverse of load(): per-field savers run first, then group savers.
	 */
	public void save()
	{
		for(Runnable task : save) task.run();
		for(Runnable task : saveGroup) task.run();
	}

	/**
	 * DataFrame and DataPanel each register one trigger here, which enables their Apply button
	 * (and OK in DataFrame).
	 */
	protected void setValueChanged()
	{
		for(Runnable task : triggers) task.run();
	}

	protected void setComponent(JComponent c)
	{
		this.c = c;
	}
	
	protected void addLoad(Runnable task)
	{
		load.add(task);
	}
	
	protected void addSave(Runnable task)
	{
		save.add(task);
	}
	
	protected void addSubscribe(Runnable task)
	{
		subscribe.add(task);
	}
	
	public void addLoadAll(Runnable task)
	{
		loadGroup.add(task);
	}
	
	public void addSaveAll(Runnable task)
	{
		saveGroup.add(task);
	}
}
