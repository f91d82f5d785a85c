/*
 * Image view that records picker options, name, file and MIME type, and maps an integer stretch
 * type onto ImageView scale types. The constructor reads attributes, applies the stretch type only
 * when that attribute is present, and gives the view an id from a shared generator. Image content
 * arrives as a string through setImageData and is decoded by ImageLoader at the size the layout
 * params request.
 */
package com.belbemex.core.views.components;


import com.belbemex.core.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import com.belbemex.core.helpers.ui.DecrementingIdGenerator;
import com.belbemex.core.helpers.ui.ImageLoader;

public class UIImageBox extends AppCompatImageView {
    private boolean allowImageFromCamera;
    private boolean allowImageFromFile;
    private String fileType;
    private String imageName;
    private String mimeType;
    private int stretchType;
    private boolean zoomable;

    private int viewId;

    public UIImageBox(Context context) {
        this(context, null);
    }

    public UIImageBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.UIImageBox, 0, 0);

        try {
            this.stretchType = typedArray.getInt(R.styleable.UIImageBox_stretchType, 0);
            // Without the attribute the field is 0 but setScaleType is never called, so the view
            // keeps its inherited scale type rather than MATRIX.
            if (typedArray.hasValue(R.styleable.UIImageBox_stretchType)) {
                this.setStretchType(this.stretchType);
            }
            this.zoomable = typedArray.getBoolean(R.styleable.UIImageBox_zoomable, true);
            this.allowImageFromCamera = typedArray.getBoolean(R.styleable.UIImageBox_allowImageFromCamera, true);
            this.allowImageFromFile = typedArray.getBoolean(R.styleable.UIImageBox_allowImageFromFile, true);

            this.imageName = typedArray.getString(R.styleable.UIImageBox_imageName);
            this.fileType = typedArray.getString(R.styleable.UIImageBox_fileType);

            this.mimeType = typedArray.getString(R.styleable.UIImageBox_mimeType);
            // A missing mimeType attribute defaults to image/png.
            if (this.mimeType == null) {
                this.mimeType = "image/png";
            }

        } finally {
            typedArray.recycle();
        }
        // Each instance takes the generator's next id, so views built in code also get one; an id
        // set in XML is overwritten here.
        this.viewId = DecrementingIdGenerator.getInstance().nextId();
        this.setId(viewId);
    }

    public boolean getAllowImageFromCamera() {
        return allowImageFromCamera;
    }

    public boolean getAllowImageFromFile() {
        return allowImageFromFile;
    }

    public String getFileType() {
        return fileType;
    }

    public String getImageName() {
        return imageName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getStretchType() {
        return stretchType;
    }

    public void setAllowImageFromCamera(boolean allowImageFromCamera) {
        this.allowImageFromCamera = allowImageFromCamera;
    }

    public void setAllowImageFromFile(boolean allowImageFromFile) {
        this.allowImageFromFile = allowImageFromFile;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setImageData(String imageData) {
        // Layout params must already be set, since their width and height are read directly; a
        // null bitmap leaves the current image shown.
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        Bitmap bitmap = ImageLoader.loadScaled(imageData, layoutParams.width, layoutParams.height);
        if (bitmap != null) {
            this.setImageBitmap(bitmap);
        }
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
        // The name doubles as the content description that accessibility services read.
        this.setContentDescription(imageName);
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setStretchType(int stretchType) {
        this.stretchType = stretchType;
        // Maps 0 to MATRIX, 1 to FIT_XY, 2 to FIT_CENTER and 3 to CENTER_CROP; any other value is
        // stored but leaves the scale type unchanged. invalidate and requestLayout run in every
        // case.
        if (stretchType != 0) {
            if (stretchType != 1) {
                if (stretchType != 2) {
                    if (stretchType == 3) {
                        this.setScaleType(ScaleType.CENTER_CROP);
                    }
                } else {
                    this.setScaleType(ScaleType.FIT_CENTER);
                }
            } else {
                this.setScaleType(ScaleType.FIT_XY);
            }
        } else {
            this.setScaleType(ScaleType.MATRIX);
        }
        this.invalidate();
        this.requestLayout();
    }
}
