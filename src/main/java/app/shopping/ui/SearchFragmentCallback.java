package app.shopping.ui;

public final class SearchFragmentCallback implements m5.c {
    public final SearchFragment fragment;

    public SearchFragmentCallback(SearchFragment fragment) {
        this.fragment = fragment;
    }
}
