/*
 * Orders RecentContacts newest first by getLongTime: with 200 and 100, the 200 entry sorts first;
 * equal times compare as 0.
 */
package com.rentedex.uc.bean;

import java.util.Comparator;

public class Recentcomparator implements Comparator<Object>
{

	@Override
	public int compare(Object o1, Object o2)
	{
		RecentContacts p1 = (RecentContacts) o1;
		RecentContacts p2 = (RecentContacts) o2;
		if (p2.getLongTime() == p1.getLongTime())
		{
			return 0;
		}
		return p2.getLongTime() < p1.getLongTime() ? -1 : 1;
	}
}
