package mm.billing;

/**
 * Stand-in for the operator's MM billing service, which can't be had here. It charges nothing
 * and answers unpaid; only a test's own call to setPaid makes it answer paid.
 */
public final class MMBilling {
    private static boolean paid = false;

    private MMBilling() {
    }

    /** Orders a pay code; true when it is paid. */
    public static boolean order(String payCode) {
        return paid;
    }

    public static void setPaid(boolean value) {
        paid = value;
    }
}
