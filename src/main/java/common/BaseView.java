package common;

/**
 * A screen that a {@link BasePresenter} drives.
 */
public interface BaseView {
}
