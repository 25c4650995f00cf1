// Stand-in for EasyImage 1.x (pl.aprilapps.easyphotopicker) DefaultCallback: published on JitPack only,
// not served here, so this small version opens the system picker or camera and hands the image back as a file.
package pl.aprilapps.easyphotopicker;

/**
 * Callbacks with nothing done on an error or a cancel; subclasses handle the picked image.
 */
public abstract class DefaultCallback implements EasyImage.Callbacks {

    @Override
    public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
    }

    @Override
    public void onCanceled(EasyImage.ImageSource source, int type) {
    }
}
