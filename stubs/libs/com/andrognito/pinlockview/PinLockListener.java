// Stand-in for the PinLockView library's callback: told of every change to the entered PIN,
// when it becomes empty, and when it reaches full length.
package com.andrognito.pinlockview;

public interface PinLockListener {
    void onComplete(String pin);

    void onEmpty();

    void onPinChange(int pinLength, String intermediatePin);
}
