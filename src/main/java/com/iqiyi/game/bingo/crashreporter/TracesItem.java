package com.iqiyi.game.bingo.crashreporter;

/**
 * One process block of an ANR traces text: the process ("Cmd line:") and its main thread stack.
 */
class TracesItem {
    private final String app;
    private final String stack;

    /**
     * When made by TracesParser, app is never null or empty; stack may be empty.
     */
    TracesItem(String app, String stack) {
        this.app = app;
        this.stack = stack;
    }

    public String getApp() {
        return app;
    }

    public String getStack() {
        return stack;
    }

    @Override
    public String toString() {
        return "TracesItem{app=" + app + ", stack=" + stack + "}";
    }
}
