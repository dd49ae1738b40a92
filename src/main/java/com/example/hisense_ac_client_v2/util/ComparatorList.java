/*
 * Orders DeviceInfo objects by nickName with a Chinese-locale Collator; any other element type
 * fails with ClassCastException.
 */
package com.example.hisense_ac_client_v2.util;

import com.example.hisense_ac_client_v2.igrs.DeviceInfo;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class ComparatorList implements Comparator
{

	public int compare(Object lhs, Object rhs) 
	{
		String s1 = ((DeviceInfo)lhs).nickName;
		String s2 = ((DeviceInfo)rhs).nickName;
		int res = Collator.getInstance(Locale.CHINESE).compare(s1, s2);
		return res;
	}  

}
