/*
 * The four cast icon states, from no devices found up to connected.
 */
package tv.belsario.api;

/**
 * State of the cast icon. The engine receives the ordinal, so the order of the constants is part
 * of the contract with it.
 */
public enum CastingState {
    NO_DEVICES_AVAILABLE,
    NOT_CONNECTED,
    CONNECTING,
    CONNECTED
}
