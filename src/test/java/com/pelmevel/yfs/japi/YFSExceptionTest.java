/*
 * Tests YFSException against error XML. Built from an Errors document, it reads code, description,
 * more info and Attribute values from the first Error and keeps the whole text. Built from a plain
 * string, it takes that string as the code. Errors also pass between YFCException and YFSException
 * in both directions.
 */
package com.pelmevel.yfs.japi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelmevel.yfc.util.YFCException;

import org.junit.jupiter.api.Test;

class YFSExceptionTest {

    // The form YFCException.getXML writes: innermost error first, its own Attribute children and
    // a Stack, then the outer errors.
    private static final String ERROR_XML = "<Errors>"
            + "<Error ErrorCode=\"YCP0001\" ErrorRelatedMoreInfo=\"line 3\" ErrorDescription=\"Order A1 &amp; B2 failed\">"
            + "<Attribute Name=\"ErrorCode\" Value=\"YCP0001\"/>"
            + "<Attribute Name=\"OrderNo\" Value=\"A1\"/>"
            + "<Stack>at x.y(Z.java:1)</Stack></Error>"
            + "<Error ErrorCode=\"YFS10341\" ErrorRelatedMoreInfo=\"\" ErrorDescription=\"outer\"/>"
            + "</Errors>";

    @Test
    void readsCodeDescriptionAndAttributesOfTheFirstError() {
        YFSException e = new YFSException(ERROR_XML);
        assertEquals("YCP0001", e.getErrorCode());
        // The &amp; entity is decoded in the description.
        assertEquals("Order A1 & B2 failed", e.getErrorDescription());
        assertEquals("line 3", e.getErrorMoreInfo());
        assertEquals("A1", e.getAttribute("OrderNo"));
        // The buffer is returned exactly as it was passed in.
        assertEquals(ERROR_XML, e.getXMLErrorBuf());
    }

    @Test
    void aPlainMessageIsTheErrorCode() {
        // The client's relogin rule compares getErrorCode with YCP0427.
        assertEquals("YCP0427", new YFSException("YCP0427").getErrorCode());
    }

    @Test
    void aDescriptionSetLaterTravelsInTheMessage() {
        YFSException e = new YFSException();
        e.setErrorDescription("Data <corrupt>");
        // A description set after construction is carried in getMessage, and parsing that message
        // again returns it with its angle brackets intact.
        assertEquals("Data <corrupt>", new YFSException(e.getMessage()).getErrorDescription());
    }

    @Test
    void anErrorTravelsFromYFCExceptionToYFSExceptionAndBack() {
        YFCException ex = new YFCException("YCP0002", "no such order");
        ex.setAttribute("OrderNo", "A1");
        YFSException yfs = new YFSException(ex.getXMLErrorBuf());
        assertEquals("YCP0002", yfs.getErrorCode());
        // The second argument of YFCException comes back as the more-info text, not the
        // description.
        assertEquals("no such order", yfs.getErrorMoreInfo());
        assertEquals("A1", yfs.getAttribute("OrderNo"));
        // Wrapping the YFSException keeps its code as the last error code.
        assertEquals("YCP0002", new YFCException(yfs).getLastErrorCode());
    }
}
