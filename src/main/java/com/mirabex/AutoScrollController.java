package com.mirabex;

import android.view.View;
import android.widget.ScrollView;

/**
 * Slowly scrolls the lyrics down while the radio screen shows; runs on the UI thread.
 */
class AutoScrollController {

    /**
     * One pixel every 50 ms, about 20 pixels a second.
     */
    private static final int STEP_DELAY = 50;
    private static final int STEP = 1;

    private final ScrollView scrollView;
    private boolean scrolling = false;
    private boolean released = false;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            View content = scrollView.getChildAt(0);
            // The height is read each time: the lyrics page loads after scrolling starts.
            if (content != null && scrollView.getScrollY() < content.getHeight() - scrollView.getHeight()) {
                scrollView.scrollBy(0, STEP);
            }
            // Posts itself again even at the bottom, so scrolling goes on if the content grows;
            // only stop() ends the chain.
            scrollView.postDelayed(this, STEP_DELAY);
        }
    };

    AutoScrollController(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public void startScrolling() {
        // The flag keeps a second call from starting a second chain at double speed; after release
        // nothing starts again.
        if (!scrolling && !released) {
            scrolling = true;
            scrollView.postDelayed(step, STEP_DELAY);
        }
    }

    /**
     * Stops and goes back to the top.
     */
    public void restart() {
        stop();
        scrollView.scrollTo(0, 0);
    }

    /**
     * Stops for good.
     */
    public void release() {
        released = true;
        stop();
    }

    private void stop() {
        scrolling = false;
        scrollView.removeCallbacks(step);
    }
}
