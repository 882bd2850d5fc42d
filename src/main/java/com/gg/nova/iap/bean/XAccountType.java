/*
 * Pairs each account kind with an integer code; type() reads it back and type2Account maps a code
 * to its kind.
 */
package com.gg.nova.iap.bean;

public enum XAccountType {
    Google(1),
    PlayGames(2);

    private final int type;

    XAccountType(int type) {
        this.type = type;
    }

    public int type() {
        return type;
    }

    public static XAccountType type2Account(int type) {
        switch (type) {
            case 1:
                return Google;
            case 2:
                return PlayGames;
            default:
                // Unknown codes such as 0 or 3 yield null.
                return null;
        }
    }
}
