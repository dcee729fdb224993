// Stand-in for AppLovin MAX's MaxError.
package com.applovin.mediation;

public interface MaxError {
    int getCode();

    String getMessage();

    /** The no-fill error every load of these stand-ins reports. */
    static MaxError noFill() {
        return new MaxError() {
            @Override
            public int getCode() {
                return 204;
            }

            @Override
            public String getMessage() {
                return "No Fill";
            }
        };
    }
}
