/*
 * Names the instrument kinds a yield-curve row can hold, each with a sort number, and checks a
 * stored string against one kind.
 */
package kd.tmc.fbp.common.enums;

/**
 * Yield-curve instrument kinds; the stored value is the constant name, seq orders entry rows.
 */
public enum TradeToolEnum {
    /**
     * seq runs from 1 to 5 in declaration order, Cash first and Bond last.
     */
    Cash(1), FRA(2), Future(3), Swap(4), Bond(5);

    private final int seq;

    TradeToolEnum(int seq) {
        this.seq = seq;
    }

    public String getValue() {
        return name();
    }

    public int getSeq() {
        return seq;
    }

    /**
     * The comparison is case-sensitive, and a null value gives false because the constant's value
     * is the receiver.
     */
    public static boolean isBond(String value) {
        return Bond.getValue().equals(value);
    }

    public static boolean isFuture(String value) {
        return Future.getValue().equals(value);
    }

    public static boolean isFra(String value) {
        return FRA.getValue().equals(value);
    }

    public static boolean isCash(String value) {
        return Cash.getValue().equals(value);
    }

    public static boolean isSwap(String value) {
        return Swap.getValue().equals(value);
    }
}
