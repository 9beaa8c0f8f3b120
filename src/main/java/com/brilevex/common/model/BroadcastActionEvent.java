package com.brilevex.common.model;

/**
 * The app's EventBus message: an action name with up to three booleans, two ints and two strings.
 * Each constructor fills its values in order: booleans into aBoolean, aBoolean1, aBoolean2; ints
 * into anInt1, anInt2; strings into extra, extra1.
 */
public class BroadcastActionEvent extends BaseModel {

    private String action;
    private boolean aBoolean;
    private boolean aBoolean1;
    private boolean aBoolean2;
    private int anInt1;
    private int anInt2;
    private String extra;
    private String extra1;

    public BroadcastActionEvent(String action) {
        this.action = action;
    }

    public BroadcastActionEvent(String action, boolean aBoolean) {
        this(action);
        this.aBoolean = aBoolean;
    }

    public BroadcastActionEvent(String action, boolean aBoolean, boolean aBoolean1) {
        this(action, aBoolean);
        this.aBoolean1 = aBoolean1;
    }

    public BroadcastActionEvent(String action, boolean aBoolean, boolean aBoolean1, boolean aBoolean2) {
        this(action, aBoolean, aBoolean1);
        this.aBoolean2 = aBoolean2;
    }

    public BroadcastActionEvent(String action, boolean aBoolean, boolean aBoolean1, boolean aBoolean2, String extra) {
        this(action, aBoolean, aBoolean1, aBoolean2);
        this.extra = extra;
    }

    public BroadcastActionEvent(String action, int anInt1) {
        this(action);
        this.anInt1 = anInt1;
    }

    public BroadcastActionEvent(String action, int anInt1, boolean aBoolean) {
        this(action, anInt1);
        this.aBoolean = aBoolean;
    }

    public BroadcastActionEvent(String action, int anInt1, int anInt2) {
        this(action, anInt1);
        this.anInt2 = anInt2;
    }

    public BroadcastActionEvent(String action, int anInt1, int anInt2, boolean aBoolean) {
        this(action, anInt1, anInt2);
        this.aBoolean = aBoolean;
    }

    public BroadcastActionEvent(String action, int anInt1, int anInt2, boolean aBoolean, boolean aBoolean1) {
        this(action, anInt1, anInt2, aBoolean);
        this.aBoolean1 = aBoolean1;
    }

    public BroadcastActionEvent(String action, String extra) {
        this(action);
        this.extra = extra;
    }

    public BroadcastActionEvent(String action, String extra, boolean aBoolean) {
        this(action, extra);
        this.aBoolean = aBoolean;
    }

    public BroadcastActionEvent(String action, String extra, String extra1) {
        this(action, extra);
        this.extra1 = extra1;
    }

    public BroadcastActionEvent(String action, String extra, String extra1, boolean aBoolean) {
        this(action, extra, extra1);
        this.aBoolean = aBoolean;
    }

    public String getAction() {
        return action;
    }

    public boolean isaBoolean() {
        return aBoolean;
    }

    public boolean isaBoolean1() {
        return aBoolean1;
    }

    public boolean isaBoolean2() {
        return aBoolean2;
    }

    public int getAnInt1() {
        return anInt1;
    }

    public int getAnInt2() {
        return anInt2;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getExtra1() {
        return extra1;
    }
}
