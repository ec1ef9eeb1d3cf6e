// A stand-in for the integration server client's IDataFactory, not the product: makes in-memory IData documents.
package com.wm.data;

import java.util.ArrayList;
import java.util.List;

public class IDataFactory
{
    public static IData create()
    {
        final List<Object[]> pairs = new ArrayList<Object[]>();
        return new IData() {
            public IDataCursor getCursor()
            {
                return new IDataCursor() {
                    private int pos = -1;

                    public boolean first(String key)
                    {
                        for (int i = 0; i < pairs.size(); i++) {
                            if (key != null && key.equals(pairs.get(i)[0])) {
                                pos = i;
                                return true;
                            }
                        }
                        return false;
                    }

                    public Object getValue()
                    {
                        return pos >= 0 && pos < pairs.size() ? pairs.get(pos)[1] : null;
                    }

                    public void insertAfter(String key, Object value)
                    {
                        pos++;
                        pairs.add(pos, new Object[] {key, value});
                    }

                    public void destroy()
                    {
                        // In this stub destroy only resets the position and the cursor stays
                        // usable; the client library's destroy releases the cursor, which is not
                        // to be used afterwards.
                        pos = -1;
                    }
                };
            }
        };
    }
}
