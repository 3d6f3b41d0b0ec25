package com.talredex.Straxis.BGService.Tasks;

import android.content.Context;

/**
 *  
 * General abstract class to be extended to implement specific tasks for the background service to execute.
 *
 */
public abstract class BGServiceTask implements Comparable<BGServiceTask>
{
	
	/**
	 * Execute defines the task.
	 * 
	 * @param context {@link Context}
	 */
	public abstract void execute(Context context);
	
	/**
	 * Returns an integer identifying the task.
	 * A subclass must implement this method.
	 * 
	 * @return {@link Integer}
	 */
	public abstract int getID();
	
	/**
	 * Returns an integer ranking the task for execution priority
	 * A subclass must implement this method.
	 * 
	 * @return {@link Integer}
	 */
	public abstract int getPriority();

	/**
	 * Compares the priority of tasks.
	 */
	@Override
	public int compareTo(BGServiceTask another)
	{
		// Ascending order by priority, so a lower number sorts first. Equal priorities compare as
		// 0, which is not necessarily consistent with equals.
		if (getPriority() < another.getPriority())
			return -1;
		else if (getPriority() > another.getPriority())
			return 1;
		else
			return 0;
	}
}
