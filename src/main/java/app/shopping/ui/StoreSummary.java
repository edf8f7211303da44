package app.shopping.ui;

public final class StoreSummary {
    public int ownerId;
    public String name;

    /**
     * Returns just the name, so text renderings show only the store name; a null name gives null.
     */
    @Override
    public String toString() {
        return name;
    }
}
