/*
 * Listener for progress, given as a percentage with current and total counts, and for errors.
 */
package app.shopping.ui;

public interface ProgressCallback {
    void onProgress(int percentage, int current, int total);

    void onError(String errorMessage);
}
