/*
 * An immutable customer record. The id keys every server lookup, and number and name form the
 * screen's title, as "C-1001 ACME Ltd".
 */
package obvatia.bl.customer;

public class Customer {
    private final long id;
    private final String number;
    private final String name;

    public Customer(long id, String number, String name) {
        this.id = id;
        this.number = number;
        this.name = name;
    }

    public long getID() {
        return this.id;
    }

    public String getNumber() {
        return this.number;
    }

    public String getName() {
        return this.name;
    }
}
