/*
 * Runnable whose run only prints a fixed label to standard output.
 */
package de.torlavia.coyonet.config;

public class DialogGenerator
		implements Runnable
{

	@Override
	public void run()
	{
		System.out.println("DialogGenerator");
	}

}
