/*
 * Read-only view of one recommended app. RecAppInfo builds it from the service's reply.
 */
package com.zensalio.analytics.biz;

/**
 * An app as the recommendation service names it.
 */
public interface IAppInfo {

    String getAppId();

    String getPackage();

    /**
     * @return the service's tracking data for this recommendation, "" when none
     */
    String getTraceInfo();
}
