package com.obbenor.woodstock.util.frame.file.impl;

/**
 * Implementation of <code>PLTFileDownloadProvider</code>. Default behavior: the session check, the
 * authorization through a registered API when the application requires it, and the stored data of
 * the file attachment.
 */
public class PLTFileDownloadProviderImpl extends PLTFileDownloadProvider {
}
