package com.image.loader.request;

/** Stands for the image loader's request options; the style lists only ask for the defaults. */
public class LoadOptions {
    public LoadOptions configure() {
        return this;
    }
}
