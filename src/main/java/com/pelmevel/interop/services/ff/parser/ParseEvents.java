package com.pelmevel.interop.services.ff.parser;

/**
 * Events the file parsers hand to their observers. A parse error reaches them as the
 * SAXParseException itself.
 */
public class ParseEvents {

    /**
     * One document (transaction) of the file has been read and handed to the callback.
     */
    public static class TransactionParseCompleteEvent {
    }
}
