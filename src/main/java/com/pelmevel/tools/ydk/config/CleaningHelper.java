package com.pelmevel.tools.ydk.config;

import com.pelmevel.yfc.log.YFCLogCategory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the Cleanables to clean when the tool exits. They are held weakly, so registering does not
 * keep an object alive; one that is collected before cleanEverything is skipped.
 */
public class CleaningHelper {

	private static final YFCLogCategory cat = YFCLogCategory.instance(CleaningHelper.class);

	private static final List<WeakReference<Cleanable>> cleanables = new ArrayList<WeakReference<Cleanable>>();

	public static synchronized void register(Cleanable c) {
		cleanables.add(new WeakReference<Cleanable>(c));
	}

	/**
	 * Cleans every registered object that is still alive, in order of registration, and forgets them.
	 * A failure of one is logged and does not stop the others.
	 */
	public static void cleanEverything() {
		List<WeakReference<Cleanable>> toClean;
		synchronized (CleaningHelper.class) {
			toClean = new ArrayList<WeakReference<Cleanable>>(cleanables);
			cleanables.clear();
		}
		for (WeakReference<Cleanable> ref : toClean) {
			Cleanable c = ref.get();
			if (c == null) {
				continue;
			}
			try {
				c.clean();
			} catch (RuntimeException e) {
				cat.error("Could not clean " + c, e);
			}
		}
	}
}
