// A stand-in for the diagram library's view listener, not the product.
package com.nwoods.jgo;

import java.util.EventListener;

public interface JGoViewListener extends EventListener {

	void viewChanged(JGoViewEvent e);
}
