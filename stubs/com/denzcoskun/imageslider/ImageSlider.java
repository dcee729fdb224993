// Stand-in for com.denzcoskun:imageslider (ImageSlider), which no registry here serves: a ViewPager of the given slides.
package com.denzcoskun.imageslider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.denzcoskun.imageslider.constants.ScaleTypes;
import com.denzcoskun.imageslider.models.SlideModel;

import java.util.ArrayList;
import java.util.List;

public class ImageSlider extends FrameLayout {
    private final ViewPager viewPager;
    private final List<SlideModel> imageList = new ArrayList<>();
    private ScaleTypes scaleType = ScaleTypes.FIT;

    public ImageSlider(Context context) {
        this(context, null);
    }

    /**
     * The layout attributes are ignored in this stub, and it draws no page indicators and never
     * moves through the pages by itself, unlike the library's slider.
     */
    public ImageSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows the slides; a slide without its own scale type uses the given one. */
    public void setImageList(List<SlideModel> images, ScaleTypes scaleType) {
        imageList.clear();
        imageList.addAll(images);
        this.scaleType = scaleType;
        viewPager.setAdapter(new SlideAdapter());
    }

    public List<SlideModel> getImageList() {
        return imageList;
    }

    private static ImageView.ScaleType toScaleType(ScaleTypes type) {
        if (type == ScaleTypes.CENTER_CROP) return ImageView.ScaleType.CENTER_CROP;
        if (type == ScaleTypes.CENTER_INSIDE) return ImageView.ScaleType.CENTER_INSIDE;
        return ImageView.ScaleType.FIT_XY;
    }

    private class SlideAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            SlideModel model = imageList.get(position);
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(toScaleType(model.getScaleType() != null ? model.getScaleType() : scaleType));
            image.setImageResource(model.getImagePath());
            container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
