// Stand-in for Distant Horizons' DhApiResult: only what this mod calls.
package com.seibel.distanthorizons.api.objects;

/** An API call's outcome: done with a payload, or refused with a message. */
public final class DhApiResult<T> {
    public final boolean success;
    public final String message;
    public final T payload;

    private DhApiResult(boolean success, String message, T payload) {
        this.success = success;
        this.message = message;
        this.payload = payload;
    }

    public static <T> DhApiResult<T> createSuccess(T payload) {
        return new DhApiResult<>(true, "", payload);
    }

    public static <T> DhApiResult<T> createFail(String message) {
        return new DhApiResult<>(false, message, null);
    }
}
