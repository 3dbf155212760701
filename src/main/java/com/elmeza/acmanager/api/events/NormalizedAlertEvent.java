/*
 * Declares an empty event type with no fields, methods or behaviour.
 */
package com.elmeza.acmanager.api.events;

public class NormalizedAlertEvent {
}
