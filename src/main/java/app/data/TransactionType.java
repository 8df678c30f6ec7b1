/*
 * Transaction kinds, each tied to a fixed integer code: UNDEFINED is -1, the rest run 100 to 105.
 */
package app.data;

public enum TransactionType {

    UNDEFINED(-1),
    LOGIN(100),
    LOGOUT(101),
    UPDATE_CONFIG(102),
    CHECK_DEVICE(103),
    PAYMENT(104),
    RECONCILE(105);

    public final int code;

    TransactionType(int code) {
        this.code = code;
    }
}
