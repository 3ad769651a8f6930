/*
 * Keeps one lazily made instance that records activities as they register. Each registration first
 * drops entries whose activities were collected, then appends the new one.
 */
package com.drarerel.ecsh.common;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Process-wide stack of the open activities. Weak references, so a finished activity is not kept
 * alive; cleared entries are dropped on the next add.
 */
public class SysApplication {
	private static SysApplication instance;
	private List<WeakReference<Activity>> activityList = new LinkedList<WeakReference<Activity>>();

	private SysApplication() {
	}

	/**
	 * Synchronized, so concurrent first calls still make a single instance.
	 */
	public static synchronized SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		Iterator<WeakReference<Activity>> it = activityList.iterator();
		while (it.hasNext()) {
			if (it.next().get() == null) {
				it.remove();
			}
		}
		activityList.add(new WeakReference<Activity>(activity));
	}
}
