package com.pelvitec.vpnui.service;

/** Asks the splash image server, off the main thread, for the image of this screen size. */
class SplashQueryRunnable implements Runnable {
    private final GetSplashImageService service;
    private final int width;
    private final int height;

    SplashQueryRunnable(GetSplashImageService service, int width, int height) {
        this.service = service;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        GetSplashImageService.querySplashImage(service, width, height);
    }
}
