// A stand-in for the diagram library's document listener, not the product.
package com.nwoods.jgo;

import java.util.EventListener;

public interface JGoDocumentListener extends EventListener {

	void documentChanged(JGoDocumentEvent e);
}
