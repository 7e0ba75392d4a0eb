/*
 * A record for one tab: its tag, its fragment class and arguments, and the fragment once it has
 * been created or found.
 */
package com.app.wifitransmit;

import android.os.Bundle;
import android.support.v4.app.Fragment;

final class TabInfo
{
	final Class clazz;
	final String tag;
	final Bundle args;
	Fragment fragment;

	TabInfo(String s, Class class1, Bundle bundle)
	{
		tag = s;
		clazz = class1;
		args = bundle;
	}
}
