package com.dralaro.style;

/**
 * Base of the screens that go back with a swipe. Here back simply finishes the screen (with the
 * exit animation of StyleAnimActivity); there is no swipe gesture.
 */
public abstract class StyleSlidingBackAnimActivity extends StyleAnimActivity {
}
