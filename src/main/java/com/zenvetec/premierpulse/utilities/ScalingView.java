/*
 * Scales a view hierarchy designed for the reference screen so it fits the current display. The
 * constructor measures the screen and stores a ratio for each axis plus two shared static factors.
 * scaleRootView then walks a view tree depth-first and resizes fixed layout sizes, margins,
 * padding and text, while the static helpers apply the same factors to single values. Because the
 * factors are static, the most recently constructed instance sets them for every caller, and they
 * stay 0 until an instance is constructed.
 */
package com.zenvetec.premierpulse.utilities;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

// Reference screen: 1440 x 2712 px at density 3.5

public class ScalingView {
    public static final double standardWidth = 1440;
    public static final double standardHeight = 2712;
    public static final double standardDensity = 3.5;
    /**
     * Tag value that leaves both the width and the height of a view unscaled; its margins and
     * padding are still scaled.
     */
    private static final String TAG_CONSTANT = "constant";
    public double widthRatio = 0;
    public double heightRatio = 0;
    /**
     * Smaller of the two axis ratios, so fixed sizes grow or shrink evenly and keep their shape;
     * the static resize helpers read it too.
     */
    public static double aspectRatioFactor;
    public static int width;
    public static int height;
    public static double textScalingFactor;
    /**
     * These tags freeze only the width or only the height; the height tag is matched ignoring
     * case, while the other tags must match exactly.
     */
    private static final String TAG_WIDTH_CONSTANT = "constantWidth";
    private static final String TAG_HEIGHT_CONSTANT = "constantHeight";
    public float currentDensity = 0;

    public ScalingView(AppCompatActivity context){
        width = getScreenWidth(context);
        height = getScreenHeight(context);
        // Example: a 1080 x 1920 px screen gives widthRatio 0.75 and heightRatio about 0.708, so
        // aspectRatioFactor is about 0.708.
        widthRatio = width / standardWidth;
        heightRatio = height / standardHeight;

        aspectRatioFactor = Math.min(widthRatio, heightRatio);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        currentDensity = metrics.density;

        // The density term raises the factor on screens less dense than the reference: at density
        // 2.625 it is 0.708 * 1.333, about 0.944.
        textScalingFactor = Math.min(widthRatio, heightRatio) * (standardDensity / currentDensity);
    }
    /**
     * Reads the display size in pixels from the default display's metrics; getScreenHeight does
     * the same for the height.
     */
    public static int getScreenWidth(Context context){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }
    public static int getScreenHeight(Context context){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // getIdentifier returns 0 when the platform defines no such dimension, so the result then
        // stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            result = context.getResources().getDimensionPixelSize(resourceId);

        return result;
    }

    public void scaleRootView(View rootView) {

        // RecyclerView.LayoutParams is itself a MarginLayoutParams, so it is tested first. List
        // item roots get only their width and height scaled, with no tag checks and no change to
        // margins or padding.
        if(rootView.getLayoutParams() instanceof RecyclerView.LayoutParams){
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) rootView.getLayoutParams();
            // WRAP_CONTENT and MATCH_PARENT are negative sentinels, not sizes, so multiplying them
            // would corrupt the value. Only fixed pixel sizes are scaled, and the int cast
            // truncates the result.
            if (lp.width != ViewGroup.LayoutParams.WRAP_CONTENT && lp.width != ViewGroup.LayoutParams.MATCH_PARENT) {
                lp.width = (int) (lp.width * aspectRatioFactor);
            }
            if (lp.height != ViewGroup.LayoutParams.WRAP_CONTENT && lp.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                lp.height = (int) (lp.height * aspectRatioFactor);
            }

            rootView.setLayoutParams(lp);
        } else{
            if(rootView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
                // A missing tag becomes an empty string, so the comparisons below never see null;
                // any unrecognised tag scales both axes.
                String tag = "";
                if(rootView.getTag()!=null) {
                    tag = rootView.getTag().toString();
                }
                if (lp != null) {
                    if (!tag.contentEquals(TAG_CONSTANT)) {
                        if (!tag.contentEquals(TAG_WIDTH_CONSTANT)) {
                            if (lp.width != ViewGroup.LayoutParams.WRAP_CONTENT && lp.width != ViewGroup.LayoutParams.MATCH_PARENT) {
                                lp.width = (int) (lp.width * aspectRatioFactor);
                            }
                        }
                        if (!tag.equalsIgnoreCase(TAG_HEIGHT_CONSTANT)) {
                            if (lp.height != ViewGroup.LayoutParams.WRAP_CONTENT && lp.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                                lp.height = (int) (lp.height * aspectRatioFactor);
                            }
                        }
                    }
                    // Margins and padding use each axis's own ratio rather than the shared
                    // minimum, so spacing stretches with the screen while fixed sizes keep their
                    // proportions.
                    lp.leftMargin = (int) (lp.leftMargin * widthRatio);
                    lp.rightMargin = (int) (lp.rightMargin * widthRatio);
                    lp.topMargin = (int) (lp.topMargin * heightRatio);
                    lp.bottomMargin = (int) (lp.bottomMargin * heightRatio);

                    rootView.setLayoutParams(lp);

                    int paddingTop = (int) (rootView.getPaddingTop() * heightRatio);
                    int paddingBottom = (int) (rootView.getPaddingBottom() * heightRatio);
                    int paddingLeft = (int) (rootView.getPaddingLeft() * widthRatio);
                    int paddingRight = (int) (rootView.getPaddingRight() * widthRatio);
                    rootView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

                }
            }

        }

        // Text is scaled for any TextView, including ones whose layout params matched neither
        // branch above.
        if (rootView instanceof TextView) {
            TextView child = (TextView) rootView;

            float newSize = (float)(child.getTextSize() * textScalingFactor);

            // On very small screens, 240 px wide or 320 px tall or less, 1.2 px is added after
            // scaling.
            if (width <= 240 || height <= 320) {
                child.setTextSize(TypedValue.COMPLEX_UNIT_PX,newSize + 1.2f);
            }else{
                child.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
            }
        }

        // Children are scaled after their parent. Each call multiplies the current values again,
        // so running it twice on the same tree compounds the scaling.
        if (rootView instanceof ViewGroup) {
            for (int i = 0, count = ((ViewGroup) rootView).getChildCount(); i < count; ++i) {
                scaleRootView(((ViewGroup) rootView).getChildAt(i));
            }
        }

    }

    /**
     * Applies scaleRootView's text rule to one TextView and leaves its layout untouched.
     */
    public void changeTextViewSize(TextView child) {

        float newSize = (float)(child.getTextSize() * textScalingFactor);

        if (width <= 240 || height <= 320) {
            child.setTextSize(TypedValue.COMPLEX_UNIT_PX,newSize + 1.2f);
        }else{
            child.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
        }
    }

    /**
     * The int version truncates: an input of 100 at factor 0.708 gives 70.
     */
    public static int resizeDimension(int input){
        return (int)(input * aspectRatioFactor);
    }
    public static float resizeDimension(float input){
        return (float)(input * aspectRatioFactor);
    }
    /**
     * Returns the unrounded product of fontSize and the text factor, without the small-screen
     * addition.
     */
    public static double resizeTextSize(int fontSize ){
        return (fontSize * textScalingFactor);
    }
}
