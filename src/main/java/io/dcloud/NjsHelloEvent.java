/*
 * Callback that NjsHello.test invokes with its name field.
 */
package io.dcloud;

public interface NjsHelloEvent {
    void onEventInvoked(String name);
}
