// A stand-in for the message queue client's CMQC constants, not the product.
package com.ibm.mq.constants;

public interface CMQC
{
    /** Open option: open the queue to inquire its attributes. */
    int MQOO_INQUIRE = 32;
}
