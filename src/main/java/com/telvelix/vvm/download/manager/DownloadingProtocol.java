/*
 * Empty marker type accepted by DownloadableConditions.setDownloadProtocol.
 */
package com.telvelix.vvm.download.manager;

public interface DownloadingProtocol {}
