/*
 * Stand-in for the class of the same name in the MFP maker's library, which no registry serves.
 * It holds only what the panels read: the reader's state and status, filled from the device's
 * JSON answer by DeviceConfiguration.GetStatus.
 */
package com.ricoh.ridp.util.remote.cardreader;

public class RemoteCardReaderStatus {

    public enum State { ATTACHED, DETACHED }

    public enum CardReaderStatus { ONLINE, CONFIGURING, FAILED }

    private State state;
    private CardReaderStatus cardReaderStatus;

    public State getStateCode() {
        return state;
    }

    public CardReaderStatus getCardReaderStatus() {
        return cardReaderStatus;
    }
}
