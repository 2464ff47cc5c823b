/*
 * Declares no members; ApnProvider is its one shown implementation.
 */
package com.qihoo.gamecenter.sdk.suspend.apn;

public interface CarrierSource {

}
