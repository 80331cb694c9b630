package no.ixsalio.osl.backend.interfaces;

/**
 * Implemented by the host so that its fragments can change its progress bar.
 */
public interface FragmentActivityInterface {
    /**
     * Modify the progress bar's visibility from inside fragment
     */
    void showProgress(boolean show);
}
