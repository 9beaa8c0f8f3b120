package com.brilevex.common.utils;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Repeating timer whose ticks run on the main thread. A new interval does not stop the one
 * before it: call cancel first when the timer is reused.
 */
public class RxTimer {

    private Disposable mDisposable;

    /**
     * Calls the action every given milliseconds, first after one period, with the tick number
     * counted from 0.
     */
    public void interval(long milliseconds, final RxAction rxAction) {
        mDisposable = Observable.interval(milliseconds, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long number) {
                        rxAction.action(number);
                    }
                });
    }

    public void cancel() {
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }

    public interface RxAction {
        void action(long number);
    }
}
