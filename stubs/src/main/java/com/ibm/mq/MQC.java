// A stand-in for the message queue client's MQC constants, not the product.
package com.ibm.mq;

import com.ibm.mq.constants.CMQC;

public interface MQC extends CMQC
{
}
