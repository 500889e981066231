/*
 * Pairs a position with a list of history strings. setData stores the list reference it is given.
 * equals compares only position, so two records at the same position are equal whatever their
 * lists hold.
 */
package com.syrodex.cobrabrowser.model;

import java.util.ArrayList;

public class HistoryData {

    int position;
    ArrayList<String> history;

    public int getPosition() {
        return position;
    }

    public ArrayList<String> getHistory() {
        return history;
    }

    public void setData(int position, ArrayList<String> history) {
        this.position = position;
        this.history = history;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof HistoryData) {
            return this.position == ((HistoryData) o).position;
        } else {
            return false;
        }
    }

}
