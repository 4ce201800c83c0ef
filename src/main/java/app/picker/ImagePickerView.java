/*
 * Callbacks through which ImagePickerPresenter renders images, folders, camera captures, errors,
 * the empty state and loading on the picker screen.
 */
package app.picker;

import java.util.List;

import common.BaseView;
import app.picker.model.Folder;
import app.picker.model.PickedImage;

public interface ImagePickerView extends BaseView {

    void showImages(List<PickedImage> images);

    void showImagesAndFolders(List<PickedImage> images, List<Folder> folders);

    void showCameraImages(List<PickedImage> images);

    void showError(Throwable throwable);

    void showEmpty();

    void setLoading(boolean loading);
}
