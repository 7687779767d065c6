/*
 * Keeps one Timer per SWT widget in a static map and runs each added TimerTask on it every 10 ms.
 * Callers get a timer through getInstance, add tasks with addGif, and stop them through cancelTask
 * or remove. When a timer's last task is cancelled, the timer shuts down and drops its own map
 * entry.
 */
package com.ibm.collaboration.realtime.ui.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.swt.widgets.Widget;

public class AnimatedGifTimer {

	private Timer timer;
	private ArrayList<TimerTask> tasks = new ArrayList<TimerTask>();
	/**
	 * Created by the first getInstance call, and locked on itself while read or changed.
	 */
	private static HashMap<Widget, AnimatedGifTimer> controlToTimer = null;
	
	public static AnimatedGifTimer getInstance(Widget widget) {
		
		AnimatedGifTimer ret = null;
		if(controlToTimer != null) {
			
			synchronized(controlToTimer) {
				ret = controlToTimer.get(widget);
			}
			if(ret != null) {
				return ret;
			}
		}
		
		if(controlToTimer == null) {
			controlToTimer = new HashMap<Widget, AnimatedGifTimer>();
		}

		ret = new AnimatedGifTimer();

		synchronized(controlToTimer) {
			controlToTimer.put(widget, ret);
		}

		return ret;
	}
	
	public static void cancelTask(Widget widget, TimerTask task) {
		
		if(controlToTimer != null) {
			
			AnimatedGifTimer ret = null;
			
			synchronized(controlToTimer) {
				ret = controlToTimer.get(widget);
			}
			if(ret != null) {
				ret.cancelTask(task);
			}
		}
	}
	
	public AnimatedGifTimer() {
		timer = new Timer("AnimatedGifTimer");
	}
	
	public boolean addGif(TimerTask task) {
		
		if(!tasks.contains(task)) {
			// Starts at once with a 10 ms period; a task already held is not scheduled again and
			// yields false.
			timer.schedule(task, 0, 10);
			tasks.add(task);
			return true;
		}
		
		return false;
	}
	
	public static void remove(Widget widget) {
		
		if(controlToTimer != null) {
			
			AnimatedGifTimer ret = null;
			
			synchronized(controlToTimer) {
				ret = controlToTimer.remove(widget);
				if(ret != null) {
					ret.cancel();
					ret = null;
				}
			}
		}
	}
	
	public void cancel() {
		
		// Nulling the timer makes a repeated cancel do nothing.
		if(timer != null) {
			timer.cancel();
			timer = null;
			
			for(TimerTask task : tasks) {
				if(task instanceof GifAnimatingRunnable) {
					((GifAnimatingRunnable)task).cancel();
				}
			}
			
			tasks.clear();
			tasks = null;
		}
	}
	
	public void cancelTask(TimerTask task) {
		
		if(task != null && tasks != null) {
			task.cancel();
			tasks.remove(task);
		}
		
		// Once the last task is gone, the timer is unregistered, so the next getInstance for that
		// widget builds a new one.
		if(tasks != null && tasks.size() == 0) {
			cancel();
			remove();
		}
	}
	
	/**
	 * Searches the map by value because an instance does not store its widget. Breaking right
	 * after the removal stops the key-set iterator from being used once the map has changed.
	 */
	private void remove() {
		
		if(controlToTimer != null && controlToTimer.size() > 0) {
			
			synchronized(controlToTimer) {
				
				Set<Widget> keys = controlToTimer.keySet();
				Widget key = null;
				AnimatedGifTimer value = null;
				
				for (Iterator<Widget> it = keys.iterator(); it.hasNext();) {
					
					key = it.next();
					value = controlToTimer.get(key);
					
					if((value != null) && (value.equals(this))) {
						controlToTimer.remove(key);
						break;
					}
				}
			}
		}
	}
}
