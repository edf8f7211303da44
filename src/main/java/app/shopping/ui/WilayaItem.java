package app.shopping.ui;

public final class WilayaItem {
    public int number;
    public String name;

    /**
     * Returns just the name, so text renderings show only the wilaya name; a null name gives null.
     */
    @Override
    public String toString() {
        return name;
    }
}
