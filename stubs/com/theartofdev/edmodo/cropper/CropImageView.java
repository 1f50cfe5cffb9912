/* Stand-in for the cropper library's CropImageView: only the guidelines setting BasicUtils names. */
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum Guidelines {
        ON
    }
}
