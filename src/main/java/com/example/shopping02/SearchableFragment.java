/*
 * Declares one callback that receives query text and a submitted flag.
 */
package com.example.shopping02;

public interface SearchableFragment {
    void onSearchQuery(String query, boolean isSubmitted);
}
