/*
 * Stand-in for the AppsFlyer attribution SDK (com.appsflyer), an ad/attribution service that is
 * not rebuilt here: the app only passes a listener type, so this interface has no members.
 */
package com.appsflyer;

public interface AppsFlyerConversionListener {
}
