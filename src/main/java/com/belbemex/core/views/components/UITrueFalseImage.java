/*
 * An image view that carries two image descriptions, one for true and one for false, each with
 * data, name, file type and MIME type. It also holds a truth flag and a stretch type. The strings
 * and the flag come from layout attributes and are only stored and exposed through accessors;
 * nothing here loads or shows either image. The stretch type is the one setting applied to the
 * view, mapping 0 to 3 onto image scaling settings.
 */
package com.belbemex.core.views.components;


import com.belbemex.core.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;


public class UITrueFalseImage extends AppCompatImageView
{
    private int stretchType;
    private String trueImageData;
    private String falseImageData;
    private String trueImageName;
    private String falseImageName;
    private String trueFileType;
    private String falseFileType;
    private String trueMimeType;
    private String falseMimeType;
    private boolean truthValue;

    public UITrueFalseImage(Context context)
    {
        this(context, null);
    }

    public UITrueFalseImage(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.UITrueFalseImage, 0, 0);

        try
        {
            trueImageData = typedArray.getString(R.styleable.UITrueFalseImage_trueImageData);
            falseImageData = typedArray.getString(R.styleable.UITrueFalseImage_falseImageData);
            trueImageName = typedArray.getString(R.styleable.UITrueFalseImage_trueImageName);
            falseImageName = typedArray.getString(R.styleable.UITrueFalseImage_falseImageName);
            trueFileType = typedArray.getString(R.styleable.UITrueFalseImage_trueFileType);
            falseFileType = typedArray.getString(R.styleable.UITrueFalseImage_falseFileType);
            trueMimeType = typedArray.getString(R.styleable.UITrueFalseImage_trueMimeType);
            falseMimeType = typedArray.getString(R.styleable.UITrueFalseImage_falseMimeType);
            // Applied only when the layout sets it, so the default scale type stays otherwise.
            stretchType = typedArray.getInt(R.styleable.UITrueFalseImage_stretchType, 0);
            if (typedArray.hasValue(R.styleable.UITrueFalseImage_stretchType))
            {
                setStretchType(stretchType);
            }
            // Only fills the field; it does not pick or load an image.
            truthValue = typedArray.getBoolean(R.styleable.UITrueFalseImage_truthValue, false);
        }
        finally
        {
            typedArray.recycle();
        }
    }

    /**
     * These accessors only read and write fields; none redraws the view or changes its drawable.
     */
    public String getFalseFileType()
    {
        return falseFileType;
    }

    public String getFalseImageData()
    {
        return falseImageData;
    }

    public String getFalseImageName()
    {
        return falseImageName;
    }

    public String getFalseMimeType()
    {
        return falseMimeType;
    }

    public int getStretchType()
    {
        return stretchType;
    }

    public String getTrueFileType()
    {
        return trueFileType;
    }

    public String getTrueImageData()
    {
        return trueImageData;
    }

    public String getTrueImageName()
    {
        return trueImageName;
    }

    public String getTrueMimeType()
    {
        return trueMimeType;
    }

    public boolean getTruthValue()
    {
        return truthValue;
    }

    public void setFalseFileType(String falseFileType)
    {
        this.falseFileType = falseFileType;
    }

    public void setFalseImageData(String falseImageData)
    {
        this.falseImageData = falseImageData;
    }

    public void setFalseImageName(String falseImageName)
    {
        this.falseImageName = falseImageName;
    }

    public void setFalseMimeType(String falseMimeType)
    {
        this.falseMimeType = falseMimeType;
    }

    /**
     * Any value is stored, but only 0 to 3 change the view. Case 2 sets only adjustViewBounds and
     * keeps the current scale type.
     */
    public void setStretchType(int stretchType)
    {
        this.stretchType = stretchType;

        switch (stretchType)
        {
            case 0: //None
                setScaleType(ImageView.ScaleType.MATRIX);
                break;

            case 1: //Stretch Image To Fill Available Space
                setScaleType(ImageView.ScaleType.FIT_XY);
                break;

            case 2: //Stretch Image To Fit Aspect Ratio
                setAdjustViewBounds(true);
                break;

            case 3: //Stretch Shortest Image Edge
                setScaleType(ImageView.ScaleType.CENTER_CROP);
                break;
        }

        // Runs for every value, so the view is redrawn and re-measured even when no case matched.
        invalidate();
        requestLayout();
    }

    public void setTrueFileType(String trueFileType)
    {
        this.trueFileType = trueFileType;
    }

    public void setTrueImageData(String trueImageData)
    {
        this.trueImageData = trueImageData;
    }

    public void setTrueImageName(String trueImageName)
    {
        this.trueImageName = trueImageName;
    }

    public void setTrueMimeType(String trueMimeType)
    {
        this.trueMimeType = trueMimeType;
    }

    /**
     * Stores the flag only; the displayed image stays the same.
     */
    public void setTruthValue(boolean truthValue)
    {
        this.truthValue = truthValue;
    }
}
