/*
 * Draws one Drawable as a banner of 320 by 50 density-independent units, centred inside the view's
 * padded content area. requestAd loads a bundled drawable resource and setExampleDrawable replaces
 * it; onDraw paints it only once one of them has set it. onMeasure gives any WRAP_CONTENT
 * dimension that same banner size, and getTargetWidth and getTargetHeight expose it in pixels so a
 * container can size itself to match. The view registers itself as its own click listener, so
 * every tap goes to onClick.
 */
package com.mivetro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.mivetro.utilities.Log;

/**
 * MiveTro Banner
 */
public class AdView extends View implements View.OnClickListener {
    /**
     * Painted by onDraw and set by requestAd or setExampleDrawable; while it is null nothing is
     * drawn.
     */
    private Drawable mExampleDrawable;
    private String mExampleString;

    public AdView(Context context) {
        super(context);
        init(null, 0);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public AdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // The view must be clickable for the listener registered on the next line to receive taps.
        setClickable(true);
        setOnClickListener(this);
        if (attrs == null) {
            return;
        }
    }


    public void destroy(){

    }

    /**
     * Возвращаем Drawable.
     */
    public Drawable getExampleDrawable() {
        return mExampleDrawable;
    }

    public String getExampleString() {
        return mExampleString;
    }

    public int getTargetHeight(){
        // Converts 50 dp to whole pixels: density 2.0 gives 100, and density 1.5 gives 75 because
        // the cast truncates.
        return (int)(getResources().getDisplayMetrics().density * 50);
    }

    public int getTargetWidth(){
        // Converts 320 dp to whole pixels: density 2.0 gives 640, and density 1.5 gives 480.
        return (int)(getResources().getDisplayMetrics().density * 320);
    }

    @Override
    public void onClick(View v) {

        Log.log("[AdView] Click!");

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        // These sizes exclude padding, so centring happens inside the padded area.
        int contentWidth = getWidth() - paddingLeft - paddingRight;
        int contentHeight = getHeight() - paddingTop - paddingBottom;

        int targetWidth =  (int)(getResources().getDisplayMetrics().density * 320);
        int targetHeight = (int)(getResources().getDisplayMetrics().density * 50) ;

        // Shifts the left edge by half the surplus: with 800 px of content and a 640 px target,
        // the left edge moves 80 px. If the content is narrower than the target, the drawable
        // starts at the padding and runs past the right edge.
        if(contentWidth > targetWidth){
            paddingLeft += ((contentWidth - targetWidth) / 2);
        }

        // Centres vertically the same way: with 200 px of content and a 100 px target, the top
        // edge moves 50 px.
        if(contentHeight > targetHeight){
            paddingTop += ((contentHeight - targetHeight) / 2);
        }

        if (mExampleDrawable != null) {
            // The bounds are always the target size, not the content size, so the drawable keeps
            // banner proportions rather than stretching to fill the view.
            mExampleDrawable.setBounds(paddingLeft, paddingTop,
                    paddingLeft + targetWidth, paddingTop +  targetHeight);
            mExampleDrawable.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec mode is ignored. Only the layout params decide between the target size and the
        // spec size, so getLayoutParams must be non-null by the time the view is measured.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        // WRAP_CONTENT takes the target banner size, anything else the measured size
        width =  (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT) ?
                (int)(getResources().getDisplayMetrics().density * 320) : widthSize;

        height = (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) ?
                (int)(getResources().getDisplayMetrics().density * 50) : heightSize;

        // For example, at density 3 with a MATCH_PARENT width of 1080 px and a WRAP_CONTENT
        // height, the result is 1080 by 150.
        setMeasuredDimension(width, height);
    }


    public void pause(){

    }

    public void requestAd() {
        // invalidate is not called here, so the new image appears when the view next draws.
        mExampleDrawable = getContext().getResources().getDrawable(R.drawable.test_ad);
    }

    public void resume(){

    }


    /**
     * Задаем Drawable.
     */
    public void setExampleDrawable(Drawable exampleDrawable) {
        // The view is not invalidated here either, so the change shows on the next redraw.
        mExampleDrawable = exampleDrawable;
    }

    public void setExampleString(String s) {
        mExampleString = s;
    }
}
