/*
 * Marks one of ProductListViewModel's four "fetched" flags as true, chosen by flagIndex: 0 for
 * recommended, 1 for popular, 2 for new arrivals. Any other index, for example 3, 7 or -1, marks
 * random explore.
 */
package app.shopping.ui;

public final class ViewModelFlagRunnable implements Runnable {
    public final int flagIndex;
    public final ProductListViewModel viewModel;

    public ViewModelFlagRunnable(ProductListViewModel viewModel, int flagIndex) {
        this.flagIndex = flagIndex;
        this.viewModel = viewModel;
    }

    @Override
    public void run() {
        switch (flagIndex) {
            case 0: viewModel.recommendedFetched = true; break;
            case 1: viewModel.popularFetched = true; break;
            case 2: viewModel.newArrivalsFetched = true; break;
            default: viewModel.randomExploreFetched = true; break;
        }
    }
}
