/*
 * Shows an interactive slideshow ("multistate") of images on an article page, with swipe, tap,
 * autoplay, a dot indicator and a fullscreen mode. attendMultistate must run first: it sizes the
 * flipper, starts loading the initial image and adds the flipper to the page container. The
 * flipper rotates through three child image views. Each move picks the next child, starts an
 * asynchronous image load into it and locks further moves. The loader then calls postExecute,
 * which flips with an animation, rebuilds the nested buttons, web views, movies and sounds for the
 * new child, unlocks moves and schedules the next autoplay step.
 */
package com.allalin.twixlreader.views.detail.article.uibase.multistate;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.ViewFlipper;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;
import com.allalin.twixlreader.views.detail.TWXDetailPageArticle;
import com.allalin.twixlreader.views.detail.TWXDetailScrollView;
import com.allalin.twixlreader.views.detail.article.bitmap.TWXDrawableLoadImageMultistateWorkerTask;
import com.allalin.twixlreader.views.detail.article.model.TWXAction;
import com.allalin.twixlreader.views.detail.article.model.TWXButton;
import com.allalin.twixlreader.views.detail.article.model.TWXMovie;
import com.allalin.twixlreader.views.detail.article.model.TWXMultistate;
import com.allalin.twixlreader.views.detail.article.model.TWXSound;
import com.allalin.twixlreader.views.detail.article.model.TWXState;
import com.allalin.twixlreader.views.detail.article.model.TWXWebviewer;
import com.allalin.twixlreader.views.detail.article.uibase.TWXCloseableUIView;
import com.allalin.twixlreader.views.detail.article.uibase.TWXUIButton;
import com.allalin.twixlreader.views.detail.article.uibase.TWXUIMovie;
import com.allalin.twixlreader.views.detail.article.uibase.TWXUISound;
import com.allalin.twixlreader.views.detail.article.uibase.webview.TWXUIWebview;
import com.allalin.twixlreader.views.detail.article.util.TWXUtil;

import java.util.Locale;

/**
 * Most navigation state lives in view tags, not fields: R.id.currentslide holds the state index,
 * R.id.currentview the shown child (0, 1 or 2), R.id.multistatefullscreen a Boolean and
 * R.id.multistate the model, so code that reads the flipper through vf sees the same values.
 */
public class TWXMultistateViewFlipper extends ViewFlipper {

	private Context context;
	/**
	 * The no-argument Handler binds to the constructing thread's looper, so autoplay steps posted
	 * here run on that thread, which is the UI thread for a view.
	 */
	private Handler refresh = new Handler();
	private GestureDetector mDetector;
	/**
	 * Self reference set in attendMultistate, used by the gesture listener and tapCheck to reach
	 * the flipper's tags and children.
	 */
	private TWXMultistateViewFlipper vf;
	private TWXMultistate ms;
	private RelativeLayout interactiveContainer;
	private TWXDetailPageArticle twxDetailPageArticle;
    private float startTouchY;
    private ScrollView scrollview;
    private int mTouchSlop;                            // Distance to determine ACTION_MOVE
	private int minSwipeDistance = 30; // minimale swipe distance in pixels
	/**
	 * moveAllowed works as a lock: the next/previous methods clear it before starting a load, and
	 * postExecute sets it again when the flip has been done, so a swipe or timer tick during a
	 * load is ignored.
	 */
	private boolean moveAllowed, swipeAllowed;
	/**
	 * autoplayTriggered and preloadingFinished form a handshake: if runAutoPlay is called before
	 * the first image has loaded, postExecute("start") sees the flag and calls runAutoPlay again.
	 */
	private boolean autoplayTriggered;
	private boolean preloadingFinished;
	private Runnable runnable;
	/**
	 * width and height are copied from the article when attendMultistate runs and size the
	 * fullscreen layout later, so they do not follow later changes to the article size.
	 */
	private int height, width, indicatorBarHeight;
	/**
	 * The close button shown in fullscreen is tagged with this prefix plus the multistate id, so
	 * goToNormalModeMultistate can find it in the container and remove it.
	 */
	public static String CLOSE_BUTTON_TAG_PREFIX = "multistateCloseButton";

	private int longpageScrollY = 0;	//for restoring position
	

	/**
	 * mListener is a field initializer, which runs before this constructor body, so the detector
	 * receives a non-null listener.
	 */
	public TWXMultistateViewFlipper(Context context) {
		super(context);
		this.context = context;
		mDetector = new GestureDetector(context, mListener);
	}

	public TWXMultistateViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		mDetector = new GestureDetector(context, mListener);
	}

	/**
	 * Must be called after the three child ImageViews (zero, one, two) and their interactive
	 * layouts exist as children. The interactive container needs a non-null tag, because the tag
	 * is compared with "default" and "longpage".
	 */
	public void attendMultistate(TWXDetailPageArticle twxDetailPageArticle,TWXMultistate ms,RelativeLayout interactiveContainer){

		this.ms = ms;
        this.interactiveContainer = interactiveContainer;
        width = (int)twxDetailPageArticle.width;
        height = (int)twxDetailPageArticle.height;
		this.twxDetailPageArticle = twxDetailPageArticle; 	
		vf = this;
		// 36 density-independent pixels, e.g. density 2.0 gives a 72 px indicator bar.
		indicatorBarHeight = (int)(36.0*twxDetailPageArticle.screenDensity);
		scrollview = twxDetailPageArticle.getScrollView();
		// Four times the platform touch slop; onTouchEvent hands the gesture back to the page
		// scroll view only when vertical travel exceeds this.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
		setId(ms.getId());
		
		// With the reader setting for interactive elements on, the flipper area gets a
		// half-transparent yellow background so it can be seen.
		if(TWXReaderSettings.showInteractiveElements(context)){
			this.setBackgroundColor(Color.argb(125, 255, 255, 0));	
		}
		swipeAllowed = ms.isUserInteractionAllowed();
		moveAllowed = false;
		autoplayTriggered = false;
		preloadingFinished = false;

		this.setTag(R.id.multistateactivity, context);
		int initialslide = 0;
		// Each state's name is compared case-insensitively with the configured initial slide. The
		// last match wins, and if no name matches the slideshow starts at state 0.
		for(int i=0;i<ms.getStates().size();i++){
			TWXState s = ms.getStates().get(i);
			String initialSlideName = ms.getInitialSlide();
			if (s.getName().equalsIgnoreCase(initialSlideName)){
				initialslide = i;
			}
		}		
        this.setTag(R.id.currentslide, Integer.valueOf(initialslide));   //set initial slide
		// findViewById searches this flipper's own children, so these lookups return null unless
		// the children were added first.
		ImageView ivzero = findViewById(R.id.zero);
		ImageView ivone = findViewById(R.id.one);
		ImageView ivtwo = findViewById(R.id.two);
		
		
		double x , y , w, h;
		
        // The position is rounded up and clamped at 0, while the size is rounded to nearest. For
        // example, scale 1.5 and x 101 give ceil(151.5) = 152, and x -4 gives 0.
        x = (int)Math.max(0,Math.ceil(twxDetailPageArticle.scale*ms.getX()));
        y = (int)Math.max(0,Math.ceil(twxDetailPageArticle.scale*ms.getY()));
        w = (int)(Math.round(twxDetailPageArticle.scale*ms.getW()));
        h = (int)(Math.round(twxDetailPageArticle.scale*ms.getH()));

		TWXState current_state = ms.getStates().get((Integer)this.getTag(R.id.currentslide));  //get initial state
		// State 0 loads into child zero, and any other initial state loads into child one. The
		// image path is stored as the child's tag, which checkForNestedContent, runNestedAutoplay
		// and tapCheck later use to find the state being shown.
		if(initialslide==0){
            TWXDrawableLoadImageMultistateWorkerTask task = new TWXDrawableLoadImageMultistateWorkerTask(twxDetailPageArticle, ivzero, 0, ms.getW(), ms.getH(), true, this,"start");
			task.execute(current_state.getFile());
			ivzero.setTag(current_state.getFile());
			setTag(R.id.currentview, 0);
			setDisplayedChild(0);
        }else{
            TWXDrawableLoadImageMultistateWorkerTask task = new TWXDrawableLoadImageMultistateWorkerTask(twxDetailPageArticle, ivone, 0, ms.getW(), ms.getH(), true, this,"start");
			task.execute(current_state.getFile());
			ivone.setTag(current_state.getFile());
			setDisplayedChild(1);
			setTag(R.id.currentview, 1);
		}

		RelativeLayout.LayoutParams ivslp = new RelativeLayout.LayoutParams((int)w, (int)h);



		ivzero.setLayoutParams(ivslp);
		ivone.setLayoutParams(ivslp);
		ivtwo.setLayoutParams(ivslp);


        this.setTag(R.id.multistatefullscreen, false);      //not fullscreen

        // "default" and "longpage" containers count as paged mode, which changes how
        // getRelativeParam and the indicator apply the article offsets.
        boolean defaultOrLongPage = false;
        if(interactiveContainer.getTag().equals("default") || interactiveContainer.getTag().equals("longpage")){
            defaultOrLongPage = true;
        }


        RelativeLayout.LayoutParams lpvf = twxDetailPageArticle.getRelativeParam((int)x,(int)y,(int)w,(int)h,defaultOrLongPage);

		setTag(R.id.multistate,ms);
		setLayoutParams(lpvf);

		// The flipper is added before the indicator, so the indicator is drawn on top of the
		// slide's bottom edge.
		interactiveContainer.addView(this);
		
		
		if (ms.isShowScrollViewIndicator()) {

			final RelativeLayout indicator = new RelativeLayout(context);
			RelativeLayout.LayoutParams lpindicator = showMultistateIndicatorBar((int)twxDetailPageArticle.height,initialslide,indicator,defaultOrLongPage);

			interactiveContainer.addView(indicator,lpindicator);
		}
		
		// Builds buttons and web views for the initial child right away; later children get theirs
		// after each flip.
		checkForNestedContent();

		// Each autoplay step is a forward move with no action, so the loop flag comes from the
		// model and the index advances.
		runnable = new Runnable() {

			@Override
			public void run() {
				nextMultistateState(null,true,true,true);
            }
		};
		
	}



	/**
	 * Can be called before the first image is ready. In that case it only records the request, and
	 * the slide timer starts from postExecute("start"). Nested movies and sounds start immediately
	 * either way.
	 */
	public void runAutoPlay(){
		autoplayTriggered = true;
		//autoplay slideshow
		if(ms.isAutoPlay() && moveAllowed && preloadingFinished){

			// The first step waits for the start delay plus one interval, e.g. delay 1000 ms and
			// interval 3000 ms give 4000 ms. Later steps are scheduled from postExecute.
			refresh.postDelayed(runnable, ms.getDelay()+ms.getInterval());

		}

		//autoplay nested movies and sounds
		runNestedAutoplay();
	}

	/**
	 * Clearing moveAllowed also blocks swipes until a later load callback sets it again.
	 */
	public void stopAutoPlay(){
		moveAllowed = false;
		refresh.removeCallbacks(runnable);
	}


	/**
	 * Builds one oval dot per state inside the given bar and returns the bar's layout params. The
	 * bar is tagged "multistate" plus the flipper id so other methods can find it in the
	 * container.
	 */
	private RelativeLayout.LayoutParams showMultistateIndicatorBar(int height,int initialslide, RelativeLayout indicator,boolean isPagedMode){

		double opacity = ms.getScrollViewIndicatorOpacity();
		String activecolor = ms.getScrollViewIndicatorActiveColor();
		String inactivecolor = ms.getScrollViewIndicatorInactiveColor();
		String backgroundcolor = ms.getScrollViewIndicatorBackgroundColor();

		int dotsDiameter = (int) (7.0 * twxDetailPageArticle.screenDensity);

		indicator.setBackgroundColor(TWXUtil.getColorFromStringWithOpacity(backgroundcolor, opacity));
		indicator.setGravity(Gravity.CENTER_HORIZONTAL);
		indicator.setTag("multistate"+this.getId());


        int x = (int)Math.max(0,Math.ceil(twxDetailPageArticle.scale*ms.getX()));
        int y = (int)Math.max(0,Math.ceil(twxDetailPageArticle.scale*ms.getY()));
        int w = (int)(Math.round(twxDetailPageArticle.scale*ms.getW()));
        int h = (int)(Math.round(twxDetailPageArticle.scale*ms.getH()));

		RelativeLayout.LayoutParams lpindicator = new RelativeLayout.LayoutParams(w, indicatorBarHeight);
		// The bar sits on the bottom edge of the slide: top = y + h - bar height. Outside paged
		// mode, margins are set only in portrait, so in landscape the bar keeps zero margins.
		if(isPagedMode){
			lpindicator.setMargins((int)Math.ceil(twxDetailPageArticle.offsetX+x),(int)(twxDetailPageArticle.offsetY+(y+h-indicatorBarHeight)), 0, 0);
		}else{
			if(twxDetailPageArticle.isPortrait){
				lpindicator.setMargins((int)Math.ceil(twxDetailPageArticle.offsetX+x),(y+h-indicatorBarHeight), 0, 0);
			}
		}


		for (int i = 0; i < ms.getStates().size(); i++) {
			ImageView dotiv = new ImageView(context);
			dotiv.setLayerType(View.LAYER_TYPE_NONE, null);
			ShapeDrawable dotDrawable = new ShapeDrawable(new OvalShape());

			if (i == initialslide) {
				dotDrawable.getPaint().setColor(TWXUtil.getColorFromStringWithOpacity(activecolor, 1.0));
			} else {
				dotDrawable.getPaint().setColor(TWXUtil.getColorFromStringWithOpacity(inactivecolor, 1.0));
			}
			dotDrawable.setIntrinsicHeight(dotsDiameter);
			dotDrawable.setIntrinsicWidth(dotsDiameter);
			dotiv.setImageDrawable(dotDrawable);
			RelativeLayout.LayoutParams lpiv = new RelativeLayout.LayoutParams(dotsDiameter, dotsDiameter);
			// Dots are spaced two diameters apart from the left and centred vertically. With
			// density 2.0, dots are 14 px in a 72 px bar, and dot 3 gets left margin 84 and top
			// margin 36 - 7 = 29.
			lpiv.setMargins(((dotsDiameter*2 * i)), (indicatorBarHeight/2)-dotsDiameter/2, 5, 5);
			indicator.addView(dotiv, lpiv);
		}


		return lpindicator;	
	}
	
	/**
	 * Builds the in or out animation for one flip. Transition names are matched
	 * case-insensitively; "curl" reuses "flip", and unknown names get an alpha 1 to 1 animation
	 * that shows no change. Width is the screen width in fullscreen, otherwise the scaled slide
	 * width, so push moves by exactly one slide.
	 */
	public Animation getAnimation(String transitionstyle, boolean in, boolean prev,boolean fullscreen) {
		int width;
		if(fullscreen){
            width = (int)twxDetailPageArticle.width;
		}else{
            width = (int)(twxDetailPageArticle.scale*ms.getW());
		}

		Animation inoutAnimation;

		if (transitionstyle.toLowerCase(Locale.ENGLISH).equals("crossfade")) {

			if (in) {
				inoutAnimation = new AlphaAnimation(0, 1);
			} else {
				inoutAnimation = new AlphaAnimation(1, 0);
			}
		}else if(transitionstyle.toLowerCase(Locale.ENGLISH).equals("curl")){
				// CURL falls back to FLIP
			inoutAnimation =  this.getAnimation("flip", in, prev,fullscreen);

		}else if(transitionstyle.toLowerCase(Locale.ENGLISH).equals("flip")){
			if (in) {				
				// Flip squeezes the outgoing slide horizontally to zero and then grows the
				// incoming one around the horizontal centre. For example, with an 800 ms
				// transition the out scale runs 0–400 ms and the in scale, offset by 400 ms, runs
				// 400–800 ms.
				inoutAnimation = new ScaleAnimation(0, 1, (float) 1.0, (float) 1, width / 2, 1);
				inoutAnimation.setStartOffset(ms.getTransitionDuration() / 2);
			} else {
				inoutAnimation = new ScaleAnimation(1, 0, (float) 1.0, (float) 1, width / 2, 1);
			}
            
		}else if(transitionstyle.toLowerCase(Locale.ENGLISH).equals("push")){
			if (in) {
				if (prev) {
					// For a backward move the incoming slide enters from the left (-width) and the
					// outgoing leaves to the right. Forward moves mirror this.
					inoutAnimation = new TranslateAnimation(-width, 0, 0, 0);
				} else {
					inoutAnimation = new TranslateAnimation(width, 0, 0, 0);
				}
			} else {
				if (prev) {
					inoutAnimation = new TranslateAnimation(0, width, 0, 0);
				} else {
					inoutAnimation = new TranslateAnimation(0, -width, 0, 0);
				}
			}
			
		}else if(transitionstyle.toLowerCase(Locale.ENGLISH).equals("none")){
			inoutAnimation =  new AlphaAnimation(1, 1);

		}else{	
			// fallback: no visible transition
			inoutAnimation = new AlphaAnimation(1, 1);
		}
		
		// Flip and curl halves get half the transition duration each, and "none" is forced to zero
		// duration so the flip is instant.
		if (transitionstyle.toLowerCase(Locale.ENGLISH).equals("flip") || transitionstyle.toLowerCase(Locale.ENGLISH).equals("curl")) {
			inoutAnimation.setDuration(ms.getTransitionDuration() / 2 );
		}else{
			inoutAnimation.setDuration(ms.getTransitionDuration());
		}
		
		if (transitionstyle.toLowerCase(Locale.ENGLISH).equals("none")) {
		inoutAnimation.setDuration(0);        	
		}			
		
		return inoutAnimation;
	}

    /**
     * Callback from the image loader; type is the tag given when the load was started. "start"
     * only unlocks moves and autoplay. "next" and "previous" flip to the loaded child. Any other
     * type, such as "goFullOrNormal", skips the flip but still reaches the unlock and autoplay
     * scheduling below.
     */
    public void postExecute(String type){

         if (type.equals("start")){

            preloadingFinished = true;
            moveAllowed = true;

            if(autoplayTriggered){
                runAutoPlay();
            }

        }else{

            if (type.equals("next")){

                // Animations are rebuilt for every flip because the style and the fullscreen width
                // can differ from the last flip.
                this.setInAnimation(getAnimation(ms.getTransitionStyle(), true, false,(Boolean)this.getTag(R.id.multistatefullscreen)));
                this.setOutAnimation(getAnimation(ms.getTransitionStyle(), false, false,(Boolean)this.getTag(R.id.multistatefullscreen)));
                this.showNext();
                // With an animated transition, nested content is rebuilt by the timer in
                // disableViewflipperOnAnimation once the animation ends. With "none" it is rebuilt
                // at once.
                if(ms.getTransitionStyle().equals("none") == false){
                    disableViewflipperOnAnimation();
                }else{
                    checkForNestedContent();
                    runNestedAutoplay();
                }
                if(ms.isShowScrollViewIndicator()){
                    moveMultistateIndicator((Integer)this.getTag(R.id.currentslide));
                }

            }else if (type.equals("previous")){

                this.setInAnimation(getAnimation(ms.getTransitionStyle(), true, true,(Boolean)this.getTag(R.id.multistatefullscreen)));
                this.setOutAnimation(getAnimation(ms.getTransitionStyle(), false, true,(Boolean)this.getTag(R.id.multistatefullscreen)));
                this.showPrevious();
                if(ms.getTransitionStyle().equals("none") == false){
                    disableViewflipperOnAnimation();
                }else{
                    checkForNestedContent();
                    runNestedAutoplay();
                }
                if(ms.isShowScrollViewIndicator()){
                    moveMultistateIndicator((Integer)this.getTag(R.id.currentslide));
                }

            }

            // Set after disableViewflipperOnAnimation has cleared the flag, so moves are open
            // again as soon as this callback returns.
            moveAllowed = true;

            if(ms.isAutoPlay()){
                // A step still pending (a swipe during autoplay) is dropped, so only one chain runs.
                refresh.removeCallbacks(runnable);
                boolean success = true;
                // Without looping, autoplay stops once the last state is shown. For example, with
                // 5 states, index 4 schedules nothing, while with looping on the next step wraps
                // to 0.
                if(Integer.parseInt(this.getTag(R.id.currentslide).toString())==ms.getStates().size()-1 && ms.isLoop()==false){
                    success = false;
                }
                if(success){
                    // Later steps wait one interval plus the transition duration, so the interval
                    // counts from when the animation is over.
                    refresh.postDelayed(runnable, ms.getInterval() + ms.getTransitionDuration());
                }
            }
        }

    }

	/**
	 * Empties the interactive layout of the child shown now, so it must run before currentview is
	 * moved to the next child. It then passes the multistate id to TWXUIMovie's multistate movie
	 * handling.
	 */
	private void clearNestedInteractivities() {
		//remove buttons and webviewers from previous current slide
		RelativeLayout ll;

        int currentView = (Integer)this.getTag(R.id.currentview);
		if(currentView==0){
			ll = findViewById(R.id.llzerointeractive);
		}else if(currentView==1){
			ll = findViewById(R.id.lloneinteractive);
		}else{
			ll = findViewById(R.id.lltwointeractive);
		}

		ll.removeAllViews();
		
		TWXUIMovie uiMovie = new TWXUIMovie();
		uiMovie.handleMultistateMovies(twxDetailPageArticle,ms.getId());
	}
	
	/**
	 * Finds the shown child from currentview and reads its image path tag. Every state whose file
	 * or full path equals that tag gets its web views and buttons added to that child's
	 * interactive layout. If two states share an image, both states' content is added.
	 */
	public void checkForNestedContent(){
		// add nested content for the current slide

        int currentView = (Integer)this.getTag(R.id.currentview);
        String state;
        TWXMultistate ms = (TWXMultistate) this.getTag(R.id.multistate);
        if(currentView==0){
        	state = (String)findViewById(R.id.zero).getTag();
         
        }else if(currentView==2){
        	state = (String)findViewById(R.id.two).getTag();
        }else{
        	 state = (String)findViewById(R.id.one).getTag();
        }
    	
        if(ms!=null){
            int multistatesize = ms.getStates().size();
            for(int i=0;i<multistatesize;i++){
                TWXState s = ms.getStates().get(i);

                if(s.getFile().equals(state)||s.getFull().equals(state)){
                    RelativeLayout rl;

                    if(currentView==0){
                    	rl = findViewById(R.id.llzerointeractive);
                    }else if(currentView==1){
                    	rl = findViewById(R.id.lloneinteractive);
                    }else{
                    	rl = findViewById(R.id.lltwointeractive);
                    }


                    for(int j=0;j<s.getWebviewers().size();j++){
                        TWXWebviewer w = s.getWebviewers().get(j);
                        // Web viewer frames are the model values times the article scale, rounded,
                        // and are placed relative to the slide's interactive layout.
                        int webviewerx = (int)Math.round(twxDetailPageArticle.scale*w.getX());
                        int webviewery = (int)Math.round(twxDetailPageArticle.scale*w.getY());
                        int webviewerw = (int)Math.round(twxDetailPageArticle.scale*w.getW());
                        int webviewerh = (int)Math.round(twxDetailPageArticle.scale*w.getH());
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(webviewerw, webviewerh);
                        lp.setMargins(webviewerx, webviewery, 0, 0);

						TWXUIWebview wv = new TWXUIWebview(context, twxDetailPageArticle, w, rl, twxDetailPageArticle.mCustomViewContainer);
			            rl.addView(wv.getLayout(), lp);

                    }

                    for(int j=0;j<s.getButtons().size();j++){
                        TWXButton b = s.getButtons().get(j);
                        TWXUIButton btn = new TWXUIButton(context,b,twxDetailPageArticle);
                        int buttony = b.getScaledY(twxDetailPageArticle.scale);

                        // The vertical article offset is added to button positions for every
                        // article type except "long".
                        if(!twxDetailPageArticle.currentArticleType.equals("long")){
                            buttony = (int)(buttony + twxDetailPageArticle.offsetY);
                        }



                        //create layout params
                        RelativeLayout.LayoutParams layoutParams =
                                new RelativeLayout.LayoutParams(b.getScaledW(twxDetailPageArticle.scale),b.getScaledH(twxDetailPageArticle.scale));
                        layoutParams.setMargins(b.getScaledX(twxDetailPageArticle), buttony, 0,0);

                        rl.addView(btn, layoutParams);
                    }
                }
            }
        }   
	}
	
	/**
	 * Uses the same tag matching as checkForNestedContent. It starts each autoplay movie with its
	 * own delay and each sound marked auto with its delay.
	 */
	private void runNestedAutoplay(){
        //autoplay nested movies check
        int currentView = (Integer)this.getTag(R.id.currentview);
        TWXMultistate ms = (TWXMultistate) this.getTag(R.id.multistate);
        String state;
        if(currentView==0){
        	state = (String)findViewById(R.id.zero).getTag();
         
        }else if(currentView==2){
        	state = (String)findViewById(R.id.two).getTag();
        }else{
        	 state = (String)findViewById(R.id.one).getTag();
        }
    	
        
        if(ms!=null){
            int multistatesize = ms.getStates().size();
            for(int i=0;i<multistatesize;i++) {
				TWXState s = ms.getStates().get(i);
                if (s.getFile().equals(state) || s.getFull().equals(state)) {

					for (int j = 0; j < s.getMovies().size(); j++) {
						TWXMovie autoplaymovie = s.getMovies().get(j);
						if (autoplaymovie.isAutoplay()) {
							addNestedMovieToMainLayout(autoplaymovie, (int) autoplaymovie.getDelay());
						}
					}

					for (int j = 0; j < s.getSounds().size(); j++) {
						TWXSound sound = s.getSounds().get(j);
						if (sound.isAuto()) {
							TWXUISound.createAudio(twxDetailPageArticle, sound, (int) sound.getDelay());
						}
					}
                }
            }
        }          
	}
	
	/**
	 * Replaces TWXUIMovie.currentMovie with a new empty movie before creating the player. The
	 * player is placed in the page container at the slide's scaled, rounded-up origin rather than
	 * inside the flipper.
	 */
	public void addNestedMovieToMainLayout(TWXMovie autoplaymovie, int delay ){
		TWXUIMovie uimovie = new TWXUIMovie();
		TWXUIMovie.currentMovie = new TWXMovie();
		uimovie.createMovie(twxDetailPageArticle,context, autoplaymovie, TWXUIMovie.MovieLayoutType.MULTISTATE, (int) Math.ceil(twxDetailPageArticle.scale*ms.getX()), (int) Math.ceil(twxDetailPageArticle.scale*ms.getY()), interactiveContainer, delay,ms.getId());		
	}
	
	/**
	 * Moves back one state, wrapping from 0 to the last state. The image loads into the child
	 * before the shown one in flipper order (0→2, 2→1, 1→0), and postExecute("previous") then
	 * calls showPrevious to land on it. fromTimer is not read.
	 */
	public void previousMultistateState(TWXAction action,boolean fromTimer){
		
	
		if(moveAllowed){	
			moveAllowed = false;
			boolean loop;
				
		    if(action != null){
		    	loop = action.isLoop();
		    }else{
		    	loop = ms.isLoop();
		    }
		    		    
		    int currentIndex = (Integer)this.getTag(R.id.currentslide);
		    
		    // The no-loop stop at the first state applies only when an action is given. Swipes
		    // pass null, so they always wrap. In this branch moveAllowed stays false.
		    if(currentIndex == 0 && action != null && loop == false){
		        // first slide reached without looping: stay
			}else{
				clearNestedInteractivities();
				
                int currentView = (Integer)this.getTag(R.id.currentview);
                int newCurrentView = currentView;
                
                
				if(currentIndex == 0){   //set last slide
					currentIndex = ms.getStates().size() - 1;
				}else{
					currentIndex--;
				}
                setTag(R.id.currentslide, Integer.valueOf(currentIndex));

				
                ImageView iv; 
                // The child order must match showPrevious: with children in order zero, one, two,
                // showPrevious from zero lands on two.
                if(currentView ==0){
                    iv = findViewById(R.id.two);
                    newCurrentView = 2;
                }else if(currentView ==2){
                    iv = findViewById(R.id.one);
                    newCurrentView = 1;
                }else{
                    iv = findViewById(R.id.zero);
                    newCurrentView = 0;					
                }

                setTag(R.id.currentview, Integer.valueOf(newCurrentView));
				TWXState current_state = ms.getStates().get(currentIndex);
				
				// In fullscreen, when the model allows it, the full-size image is loaded instead
				// of the normal file. The tag takes the same path, so nested content lookups still
				// match.
				if((boolean)getTag(R.id.multistatefullscreen) && ms.isShowFullscreen()){
        			   TWXDrawableLoadImageMultistateWorkerTask task = new TWXDrawableLoadImageMultistateWorkerTask(twxDetailPageArticle, iv, 0, ms.getW(), ms.getH(), true, this, "previous");
                       task.execute(current_state.getFull());
                       iv.setTag(current_state.getFull());
				}else{
	        		TWXDrawableLoadImageMultistateWorkerTask task = new TWXDrawableLoadImageMultistateWorkerTask(twxDetailPageArticle, iv, 0, ms.getW(), ms.getH(), true, this,"previous");
	        		task.execute(current_state.getFile());
	        		iv.setTag(current_state.getFile());
				}
                
			}
		} 		
	}
	
	
	/**
	 * Moves forward one state into the next child in flipper order (0→1, 1→2, 2→0), and
	 * postExecute("next") then calls showNext. With a null action the end-of-slides guard never
	 * applies, so swipes and autoplay both wrap from the last state to 0. fromTimer and
	 * showAnimation are not read.
	 */
	public void nextMultistateState(TWXAction action,boolean fromautoplay, boolean fromTimer,boolean showAnimation){
		
		if(moveAllowed){								//globally enable or disable move to the next state of slideshow
			moveAllowed = false;
	
			boolean loop;
	
		    if(action != null){
		    	loop = action.isLoop();
		     }else{
		    	loop = ms.isLoop();
		    }
		
			int currentIndex = (Integer)this.getTag(R.id.currentslide);//get currently shown state
		
			// The guard holds the slideshow at the last state only for an action that does not
			// loop. In this branch moveAllowed stays false.
			if((ms.getStates().size() - 1) == currentIndex && action != null && loop == false){
				// last slide reached without looping: stay
			}else{
				clearNestedInteractivities(); //delete interactive elements from the last slide

                int currentView = (Integer)this.getTag(R.id.currentview);
                int newCurrentView = currentView;

                // The index advances only when fromautoplay is true. Otherwise the same state is
                // reloaded into the next child.
                if(fromautoplay){
                    if(currentIndex == ms.getStates().size() - 1 ){    //set first slide
                        currentIndex = 0;
                    }else{
                        currentIndex++;
                    }
                }


					ImageView iv;

					if(currentView == 0){
						iv = findViewById(R.id.one);
						newCurrentView = 1;
					}else if(currentView == 1){
						iv = findViewById(R.id.two);
						newCurrentView = 2;
					}else{
						iv = findViewById(R.id.zero);
						newCurrentView = 0;					
					}
								
					// Both tags are written before the load starts, so postExecute and the
					// indicator read the new index and child.
					setTag(R.id.currentview, newCurrentView);	//set current view (zero, one or two), important for preloading the correct one on swipes and for checking for nested interactivities
					setTag(R.id.currentslide, currentIndex);	//set the current state
								
					TWXState current_state = ms.getStates().get(currentIndex);
					if((boolean)getTag(R.id.multistatefullscreen) && ms.isShowFullscreen()){
	      			   TWXDrawableLoadImageMultistateWorkerTask task = new TWXDrawableLoadImageMultistateWorkerTask(twxDetailPageArticle, iv, 0, ms.getW(), ms.getH(), true,  this,"next");
	                   task.execute(current_state.getFull());
	                   iv.setTag(current_state.getFull());
					}else{
	        		TWXDrawableLoadImageMultistateWorkerTask task = new TWXDrawableLoadImageMultistateWorkerTask(twxDetailPageArticle, iv, 0, ms.getW(), ms.getH(), true, this,"next");
	            		task.execute(current_state.getFile());
	            		iv.setTag(current_state.getFile());

	            		
					}
			}	

		}	
	}
	
	/**
	 * Locks moves for the transition plus 50 ms. The timer's tick interval equals the whole
	 * transition, so onTick does nothing useful and only onFinish acts.
	 */
	public void disableViewflipperOnAnimation(){
		
		long tick = ms.getTransitionDuration();
		long finaltick = (long) ms.getTransitionDuration() + 50;
		// For example, an 800 ms transition gives an 850 ms timer. After that, moves are reopened
		// only if user interaction is allowed, and the nested content of the old child is replaced
		// with that of the new one.
		CountDownTimer cdt = new CountDownTimer(finaltick,tick) {

			@Override
			public void onTick(long millisUntilFinished) {


			}
			@Override
			public void onFinish() {

				if(ms.isUserInteractionAllowed()){
					moveAllowed = true;
				}
				clearNestedInteractivities();
				checkForNestedContent();
				runNestedAutoplay();
			}				
		};


		moveAllowed = false;
		cdt.start();
	}

	/**
	 * Recolours every dot: the dot at currentState gets the active colour and all others the
	 * inactive colour. The bar's children must be ImageViews holding ShapeDrawables, as
	 * showMultistateIndicatorBar creates them.
	 */
	public void moveMultistateIndicator(int currentState){

		if (this.ms.isShowScrollViewIndicator()) {
			RelativeLayout rl;
			RelativeLayout indicator;
			ImageView ivbefore;
			ShapeDrawable dot;
			rl = (RelativeLayout)getParent();
			
			// A missing bar or a missing parent ends the method without recolouring.
			try{
				indicator = (RelativeLayout) rl.findViewWithTag("multistate"+this.getId());

				if(indicator == null) return;
			}catch(Exception e){
				return;
			}

			for (int i = 0; i < indicator.getChildCount(); i++) {

				ivbefore = (ImageView) indicator.getChildAt(i);
				dot = (ShapeDrawable) ivbefore.getDrawable();
				
				if (i == currentState) {
													
					dot.getPaint().setColor(TWXUtil.getColorFromStringWithOpacity(ms.getScrollViewIndicatorActiveColor(), 1.0));						
					dot.invalidateSelf();

				} else { 
					
					dot.getPaint().setColor(TWXUtil.getColorFromStringWithOpacity(ms.getScrollViewIndicatorInactiveColor(), 1.0));
					dot.invalidateSelf();	
				}
			}
		}
		
	}


	
	/**
	 * Leaves fullscreen. It clears both fullscreen flags, scrolls the page back to the saved
	 * position and stops autoplay. It then reloads the normal image into the shown child with type
	 * "goFullOrNormal", whose callback reopens moves and reschedules autoplay. The normal size and
	 * position, with article offsets, are restored for the images, the flipper and the indicator.
	 */
	public void goToNormalModeMultistate(RelativeLayout rl,ImageView ivzero, ImageView ivone, ImageView ivtwo,int currentIndex,int currentView){

        //set tag multistatefullscreen to false
        setTag(R.id.multistatefullscreen, false);
        twxDetailPageArticle.isMultistateFullscreen = false;
        resetLongpagePosition();
				
		TWXState current_state = ms.getStates().get(currentIndex);
		moveAllowed = false;
		refresh.removeCallbacks(runnable);
		
        if(currentView ==0){
    		TWXDrawableLoadImageMultistateWorkerTask task = new TWXDrawableLoadImageMultistateWorkerTask(twxDetailPageArticle, ivzero, 0, ms.getW(), ms.getH(), true, this, "goFullOrNormal");
    		task.execute(current_state.getFile());			
        }else if(currentView ==1){
    		TWXDrawableLoadImageMultistateWorkerTask task = new TWXDrawableLoadImageMultistateWorkerTask(twxDetailPageArticle, ivone, 0, ms.getW(), ms.getH(), true, this ,"goFullOrNormal");
    		task.execute(current_state.getFile());

        }else{
    		TWXDrawableLoadImageMultistateWorkerTask task = new TWXDrawableLoadImageMultistateWorkerTask(twxDetailPageArticle, ivtwo, 0, ms.getW(), ms.getH(), true, this, "goFullOrNormal");
    		task.execute(current_state.getFile());			
        }
			

		int x = (int)Math.max(0,Math.ceil(twxDetailPageArticle.scale*ms.getX()));
		int y = (int)Math.max(0,Math.ceil(twxDetailPageArticle.scale*ms.getY()));			
		int w = (int)(twxDetailPageArticle.scale*ms.getW());
		int h = (int)(twxDetailPageArticle.scale*ms.getH());

		RelativeLayout.LayoutParams ivslp = new RelativeLayout.LayoutParams(w, h);
		ivzero.setLayoutParams(ivslp);
		ivzero.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ivone.setLayoutParams(ivslp);
		ivone.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ivtwo.setLayoutParams(ivslp);
		ivtwo.setScaleType(ImageView.ScaleType.CENTER_CROP);			
		
		RelativeLayout.LayoutParams lpvf = new RelativeLayout.LayoutParams(w,h);
		// Here the article offsets are always added to the margins, unlike attendMultistate, which
		// delegates placement to getRelativeParam.
		lpvf.setMargins((int)(twxDetailPageArticle.offsetX + x), (int)(twxDetailPageArticle.offsetY+y), 0, 0);	
        setBackgroundColor(Color.TRANSPARENT);	//transparent background on normal mode
        setLayoutParams(lpvf);
		
        if(ms.isShowScrollViewIndicator()){
        	RelativeLayout indicator = (RelativeLayout) rl.findViewWithTag("multistate"+this.getId()); 
        	RelativeLayout.LayoutParams lpindicator = new RelativeLayout.LayoutParams(w, indicatorBarHeight);
			lpindicator.setMargins((int)(twxDetailPageArticle.offsetX + x), (int)(twxDetailPageArticle.offsetY+(y+h-indicatorBarHeight)), 0, 0);
			
			if(indicator != null){
				indicator.setLayoutParams(lpindicator);
				rl.bringChildToFront(indicator);
			}	
        }
                                             
		TWXUtil.resetSensorToOrientation(twxDetailPageArticle);

        //remove close button
		if(rl != null){
			View closeButton = rl.findViewWithTag(CLOSE_BUTTON_TAG_PREFIX+String.valueOf(ms.getId()));
			if(closeButton != null){
				rl.removeView(closeButton);
			}
		}
			
	}


    /**
     * Restores the scroll position saved when fullscreen was entered; it is 0 if fullscreen was
     * never entered.
     */
    private void resetLongpagePosition() {
        ScrollView scrollview = twxDetailPageArticle.getScrollView();
        scrollview.scrollTo(0, longpageScrollY);

    }


	/**
	 * Gesture handling for the flipper: horizontal flings move between states, a double tap
	 * toggles fullscreen and a confirmed single tap is forwarded to the article as a page tap.
	 */
	private GestureDetector.SimpleOnGestureListener mListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
        	// Stops the page scroll view from taking the gesture so a horizontal swipe reaches the
        	// flipper. onTouchEvent gives it back on a clear vertical drag.
        	if(ms.isUserInteractionAllowed()){
        		scrollview.requestDisallowInterceptTouchEvent(true);
        	}
			startTouchY = e.getY();
            return true;
    		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			// Swipes count only when the model allows interaction and no move is in progress.
			if(swipeAllowed && moveAllowed){
				float swipedistance, swipedistanceX, swipedistanceY;
				swipedistanceX = e2.getX() - e1.getX();
				swipedistanceY = e2.getY() - e1.getY();
				
				boolean verticalMove = false;

				// Ties count as horizontal. For example, dx -60 with dy 40 is a horizontal swipe,
				// while dx -30 with dy 50 is ignored.
				if(Math.abs(swipedistanceX)<Math.abs(swipedistanceY)){
					verticalMove = true;
				}

				if(verticalMove == false){
					swipedistance = swipedistanceX;
					doHorizontalMove(swipedistance);
				}
	    	}
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {

			// Only models with fullscreen enabled react. A double tap in fullscreen returns to
			// normal mode, otherwise fullscreen is entered.
			if(ms.isShowFullscreen()){

                ScrollView scrollview = twxDetailPageArticle.getScrollView();

                int currentIndex = (Integer)vf.getTag(R.id.currentslide);
                int currentView = (Integer)vf.getTag(R.id.currentview);

                ImageView ivzero = vf.findViewById(R.id.zero);
                ImageView ivone = vf.findViewById(R.id.one);
                ImageView ivtwo = vf.findViewById(R.id.two);



				if((boolean)vf.getTag(R.id.multistatefullscreen)){  //back to normal mode
                    goToNormalModeMultistate(interactiveContainer,ivzero, ivone, ivtwo,currentIndex,currentView);
                }else{


                    moveAllowed = false;
                    refresh.removeCallbacks(runnable);



                    int verticalOffset = 0;
                    // The page is scrolled to the top so that the full-page layout at offset 0
                    // covers the screen; leaving fullscreen scrolls back to where it was.
                    longpageScrollY = scrollview.getScrollY();
                    scrollview.scrollTo(0, 0);

					
                    vf.setTag(R.id.multistatefullscreen, true);
                    twxDetailPageArticle.isMultistateFullscreen = true;
                    twxDetailPageArticle.currentFullscreenVF = vf;
                    TWXState current_state = ms.getStates().get(currentIndex);
                    double screenWidth = twxDetailPageArticle.width;
                    double screenHeight = twxDetailPageArticle.height;
                    // The full image is fitted to the screen by the smaller ratio. For example, a
                    // 1200×800 screen, a 400×300 slide and scale 1.5 give ratios 1200/600 = 2.0
                    // and 800/450 ≈ 1.78. 1.78 is chosen, so the target is about 711×533.
                    double ratiox = screenWidth / (ms.getW() * twxDetailPageArticle.scale);
                    double ratioy = screenHeight / (ms.getH() * twxDetailPageArticle.scale);
                    double chosenratio = Math.min(ratiox, ratioy);
                    double targetW = ms.getW() * chosenratio;
                    double targetH = ms.getH() * chosenratio;


                    // All three children are sized to the whole screen with FIT_CENTER, so swipes
                    // in fullscreen show letterboxed full images.
                    RelativeLayout.LayoutParams ivslp = new RelativeLayout.LayoutParams((int) screenWidth, (int) screenHeight);
                    ivzero.setScaleType(ImageView.ScaleType.FIT_CENTER);
					ivzero.setLayoutParams(ivslp);
					ivone.setScaleType(ImageView.ScaleType.FIT_CENTER);
					ivone.setLayoutParams(ivslp);
					ivtwo.setScaleType(ImageView.ScaleType.FIT_CENTER);
					ivtwo.setLayoutParams(ivslp);


                    if (currentView == 0) {
                        TWXDrawableLoadImageMultistateWorkerTask task = new TWXDrawableLoadImageMultistateWorkerTask(twxDetailPageArticle, ivzero, 0, targetW, targetH, true, vf ,"goFullOrNormal");
                        task.execute(current_state.getFull());

                    } else if (currentView == 1) {
                        TWXDrawableLoadImageMultistateWorkerTask task = new TWXDrawableLoadImageMultistateWorkerTask(twxDetailPageArticle, ivone, 0, targetW, targetH, true, vf ,"goFullOrNormal");
                        task.execute(current_state.getFull());
                    } else {
                        TWXDrawableLoadImageMultistateWorkerTask task = new TWXDrawableLoadImageMultistateWorkerTask(twxDetailPageArticle, ivtwo, 0, targetW, targetH, true, vf ,"goFullOrNormal");
                        task.execute(current_state.getFull());
                    }



					// Rotation is locked while fullscreen lasts; goToNormalModeMultistate resets
					// the sensor orientation.
					TWXUtil.lockRotation(twxDetailPageArticle);
					RelativeLayout.LayoutParams fulllp = new RelativeLayout.LayoutParams(width, height);
					
					fulllp.setMargins(0, verticalOffset, 0, 0);



					vf.setLayoutParams(fulllp);
					

					vf.setBackgroundColor(TWXUtil.getColorFromStringWithOpacity(ms.getFullScreenBackgroundColor(), 1.0));
                    interactiveContainer.bringChildToFront(vf);

                    // The close button is given the full article size and is added after the
                    // flipper is brought to front, so it sits above the flipper.
                    ImageView closeButton = new TWXCloseableUIView(twxDetailPageArticle, 0, 0,(int) twxDetailPageArticle.width,(int) twxDetailPageArticle.height,verticalOffset);

                    // The tag lets goToNormalModeMultistate find and remove this button again.
                    closeButton.setTag(CLOSE_BUTTON_TAG_PREFIX+String.valueOf(ms.getId()));
                    closeButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // Uses the state and view shown now, as a swipe in fullscreen changes them.
                            goToNormalModeMultistate(interactiveContainer, ivzero, ivone, ivtwo,(Integer)vf.getTag(R.id.currentslide),(Integer)vf.getTag(R.id.currentview));
                        }
                    });




                    interactiveContainer.addView(closeButton);




                    // The indicator spans the full width at the screen bottom. This path assumes
                    // the bar exists whenever the model says it is shown.
                    if (ms.isShowScrollViewIndicator()) {

                        RelativeLayout indicator = (RelativeLayout) interactiveContainer.findViewWithTag("multistate" + vf.getId());
                        RelativeLayout.LayoutParams lpindicator = new RelativeLayout.LayoutParams(width, indicatorBarHeight);
                        lpindicator.setMargins(0, (height - indicatorBarHeight) + verticalOffset, 0, 0);
                        indicator.setLayoutParams(lpindicator);
                        interactiveContainer.bringChildToFront(indicator);
                    }

                }
			}
			return true;
		}


		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {

			// Converts the tap from flipper-local to page coordinates by adding the article offset
			// and the slide's scaled origin. For example, offsetX 10, tap x 50, slide x 100 and
			// scale 1.5 give 210.
			double scale =  twxDetailPageArticle.scale;

            double pageX = twxDetailPageArticle.offsetX + e.getX() + ms.getX()*scale;
            double pageY = twxDetailPageArticle.offsetY + e.getY() + ms.getY()*scale;

			twxDetailPageArticle.tapCheck(pageX,pageY);

			return true;	

			
		}

	};
	

	
	/**
	 * Resolves a tap for the state shown now: buttons first, then movies, then sounds, and the
	 * first hit wins. If nothing is hit and tap play/pause is enabled, a tap inside the slide area
	 * toggles autoplay. Returns whether the tap was used.
	 */
	public boolean tapCheck(int x, int y) {
		int currentView = (Integer)vf.getTag(R.id.currentview);
		
		String stateStringTag = "";
		if(currentView==0){
			stateStringTag = (String) vf.findViewById(R.id.zero).getTag();
		}else if(currentView==1){
			stateStringTag = (String) vf.findViewById(R.id.one).getTag();
		}else{
			stateStringTag = (String) vf.findViewById(R.id.two).getTag();
		}

		boolean tapConsumed = false;

		double scale =  twxDetailPageArticle.scale;
		
		for(TWXState state: ms.getStates()) {
			
			if(state.getFile().equals(stateStringTag)||state.getFull().equals(stateStringTag)){
				for(TWXButton button : state.getButtons()){

					if(!tapConsumed && TWXUtil.tapAreaCheck(x, y, button.getX() * scale, button.getY() * scale, button.getH() * scale, button.getW() * scale)){

						// A button with a non-empty normal image is found in the shown child's
						// interactive layout by that image name and toggled before its actions
						// run.
						if(!button.getNormal().equals("")){
							RelativeLayout rl;

							if(currentView==0){
								rl = vf.findViewById(R.id.llzerointeractive);								
							}else if(currentView==1){
								rl = vf.findViewById(R.id.lloneinteractive);								
							}else{
								rl = vf.findViewById(R.id.lltwointeractive);								
							}

							TWXUIButton uiButton  = (TWXUIButton) rl.findViewWithTag(button.getNormal());

							if(uiButton != null){
								uiButton.toggle();
							}								
						}

						twxDetailPageArticle.doActions(button,state,ms.getId());
						tapConsumed = true;
					}
		}
					
				for(TWXMovie movie : state.getMovies()){

			if(!tapConsumed && TWXUtil.tapAreaCheck(x, y, movie.getX() * scale, movie.getY() * scale, movie.getH() * scale, movie.getW() * scale)){
						addNestedMovieToMainLayout(movie,0);
						tapConsumed = true;
		}
		}


				for(TWXSound sound : state.getSounds()){ 
		 			
		 			if(!tapConsumed && TWXUtil.tapAreaCheck(x, y, sound.getX() * scale, sound.getY() * scale, sound.getH() * scale, sound.getW() * scale)){
		 				TWXUISound.createAudio(twxDetailPageArticle, sound,0);
			 		
		 				tapConsumed = true;
		 			}
				}
			}	
		}	

		// Pauses when moves are open. Otherwise it reopens moves and restarts autoplay, which also
		// starts the nested autoplay media again.
		if(!tapConsumed && ms.isTapPlayPause()&& TWXUtil.tapAreaCheck(x, y, ms.getX() * scale, ms.getY() * scale, ms.getH() * scale, ms.getW() * scale)){

			if(moveAllowed){
				moveAllowed = false;
				refresh.removeCallbacks(runnable);				
			}else{
				moveAllowed = true;
                runAutoPlay();
			}    
							
			tapConsumed = true;
		}   	


		return tapConsumed;
	}

	/**
	 * Needs more than 30 px of travel. For example, -45 goes forward, +45 goes back and ±20 does
	 * nothing.
	 */
	private void doHorizontalMove(float swipedistance) {
		
		if (swipedistance < 0) {
			// move from right to left
			if (-swipedistance > minSwipeDistance) {
				
				nextMultistateState(null,true,false,true);
				


			}
		} else if (swipedistance > minSwipeDistance) {
			// move from left to right
			
			previousMultistateState(null ,false);

		}
	}
	
	/**
	 * The detector sees every event first. When it does not consume an event, a vertical drag
	 * beyond the enlarged slop returns scrolling to the page, and in fullscreen the pager is kept
	 * from intercepting.
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean isTapConsumed = mDetector.onTouchEvent(event);
		if(!isTapConsumed){
			if(ms.isUserInteractionAllowed()){
	    	    if(event.getAction() == MotionEvent.ACTION_MOVE&& Math.abs(event.getY() - startTouchY) > mTouchSlop) {
			    	scrollview.requestDisallowInterceptTouchEvent(false);
			    }
			}
			if(twxDetailPageArticle.isMultistateFullscreen == true){
			    TWXDetailScrollView twxDetailScrollView = (TWXDetailScrollView) twxDetailPageArticle.getActivity().findViewById(R.id.my_viewpager);
			    twxDetailScrollView.requestDisallowInterceptTouchEvent(true);
			}
			return super.onTouchEvent(event);
		}
		
        return true;
    }
	
	
	
	
	/**
	 * Stops autoplay, empties the shown child's interactive layout and drops the bitmaps from all
	 * three children.
	 */
	public void cleanUp(){

        //stopAutoPlay
		moveAllowed = false;
		refresh.removeCallbacks(runnable);
		
		//delete nested stuff
		clearNestedInteractivities();
		
		//delete all bitmaps inside the multistate vf
		ImageView ivzero = vf.findViewById(R.id.zero);
		ivzero.setImageBitmap(null);
		ImageView ivone = vf.findViewById(R.id.one);
		ivone.setImageBitmap(null);
		ImageView ivtwo = vf.findViewById(R.id.two);
		ivtwo.setImageBitmap(null);
	}


}
