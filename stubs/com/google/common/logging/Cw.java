/*
 * Stand-in for the maker's watch event messages (not to be had): a pairing log, with its state,
 * inside an event.
 */
package com.google.common.logging;

/**
 * Plain holders shaped like protobuf messages: a CwEvent carries one CwPairingLog, each made
 * through its Builder; an unset field stays null here, where a protobuf getter gives a default.
 */
public final class Cw {

    private Cw() {
    }

    /** One logged event. */
    public static final class CwEvent {
        private final CwPairingLog mPairingLog;

        private CwEvent(CwPairingLog pairingLog) {
            mPairingLog = pairingLog;
        }

        public CwPairingLog getPairingLog() {
            return mPairingLog;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        /** Builds a CwEvent. */
        public static final class Builder {
            private CwPairingLog mPairingLog;

            public Builder setPairingLog(CwPairingLog.Builder pairingLog) {
                mPairingLog = pairingLog.build();
                return this;
            }

            public CwEvent build() {
                return new CwEvent(mPairingLog);
            }
        }
    }

    /** How a pairing went. */
    public static final class CwPairingLog {
        /** The pairing's outcome. */
        public enum CwPairingLogState {
            SUCCESSFUL_BONDING,
            FAILED_BONDING,
            WRONG_DEVICE_WHILE_BONDING,
            FAILED_BONDING_CREATION,
            FAILED_BONDING_ADAPTER_DISABLED,
            FAILED_BONDING_TIMEOUT
        }

        private final CwPairingLogState mState;

        private CwPairingLog(CwPairingLogState state) {
            mState = state;
        }

        public CwPairingLogState getState() {
            return mState;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        /** Builds a CwPairingLog. */
        public static final class Builder {
            private CwPairingLogState mState;

            public Builder setState(CwPairingLogState state) {
                mState = state;
                return this;
            }

            public CwPairingLog build() {
                return new CwPairingLog(mState);
            }
        }
    }
}
