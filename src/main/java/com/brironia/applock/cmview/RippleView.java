/*
 * Draws an expanding circle over a layout when it is tapped or pressed, optionally with a brief
 * zoom of the whole view. A GestureDetector picks the centre and maximum radius and sets rippling.
 * draw then renders one frame per pass and reposts invalidateTask every frameDelay ms until frame
 * * frameDelay passes rippleDuration. All touches are intercepted, fed to the detector and
 * forwarded to the child kept by addView, and a tap performs the click 200 ms later. Type 1 also
 * reveals a cached drawing of the view inside a growing circle late in the ripple.
 */
package com.brironia.applock.cmview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.brironia.applock.R;

/**
 * 
 * Ripple view
 * 
 */
public class RippleView extends RelativeLayout {

    private GestureDetector gestureDetector;

    private Handler handler;

    /**
     * Both stay at -1 until the first ripple sets the centre in view coordinates.
     */
    float centerX = -1;

    float centerY = -1;

    private Paint paint;

    /**
     * Subtracted from the radius so the ripple stops that many pixels short.
     */
    int ripplePadding;

    private int rippleColor;

    /**
     * With 2, the radius is the view's longer side, drawn over a background colour clipped to the
     * inset. With 1, the ripple is always centred and the bitmap reveal is added. Any other value
     * uses half the longer side.
     */
    Integer rippleType;

    ScaleAnimation rippleAnimation;

    Boolean animateOnClick;

    Boolean centerRipple;

    /**
     * Milliseconds between frames, and also the time each frame adds in the radius calculation.
     */
    private int frameDelay = 10;

    /**
     * Set by a tap or press and cleared in draw once the duration has run out; while it is set,
     * new gestures do not restart the ripple.
     */
    boolean rippling = false;

    /**
     * Stays false for the 220 ms after a tap, so further taps in that window queue no extra click.
     */
    boolean clickable = true;

    /**
     * Counts the frames of the type 1 reveal and restarts at 0 with each ripple.
     */
    private int bitmapFrame = 0;

    Bitmap cachedBitmap;

    private int frame = 0;

    private int timeout = 90;

    /**
     * Rewritten by each gesture: 100 ms on a tap, 150 ms on a scroll, 700 ms when a press is
     * shown.
     */
    int rippleDuration = 100;

    float maxRadius = 0;

    /**
     * Stays at -1 until the reveal starts, then holds the time left in the ripple, which is used
     * as the reveal's duration.
     */
    private int bitmapFrameTotal = -1;

    private float scaleFactor;

    private int animationDuration;

    private int rippleInset = 0;

    int viewWidth;
    int viewHeight;

    public RippleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RippleView(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        if ( !isInEditMode() ) {
            if ( attrs != null ) {

                // The attributes are declared in res/values/attrs.xml (declare-styleable RippleView).
                TypedArray styledAttributes = context.obtainStyledAttributes( attrs, R.styleable.RippleView );

                /*
                 * Get the data from the xml
                 */
                rippleColor = styledAttributes.getColor( R.styleable.RippleView_rv_color, getResources().getColor( R.color.ripple_color ) );
                rippleType = styledAttributes.getInt( R.styleable.RippleView_rv_type, 2 );
                animateOnClick = styledAttributes.getBoolean( R.styleable.RippleView_rv_zoom, false );
                centerRipple = styledAttributes.getBoolean( R.styleable.RippleView_rv_centered, false );
                rippleDuration = styledAttributes.getInteger( R.styleable.RippleView_rv_rippleDuration, rippleDuration );
                frameDelay = styledAttributes.getInteger( R.styleable.RippleView_rv_frameDelay, frameDelay );
                timeout = styledAttributes.getInteger( R.styleable.RippleView_rv_timeout, timeout );
                ripplePadding = styledAttributes.getDimensionPixelSize( R.styleable.RippleView_rv_ripplePadding, 0 );
                // The default 1.03 gives a 3% zoom when rv_zoom is on.
                scaleFactor = styledAttributes.getFloat( R.styleable.RippleView_rv_zoomScale, 1.03f );
                animationDuration = styledAttributes.getInt( R.styleable.RippleView_rv_zoomDuration, 200 );
                rippleInset = styledAttributes.getDimensionPixelSize( R.styleable.RippleView_rv_inset, 0 );

                styledAttributes.recycle();
            } else {

				/*
                 * Set data if no XML was passed
				 */
                rippleColor = getResources().getColor( R.color.ripple_color );
                rippleType = 2;
                animateOnClick = false;
                centerRipple = false;
                ripplePadding = 0;
                scaleFactor = 1.03f;
                animationDuration = 200;
                rippleInset = 0;
            }

            handler = new Handler();
            paint = new Paint();
            paint.setAntiAlias( true );
            paint.setStyle( Paint.Style.FILL );
            paint.setColor( rippleColor );
            setWillNotDraw( false );
            gestureDetector = new GestureDetector( getContext(), new GestureDetector.OnGestureListener() {
                @Override
                public boolean onSingleTapUp( MotionEvent event ) {

                    // draw reads rippleDuration on every frame, so a tap that ends a press already
                    // rippling at 700 ms cuts it to 100 ms rather than starting a new one.
                    rippleDuration = 100;

                    if ( !rippling ) {
                        if ( animateOnClick ) {
                            startAnimation( rippleAnimation );
                        }
                        // For example, a 400 x 200 view gives 400 for type 2 and 200 otherwise,
                        // before ripplePadding is taken off.
                        maxRadius = Math.max( viewWidth, viewHeight );

                        if ( rippleType != 2 )
                            maxRadius /= 2;

                        maxRadius -= ripplePadding;

                        // Setting the center of the ripple
                        if ( centerRipple || rippleType == 1 ) {
                            // These are integer halves stored as floats, so a view 401 wide is
                            // centred at 200.
                            centerX = getMeasuredWidth() / 2;
                            centerY = getMeasuredHeight() / 2;
                        } else {
                            centerX = event.getX();
                            centerY = event.getY();
                        }

                        rippling = true;
                        // The drawing cache is read once and kept for every later type 1 ripple;
                        // it depends on setDrawingCacheEnabled at the end of init.
                        if ( rippleType == 1 && cachedBitmap == null )
                            cachedBitmap = getDrawingCache( true );

                        invalidate();
                    }

                    // Click once, then allow the next click shortly after
                    if ( clickable ) {
                        clickable = false;
                        // The click runs 200 ms after the tap, and taps are accepted again 20 ms
                        // after that.
                        postDelayed( clickTask, 200L );
                        postDelayed( resetTask, 220L );
                    }

                    return true;
                }

                @Override
                public boolean onScroll( MotionEvent e1, MotionEvent e2, float distanceX, float distanceY ) {

                    // Because draw reads this value each frame, a scroll cuts a running 700 ms
                    // press ripple to 150 ms, and it ends at once if more than 150 ms have already
                    // passed.
                    rippleDuration = 150;
                    return false;

                }

                @Override
                public void onShowPress( MotionEvent event ) {
                    // A press held before release starts a long 700 ms ripple, set up the same way
                    // as in onSingleTapUp.
                    rippleDuration = 700;
                    /*
                     * Setting the paremeters of the ripple
                     */

                    if ( !rippling ) {
                        if ( animateOnClick ) {
                            startAnimation( rippleAnimation );
                        }
                        // Getting the view's largest axis for the ripple to expand
                        maxRadius = Math.max( viewWidth, viewHeight );

                        // Unless the type is 2, the radius is only half the view
                        if ( rippleType != 2 )
                            maxRadius /= 2;

                        // making sure that the ripple restricts to the padding
                        maxRadius -= ripplePadding;

                        // Setting the center of the ripple
                        if ( centerRipple || rippleType == 1 ) {
                            centerX = getMeasuredWidth() / 2;
                            centerY = getMeasuredHeight() / 2;
                        } else {
                            centerX = event.getX();
                            centerY = event.getY();
                        }

                        // starting the ripple
                        rippling = true;
                        if ( rippleType == 1 && cachedBitmap == null )
                            cachedBitmap = getDrawingCache( true );

                        invalidate();
                    }

                }

                @Override
                public void onLongPress( MotionEvent event ) {
                }

                @Override
                public boolean onFling( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY ) {
                    return false;
                }

                @Override
                public boolean onDown( MotionEvent event ) {
                    // The return value does not stop the gesture, since onTouchEvent always
                    // returns true and so keeps receiving its events.
                    return false;
                }
            } );

            // getDrawingCache, which type 1 uses as its reveal bitmap, needs this setting.
            setDrawingCacheEnabled( true );
        }
    }

    /**
     * Keeps the child so touch events can be forwarded to it
     */
    @Override
    public void addView( View child, int index, ViewGroup.LayoutParams params ) {
        // Only the most recently added child is kept, and touch forwarding reaches it alone.
        this.child = child;
        super.addView( child, index, params );
    }

    /**
     * Posted 200 ms after a tap, where performClick runs the view's click listener.
     */
    Runnable clickTask = new Runnable() {

        @Override
        public void run() {
            /*
             * Take care of the click
             */
            performClick();

        }
    };

    /**
     * Re-enables taps 220 ms after one, which is 20 ms after the click has run.
     */
    Runnable resetTask = new Runnable() {

        @Override
        public void run() {
            clickable = true;
        }
    };

    /**
     * Redraws the view for the next frame while the ripple is running
     */
    private Runnable invalidateTask = new Runnable() {

        @Override
        public void run() {
            // The invalidate leads to draw, which posts this task again, and that loop continues
            // until the ripple ends.
            invalidate();

        }
    };

    private View child;

    @Override
    public boolean onTouchEvent( MotionEvent event ) {
        gestureDetector.onTouchEvent( event );
        // The child gets each event directly, since onInterceptTouchEvent takes every touch away
        // from normal dispatch.
        child.onTouchEvent(event);

        return true;
    }

    @Override
    public boolean onInterceptTouchEvent( MotionEvent ev ) {
        // Intercepting every event sends the whole gesture to this view's onTouchEvent instead of
        // to the children.
        return true;
    }

    @Override
    public void draw( Canvas canvas ) {
        super.draw( canvas );
        if ( rippling ) {
            // For example, with 10 ms frames and a 100 ms duration, frames 0 to 10 are drawn and
            // frame 11 (110 ms) ends the ripple. The final invalidate then repaints the view
            // without the ripple.
            if ( rippleDuration < frame * frameDelay ) { // If the next frame is outside the animation duration, finish the ripple
                rippling = false;
                frame = 0;
                bitmapFrameTotal = -1;
                bitmapFrame = 0;
                invalidate();
            } else { // else, draw and go to further frame

                // Posting before drawing keeps one invalidate queued per frame, so the next frame
                // follows about frameDelay ms later.
                handler.postDelayed( invalidateTask, frameDelay );

                if ( rippleType == 2 ) {
                    canvas.save();
                    canvas.clipRect( rippleInset, rippleInset, viewWidth - rippleInset, viewHeight - rippleInset );// clip to the inset bounds
                    canvas.drawColor( getResources().getColor( R.color.ripple_bg_color ) );
                    // The radius grows linearly with elapsed time; at frame 5 of a 100 ms ripple
                    // with 10 ms frames it is half of maxRadius.
                    canvas.drawCircle( centerX, centerY, ( maxRadius ) * ( (float) ( frame * frameDelay ) / (float) rippleDuration ), paint );// draw the ripple
                    canvas.restore(); // restore the canvas back to normal painting (not clipped to bounds)
                } else {
                    // Saved and restored within this draw pass, as each pass may get a new canvas.
                    canvas.save();
                    canvas.drawCircle( centerX, centerY, ( maxRadius ) * ( (float) ( frame * frameDelay ) / (float) rippleDuration ), paint ); // draw the ripple
                    canvas.restore();
                }

                // The reveal starts once 40% of the duration has passed. For example, with 700 ms
                // and 10 ms frames it starts at frame 29 (290 ms), and bitmapFrameTotal becomes
                // 410, so the revealed circle grows to about maxRadius by the end.
                if ( rippleType == 1 && cachedBitmap != null && ( ( (float) ( frame * frameDelay ) ) / (float) rippleDuration > 0.4f ) ) {
                    paint.setColor( getResources().getColor( android.R.color.white ) );
                    if ( bitmapFrameTotal == -1 )
                        bitmapFrameTotal = rippleDuration - ( frame * frameDelay );

                    bitmapFrame++;
                    int radius = (int) ( ( maxRadius ) * ( ( bitmapFrame * frameDelay ) / (float) bitmapFrameTotal ) );
                    // A new bitmap is made each frame. The circle is drawn first, and the cached
                    // view drawn with SRC_IN then keeps only the pixels inside that circle.
                    Bitmap revealed = Bitmap.createBitmap( cachedBitmap.getWidth(), cachedBitmap.getHeight(), Bitmap.Config.ARGB_8888 );
                    Canvas revealCanvas = new Canvas( revealed );

                    Paint maskPaint = new Paint();
                    Rect rect = new Rect( (int) ( centerX - radius ), (int) ( centerY - radius ), (int) ( centerX + radius ), (int) ( centerY + radius ) );

                    maskPaint.setAntiAlias( true );
                    revealCanvas.drawARGB( 0, 0, 0, 0 );
                    revealCanvas.drawCircle( centerX, centerY, radius, maskPaint );

                    maskPaint.setXfermode( new PorterDuffXfermode( PorterDuff.Mode.SRC_IN ) );
                    revealCanvas.drawBitmap( cachedBitmap, rect, rect, maskPaint );

                    canvas.drawBitmap( revealed, 0, 0, paint );

                    // The bitmap serves only this frame, so it is recycled straight after being
                    // drawn.
                    revealed.recycle();

                    paint.setColor( rippleColor );
                }

                frame++;
            }
        }
    }

    @Override
    protected void onSizeChanged( int w, int h, int oldw, int oldh ) {
        super.onSizeChanged( w, h, oldw, oldh );

        viewWidth = w;
        viewHeight = h;

        // Creating the animation that will be used when clicked
        rippleAnimation = new ScaleAnimation( 1.0f, scaleFactor, 1.0f, scaleFactor, w / 2, h / 2 );
        // The view zooms about its centre (integer halves of the size) up to scaleFactor and back.
        // REVERSE with one repeat plays it out and then in, taking twice animationDuration in
        // total.
        rippleAnimation.setDuration( animationDuration );
        rippleAnimation.setRepeatMode( Animation.REVERSE );
        rippleAnimation.setRepeatCount( 1 );

    }
}
