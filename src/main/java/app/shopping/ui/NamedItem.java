/*
 * Pairs an id with a name; toString returns just the name, so list widgets show only that.
 */
package app.shopping.ui;

public final class NamedItem {
    public int id;
    public String name;

    public NamedItem(String name, int id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public final String toString() {
        return name;
    }
}
