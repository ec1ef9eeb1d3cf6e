package com.pelmevel.interop.services.ff;

import com.pelmevel.integration.adapter.AdapterServiceMessage;

/**
 * A message of the file transport: one document read from, or written to, a file.
 */
public class FFServiceMessage extends AdapterServiceMessage {
}
