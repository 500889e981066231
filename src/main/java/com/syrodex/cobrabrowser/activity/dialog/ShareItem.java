package com.syrodex.cobrabrowser.activity.dialog;

/**
 * One share target row: icon drawable and display name.
 */
class ShareItem {

    private int icon;
    private String name;

    public ShareItem(int icon, String name) {
        this.icon = icon;
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}
