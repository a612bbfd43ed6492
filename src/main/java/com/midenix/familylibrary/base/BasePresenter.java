/*
 * Lifecycle contract for presenters: start begins the presenter's work and stop releases it.
 */
package com.midenix.familylibrary.base;

public interface BasePresenter {
    void start();

    void stop();
}
