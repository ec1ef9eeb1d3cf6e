// A stand-in for the old message broker client's ActiveMQQueueBrowser, not the product: hands every call on to a javax.jms QueueBrowser.
package org.activemq;

import java.util.Enumeration;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueBrowser;

public class ActiveMQQueueBrowser implements QueueBrowser
{
    private final QueueBrowser browser;

    public ActiveMQQueueBrowser(QueueBrowser browser)
    {
        this.browser = browser;
    }

    public Queue getQueue() throws JMSException
    {
        return browser.getQueue();
    }

    public String getMessageSelector() throws JMSException
    {
        return browser.getMessageSelector();
    }

    public Enumeration getEnumeration() throws JMSException
    {
        return browser.getEnumeration();
    }

    public void close() throws JMSException
    {
        browser.close();
    }
}
