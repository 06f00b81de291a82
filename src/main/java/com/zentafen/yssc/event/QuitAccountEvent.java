/*
 * Holds no state; receivers react only to its type.
 */
package com.zentafen.yssc.event;

public class QuitAccountEvent {
}
