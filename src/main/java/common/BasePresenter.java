/*
 * Keeps one view reference that attachView sets and detachView clears. getView returns null after
 * detaching, so updates go through isViewAttached first.
 */
package common;

/**
 * Holds the view while it is attached; callers check isViewAttached before updating it.
 */
public class BasePresenter<T extends BaseView> {

    public T view;

    public void attachView(T view) {
        this.view = view;
    }

    public T getView() {
        return view;
    }

    public void detachView() {
        view = null;
    }

    public boolean isViewAttached() {
        return view != null;
    }
}
