package com.pelmevel.ycp.hm;

import com.pelmevel.yfc.dom.YFCElement;

/**
 * A health monitor collector: configured with a name and its property element, it takes one sample
 * on each collect call.
 */
public interface Collectable {

	public void setName(String name);

	public void setPropElem(YFCElement elem);

	public void collect();
}
