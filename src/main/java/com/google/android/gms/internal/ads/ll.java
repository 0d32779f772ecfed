/*
 * Runnable whose run makes a single zzago call, reached through the owner given at construction.
 */
package com.google.android.gms.internal.ads;

final class ll implements Runnable {

    private final lm a;

    ll(lm owner) {
        this.a = owner;
    }

    @Override
    public final void run() {
        a.a.d.zzago();
    }
}
