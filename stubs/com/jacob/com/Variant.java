package com.jacob.com;

/**
 * Stand-in for Jacob's Variant: a plain holder of the value handed to or returned by a COM call.
 */
public class Variant {

    /**
     * A plain string here; Jacob's DEFAULT marks an omitted optional argument.
     */
    public static final Variant DEFAULT = new Variant("DEFAULT");

    private final Object value;

    public Variant(Object value) {
        this.value = value;
    }

    public Dispatch toDispatch() {
        return (Dispatch) value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
