/*
 * Holds the parsed settings of one multistate: an ordered list of states filled through getStates,
 * and playback, transition, fullscreen and indicator settings. Every setting has a default that
 * stays in effect until its setter runs. The position, size and id come from TWXTwixlElement, and
 * the whole object is serializable along with its states.
 */
package com.allalin.twixlreader.views.detail.article.model;

import java.util.ArrayList;

/**
 * A slideshow of states. Its id is also the view id of its flipper and the target of slideshow
 * actions. Times are in milliseconds, colours are hex without "#", the opacity is 0..1.
 */
public class TWXMultistate extends TWXTwixlElement {

    /**
     * Option values for a TWXAction whose widget is SLIDESHOW; this one goes with the action's
     * slide name, which is matched against TWXState names.
     */
    public static final String GO_TO_STATE = "gotostate";
    /**
     * Moves one state forward; isLoop governs whether it wraps after the last state.
     */
    public static final String GO_TO_NEXT_STATE = "nextstate";
    public static final String GO_TO_PREVIOUS_STATE = "previousstate";

    /**
     * Final and without a setter, so states are added to the returned list; their order is the
     * display order.
     */
    private final ArrayList<TWXState> states = new ArrayList<>();
    /**
     * The empty default matches no named state, so the first state is shown.
     */
    private String initialSlide = "";
    /**
     * True by default, so the viewer can change states unless the XML turns this off.
     */
    private boolean userInteractionAllowed = true;
    private boolean autoPlay;
    /**
     * Zero by default, in milliseconds like the other times.
     */
    private int delay;
    /**
     * 3000 ms, so an autoplaying multistate changes state every three seconds by default.
     */
    private int interval = 3000;
    private boolean loop;
    /**
     * "none" by default, so changes are instant unless a style is given.
     */
    private String transitionStyle = "none";
    /**
     * 500 ms, half a second per transition by default.
     */
    private int transitionDuration = 500;
    private boolean showFullscreen;
    /**
     * Black ("000000") behind the fullscreen view by default.
     */
    private String fullScreenBackgroundColor = "000000";
    private boolean tapPlayPause;
    private boolean showScrollViewIndicator;
    /**
     * Half opacity by default, within the 0..1 range.
     */
    private double scrollViewIndicatorOpacity = 0.5;
    /**
     * White for the active marker, mid grey ("808080") for inactive ones, on a black background.
     */
    private String scrollViewIndicatorActiveColor = "FFFFFF";
    private String scrollViewIndicatorInactiveColor = "808080";
    private String scrollViewIndicatorBackgroundColor = "000000";

    public ArrayList<TWXState> getStates() { return states; }

    /**
     * The name of the state shown first; the first state when no state has this name.
     */
    public String getInitialSlide() { return initialSlide; }
    public void setInitialSlide(String initialSlide) { this.initialSlide = initialSlide; }

    public boolean isUserInteractionAllowed() { return userInteractionAllowed; }
    public void setUserInteractionAllowed(boolean userInteractionAllowed) { this.userInteractionAllowed = userInteractionAllowed; }

    public boolean isAutoPlay() { return autoPlay; }
    public void setAutoPlay(boolean autoPlay) { this.autoPlay = autoPlay; }

    public int getDelay() { return delay; }
    public void setDelay(int delay) { this.delay = delay; }

    public int getInterval() { return interval; }
    public void setInterval(int interval) { this.interval = interval; }

    public boolean isLoop() { return loop; }
    public void setLoop(boolean loop) { this.loop = loop; }

    /**
     * One of "crossfade", "push", "flip", "curl" or "none".
     */
    public String getTransitionStyle() { return transitionStyle; }
    public void setTransitionStyle(String transitionStyle) { this.transitionStyle = transitionStyle; }

    public int getTransitionDuration() { return transitionDuration; }
    public void setTransitionDuration(int transitionDuration) { this.transitionDuration = transitionDuration; }

    public boolean isShowFullscreen() { return showFullscreen; }
    public void setShowFullscreen(boolean showFullscreen) { this.showFullscreen = showFullscreen; }

    public String getFullScreenBackgroundColor() { return fullScreenBackgroundColor; }
    public void setFullScreenBackgroundColor(String fullScreenBackgroundColor) { this.fullScreenBackgroundColor = fullScreenBackgroundColor; }

    public boolean isTapPlayPause() { return tapPlayPause; }
    public void setTapPlayPause(boolean tapPlayPause) { this.tapPlayPause = tapPlayPause; }

    public boolean isShowScrollViewIndicator() { return showScrollViewIndicator; }
    public void setShowScrollViewIndicator(boolean showScrollViewIndicator) { this.showScrollViewIndicator = showScrollViewIndicator; }

    public double getScrollViewIndicatorOpacity() { return scrollViewIndicatorOpacity; }
    public void setScrollViewIndicatorOpacity(double scrollViewIndicatorOpacity) { this.scrollViewIndicatorOpacity = scrollViewIndicatorOpacity; }

    public String getScrollViewIndicatorActiveColor() { return scrollViewIndicatorActiveColor; }
    public void setScrollViewIndicatorActiveColor(String color) { this.scrollViewIndicatorActiveColor = color; }

    public String getScrollViewIndicatorInactiveColor() { return scrollViewIndicatorInactiveColor; }
    public void setScrollViewIndicatorInactiveColor(String color) { this.scrollViewIndicatorInactiveColor = color; }

    public String getScrollViewIndicatorBackgroundColor() { return scrollViewIndicatorBackgroundColor; }
    public void setScrollViewIndicatorBackgroundColor(String color) { this.scrollViewIndicatorBackgroundColor = color; }
}
