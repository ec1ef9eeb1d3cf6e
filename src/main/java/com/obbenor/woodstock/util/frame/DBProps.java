package com.obbenor.woodstock.util.frame;

import java.util.Properties;

/**
 * The database settings, as read by Manager.getDBProperties().
 */
public class DBProps extends Properties {
}
