package com.allalin.twixlreader.views.detail.article.uibase.imagesequence;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.views.detail.TWXDetailPageArticle;
import com.allalin.twixlreader.views.detail.article.model.TWXImageSequence;
import com.allalin.twixlreader.views.detail.article.util.TWXFile;
import com.allalin.twixlreader.views.detail.article.util.TWXFileLocator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class TWXImageSequenceView extends ImageView {
    private TWXImageSequence imageSequence;													//Twixl model
    private TWXDetailPageArticle twxDetailPageArticle;
    private GestureDetector mGestureDetector;
    private ScrollView scrollview;
    private Bitmap frameBitmap;
    private double totalX=0;                                                                    //Keeps track of the scrolled image
    private int image=0;                                                                        //Current image
    private int previousImage=-1;                                                               //Previous image
    private BitmapFactory.Options  mBitmapOptions=null;                                         //Bitmap options
    private boolean analyticsSend=false;                                                        //Analytics has been sent
    Context context;

    //The constructor
    public TWXImageSequenceView(Context context, TWXDetailPageArticle twxDetailPageArticle, AttributeSet attrs, TWXImageSequence imageSequence) {
        super(context, attrs);
        this.imageSequence=imageSequence;
        this.context=context;

        this.twxDetailPageArticle=twxDetailPageArticle;
        init(twxDetailPageArticle);
    }

    //Initiate the listeners
    private void init(TWXDetailPageArticle twxDetailPageArticle) {

        GestureDetector.SimpleOnGestureListener gestureListener = new GestureListener();
        mGestureDetector = new GestureDetector(getContext(), gestureListener, null, true);

        analyticsSend=false;

        // The first image is shown right away. renderImageSequence then replaces it with frame 0
        // from the file locator.
        Drawable firstImage = TWXFile.loadImage(imageSequence.getFirstImageUrl(),0,0,0,false,twxDetailPageArticle.scale,twxDetailPageArticle.articleFile);
        setImageDrawable(firstImage);
        setScaleType(ScaleType.FIT_CENTER);
        scrollview = twxDetailPageArticle.getScrollView();
        renderImageSequence();
    }

    //Apply the bitmap
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);

        Drawable d = getDrawable();
        if (d != null) {
            // Dithering is applied to every frame, since all frames pass through this override.
            d.setDither(true);
        }
    }

    //The listener for all gestures. A touch will load the corresponding image
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stops the enclosing article scroll view from taking over the drag while it scrubs
        // through frames.
        scrollview.requestDisallowInterceptTouchEvent(true);
        boolean returnValue;

            returnValue = mGestureDetector.onTouchEvent(event);
            final int action = event.getAction();
            // ACTION_MASK strips the pointer index bits so multi-touch moves still match
            // ACTION_MOVE.
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_MOVE:
                    if (!analyticsSend) {
                        analyticsSend = true;
                    }
                    renderImageSequence();
                    break;
            }

        return returnValue;
    }

    //The actual rendering of the image
    public void renderImageSequence(){
        // The -1 start of previousImage makes the first call always load image 0. The index is
        // saved before loading, so a frame that fails to load is not retried until the index
        // changes.
        if(image!=previousImage){                                                                 //Is current image different from the previous one?
            previousImage=image;                                                                  //Yes, save current image as previous one. Otherwise if user stays at one image unneeded processing is prohibited.

            // Frame names use at least three digits: 7 gives "_007", 42 gives "_042", 123 gives
            // "_123", so the path becomes basepath_007.format.
            String imagenumber="";
            if(image<10){                                                                         //Add leading zeros to the image name
                imagenumber="00"+image;
            }
            else if(image<100){
                imagenumber="0"+image;
            }
            else{
                imagenumber=image+"";
            }

            try{
                File frameFile = TWXFileLocator.getPathForUrl(imageSequence.getBasepath() + "_" + imagenumber + "."+imageSequence.getFormat(),0,0,0,false,twxDetailPageArticle.articleFile);
                loadImageFromSD(false, frameFile);
                setImageBitmap(frameBitmap);
            }
            catch(Exception e){
                TWXLogger.error(e.toString());
            }
        }
    }



    //Load the images from AssetStream
    private void loadImageFromAssets(boolean useNewDimension, InputStream is) {
        if(mBitmapOptions != null && !useNewDimension){                                           //Reuse the existing options unless new dimensions are needed

            mBitmapOptions.inBitmap = frameBitmap;                                                //Change the bitmap to reuse the current one

            try {
                frameBitmap = BitmapFactory.decodeStream(is, null, mBitmapOptions);
            } catch (IllegalArgumentException e) {
                loadImageFromAssets(true,is);
            }


        } else {
            //Check new dimensions
            mBitmapOptions = new BitmapFactory.Options();
            mBitmapOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, mBitmapOptions);

            frameBitmap = Bitmap.createBitmap(mBitmapOptions.outWidth, mBitmapOptions.outHeight, Bitmap.Config.ARGB_8888);

            mBitmapOptions.inJustDecodeBounds = false;

            mBitmapOptions.inBitmap = frameBitmap;
            mBitmapOptions.inSampleSize = 1;
            mBitmapOptions.inScaled = false;
            mBitmapOptions.inPurgeable = true;
            BitmapFactory.decodeStream(is, null, mBitmapOptions);
        }
    }


    //Load the images from the Sd card
    private void loadImageFromSD(boolean useNewDimension, File frameFile) throws IOException {

        try{
            // Decoding into the existing bitmap needs the new frame to fit it. When it doesn't,
            // decodeStream throws IllegalArgumentException and the frame is reloaded with freshly
            // measured options.
            if(mBitmapOptions != null && !useNewDimension){                                           //Reuse the existing options unless new dimensions are needed
                mBitmapOptions.inBitmap = frameBitmap;                                                //Change the bitmap to reuse the current one

                try {
                    frameBitmap = decodeFile(frameFile);
                } catch (IllegalArgumentException e) {
                    loadImageFromSD(true,frameFile);
                }
            } else {
                //Check new dimensions
                mBitmapOptions = new BitmapFactory.Options();
                // The first pass reads only the dimensions, so a bitmap of exactly that size can
                // be allocated. The stream is opened again for the second pass because the first
                // one consumed it.
                mBitmapOptions.inJustDecodeBounds = true;
                decodeFile(frameFile);

                frameBitmap = Bitmap.createBitmap(mBitmapOptions.outWidth, mBitmapOptions.outHeight, Bitmap.Config.ARGB_8888);

                mBitmapOptions.inJustDecodeBounds = false;

                mBitmapOptions.inBitmap = frameBitmap;
                mBitmapOptions.inSampleSize = 1;
                mBitmapOptions.inScaled = false;
                mBitmapOptions.inPurgeable = true;
                // The return value is not kept. The pixels land in frameBitmap through inBitmap.
                decodeFile(frameFile);
            }
        }
        catch(Exception e){
            TWXLogger.error("loadImageFromSD "+e.toString());
        }
    }

    //Decode the file with the current options, closing it after
    private Bitmap decodeFile(File frameFile) throws IOException {
        InputStream is = new FileInputStream(frameFile);
        try {
            return BitmapFactory.decodeStream(is, null, mBitmapOptions);
        } finally {
            is.close();
        }
    }

    //The specific gesture, in this case the scroll gesture
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown keeps the detector tracking this gesture, so onScroll is
            // delivered.
            return true;
        }
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            // Integer pixels of drag per frame. For example, w=300 and count=30 give 10 px per
            // frame.
            int scrollSpeed = (int) imageSequence.getW()/imageSequence.getCount();       //Scroll distance per image, based on the specified width
            // The last reachable offset. 30*10-1 = 299, and 299/10 = 29 is the last frame index,
            // so totalX never maps to index count.
            int maxScroll = imageSequence.getCount()*scrollSpeed-1;

            // GestureDetector reports distanceX as previous minus current x, so a drag to the
            // right is negative. Negating it makes a right drag advance frames unless the sequence
            // is reversed.
            if(!imageSequence.isReverse()){ distanceX=-distanceX; }

            if (imageSequence.isLoop()){                                                        //When the imagesequence is set to "loop"
                // With looping, going past the end jumps to frame 0 and going below 0 jumps to the
                // last frame, instead of clamping.
                if(totalX+distanceX>maxScroll){ totalX=0; }
                else if (totalX+distanceX<0){ totalX=maxScroll; }
                else { totalX+=distanceX; }
            }else                                                                               //When the imagesequence isn't set to "loop", check if the last or the first image has been reached.
            if(totalX+distanceX>maxScroll){ totalX=maxScroll; }
            else if (totalX+distanceX<0){ totalX=0.0; }
            else { totalX+=distanceX; }

            // Example: totalX=157 and speed 10 give frame 15. The actual load happens on the next
            // ACTION_MOVE in onTouchEvent.
            image = (int)(totalX/scrollSpeed);
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }
}
