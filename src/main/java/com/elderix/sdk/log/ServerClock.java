package com.elderix.sdk.log;

public class ServerClock {
    private long offset = 0L;

    public ServerClock(long offsetMilliseconds) {
        this.offset = offsetMilliseconds;
    }

    public void setOffset(long offsetMilliseconds) {
        this.offset = offsetMilliseconds;
    }

    /**
     * Device time plus the offset, e.g. 1000 with an offset of 250 gives 1250.
     */
    public long getServerTime() {
        return System.currentTimeMillis() + offset;
    }
}
