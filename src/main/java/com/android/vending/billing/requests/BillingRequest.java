/*
 * Holds one purchase item's state: whether it was started, whether it was opened, and a
 * millisecond timestamp. The three-argument constructor and update stamp the current time, while
 * the four-argument constructor keeps a given time, as when stored records are reloaded.
 */
package com.android.vending.billing.requests;

public final class BillingRequest
{
	public String item;
	public boolean started;
	public boolean opened;
	public long time;
	
	public BillingRequest(String in_item, boolean in_started, boolean in_opened)
	{
		update(in_item, in_started, in_opened);
	}
	
	public BillingRequest(String in_item, boolean in_started, boolean in_opened, long in_time)
	{
		populate(in_item, in_started, in_opened, in_time);
	}
	
	private void populate(String in_item, boolean in_started, boolean in_opened, long in_time)
	{
		item = in_item;
		started = in_started;
		opened = in_opened;
		time = in_time;
	}

	public final void update(String in_item, boolean in_started, boolean in_opened)
	{
		populate(in_item, in_started, in_opened, java.util.Calendar.getInstance().getTimeInMillis());
	}
}
